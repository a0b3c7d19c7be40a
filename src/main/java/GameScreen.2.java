import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all state as statics shared across calls. animCounter serves as a bit set in update, a
 * 0..4 counter in drawArrows and a 1-based slot in handleInput.
 */
public final class GameScreen {

    private static Image spriteSheet;
    private static Image frameImage;
    private static Image cursorImage;
    private static Image bannerImage;
    private static Image barImage;
    private static Image auxImage;

    private static Image arrowsImage;

    public static int animCounter;
    public static int frameCounter;
    public static int actionFlags;

    public static int frame;
    public static int delay;
    public static int effectMode;
    public static int arrowMode;
    public static int angle;
    public static int effectTimer;

    public static int[] ballXs;
    public static int[] ballYs;
    public static int[] ballSpeeds;

    public static long flagBits;
    public static boolean bonusReady;
    public static boolean isLocked;

    private static int tickCount;
    private static int frameCounter2;

    private static int cycle;
    private static int blinkCount;
    private static int lives;
    private static int count;
    private static long[] keyMasks;

    private static int drawFlags;
    private static int bonusCount;
    public static boolean paused;

    public static boolean finished;

    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    private static void paintScene(Graphics g)
    {
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        GraphicsUtil.fillBackground(g, 0);

        GraphicsUtil.drawBox(g, MainCanvas.offsetX, MainCanvas.offsetY, 72, 73);

        for(int i = 0; i < count; i++) {
            // Icons are spaced 24 pixels apart (48 * i / 2).
            g.setClip(MainCanvas.offsetX + (48 * i / 2), MainCanvas.offsetY + 36 - 8, 16, 16);
            GraphicsUtil.drawImage(g, spriteSheet, MainCanvas.offsetX + (48 * i / 2) - 74, (MainCanvas.offsetY + 36 - 8) - 0, 0);
        }

        // The panel's bottom edge is 100 pixels (73 + 1 + 15 + 9 + 2) above the bottom of the
        // area.
        int panelY = MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2;
        int panelX = MainCanvas.offsetX;
        drawClipped(g, frameImage, panelX, panelY - 47, 96, 47, 117, 0, 0, false);

        if (frame == 7) {
            // Delay bit 512 ends the frame-7 layer's clip at the panel top instead of 73 pixels
            // above the area bottom.
            if ((delay & 512) != 0) {
                g.setClip(MainCanvas.offsetX, MainCanvas.offsetY, MainCanvas.areaWidth, MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - MainCanvas.offsetY);
            } else {
                g.setClip(MainCanvas.offsetX, MainCanvas.offsetY, MainCanvas.areaWidth, MainCanvas.areaHeight - 73);
            }
            // A clipWidth of 0 disables the extra clip. Otherwise it is intersected with each
            // layer's clip.
            if (clipWidth > 0) {
                g.clipRect(clipX, clipY, clipWidth, clipHeight);
            }
            drawClipped(g, spriteSheet, (19 + 4) + frameCounter, 0 + effectMode, 73, 136, 38, 102, 0, true);
        }

        int srcX = 0;
        int srcY = 0;
        int srcH = 0;
        int yShift = 0;

        // Frames 0..4 are 42-pixel rows stacked in column 0. Frames 5..7 are 51 tall and drawn 9
        // pixels higher, so their bottoms line up with the shorter frames (42 + 9 = 51).
        switch(frame)
        {
        case 0:
            srcX = 0;
            srcY = 0;
            srcH = 42;
            break;

        case 1:
            srcX = 0;
            srcY = 42;
            srcH = 42;
            break;

        case 2:
            srcX = 0;
            srcY = 84;
            srcH = 42;
            break;

        case 3:
            srcX = 0;
            srcY = 126;
            srcH = 42;
            break;

        case 4:
            srcX = 0;
            srcY = 168;
            srcH = 42;
            break;

        case 5:
            srcX = 38;
            srcY = 51;
            srcH = 51;
            yShift = 9;
            break;

        case 6:
        case 7:
            srcX = 38;
            srcY = 0;
            srcH = 51;
            yShift = 9;
            break;
        }

        drawClipped(g, spriteSheet, 19 + frameCounter, (0 + 21) + actionFlags - yShift, 37, srcH, srcX, srcY, 0, false);
        // Widen the clip back to the whole area so the frame-7 clip does not limit later layers.
        g.setClip(MainCanvas.offsetX, MainCanvas.offsetY, MainCanvas.areaWidth, MainCanvas.areaHeight);

        if (clipWidth > 0) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }

