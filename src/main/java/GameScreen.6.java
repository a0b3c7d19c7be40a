import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面的绘制、计时与输入处理。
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

    private static Image extraImage;

    private static Image adjusterImage;

    private static Image arrowsImage;

    /**
     * 动画计数器
     */
    public static int animCounter;

    public static int frameCounter;

    public static int actionFlags;

    public static int frame;

    public static int effectMode;

    public static int arrowMode;

    public static int angle;

    /**
     * 效果定时器
     */
    public static int effectTimer;

    public static int[] ballXs;
    public static int[] ballYs;

    public static long flagBits;

    public static boolean bonusReady;

    public static boolean fastMode;

    /**
     * 时间计数器
     */
    private static int tickCount;

    private static int frameCounter2;

    private static int cycle;

    private static int blinkCount;

    private static int lives;

    private static int count;

    private static int[] hitYs;

    private static int[] hitRightKeys;

    private static int score;

    private static int originX;

    private static int hold;

    private static int animTick;

    private static int drawFlags;

    /**
     * 游戏结束标志
     */
    public static boolean finished;

    /**
     * 剪切区域X坐标
     */
    private static int clipX;

    /**
     * 剪切区域Y坐标
     */
    private static int clipY;

    /**
     * 剪切区域宽度
     */
    private static int clipWidth;

    /**
     * 剪切区域高度
     */
    private static int clipHeight;

    /**
     * 触摸坐标
     */
    private static int touchX;
    private static int touchY;

    /**
     * 画游戏背景
     *
     * @param g      Graphics 对象
     */
    private static void drawPanelFrame(Graphics g) {
        // The clip leaves 73 px at the top for drawHeader and 73 px at the bottom, hence
        // areaHeight - 146.
        g.setClip(GameLogic.offsetX, GameLogic.offsetY + 73, GameLogic.areaWidth, GameLogic.areaHeight - 146);
        // setClip replaces the clip and clipRect only intersects, so this order keeps the drawing
        // inside the panel while still honouring the outer region. clipWidth 0 means no outer
        // region is set. Every draw in this class follows the same pattern.
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX, GameLogic.offsetY + 73, 0);
        g.setClip(GameLogic.offsetX + 16, GameLogic.offsetY + 73 + 18, 76, 76);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, barImage, GameLogic.offsetX + 16, GameLogic.offsetY + 73 + 18, 0);
        g.setClip(GameLogic.offsetX, GameLogic.offsetY + 73, GameLogic.areaWidth, GameLogic.areaHeight - 146);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + GameLogic.areaWidth - 112, GameLogic.offsetY + 73, 0);
        // Draws frame - 1 copies, each 3 px further left. A frame value of 0 or 1 draws none.
        for (int i = 0; i < frame - 1; i++) {
            GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + GameLogic.areaWidth - 112 + 4 - i * 3, GameLogic.offsetY + 73 + 2, 0);
        }
    }

    /**
     * 按 animCounter 画当前姿势
     *
     * @param g Graphics 对象
     */
    private static void drawPose(Graphics g) {
        // A negative tickCount is treated as 0. Zero draws the still variant of each pose, and any
        // positive count draws the moving one.
        if (tickCount < 0) {
            tickCount = 0;
        }
        // Every pose is drawn from offsetY + 185 (73 + 112), centered in areaWidth - 112. Each
        // clip/draw pair shows one cell of a sheet by drawing the sheet at the clip origin minus
        // the cell offset. Values of animCounter above 6 draw nothing.
        switch (animCounter) {
        case 0:
            if (tickCount == 0) {
                GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2, GameLogic.offsetY + 73 + 112, 0);
                GraphicsUtil.drawImage(g, auxImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 64, GameLogic.offsetY + 73 + 112 + 33, 0);
            } else {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 64, 106);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0 - 0, 0);
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 64, GameLogic.offsetY + 73 + 112 + 0, 24, 106);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, cursorImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 64 - 24, GameLogic.offsetY + 73 + 112 + 0 - 0, 0);
            }
            break;
        case 1:
            if (tickCount == 0) {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 48, 106);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0 - 0, 0);
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 48, GameLogic.offsetY + 73 + 112 + 0, 24, 106);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, cursorImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 48 - 0, GameLogic.offsetY + 73 + 112 + 0
                           - 0, 0);
            } else {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 48);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 72, GameLogic.offsetY + 73 + 112 + 0
                           - 0, 0);
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 48, 72, 58);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 48
                           - 48, 0);
            }
            break;
        case 2:
            if (tickCount == 0) {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 106);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0
                           - 0, 0);
            } else {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 48);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0
                           - 0, 0);
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 48, 72, 48);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 72, GameLogic.offsetY + 73 + 112 + 48
                           - 48, 0);
            }
            break;
        case 3:
            if (tickCount == 0) {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 54);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0
                           - 0, 0);
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 54, 72, 34);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 54
                           - 106, 0);
            } else {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6, GameLogic.offsetY + 73 + 112 + 20, 24, 68);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, labelImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6 - 0, GameLogic.offsetY + 73 + 112 + 20
                           - 0, 0);
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 30, GameLogic.offsetY + 73 + 112 + 20, 40, 68);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, labelImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 30 - 56, GameLogic.offsetY + 73 + 112 + 20
                           - 0, 0);
            }
            break;
        case 4:
            if (tickCount == 0) {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6, GameLogic.offsetY + 73 + 112 + 20, 56, 68);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, labelImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6 - 0, GameLogic.offsetY + 73 + 112 + 20
                           - 0, 0);
            } else {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 22, GameLogic.offsetY + 73 + 112 + 20, 40, 68);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, markerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 22 - 35, GameLogic.offsetY + 73 + 112 + 20
                           - 0, 0);
            }
            break;
        case 5:
        case 6:
            int x, y;
            // Pose 5 slides the strip down by frameCounter. Pose 6 slides the whole figure left by
            // frameCounter and keeps the strip at y 23.
            if (animCounter == 5) {
                x = 0;
                y = frameCounter;
            } else {
                x = frameCounter;
                y = 23;
            }
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 27 - x, GameLogic.offsetY + 73 + 112 + 20, 35, 68);
            if (clipWidth > 0)
                g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, markerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 27 - 0 - x, GameLogic.offsetY + 73 + 112 + 20
                       - 0, 0);
            if (tickCount > 0) {
                g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 45 - x, GameLogic.offsetY + 73 + 112 + y, 3, 56);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, bannerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 - 0 + 45 - x, GameLogic.offsetY + 73 + 112 - 0
                           + y, 0);
                if (y > -18) {
                    g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 45 - x, GameLogic.offsetY + 73 + 112 + 35, 3, 30);
                    if (clipWidth > 0)
                        g.clipRect(clipX, clipY, clipWidth, clipHeight);
                    GraphicsUtil.drawImage(g, bannerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 45 - 3 - x, GameLogic.offsetY + 73 + 112 + 35
                               - 0, 0);
                }
            }
            break;
        }
    }

    /**
     * 静止时按当前姿势画附加帧
     *
     * @param g Graphics 对象
     */
    private static void drawSelectionMarker(Graphics g) {
        // Only the still pose (tickCount 0) gets an extra frame, and animCounter 6 has none.
        if (tickCount == 0)
            switch (animCounter) {
            case 0:
                drawFrame(g, 3, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 48, GameLogic.offsetY + 73 + 112 + 45, 0);
                break;
            case 1:
                drawFrame(g, 2, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 53, GameLogic.offsetY + 73 + 112 - 7, 0);
                break;
            case 2:
                drawFrame(g, 0, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 52, GameLogic.offsetY + 73 + 112 + 50, 0);
                break;
            case 3:
                drawFrame(g, 3, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 16, GameLogic.offsetY + 73 + 112 + 45, 0);
                break;
            case 4:
                drawFrame(g, 4, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 - 9, GameLogic.offsetY + 73 + 112 + 46, 0);
                break;
            case 5:
                drawFrame(g, 7, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 37, GameLogic.offsetY + 73 + 112 + 46, 0);
                break;
            }
    }

    /**
     * 画游戏顶部区域
     *
     * @param g Graphics 对象
     */
    private static void drawHeader(Graphics g) {
        g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, 73);
        GraphicsUtil.setColor(g, 0);
        GraphicsUtil.fillRect(g, GameLogic.offsetX, GameLogic.offsetY, 128, 73);
        // One icon per frame, spaced 24 px apart starting at x 8.
        for (int i = 0; i < frame; i++) {
            GraphicsUtil.drawImage(g, extraImage, GameLogic.offsetX + 8 + i * 24, GameLogic.offsetY + 28, 0);
        }
    }

    /**
     * 响应键盘事件
     */
    private static void handleKeyInput(int keyCode) {
        // Every input path reads ballYs[frameCounter + 1], so frameCounter must stay below
        // ballYs.length - 1.
        if (KeyMapper.isUpKey(keyCode)) {
            // On type 6 each direction sets its own effectMode bit: up 0x01, right 0x02, down
            // 0x04, left 0x08. Bits are only added here, never cleared.
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x01;
        } 
        else if (KeyMapper.isDownKey(keyCode)) {
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x04;
        } 
        else if (KeyMapper.isLeftKey(keyCode)) {
            // On types 3 to 5, left and right step angle but keep it within 0..2, the range
            // drawHud and drawLives handle.
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x08;
            else if ((matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5)) && angle > 0)
                --angle;
        } 
        else if (KeyMapper.isRightKey(keyCode)) {
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x02;
            else if ((matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5)) && angle < 2)
                ++angle;
        }
        // 类型 7 时按键开始 fastMode 动画
        if (matchesType(ballYs[frameCounter + 1], 7) && !fastMode && KeyMapper.matchesKey(1, keyCode)) {
            // The !fastMode guard keeps a running arrowMode cycle from restarting. This check runs
            // after the direction keys, so one key press can do both.
            fastMode = true;
            arrowMode = 0;
            bonusReady = false;
        }
    }

    /**
     * 按动作标志绘制并更新
     *
     * @param g Graphics 对象
     * @param action 动作标志
     */
    private static void updateAndDraw(Graphics g, int action) {
        // Branches are tested in this order and only the first match runs. So 0x04 wins over 0x02
        // and 0x10, and 0x40 is used only when none of the others is set. tickCount stops once
        // finished is set.
        if (!finished) tickCount++;
        // This branch skips updateTimer and updateTick, unlike the 0x02 and 0x10 branches.
        if ((action & 0x04) != 0) {
            GameLogic.dirtyFlags |= 0x8000000L;
            drawHud(g);
            drawLives(g);
            if (bonusReady) drawPanel(g);
            updateCells();
            advanceTimers();
            return;
        }
        if ((action & 0x02) != 0) {                
            GameLogic.dirtyFlags |= 0x8000000L;
            drawHud(g);
            drawLives(g);
            if (bonusReady) drawPanel(g);
            updateTimer();
            updateTick();
            updateCells();
            advanceTimers();
            return;
        }
        if ((action & 0x10) != 0) {                
            GameLogic.dirtyFlags |= 0x8000000L;
            drawHud(g);
            drawLives(g);
            if (bonusReady) drawPanel(g);
            updateTimer();
            updateTick();
            updateCells();
            advanceTimers();
            return;
        }
        if ((action & 0x20) != 0 || (action & 0x08) != 0) {
            GameLogic.dirtyFlags &= ~0x8000000L;
            // A hintIndex outside 0..3 keeps the current state. This branch does not call
            // advanceTimers, so animCounter, arrowMode and effectTimer do not move on this call.
            switch (GameLogic.hintIndex) {
            case 0:
                bonusReady = true;
                fastMode = false;
                arrowMode = 0;
                actionFlags = 0;
                angle = 0;
                animCounter = 0;
                break;
            case 1:
                fastMode = true;
                arrowMode = 9;
                bonusReady = true;
                actionFlags = 0;
                angle = 0;
                animCounter = 0;
                break;
            case 2:
                bonusReady = false;
                fastMode = false;
                arrowMode = 0;
                actionFlags = 1;
                angle = 1;
                animCounter = 4;
                break;
            case 3:
                bonusReady = false;
                fastMode = false;
                arrowMode = 0;
                actionFlags = 1;
                angle = 2;
                animCounter = 0;
                break;
            }
            drawHud(g);
            drawLives(g);
            if (bonusReady) drawPanel(g);
            updateCells();
            flagBits &= ~0x1000000L;
            return;
        }
        if ((action & 0x40) != 0) {
            drawHud(g);
            drawLives(g);     
            updateCells();
            return;
        }
    }

    /**
     * 推进计时器和动画状态
     */
    private static void advanceTimers() {
    	// flagBits is copied to dirtyFlags on every call, including after the game is finished,
    	// because the copy comes before the early return.
    	GameLogic.dirtyFlags = flagBits;
        if (finished) return;
        // animCounter steps down by one every third tick until it reaches 0, so pose 6 takes about
        // 18 ticks to fall back to pose 0.
        if (tickCount % 3 == 0 && animCounter > 0) {
            animCounter--;
        }
        // arrowMode advances every second tick. From 0 a run ends after 12 steps (about 24 ticks),
        // and from 9 (hintIndex 1) after 3. Each finished run moves actionFlags to the next 32 px
        // row in drawLevelIndicator.
        if (fastMode && tickCount % 2 == 0) {
            arrowMode++;
            if (arrowMode >= 12) {
                fastMode = false;
                actionFlags++;
            }
        }
        // effectTimer counts down to 1, then clears flag bits 0x10 and 0x400 once and rests at 0.
        // Zero and negative values do nothing.
        if (effectTimer > 1) {
            effectTimer--;
        } else if (effectTimer == 1) {
            flagBits &= ~0x10L;
            flagBits &= ~0x400L;
            effectTimer = 0;
        }
    }

    /**
     * 获取绘制标志，首次调用时初始化
     *
     * @return 标志
     */
    private static int getMenuFlags() {
        // Built on the first call as 0x340. Because that value is nonzero, it is built only once.
        if (drawFlags == 0) {
            drawFlags = 0x200;
            drawFlags |= 0x100;
            drawFlags |= 0x40;
        }
        return drawFlags;
    }

    /**
     * 设置触摸坐标
     * @param x x坐标
     * @param y y坐标
     */
    private static void setTouchPosition(int x, int y) {
        // Once finished, a touch only polls a key into MainCanvas.lastKey, and touchX/touchY keep
        // their old values.
        if (finished) {
            MainCanvas.lastKey = KeyMapper.pollKey();
            return;
        }
        touchX = x;
        touchY = y;
    }

    /**
     * 按触摸位置调整选择
     */
    private static void checkTouchPoints(int tapX, int tapY) {
        // 类型 7 时开始 fastMode 动画
        if (matchesType(ballYs[frameCounter + 1], 7) && !fastMode) {
            // Unlike the key path, any tap starts the cycle here, without checking a key.
            fastMode = true;
            arrowMode = 0;
            bonusReady = false;
        }
        // Both tests run on the same tap. If both hold while angle is 1, angle drops to 0 and then
        // returns to 1.
        if ((isRightwardCloser(tapX, tapY) && (matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5))) && angle > 0) {
            angle--;
        }
        if (isLeftwardCloser(tapX, tapY) && (matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5)) && angle < 2)
            angle++;
    }

    /**
     * 点击对话框
     */
    private static void handleTouchPress(int tapX, int tapY) {
        // Four 72x24 cells cover the same 144x48 area where drawHud draws the banner. Top-left
        // sets 0x01, top-right 0x04, bottom-right 0x08 and bottom-left 0x02, the same bits as the
        // up, down, left and right keys.
        int tx = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45;
        int ty = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39;
        if (GameLogic.inRect(tapX, tapY, tx - 0, ty - 0, 72, 24)) {
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x01;
        } else  if (GameLogic.inRect(tapX, tapY, tx - 0 + 72, ty - 0, 72, 24)) {
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x04;
        } else  if (GameLogic.inRect(tapX, tapY, tx - 0 + 72, ty - 0 + 24, 72, 24)) {
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x08;
        } else  if (GameLogic.inRect(tapX, tapY, tx - 0, ty - 0 + 24, 72, 24)) {
            if (matchesType(ballYs[frameCounter + 1], 6))
                effectMode |= 0x02;
        }
    }

    /**
     * 按 angle 画对应图像
     *
     * @param g Graphics 对象
     */
    private static void drawLives(Graphics g) {
        // An angle outside 0..2 draws nothing here.
        switch (angle) {
        case 0:
            drawArrows(g, barImage, 24, 6);
            break;
        case 1:
            drawArrows(g, auxImage, 16, 6);
            break;
        case 2:
            drawArrows(g, extraImage, 8, 6);
            break;
        }
    }

    /**
     * 画对话框
     *
     * @param g Graphics 对象
     */
    private static void drawHud(Graphics g) {
        // This is areaHeight - 127 below offsetY. For example, areaHeight 320 places the adjuster
        // strip at offsetY + 193.
        int ty = GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) - 30;
        int tx = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 146;
        g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 146, GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) - 30, 58, 16);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, adjusterImage, GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 146, GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) - 30, 0);
        ty += 7;
        // angle moves the knob 0, 23 or 48 px right. Any other value leaves it at the first
        // position.
        switch (angle) {
        case 0:
            break;
        case 1:
            tx += 23;
            break;
        case 2:
            tx += 48;
            break;
        }
        g.setClip(tx, ty, 12, 18);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        // The 60 px shift makes the 12x18 clip show the knob cell stored at x 60 of adjusterImage.
        GraphicsUtil.drawImage(g, adjusterImage, tx - 60, ty - 0, 0);
        int tx2 = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45;
        int ty2 = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39;
        g.setClip(tx2, ty2, 144, 48);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        GraphicsUtil.drawImage(g, bannerImage, tx2 - 0, ty2 - 0, 0);
        drawLevelIndicator(g);
        drawSlots(g);
        if (fastMode) {
            drawPhaseMarker(g);
        }
        drawCounters(g);
        drawMarker(g);
        drawWarningMarks(g);
        tx2 = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 61;
        ty2 = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 71;
        g.setClip(tx2, ty2, 112, 64);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        // Drawing 48 px higher makes the 112x64 clip show bannerImage from row 48 down, which
        // continues the part drawn at the first ty2.
        GraphicsUtil.drawImage(g, bannerImage, tx2 - 0, ty2 - 48, 0);
    }

    /**
     * 在 frameCounter 处于两个区间内时画提示帧
     *
     * @param g Graphics 对象
     */
    private static void drawWarningMarks(Graphics g) {
        // Shown only for frameCounter 7 to 10 and 25 to 28, inclusive.
        if (frameCounter > 6 && frameCounter < 11 || frameCounter > 24 && frameCounter < 29) {
            drawFrame(g, 6, GameLogic.areaWidth / 2, GameLogic.screenHeight / 4 - 10, 0x11);
            drawFrame(g, 5, GameLogic.areaWidth / 2, GameLogic.screenHeight / 4 + 10, 0x11);
        }
    }

    /**
     * 按 actionFlags 画对应的一行
     *
     * @param g Graphics 对象
     */
    private static void drawLevelIndicator(Graphics g) {
        int tx = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45 + 22;
        int ty = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39 + 13;
        g.setClip(tx, ty, 100, 32);
        // Each actionFlags value selects a 32 px row of labelImage. For example, actionFlags 2
        // shifts the sheet up 64 px.
        GraphicsUtil.drawImage(g, labelImage, tx, ty - 32 * actionFlags, 0);
    }

    /**
     * 按 arrowMode 画下移的标记
     *
     * @param g Graphics 对象
     */
    private static void drawPhaseMarker(Graphics g) {
        g.setClip(0, GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2, GameLogic.areaWidth, 68);
        if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        // The marker moves down 5 px per arrowMode step. At 12 it is 60 px down, still inside the
        // 68 px clip.
        GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 105, GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2
                   + 0
                   + 5
                   * arrowMode, 0);
    }

    /**
     * 画 ballXs 中的图标，每项高 4 位为图标序号，其后各 14 位为 x、y
     *
     * @param g Graphics 对象
     */
    private static void drawSlots(Graphics g) {
        // Only the first five entries are read, so ballXs must hold at least five.
        for (int i = 0; i < 5; i++) {
            // Zero marks an empty slot. An entry with icon index 8 or more has the sign bit set,
            // so it is negative and skipped too.
            if (ballXs[i] > 0) {
                // Bits 28-31 hold the icon index, bits 14-27 the x and bits 0-13 the y, both
                // relative to the drawLevelIndicator origin. Example: (2 << 28) | (30 << 14) | 5
                // gives icon 2 at x 30, y 5.
                int color = (ballXs[i] >> 28) & 0x0f;
                int tx = (ballXs[i] >> 14) & 0x3fff;
                tx += GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45 + 22;
                int ty = ballXs[i] & 0x3fff;
                ty += GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39 + 13;
                // The source column in iconImage is 40 px per actionFlags plus 10 px per icon
                // index. With actionFlags 1 and icon 2 the sheet is shifted left 60 px, so the
                // 10x9 clip shows that cell.
                int xs = 40 * actionFlags;
                xs += 10 * color;
                g.setClip(tx, ty, 10, 9);
                if (clipWidth > 0)
                    g.clipRect(clipX, clipY, clipWidth, clipHeight);
                GraphicsUtil.drawImage(g, iconImage, tx - xs, ty - 0, 0);
            }
        }
    }

}
