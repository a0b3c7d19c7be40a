import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so one shared screen state drives both the wheel drawing and the round
 * logic.
 */
public final class GameScreen {

    private static Image spriteSheet;
    private static Image frameImage;
    private static Image cursorImage;
    private static Image iconImage;
    private static Image labelImage;
	private static Image markerImage;
    private static Image bannerImage;
    private static Image barImage;
    private static Image auxImage;
    private static Image adjusterImage;
	private static Image arrowsImage;
	public static int animCounter;
	public static int frameCounter;
    public static int actionFlags;
    public static int frame;
    public static int delay;
    public static int effectMode;
    public static int arrowMode;
    public static int angle;
    public static int hitCount;
    public static int extraCount;
    public static int[] ballXs;
    public static int[] ballYs;
    public static int[] ballSpeeds;

    public static boolean bonusReady;

	private static int tickCount;
    private static int frameCounter2;
    private static int cycle;

    private static int[] difficultyTable;

    private static int[] hitYs;
	private static int[] hitRightKeys;
	private static int[] hitDownKeys;

	private static long[] keyMasks;

	private static int hold;

    private static int animTick;
	private static int drawFlags;

    private static int bonusCount;
    public static boolean finished;
    private static int[] buttonFrames = null;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    private static int touchX;
    private static int touchY;
	