        int lowerSrcY = 0;

        // Values 2..5 select the lower row, and any other value selects the top row.
        switch(effectTimer)
        {
        default:
        case 0:
        case 1:
            lowerSrcY = 0;
            break;

        case 2:
        case 3:
            lowerSrcY = 41 + 42;
            break;

        case 4:
        case 5:
            lowerSrcY = 41 + 42;
            break;
        }

        drawClipped(g, frameImage, frameCounter, actionFlags, 117, 41 + 42, 0, lowerSrcY, 0, true);

        g.setClip(MainCanvas.offsetX, MainCanvas.offsetY, MainCanvas.areaWidth, MainCanvas.areaHeight - 73);

        if (clipWidth > 0) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }

        drawClipped(g, frameImage, frameCounter + (117 - 35), actionFlags + (41 + 42), 73, 136, 117, 47, 0, true);
    }

    private static void drawArrows(Graphics g)
    {
        int arrowX = MainCanvas.offsetX + 240 - 117 + 35 + 19;
        int arrowY = MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 36 - 5 - 83 + 21;

        // animCounter advances every third call and cycles 0..4. Each bubble stays lit for two
        // consecutive steps, so the highlight walks along the row.
        if(tickCount >= 2)
        {
            animCounter++;
            if(animCounter == 5) {
                animCounter = 0;
            }
            tickCount = 0;
        } else {
            tickCount++;
        }

        if(animCounter == 0 || animCounter == 1)
        {
            drawBubble(g, 9, arrowX - 14, arrowY + 28, 17);
        } else {
            drawBubble(g, 8, arrowX - 14, arrowY + 28, 17);
        }

        if(animCounter == 1 || animCounter == 2)
        {
            // Each bubble steps 62 / 4 = 15 pixels left and (panel top - arrowY) / 6 = 103 / 6 =
            // 17 pixels down from the previous one.
            drawBubble(g, 9, arrowX - 14 - ((MainCanvas.offsetX + 240 - 117 + 35) - (MainCanvas.offsetX + 96)) / 4, (arrowY + 28) + (((MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6), 17);
        } else {
            drawBubble(g, 8, arrowX - 14 - ((MainCanvas.offsetX + 240 - 117 + 35) - (MainCanvas.offsetX + 96)) / 4, (arrowY + 28) + (((MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6), 17);
        }

        if(animCounter == 2 || animCounter == 3)
        {
            drawBubble(g, 9, (arrowX - 14) - (((MainCanvas.offsetX + 240 - 117 + 35) - (MainCanvas.offsetX + 96)) / 4 << 1), (arrowY + 28) + ((((MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) << 1), 17);
        } else {
            drawBubble(g, 8, (arrowX - 14) - (((MainCanvas.offsetX + 240 - 117 + 35) - (MainCanvas.offsetX + 96)) / 4 << 1), (arrowY + 28) + ((((MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) << 1), 17);
        }

        if(animCounter == 3 || animCounter == 4)
        {
            // The last bubble uses images 10 and 11 instead of 8 and 9.
            drawBubble(g, 11, (arrowX - 14) - (((MainCanvas.offsetX + 240 - 117 + 35) - (MainCanvas.offsetX + 96)) / 4 * 3), (arrowY + 28) + (((((MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) * 3)), 17);
        } else {
            drawBubble(g, 10, (arrowX - 14) - (((MainCanvas.offsetX + 240 - 117 + 35) - (MainCanvas.offsetX + 96)) / 4 * 3), (arrowY + 28) + (((((MainCanvas.offsetY + MainCanvas.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) * 3)), 17);
        }
    }

    // Four-step gesture: each direction only counts if the previous step was done.
    private static void handleKeyPress(int key)
    {
        if(Input.isUp(key))
        {
            // Up starts a gesture only when none is in progress. Mid-gesture it changes nothing.
            if(delay == 0)
            {
                delay |= 2;
                frameCounter2 = 0;
            }
        } else
        if(Input.isRight(key))
        {
            if((delay & 2) != 0) {
                delay |= 4;
            } else {
                // An out-of-order step cancels the whole gesture.
                delay = 0;
            }
        } else
        if(Input.isDown(key))
        {
            if((delay & 4) != 0) {
                delay |= 8;
            } else {
                delay = 0;
            }
        } else
        if(Input.isLeft(key))
        {
            if((delay & 8) != 0)
            {
                onHit();
            } else {
                delay = 0;
            }
        }
    }

    /**
     * Only the first matching bit runs, tested in the order 4, 2, 16, 32, 8, 64. Bits 32 and 8
     * skip updateTimer, and bit 64 only paints.
     */
    private static void paintByFlags(Graphics g, int flags)
    {
        if((flags & 4) != 0)
        {
            paintTarget(g);
            drawCountdown(g);
            updateTimer();
            update();
            return;
        }
        if((flags & 2) != 0)
        {
            paintTarget(g);
            drawCountdown(g);
            updateTimer();
            update();
            return;
        }
        if((flags & 16) != 0)
        {
            paintTarget(g);
            drawCountdown(g);
            updateTimer();
            update();
            return;
        }
        if((flags & 32) != 0)
        {
            paintTarget(g);
            drawCountdown(g);
            update();
            return;
        }
        if((flags & 8) != 0)
        {
            paintTarget(g);
            drawCountdown(g);
            update();
            return;
        }
        if((flags & 64) != 0)
        {
            paintTarget(g);
            drawCountdown(g);
        }
    }

    private static void update()
    {
        if(finished) {
            return;
        }

        if(frameCounter > 0)
        {
            // While frameCounter is positive, actionFlags climbs by one about every 111 calls,
            // stopping at 11. tickCount is shared with drawArrows, which also resets it.
            if(actionFlags < 11)
            {
                paused = true;
                if(tickCount >= 110)
                {
                    actionFlags++;
                    tickCount = 0;
                } else {
                    tickCount++;
                }
            } else {
                paused = false;
            }
        }

        if(bonusReady)
        {
            bonusReady = false;
            // Values above -3 drop by 2 (5 → 3, -2 → -4). Anything at -3 or below snaps back to 0.
            if(actionFlags > -3) {
                actionFlags -= 2;
            } else {
                actionFlags = 0;
            }

            cycle = 0;
            frameCounter2 = 0;
        } else {
            frameCounter2++;

            // Drops a half-finished gesture once it has taken more than 55 calls. This matches the
            // window onHit accepts.
            if(frameCounter2 > 55)
            {
                delay = 0;
            }
        }

        // frame advances once every actionFlags + 1 calls and cycles through 0..2. For example,
        // actionFlags = 3 advances it on every 4th call.
        if(cycle < actionFlags || cycle >= 11)
        {
            cycle++;
        } else {
            frame++;
            if(frame > 2) {
                frame = 0;
            }
            cycle = 0;
        }

        // Bit 8 of animCounter marks actionFlags ≤ 2. frameCounter only runs while bit 1 is clear.
        if(actionFlags <= 2)
        {
            if((animCounter & 1) == 0) {
                frameCounter++;
            }
            animCounter |= 8;
        } else {
            frameCounter = 0;
            animCounter &= ~8;
        }

        // After 70 counted calls the phase switches to bit 4 and bit 2 is cleared. The counter
        // restarts, so the next test sees a fresh count.
        if(frameCounter >= 70 && (animCounter & 4) == 0)
        {
            frameCounter = 0;
            animCounter |= 4;
            animCounter &= ~2;
        }
        // 150 counts into the bit-4 phase, animCounter becomes exactly 1, dropping every other
        // bit. Ten further calls then set finished.
        if(frameCounter >= 150 && (animCounter & 4) != 0)
        {
            frameCounter = 0;
            blinkCount = 0;
            animCounter = 1;
        }

        if ((animCounter & 1) != 0)
        {
            blinkCount++;

            if (blinkCount >= 10) {
                finished = true;
            }
        }
    }

    /**
     * Bit 1 takes priority over bit 2, and bit 2 over bit 4. With none set, the drawFlags from the
     * previous call is returned unchanged.
     */
    private static int stateMask()
    {
        if ((animCounter & 1) != 0) {
            drawFlags = 512;
            drawFlags |= 64;
            drawFlags |= 256;
        } else
        if ((animCounter & 2) != 0) {
            drawFlags = 4096;
            drawFlags |= 8;
            drawFlags |= 128;
        } else
        if ((animCounter & 4) != 0)
        {
            if(frameCounter > 75) {
                drawFlags = 1024;
                drawFlags |= 32;
                drawFlags |= 128;
            } else {
                drawFlags = 2048;
                drawFlags |= 16;
                drawFlags |= 128;
            }
        }

        return drawFlags;
    }

    private static void handleTouch(int x, int y)
    {
        if(finished)
        {
            // Once finished, a touch only records the key code.
            InputState.lastKey = Input.getKeyCode();
            return;
        }

        // Quadrants in clockwise order: top-left = Up, top-right = Right, bottom-right = Down,
        // bottom-left = Left, matching handleKeyPress.
        if(MainCanvas.isPointInRect(x, y, 0, 0, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if(delay == 0)
            {
                delay |= 2;
                frameCounter2 = 0;
            }
        } else
        if(MainCanvas.isPointInRect(x, y, MainCanvas.screenWidth >> 1, 0, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if((delay & 2) != 0) {
                delay |= 4;
            } else {
                delay = 0;
            }
        } else
        if(MainCanvas.isPointInRect(x, y, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if((delay & 4) != 0) {
                delay |= 8;
            } else {
                delay = 0;
            }
        } else
        if(MainCanvas.isPointInRect(x, y, 0, MainCanvas.screenHeight >> 1, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if((delay & 8) != 0)
            {
                onHit();
            } else {
                delay = 0;
            }
        }
    }

    /**
     * Same quadrant gesture as handleTouch, but it also runs after finished.
     */
    private static void handlePointer(int x, int y)
    {
        if(MainCanvas.isPointInRect(x, y, 0, 0, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if(delay == 0)
            {
                delay |= 2;
                frameCounter2 = 0;
            }
        } else
        if(MainCanvas.isPointInRect(x, y, MainCanvas.screenWidth >> 1, 0, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if((delay & 2) != 0) {
                delay |= 4;
            } else {
                delay = 0;
            }
        } else
        if(MainCanvas.isPointInRect(x, y, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if((delay & 4) != 0) {
                delay |= 8;
            } else {
                delay = 0;
            }
        } else
        if(MainCanvas.isPointInRect(x, y, 0, MainCanvas.screenHeight >> 1, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1))
        {
            if((delay & 8) != 0)
            {
                onHit();
            } else {
                delay = 0;
            }
        }
    }

    private static void paintTarget(Graphics g)
    {
        if (clipWidth > 0) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }

        drawClipped(g, spriteSheet, (MainCanvas.screenWidth >> 1) - 64, (MainCanvas.screenHeight >> 1) - 64, 128, 128, 0, 0, 0, false);

        int offX = 0;
        int offY = 0;

        switch(frame)
        {
        default:
        case 0:
            offX = 0;
            offY = 0;
            break;

        case 1:
            offX = 0;
            offY = 78;
            break;

        case 2:
            offX = 78;
            offY = 0;
            break;
        }

        g.setClip((MainCanvas.screenWidth >> 1) - 39, (MainCanvas.screenHeight >> 1) - 39, 78, 78);

        if (clipWidth > 0) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }

        GraphicsUtil.drawImage(g, frameImage, (MainCanvas.screenWidth >> 1) - 39 - offX, (MainCanvas.screenHeight >> 1) - 39 - offY, 0);

        int ringOffset = 0;

        if((animCounter & 2) != 0)
        {
            // The spin per call is 22 - 2 * actionFlags, for example 16 at actionFlags 3. At 359
            // or more the angle resets to 0 rather than wrapping, so the remainder is dropped.
            angle += 22 - (actionFlags << 1);

            if(angle >= 359) {
                angle = 0;
            }

            for (int k = 0; k < 4; k++)
            {
                // Four copies, 90 degrees apart.
                drawRotatedSprite(g, angle + (k * 90), 19, frameImage, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 26, 26, 114, 78);
            }
        } else
        if((animCounter & 4) != 0)
        {
            angle += 22 - (actionFlags << 1);

            if(angle >= 359) {
                angle = 0;
            }

            for (int k = 0; k < 4; k++)
            {
                drawRotatedSprite(g, angle + (k * 90), 19, frameImage, MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 36, 31, 78, 78);
            }
        }

        if ((animCounter & 8) != 0)
        {
            paintPiece(g, 0);
            paintPiece(g, 1);
            paintPiece(g, 2);

            // Runs every 4th call (lives counts 0..3). Slot 0 always steps, while slots 1 and 2
            // step only when slot 0 reaches 1 or 2, which keeps the three out of phase.
            if(lives >= 3)
            {
                ballSpeeds[0]++;
                if(ballSpeeds[0] == 1) {
                    ballSpeeds[1]++;
                }
                if(ballSpeeds[0] == 2) {
                    ballSpeeds[2]++;
                }
                lives = 0;
            } else {
                lives++;
            }
        }
    }

    private static void paintPiece(Graphics g, int index)
    {
        // Values above 3 wrap to 0. A 0 picks a new random spot from the corner 19 pixels up and
        // left of the screen centre.
        if(ballSpeeds[index] > 3) {
            ballSpeeds[index] = 0;
        }

        if(ballSpeeds[index] == 0)
        {
            int startX = (MainCanvas.screenWidth >> 1) - 19;
            int startY = (MainCanvas.screenHeight >> 1) - 19;

            ballXs[index] = Math.abs(MainCanvas.random.nextInt()) % 39 + startX;
            ballYs[index] = Math.abs(MainCanvas.random.nextInt()) % 39 + startY;
        }

        int frameY = 0;

        // Source offsets are 8 apart, one 8x8 frame per speed value.
        switch(ballSpeeds[index])
        {
        default:
        case 0:
            frameY = 78;
            break;

        case 1:
            frameY = 86;
            break;

        case 2:
            frameY = 94;
            break;

        case 3:
            frameY = 102;
            break;
        }

        drawClipped(g, frameImage, ballXs[index] - 4, ballYs[index] - 4, 8, 8, frameY, 109, 0, false);
    }

    private static void onHit()
    {
        // A gesture counts only if it ends within 55 calls of the Up/top-left step, since that
        // step resets frameCounter2. Every second counted gesture sets bonusReady: arrowMode goes
        // 0 → 1 with no bonus, then 1 → 2 sets the bonus and returns to 0.
        if(frameCounter2 < 55)
        {
            arrowMode++;

            MainCanvas.dirtyFlags |= 16L;

            if(arrowMode >= 2)
            {
                bonusReady = true;
                arrowMode = 0;
            }
            delay = 0;
        } else {
            delay = 0;
            frameCounter2 = 0;
        }
    }

    private static void handleInput(int key)
    {
        // Input is ignored while actionFlags has bit 1, 2 or 16 set, while a bonus is pending, or
        // until the active slot's x has settled at its rest position. That rest position uses the
        // same formula as updatePieces. The slot is animCounter - 1, so animCounter must be 1..3
        // here.
        if((actionFlags & 1) != 0 || (actionFlags & 2) != 0 || bonusReady || (actionFlags & 16) != 0 || ballXs[animCounter - 1] != ((MainCanvas.areaWidth < MainCanvas.areaHeight ? MainCanvas.areaWidth : MainCanvas.areaHeight) - 122 >> 2) + 61) {
            return;
        }

        // Left and Right step the active slot through 1..3 with wrap-around, for example 1 - 1
        // wraps to 3.
        if(Input.isLeft(key))
        {
            animCounter--;
            if(animCounter < 1) {
                animCounter = 3;
            }
            delay = 0;
            MainCanvas.pendingSecHint = true;
            return;
        }
        if(Input.isRight(key))
        {
            animCounter++;
            if(animCounter > 3) {
                animCounter = 1;
            }
            delay = 0;
            MainCanvas.pendingSecHint = true;
            return;
        }

        if(isPressed(key))
        {
            // A press scores only when the active slot has bit 1 set and its ballYs equals
            // frameCounter + 1. On a miss, delay takes the 1-based index of the first slot
            // matching frameCounter + 1, and stays unchanged if none matches.
            if((1 & ballSpeeds[animCounter - 1]) != 0 && ballYs[animCounter - 1] == frameCounter + 1)
            {
                bonusReady = true;
                frameCounter++;
                MainCanvas.dirtyFlags |= 16L;
                frame++;
            } else {
                MainCanvas.dirtyFlags |= 32L;
                frame++;

                for(int k = 0; k < 3; k++)
                {
                    if(ballYs[k] == frameCounter + 1)
                    {
                        delay = k + 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same priority order as paintByFlags. Bits 4, 2 and 16 also advance the slots and draw the
     * label.
     */
    private static void paintMenu(Graphics g, int flags)
    {
        if((flags & 4) != 0)
        {
            paintSlots(g);
            drawCountdown(g);
            updateTimer();

            updatePieces();
            int labelX;
            int pad = 0;
            MainCanvas.dirtyFlag = true;

            // Both sides at 128 or less place the 122-wide label a full width left of centre.
            // Otherwise screenWidth / 2 - 61 centres it.
            if(MainCanvas.areaWidth <= 128 && MainCanvas.areaHeight <= 128)
            {
                labelX = (MainCanvas.screenWidth >> 1) - 122;
            } else {
                labelX = (MainCanvas.screenWidth >> 1) - 61;
            }

            // The label's top sits at 37/59 of the area height plus 36. For example, areaHeight
            // 177 gives 111 + 36 = 147 below offsetY.
            MainCanvas.drawTextBox(g, MainCanvas.currentMenu.getItemText(pad), labelX, MainCanvas.offsetY + (MainCanvas.areaHeight * 37 / 59) + 36, 122, 20, false, false);
            return;
        }

        if((flags & 2) != 0)
        {
            paintSlots(g);
            drawCountdown(g);
            updateTimer();

            updatePieces();
            int labelX;
            int pad = 0;
            MainCanvas.dirtyFlag = true;

            if(MainCanvas.areaWidth <= 128 && MainCanvas.areaHeight <= 128)
            {
                labelX = (MainCanvas.screenWidth >> 1) - 122;
            } else {
                labelX = (MainCanvas.screenWidth >> 1) - 61;
            }

            MainCanvas.drawTextBox(g, MainCanvas.currentMenu.getItemText(pad), labelX, MainCanvas.offsetY + (MainCanvas.areaHeight * 37 / 59) + 36, 122, 20, false, false);
            return;
        }

        if((flags & 16) != 0)
        {
            paintSlots(g);
            drawCountdown(g);
            updateTimer();

            updatePieces();
            int labelX;
            int pad = 0;
            MainCanvas.dirtyFlag = true;

            if(MainCanvas.areaWidth <= 128 && MainCanvas.areaHeight <= 128)
            {
                labelX = (MainCanvas.screenWidth >> 1) - 122;
            } else {
                labelX = (MainCanvas.screenWidth >> 1) - 61;
            }

            MainCanvas.drawTextBox(g, MainCanvas.currentMenu.getItemText(pad), labelX, MainCanvas.offsetY + (MainCanvas.areaHeight * 37 / 59) + 36, 122, 20, false, false);
            return;
        }

        if((flags & 32) != 0)
        {
            MainCanvas.dirtyFlags &= ~0x200000L;
            MainCanvas.dirtyFlags &= ~0x400000L;
            paintSlots(g);

            drawCountdown(g);
            return;
        }

        if((flags & 8) != 0)
        {
            MainCanvas.dirtyFlags &= ~0x200000L;
            MainCanvas.dirtyFlags &= ~0x400000L;
            paintSlots(g);

            drawCountdown(g);
            return;
        }

        if((flags & 64) != 0)
        {
            paintSlots(g);

            // A failCount other than 0..2 leaves bonusCount unchanged.
            switch(MainCanvas.failCount)
            {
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
        }
    }

    private static void updatePieces()
    {
        if(finished) {
            return;
        }

        // Bit 1 waits until MainCanvas.stateFlags has bit 2 or 16, then sets up the level once and
        // moves on to state 2.
        if ((actionFlags & 1) != 0)
        {
            if ((MainCanvas.stateFlags & 2) != 0 || (MainCanvas.stateFlags & 16) != 0)
            {
                initLevel();
                actionFlags = 2;
            }
            return;
        }
        if ((actionFlags & 4) != 0)
        {
            resetSlots();
            actionFlags = 8;
            return;
        }

        boolean flag2 = false;

        // A pending bonus moves the active slot left by 5 per call. It stops once isInsideCenter
        // accepts the position for that slot's angle (slot 1 = 270, 2 = 0, 3 = 90). At that point
        // the whole value becomes exactly 4, dropping bits 8 and 64.
        if (bonusReady)
        {
            ballSpeeds[animCounter - 1] |= 8;
            ballSpeeds[animCounter - 1] &= ~0x40;
            ballXs[animCounter - 1] -= 5;

            if (animCounter == 1) {
                flag2 = isInsideCenter(270, ballXs[animCounter - 1]);
            } else
            if (animCounter == 2) {
                flag2 = isInsideCenter(0, ballXs[animCounter - 1]);
            } else
            if (animCounter == 3) {
                flag2 = isInsideCenter(90, ballXs[animCounter - 1]);
            }
            if (flag2)
            {
                bonusReady = false;
                ballSpeeds[animCounter - 1] = 4;
            }

            MainCanvas.pendingSecHint = true;
        }

        // Bit 4 holds the slot for 16 calls, while frameCounter2 counts 0..15. The whole value is
        // then replaced by 2 | 16 = 18, which starts the slide back.
        if((ballSpeeds[animCounter - 1] & 4) != 0)
        {
            MainCanvas.pendingSecHint = true;

            if(frameCounter2 > 15)
            {
                ballSpeeds[animCounter - 1] = 2;
                ballSpeeds[animCounter - 1] |= 16;
                ballSpeeds[animCounter - 1] &= ~4;
                frameCounter2 = 0;
            } else {
                frameCounter2++;
            }
        }

        // Bit 16 slides the active slot right by 5 per call and clamps it at k = (min(areaWidth,
        // areaHeight) - 122) / 4 + 61. For example, a minimum of 240 gives 118 >> 2 = 29, so k =
        // 90. Reaching k swaps bit 16 for bit 64.
        if((ballSpeeds[animCounter - 1] & 16) != 0)
        {
            ballXs[animCounter - 1] += 5;

            int k = ((MainCanvas.areaWidth < MainCanvas.areaHeight ? MainCanvas.areaWidth : MainCanvas.areaHeight) - 122 >> 2) + 61;

            if(ballXs[animCounter - 1] >= k)
            {
                ballXs[animCounter - 1] = k;
                ballSpeeds[animCounter - 1] |= 64;
                ballSpeeds[animCounter - 1] &= ~16;

                // The screen ends only when a slot comes to rest after frameCounter has reached 3.
                if(frameCounter == 3) {
                    finished = true;
                }
            }
        }
    }

    private static int levelMask()
    {
        // A frameCounter outside 0..3 leaves drawFlags as it was last set.
        switch(frameCounter)
        {
        case 0:
            drawFlags = 4096;
            drawFlags |= 128;
            drawFlags |= 8;
            break;

        case 1:
            drawFlags = 2048;
            drawFlags |= 128;
            drawFlags |= 16;
            break;

        case 2:
            drawFlags = 1024;
            drawFlags |= 128;
            drawFlags |= 32;
            break;

        case 3:
            if(frame == 3)
            {
                drawFlags = 512;
                drawFlags |= 256;
                drawFlags |= 64;
            } else {
                drawFlags = 1024;
                drawFlags |= 128;
                drawFlags |= 32;
            }
            break;
        }

        return drawFlags;
    }
}