    private static void drawWheel(Graphics g) {
        // Multiply before dividing. With areaHeight 320 the wheel centre is offsetY + 11840/59 =
        // offsetY + 200, while 37/59 alone would be 0 in integer math. The 122-wide sheet starts
        // 61 px left of the screen centre.
        drawSprite(g, spriteSheet, (GameLogic.screenWidth >> 1) - 61, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 110, 128, 0, 0, false);
        drawSprite(g, frameImage, ((GameLogic.screenWidth >> 1) - 61) + 61 - 45, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55 - 18 - 52, 90, 52, 0, 0, 0, false);

        // Per-sector bits: 4 hides the base sprite and 1 draws the overlay. 32, or delay equal to
        // sector+1, draws the icon, and 64 puts the cursor on the current sector. Sector angles
        // are 270, 306, 342, 23, 60 and 100.
        if ((ballSpeeds[0] & 4) == 0) {
            drawRotatedSprite(g, 270, ballXs[0], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
        }
        if ((ballSpeeds[0] & 1) != 0) {
            drawRotatedSprite(g, 270, ballXs[0], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 22, 28, 22, 174, 16);
        }
        if ((ballSpeeds[1] & 4) == 0) {
            drawRotatedSprite(g, 306, ballXs[1], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
        }
        if ((ballSpeeds[1] & 1) != 0) {
            drawRotatedSprite(g, 306, ballXs[1], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 34 + 8, 44, 34, 90, 0);
        }
        if ((ballSpeeds[2] & 4) == 0) {
            drawRotatedSprite(g, 342, ballXs[2], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
        }
        if ((ballSpeeds[2] & 1) != 0) {
            drawRotatedSprite(g, 342, ballXs[2], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 29 + 7, 40, 29, 134, 0);
        }
        if ((ballSpeeds[3] & 4) == 0) {
            drawRotatedSprite(g, 23, ballXs[3], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
        }
        if ((ballSpeeds[3] & 1) != 0) {
            drawRotatedSprite(g, 23, ballXs[3], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 16, 30, 16, 174, 0);
        }
        if ((ballSpeeds[4] & 4) == 0) {
            drawRotatedSprite(g, 60, ballXs[4], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 24, 24, 48, 204, 0);
        }
        if ((ballSpeeds[5] & 4) == 0) {
            drawRotatedSprite(g, 100, ballXs[5], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 24, 24, 48, 228, 0);
        }
        if ((ballSpeeds[0] & 32) != 0 || delay == 1) { 
            // After shuffleValues, ballYs holds 1..6, so the 20-px icon column starts at x
            // 20..120.
            drawRotatedSprite(g, 270, ballXs[0], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[0], 0);
        }
        if ((ballSpeeds[1] & 32) != 0 || delay == 2) {
            drawRotatedSprite(g, 306, ballXs[1], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[1], 0);
        }
        if ((ballSpeeds[2] & 32) != 0 || delay == 3) {
            drawRotatedSprite(g, 342, ballXs[2], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[2], 0);
        }
        if ((ballSpeeds[3] & 32) != 0 || delay == 4) {
            drawRotatedSprite(g, 23, ballXs[3], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[3], 0);
        }
        if ((ballSpeeds[4] & 32) != 0 || delay == 5) {
            drawRotatedSprite(g, 60, ballXs[4], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 12 - 10, 20, 20, 20 * ballYs[4], 0);
        }
        if ((ballSpeeds[5] & 32) != 0 || delay == 6) {
            drawRotatedSprite(g, 100, ballXs[5], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 12 - 10, 20, 20, 20 * ballYs[5], 0);
        }
        // animCounter must be 1..6 here; it selects sector animCounter-1.
        if ((ballSpeeds[animCounter - 1] & 64) != 0) {
            int angle = 0;
            int sector = 0;
            int upOffset = 0;
            if (animCounter == 1) {
                angle = 270;
                sector = 0;
            } else if (animCounter == 2) {
                angle = 306;
                sector = 1;
            } else if (animCounter == 3) {
                angle = 342;
                sector = 2;
            } else if (animCounter == 4) {
                angle = 23;
                sector = 3;
            } else if (animCounter == 5) {
                angle = 60;
                sector = 4;
                upOffset = 24;
            } else if (animCounter == 6) {
                angle = 100;
                sector = 5;
                upOffset = 24;
            }
            drawRotatedSprite(g, angle, ballXs[sector], cursorImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - upOffset + 24 - 24, 50, 48, 0, 0);
        }
        if ((ballSpeeds[animCounter - 1] & 4) != 0) {
            int angle = 0;
            int srcX = 0;
            int upOffset = 0;
            int frameWidth = 0;
            int frameHeight = 0;
            if (animCounter == 1) {
                angle = 270;
                srcX = 174;
                upOffset = 16;
                frameWidth = 28;
                frameHeight = 22;
            } else if (animCounter == 2) {
                angle = 306;
                srcX = 90;
                upOffset = 0;
                frameWidth = 44;
                frameHeight = 34;
            } else if (animCounter == 3) {
                angle = 342;
                srcX = 134;
                upOffset = 0;
                frameWidth = 40;
                frameHeight = 29;
            } else if (animCounter == 4) {
                angle = 23;
                srcX = 174;
                upOffset = 0;
                frameWidth = 30;
                frameHeight = 16;
            } else if (animCounter == 5) {
                angle = 60;
                srcX = 96;
                upOffset = 50;
                frameWidth = 22;
                frameHeight = 22;
            } else if (animCounter == 6) {
                angle = 100;
                srcX = 96;
                upOffset = 72;
                frameWidth = 24;
                frameHeight = 24;
            }

            // Sectors 5 and 6 take their highlight from frameImage, the others from spriteSheet.
            if (animCounter == 5) {
                drawRotatedSprite(g, angle, ballXs[animCounter - 1], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 40, 0, 52);
            } else if (animCounter == 6) {
                drawRotatedSprite(g, angle, ballXs[animCounter - 1], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 40, 48, 52);
            } else {
                drawRotatedSprite(g, angle, ballXs[animCounter - 1], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 44, 44, 128, 110);
            }
            drawSprite(g, frameImage, ((GameLogic.screenWidth >> 1) - 61) + 61 - (frameWidth >> 1), GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 27 - (frameHeight >> 1), frameWidth, frameHeight, srcX,
                    upOffset, 0, false);
        }
        
        if (bonusReady) {
            drawStageLabel(g);
        }

    }

    private static void drawStageLabel(Graphics g) {

        // Marks the frame dirty even when animCounter is outside 1..6 and nothing is drawn.
        GameLogic.dirtyFlag = true;

        if (animCounter == 1) {
            GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(10),
                    ((GameLogic.screenWidth >> 1) - 61),
                    GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
        } else if (animCounter == 2) {
            GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(4),
                    ((GameLogic.screenWidth >> 1) - 61),
                    GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
        } else if (animCounter == 3) {
            GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(11),
                    ((GameLogic.screenWidth >> 1) - 61),
                    GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
        } else if (animCounter == 4) {
            GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(13),
                    ((GameLogic.screenWidth >> 1) - 61),
                    GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
        } else if (animCounter == 5) {
            GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(6),
                    ((GameLogic.screenWidth >> 1) - 61),
                    GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
        } else if (animCounter == 6) {
            GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(12),
                    ((GameLogic.screenWidth >> 1) - 61),
                    GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
        }
    }

    // Fills ballYs with a random permutation of 1..6
    private static void shuffleValues() {
        boolean[] used = {false, false, false, false, false, false};
        for (int sector = 0; sector < 6; sector++) {
            int value;
            // Retries until it finds an unused value, so the last sector needs about six draws on
            // average.
            do {
                value = Math.abs(GameLogic.random.nextInt()) % 6 + 1;
            } while (used[value - 1]);
            used[value - 1] = true;
            ballYs[sector] = value;
        }
    }

    private static void resetSectors()
    {
        // 32 + 1 shows each sector's icon and overlay.
        ballSpeeds[0] = 32 + 1;
        ballSpeeds[1] = 32 + 1;
        ballSpeeds[2] = 32 + 1;
        ballSpeeds[3] = 32 + 1;
        ballSpeeds[4] = 32 + 1;
        ballSpeeds[5] = 32 + 1;

        // failCount 0, 1 and 2 give 5, 4 and 3; any other count leaves bonusCount unchanged.
        switch (GameLogic.failCount) {
            case 0:
                bonusCount = 5;
                break;

            case 1:
                bonusCount = 4;
                break;

            case 2:
                bonusCount = 3;
                break;
        }

        shuffleValues();
    }

    private static void resetAllFlags() {
        // 64 + 1 sets the cursor bit and the overlay bit on every sector.
        ballSpeeds[0] = 64 + 1;
        ballSpeeds[1] = 64 + 1;
        ballSpeeds[2] = 64 + 1;
        ballSpeeds[3] = 64 + 1;
        ballSpeeds[4] = 64 + 1;
        ballSpeeds[5] = 64 + 1;
        loadSpeedTable();
        frameCounter = 0;
    }

        private static void handleKey2(int key) {
            // Input is taken only when idle (animCounter 0). Starting needs two keys in order,
            // chosen by the sign of angle: action 3 then 7 when negative, otherwise 1 then 9. Any
            // other key adds to frame, and a wrong second key leaves delay at 1.
            if (animCounter == 0) {
                if (angle < 0) {
                    if (delay == 0) {
                        if (KeyMapper.isAction(3, key)) {
                            delay++;
                        } else {
                            frame++;
                        }
                    } else {
                        if (KeyMapper.isAction(7, key)) {
                            delay = 0;
                            animCounter = 1;
                            tickCount = 0;
                        } else {
                            frame++;
                        }
                    }
                } else {
                    if (delay == 0) {
                        if (KeyMapper.isAction(1, key)) {
                            delay++;
                        } else {
                            frame++;
                        }
                    } else {
                        if (KeyMapper.isAction(9, key)) {
                            delay = 0;
                            animCounter = 1;
                            tickCount = 0;
                        } else {
                            frame++;
                        }
                    }
                }
            }
        }

    private static void updateAndPaint(Graphics g, int i) {
        // Bits 4, 8 and 32 (mask 44) mean stop; paintAndTick also counts bit 64.
        boolean stop = (i & 44) > 0;

        drawScene(g, stop);

        // The tests run in this order, so with several bits set the first match wins: 4, 2, 16,
        // 32, 8, 64. Only 4, 2 and 16 run updateTimer.
        if ((i & 4) > 0) {
            GameLogic.dirtyFlags |= 0x8000000L;
            updateTimer();
        } else if ((i & 2) > 0) {
            GameLogic.dirtyFlags |= 0x8000000L;
            updateTimer();
        } else if ((i & 16) > 0) {
            GameLogic.dirtyFlags |= 0x8000000L;
            updateTimer();
        } else if ((i & 32) > 0) {
            GameLogic.dirtyFlags &= ~0x8000000L;
        } else if ((i & 8) > 0) {
            GameLogic.dirtyFlags &= ~0x8000000L;
        }else if ((i & 64) > 0) {
        	GameLogic.dirtyFlags |= 0x8000000L;
        }
        drawCountdown(g);
    }

    private static int computeFlags() {

        // The thresholds split effectMode at half, three quarters and all of arrowMode; with
        // arrowMode 8 they are 4, 6 and 8.
        if (effectMode < 1 * arrowMode / 2) {
            drawFlags = 0x00001000;
            drawFlags |= 0x00000080;
            drawFlags |= 0x00000008;
        } else if (effectMode < 3 * arrowMode / 4) {
            drawFlags = 0x00000800;
            drawFlags |= 0x00000080;
            drawFlags |= 0x00000010;
        } else if (effectMode < arrowMode) {
            drawFlags = 0x00000400;
            drawFlags |= 0x00000080;
            drawFlags |= 0x00000020;
        } else {
            drawFlags = 0x00000200;
            drawFlags |= 0x00000100;
            drawFlags |= 0x00000040;
        }

        return drawFlags;
    }

    private static void onTouchPress(int x, int y) {
	    if (finished)
    	{
        	// After the game ends, any touch becomes the finish key and the position is not kept.
        	MainCanvas.lastKey = KeyMapper.finishKey();
        	return;
    	}

        touchX = x;
        touchY = y;
    }

    private static void onTouchAt(int x, int y) {
        // keyState is cleared first so at most one direction bit is set. Directions are tried up,
        // down, right, left.
        KeyMapper.keyState = 0;
        if (animCounter == 0) {
            // A touch passing isUpRightFar (angle negative) or isUpLeftFar starts the swing at
            // once, where keys need two presses.
            if (angle < 0) {
                if (isUpRightFar(x, y)) {
                    delay++;
                    delay = 0;
                    animCounter = 1;
                    tickCount = 0;
                } else {
                    frame++;
                }
            } else {
                if (isUpLeftFar(x, y)) {
                    delay++;
                    delay = 0;
                    animCounter = 1;
                    tickCount = 0;
                } else {
                    frame++;
                }
            }
        }

        if (isUpwardCloser(x, y)) {
            KeyMapper.keyState = 1 << 1;
        } else if (isDownwardCloser(x, y)) {
            KeyMapper.keyState = 1 << 0;
        } else if (isRightwardCloser(x, y)) {
            KeyMapper.keyState = 1 << 2;
        } else if (isLeftwardCloser(x, y)) {
            KeyMapper.keyState = 1 << 3;
        }
    }
	
	private static void drawScene(Graphics g, boolean isFinished) {		
        
        int sx = GameLogic.offsetX + (GameLogic.areaWidth - 128) / 2;
        int sy = GameLogic.offsetY + GameLogic.areaHeight - 184 - 50;

        // setClip replaces the clip, so every draw below resets it and then narrows it by the
        // clipX/clipY/clipWidth/clipHeight rectangle when clipWidth is positive.
        g.setClip(sx, sy, 128, 128);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, spriteSheet, sx, sy, 0);

        int w = frameImage.getWidth() / 2;
        int h = frameImage.getHeight();
        int rx = sx + 64;
        int ry = sy + 64;

        if (animCounter == 1) {
            randomizeSectors(rx, ry);
        }

        // frameImage holds two frames of width w side by side. This pass draws the sheet shifted
        // left by w, so the clip shows the right frame, and the next pass paints the left frame
        // over it; keep this order. Only even indices 0..10 are read, so ballXs and ballYs need at
        // least 11 entries.
        for (int i = 0; i < 12; i += 2) {
            g.setClip(ballXs[i] - w / 2, ballYs[i] - h / 2, w, h);
            if (clipWidth > 0)
                g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, frameImage, ballXs[i] - w / 2 - w, ballYs[i] - h / 2, 0);
        }
        for (int i = 0; i < 12; i += 2) {
            g.setClip(ballXs[i] - w / 2, ballYs[i] - h / 2, w, h);
            if (clipWidth > 0)
                g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, frameImage, ballXs[i] - w / 2, ballYs[i] - h / 2, 0);
        }

        int mw = iconImage.getWidth();
        int mh = iconImage.getHeight();
		
		g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.areaHeight - 73);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, iconImage, sx - 49, GameLogic.offsetY + GameLogic.areaHeight - mh, 0);

        int lw = labelImage.getHeight();
        int lh = labelImage.getHeight();

        int cw = cursorImage.getWidth() / 3;
        int ch = cursorImage.getHeight();
        
        // Cursor position follows the current animation phase
        int cx;
        int cy;
        if (animCounter == 1) { 
        	// Phase 1 swings the cursor over 9 frames (tickCount 0..8). With angle 1 at tickCount
        	// 4, cx = 4*-21/8 = -10 because Java truncates toward zero. That gives x = sx+37+10
        	// and y = sy+11+116/8 = sy+25. At tickCount 8 the cursor sits 21*angle px sideways and
        	// 29 px down.
        	cx = tickCount * -21 / 8; 
        	cx = sx + 37 - angle * cx;
        	cy = 11 + tickCount * 29 / 8; 
        	cy = sy + cy; }
        else if (animCounter == 2) { 
        	// Phase 2 holds the end point of phase 1.
        	cx = sx + 37 - angle * -21;
        	cy = sy + 11 + 29; }
        else if (animCounter == 3) {
        	// Phase 3 runs the same path back in 4 steps. At tickCount 4 the bracket is -21+21 =
        	// 0, so the cursor lands on its rest point sx+37, sy+11.
        	cx = tickCount * -21 / 4; 
        	cx = 37 - angle * (-21 - cx);
        	cx = sx + cx;
        	cy = 11 + 29 - tickCount * 29 / 4; 
        	cy = sy + cy; }
        else { 
        	cx = sx + 37; 
       		cy = sy + 11; }
        
        int sxFrame = 0;
        if (animCounter == 1 || animCounter == 3) sxFrame = 1;
        else if (animCounter == 2) sxFrame = 2;
        
        g.setClip(cx, cy, cw, ch);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, cursorImage, cx - sxFrame * cw, cy, 0);
        
        g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.areaHeight - 73);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        
        GraphicsUtil.drawImage(g, labelImage, cx, cy + ch, 0);
        
        int cctw = markerImage.getWidth() / 2;
        int itch = markerImage.getHeight();

        if (animCounter == 0) {
            int ww = sx + (128 - cctw) / 2;
            int hh = sy + (128 - itch) / 2;

            g.setClip(ww, hh, cctw, itch);
            if (clipWidth > 0)
                g.clipRect(clipX, clipY, clipWidth, clipHeight);
            // markerImage holds two frames side by side. The angle term slides the sheet so the
            // clip shows the right frame when angle is 1 and the left one when it is -1.
            GraphicsUtil.drawImage(g, markerImage, ww - cctw / 2 - angle * cctw / 2, hh, 0);
        }

        // Once finished, the scene keeps drawing but its phase no longer advances.
        if (finished) {
            return;
        }

        // Phase 1 ends on its 9th frame, phase 2 on its 3rd and phase 3 on its 5th, each
        // restarting tickCount at 0.
        tickCount++;

        if (animCounter == 1) {
            if (tickCount > 8) {
                tickCount = 0;
                animCounter = 2;
            }
        } else if (animCounter == 2) {
            if (tickCount > 2) {
                tickCount = 0;
                animCounter = 3;
            }
        } else if (animCounter == 3) {
            if (tickCount > 4) {
                tickCount = 0;
                effectMode++;
                angle *= -1;
                // A set stop flag always sends the cycle back to idle. Only without it does
                // reaching arrowMode end the game in phase 4. Negating angle mirrors the next
                // swing and flips the marker frame.
                if (isFinished || effectMode != arrowMode) {
                    animCounter = 0;
                } else {
                    finished = true;
                    animCounter = 4;
                }

            }
        }

        // Progress width scales effectMode over arrowMode, so arrowMode must be nonzero. With
        // areaWidth 240, arrowMode 8 and effectMode 2 this gives 2*224/8 = 56.
        GameLogic.layoutMode = effectMode * (GameLogic.areaWidth - 16) / arrowMode;
    }

    private static void randomizeSectors(int rx, int ry) {
        for (int i = 0, j = 0; i < 12; i += 2, j++) {
            // Picks a random partner index 0..11 for the jitter term.
            j = Math.abs(GameLogic.random.nextInt()) % 12;

            // ballSpeeds is read as 16.16 fixed point here. An entry of 65536 moves the point 8
            // px, plus up to 2 px from a randomly picked entry. Multiplying before dividing keeps
            // the fraction, and entries beyond about 2^28 in size overflow the ×8. Indexes wrap
            // mod 12, so ballSpeeds needs 12 entries.
            ballXs[i] = rx + ballSpeeds[(i + 3) % 12] * 8 / 65536 + ballSpeeds[(j + 3) % 12] * 2 / 65536;
            ballYs[i] = ry + ballSpeeds[i % 12] * 8 / 65536 + ballSpeeds[j % 12] * 2 / 65536;

        }
    }
	
	private static void checkHit(int type) {
		// Acts only while a step waits for input (tickCount 0) and the step index is below 6,
		// since ballXs is indexed by animCounter.
		if (tickCount != 0 || animCounter >= 6)
            return;
				
    	// ballXs[animCounter] serves as a key bit mask for the current step; a match, or
    	// isPressed(type) in step 5, counts as a hit. Setting tickCount to 1 starts advanceStage's
    	// stepping. actionFlags 16 then stays in dirtyFlags for the next 12 advanceStage calls.
    	if ((KeyMapper.keyState & ballXs[animCounter]) > 0 || (animCounter == 5 && isPressed(type)))
    	{
        	tickCount = 1;
        	actionFlags = 16;
            cycle = 12;
        	return;
    	}

        // A miss needs a pressed key inside 0x2A8F, a mask holding the bits of 516, 2056, 129 and
        // 8194 but none of 1040. In step 5 a wrong key is ignored.
        if (animCounter < 5 && (KeyMapper.keyState & 0x2A8F) > 0) {
            actionFlags = 32;
            cycle = 12;
        }
	}

    private static void resetRound() {
        animCounter = 0;
        frameCounter = 0;
        actionFlags = 0;
        // tickCount -1 keeps both input checks (they need 0) and advanceStage's stepping (it needs
        // above 0) from acting.
        tickCount = -1;
        cycle = 0;
        frameCounter2 = 0;
    }
	
	private static void paintAndTick(Graphics g, int i) {
        // Mask 108 covers bits 4, 8, 32 and 64.
        boolean stop = (i & 108) > 0;
		
        drawPanelFrame(g);


        if ((i & 4) > 0) {
            drawPose(g);
            drawSelectionMarker(g);
        } else if ((i & 2) > 0) {
            drawPose(g);
            drawSelectionMarker(g);
            if (animCounter < 7)
                updateTimer();
        } else if ((i & 16) > 0) {
            drawPose(g);
            drawSelectionMarker(g);
            if (animCounter < 7)
                updateTimer();
        } else if ((i & 32) > 0) {
            drawPose(g);
            drawSelectionMarker(g);
        } else if ((i & 8) > 0) {
            drawPose(g);
            drawSelectionMarker(g);
        } else if ((i & 64) > 0) {
        	// Bit 64 draws the pose without the selection marker.
        	drawPose(g);
        }

        drawCountdown(g);
        drawHeader(g);

        advanceStage(stop);
	}

    private static void advanceStage(boolean stop) {
        if (finished)
            return;

        if (tickCount > 0) {
            if (animCounter < 5) {
                // The post-increment compares the old value, so the step advances on the 4th call
                // after a hit.
                if (frameCounter2++ == 3) {
                    frameCounter2 = 0;
                    tickCount = -1;
                    animCounter++;
                    // Step 5 moves frameCounter from -18 by 8 per call, clamped at 23: -18, -10,
                    // -2, 6, 14, 22, 23, then step 6.
                    if (animCounter == 5)
                        frameCounter = -18;
                }
            } else if (animCounter == 5) {
                if (frameCounter < 23) {
                    frameCounter += 8;
                    if (frameCounter > 23) {
                        frameCounter = 23;
                    }
                } else {
                    frameCounter = 0;
                    animCounter = 6;
                }
            } else if (animCounter == 6) {
                // Step 6 slides frameCounter by 12 up to 104 + (areaWidth-112)/2; with areaWidth
                // 240 that target is 168.
                if (frameCounter < (104 + (GameLogic.areaWidth - 112) / 2)) {
                    frameCounter += 12;
                    if (frameCounter > (104 + (GameLogic.areaWidth - 112) / 2)) {
                        frameCounter = (104 + (GameLogic.areaWidth - 112) / 2);
                    }
                } else {
                    if (stop) {
                        resetRound();
                    } else {
                        // frame counts the rounds left. The last round clears both prompt bits and
                        // moves to step 7, and earlier ones start a new round.
                        if (--frame == 0) {
                            GameLogic.dirtyFlags &= ~0x200000L;
                            GameLogic.dirtyFlags &= ~0x400000L;
                            animCounter = 7;
                        } else {
                            resetRound();
                        }
                    }
                }
            } else if (animCounter == 7) {
                // Step 7 is entered with tickCount above 0, so it counts on to 25 and then ends
                // the game.
                if (++tickCount > 24) {
                    finished = true;
                }
            }
        }

        // While waiting for input, exactly one of 0x200000 (steps 0..4) and 0x400000 (step 5) is
        // set.
        if (!stop && tickCount == 0) {
            if (animCounter < 5) {
            	GameLogic.dirtyFlags |= 0x200000L;
            	GameLogic.dirtyFlags &= ~0x400000L;
            } else if (animCounter == 5) {
                GameLogic.dirtyFlags &= ~0x200000L;
                GameLogic.dirtyFlags |= 0x400000L;
            }
        }

        if (actionFlags > 0) {
            // The action bit is ORed in on every call so it survives other updates. After 12 calls
            // both 0x10 and 0x20 are cleared, covering either value actionFlags takes.
            GameLogic.dirtyFlags |= (long) (actionFlags);
            cycle--;
            if (cycle == 0) {
                actionFlags = 0;
                GameLogic.dirtyFlags &= ~0x30L;
            }
        }
    }

    private static int pickFlags() {
        if (frame == 0) {
            drawFlags = 512;
            drawFlags |= 0x100;
            drawFlags |= 64;
        } else if (frame == 1) {
            drawFlags = 1024;
            drawFlags |= 0x80;
            drawFlags |= 16;
        } else if (frame == difficultyTable[(4 * 3)]) {
            drawFlags = 4096;
            drawFlags |= 0x80;
            drawFlags |= 8;
        } else {
            drawFlags = 2048;
            drawFlags |= 0x80;
            drawFlags |= 16;
        }

        return drawFlags;
    }

    private static void onTouchMove(int x, int y) {
        if (finished)
        {
        	MainCanvas.lastKey = KeyMapper.finishKey();
        	return;
        }

        touchX = x;
        touchY = y;
    }
	
	private static void checkCombo(int x, int y) {
		if (tickCount != 0 || animCounter >= 6)
            return;
		
		// Each step value combines two bits. The low bit matches the direction bit onTouchAt would
		// set (right 4, left 8, down 1, up 2), for example 516 = 512 + 4. A step of 1040 counts as
		// a hit wherever the touch lands.
		if ((ballXs[animCounter] == 516 && isRightwardCloser(x, y)) ||
			(ballXs[animCounter] == 2056 && isLeftwardCloser(x, y)) ||
			(ballXs[animCounter] == 129 && isDownwardCloser(x, y)) ||
			(ballXs[animCounter] == 8194 && isUpwardCloser(x, y)) ||
            (ballXs[animCounter] == 1040  ))
    	{
        	tickCount = 1;
        	actionFlags = 16;
           	cycle = 12;
        	return;
    	}

        // Unlike checkHit, any other touch below step 5 counts as a miss.
        if (animCounter < 5 ) {
            actionFlags = 32;
            cycle = 12;
        }
	}
}
