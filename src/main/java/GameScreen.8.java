import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    private static int[] difficultyTable;

    private static int[] hitXs;
    private static int[] hitYs;
    private static int[] hitRightKeys;
    private static int[] hitDownKeys;
    private static long[] keyMasks;

    public static int[] ballXs;
    public static int[] ballYs;
    public static int[] ballSpeeds;
    public static int[] ballAngles;
    public static long lastTick;
    public static int hitCount;

    private static long lastFlags;

    private static int score;
    private static int hold;
    private static int originX;
    private static boolean isStarted;
    private static long lastActionTime;
    // True when the round is over
    public static boolean finished;
    private static int buttonFrames[] = null;

    // Set when the countdown needs to be redrawn
    public static boolean ready;

    public static int actionFlags;
    private static int animTick;

    // Seconds left on the round timer
    private static int bonusCount;

    public static int arrowMode;

    public static int direction;

    private static final int[] ROLE_X = {0, 16, 32, 48, 48, 48, 48, 96, 16, 0, 16, 0};

    private static final int[] ROLE_Y = {0, 0, 0, 38, 0, 54, 16, 16, 80, 80, 64, 64};

    private static final int[] ROLE_W = {16, 16, 16, 64, 64, 48, 48, 14, 14, 14, 16, 16};

    private static final int[] ROLE_H = {64, 64, 64, 16, 16, 22, 22, 14, 14, 14, 16, 16};

    private static int clipX;

    private static int clipY;

    private static int clipWidth;

    private static int clipHeight;

    private static void drawFrame(Graphics g, int role, int x, int y, int clipId) {
        // Resolve source + size; unknown roles draw nothing
        int sx = 0;
        int sy = 0;
        int sw = 0;
        int sh = 0;
        if (role >= 0 && role < ROLE_X.length) {
            sx = ROLE_X[role];
            sy = ROLE_Y[role];
            sw = ROLE_W[role];
            sh = ROLE_H[role];
        }

        // Anchor pixel offset from (x,y)
        int ax = 0;
        int ay = 0;
        // Anchor bits: 0x10 centres horizontally and 0x20 right-aligns. 2 centres vertically and 4
        // bottom-aligns. For role 3 (64x16) with clipId 0x12, the offsets are ax=32 and ay=8.
        if ((clipId & 0x10) > 0) ax = sw / 2;
        else if ((clipId & 0x20) > 0) ax = sw;
        if ((clipId & 2) > 0) ay = sh / 2;
        else if ((clipId & 4) > 0) ay = sh;

        // An unknown role leaves sw and sh at 0, so the clip is empty and nothing is drawn.
        g.setClip(x - ax, y - ay, sw, sh);
        if (clipWidth > 0) {
            // A clipWidth of 0 or less means no extra clip. Otherwise the sprite is also cut to
            // the shared clip rectangle.
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
        }
        // The whole sheet is shifted by (sx, sy) so the chosen cell sits under the clip.
        GraphicsUtil.drawImage(g, arrowsImage, x - ax - sx,
                y - ay - sy, 0);
    }

    private static void drawCountdown(Graphics g) {
        if (!ready) return;
        g.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
        GraphicsUtil.selectFont(g, 0);
        GraphicsUtil.fillArea(g, GameLogic.offsetX + GameLogic.areaWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), "123 SEC"), GameLogic.offsetY,
                GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), "123"), 73);
        GraphicsUtil.drawString(g, String.valueOf(bonusCount),
                GameLogic.offsetX + GameLogic.areaWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), String.valueOf(bonusCount) + " SEC"),
                GameLogic.offsetY + 36 - 7, 0);
        if (GameLogic.currentLevel == 2) {
            if (bonusCount <= 0) {
                // On these levels, bit 1 of actionFlags delays the end: all flags are replaced by
                // 4 and finished stays false.
                if ((actionFlags & 2) != 0) { actionFlags = 4; }
                else { finished = true; }
            }
        } else if (GameLogic.currentLevel == 10) {
            if (bonusCount <= 0) {
                if ((actionFlags & 2) != 0) { actionFlags = 4; }
                else if (!finished) { finished = true; DisplayHelper.vibrate(200); }
            }
        } else {
            if (bonusCount <= 0) finished = true;
        }
        // Cleared here, so the countdown is redrawn and checked again only after updateTimer sets
        // ready.
        ready = false;
    }

    private static void updateTimer() {
        if (finished) return;
        // The seconds counter drops once every 16 calls, so 48 calls take 3 off bonusCount.
        // Nothing counts down after finished is set.
        if (++lastActionTime == 16) {
            lastActionTime = 0;
            bonusCount--;
            ready = true;
        }
    }

    /** Store the arrow anchor coords, restart the arrow animation. */
    private static void resetOrigin(int x, int y) {
        originX = x;
        hold = y;
        // Resetting animTick restarts the arrow animation at frame 0.
        animTick = 0;
    }

    private static void drawArrows(Graphics g, Image img, int size, int mask) {
        // Frame cycles 0,1,2,1; each frame holds for 2 ticks.
        animTick++;
        // animTick/2 picks the step, so each frame shows for two calls.
        int phase = (animTick / 2) % 4;
        if (phase > 2) phase = 6 - phase - 2;
        int offX = 0, offY = 0;
        for (int i = 0; i < 4; i++) {
            // Bits 0-3 of mask each turn on one of four arrows placed around (originX, hold).
            if ((mask & (1 << i)) > 0) {
                switch (i) {
                    case 0: offX = -34 - size; offY = 1 - size; break;
                    case 1: offX = -13 - size; offY = 20 - size; break;
                    case 2: offX = 11; offY = 20 - size; break;
                    case 3: offX = 33; offY = 1 - size; break;
                }
                g.setClip(originX + offX, hold + offY, size, size);
                // Shift the sheet so the chosen frame lines up with the clip.
                GraphicsUtil.drawImage(g, img,
                        originX + offX - phase * size,
                        hold + offY - (i < 2 ? size : 0),
                        0);
            }
        }
    }

    // ============ Smoke particle pool (max 16 particles) ============

    private static final int PFX_SZ = 48;

    private static final int PFX_MAX = 16;

    private static Image bufferImage;

    private static void initSmoke(int count, long holdDuration) {
        // Runs only once while isStarted stays true. Later calls change neither the pool size nor
        // the hold duration.
        if (isStarted) return;
        hitYs = new int[16];
        hitRightKeys = new int[16];
        hitDownKeys = new int[16];
        keyMasks = new long[16];
        lastFlags = holdDuration;
        // The arrays always have 16 slots, but only the first score slots are used. A count above
        // 16 is capped, and a count of zero or less leaves the pool with no usable slots.
        score = Math.min(PFX_MAX, count);
        if (bufferImage == null) bufferImage = GraphicsUtil.loadImage("/smoke.png");
        for (int i = 0; i < score; i++) {
            hitYs[i] = 0;
            hitRightKeys[i] = 0;
            hitDownKeys[i] = 0;
            keyMasks[i] = 0;
        }
        isStarted = true;
    }

    /** Spawn a smoke particle from the pool; does nothing when every slot is busy. */
    private static void spawnSmoke(int x, int y, int speed, int row) {
        if (!isStarted) return;
        for (int i = 0; i < score; i++) {
            if ((hitDownKeys[i] & (1 << 24)) == 0) {
                hitYs[i] = x;
                hitRightKeys[i] = y;
                // Packed particle word: bits 0-7 frame, 8-15 sheet row, 16-23 rise speed, bit 24
                // alive. Speed and row are cut to 8 bits, so a speed of 300 is stored as 44.
                hitDownKeys[i] = ((speed & 0xFF) << 16) | ((row & 0xFF) << 8);
                keyMasks[i] = System.currentTimeMillis();
                hitDownKeys[i] |= (1 << 24);  // isAlive flag
                return;
            }
        }
    }

    /** Draw and advance all live particles. */
    private static void drawSmoke(Graphics g) {
        if (!isStarted) return;
        for (int i = 0; i < score; i++) {
            if ((hitDownKeys[i] & (1 << 24)) > 0) {
                int frame = (hitDownKeys[i] >> 0) & 0xFF;
                int row = (hitDownKeys[i] >> 8) & 0xFF;
                int speed = (hitDownKeys[i] >> 16) & 0xFF;
                int sx = hitYs[i];
                int sy = hitRightKeys[i];
                g.setClip(GameLogic.offsetX, GameLogic.offsetY + 73,
                          GameLogic.areaWidth, GameLogic.areaHeight - 73 * 2);
                g.clipRect(sx, sy, PFX_SZ, PFX_SZ);
                GraphicsUtil.drawImage(g, bufferImage,
                        sx - PFX_SZ * frame, sy - PFX_SZ * row, 0);
                // The particle rises by speed pixels on every draw, not per unit of time, so its
                // speed depends on how often this is called.
                hitRightKeys[i] -= speed;
                // Each frame is held for lastFlags milliseconds. After frame 5 has been held that
                // long, the whole word is zeroed, which clears the alive bit and frees the slot.
                if ((System.currentTimeMillis() - keyMasks[i]) > lastFlags) {
                    if (frame == 5) {
                        hitDownKeys[i] = 0;  // free the slot
                    } else {
                        hitDownKeys[i] &= ~(0xFF);
                        hitDownKeys[i] |= (++frame & 0xFF);
                        keyMasks[i] = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    // ============ Angle offset lookup ============

    private static void loadGradient() {
        buttonFrames = GraphicsUtil.loadIntArray("/gradient.bin");
    }

    private static int angleOffsetX(int angle, int radius) {
        if ((angle >= 0) && (angle <= 89)) {
            // buttonFrames holds two 90-entry tables: indices 0-89 feed X and 90-179 feed Y.
            // Entries are scaled by radius/32 with integer division, e.g. entry 16 at radius 40
            // gives 16*40/32 = 20. buttonFrames must be loaded by loadGradient first;
            // releaseLevelData sets it back to null.
            return +1 * ((buttonFrames[0 + angle] * radius) / 32);
        }
        if ((angle >= 90) && (angle <= 179)) {
            // In this quadrant the index is mirrored, so angle 100 reads entry 80.
            return +1 * ((buttonFrames[0 + (90 - (angle - 90))] * radius) / 32);
        }
        if ((angle >= 180) && (angle <= 269)) {
            return -1 * ((buttonFrames[0 + (angle - 180)] * radius) / 32);
        }
        if ((angle >= 270) && (angle <= 359)) {
            return -1 * ((buttonFrames[0 + (90 - (angle - (180 + 90)))] * radius) / 32);
        }
        // Angles outside 0-359 give no offset.
        return 0;
    }

    private static int angleOffsetY(int angle, int radius) {
        if ((angle >= 0) && (angle <= 89)) {
            // Screen Y grows downward, so a positive table entry in this quadrant moves the sprite
            // up.
            return -1 * ((buttonFrames[90 + angle] * radius) / 32);
        }
        if ((angle >= 90) && (angle <= 179)) {
            return +1 * ((buttonFrames[90 + (90 - (angle - 90))] * radius) / 32);
        }
        if ((angle >= 180) && (angle <= 269)) {
            return +1 * ((buttonFrames[90 + (angle - 180)] * radius) / 32);
        }
        if ((angle >= 270) && (angle <= 359)) {
            return -1 * ((buttonFrames[90 + (90 - (angle - (180 + 90)))] * radius) / 32);
        }
        return 0;
    }

    private static void drawRotatedSprite(Graphics g, int angle, int radius, Image img,
                                          int cx, int cy, int sz, int sx, int sy, int fy) {
        int a = angle;
        // Only one turn is removed, so angles up to 719 are folded into range. Larger angles fall
        // through to a zero offset.
        if (a > 359) a -= 360;
        int dx = angleOffsetX(a, radius);
        int dy = angleOffsetY(a, radius);
        // The clip is sz wide and sx tall, centred on the rotated point. sy and fy shift the sheet
        // so the wanted cell lands inside that clip.
        g.setClip(cx + dx - (sz >> 1), cy + dy - (sx >> 1), sz, sx);
        // The shared clip rectangle is applied only while stateFlags bit 3 or bit 5 is set.
        if (((GameLogic.stateFlags & 8) != 0) || ((GameLogic.stateFlags & 32) != 0)) {
            if (clipWidth > 0) {
                g.clipRect(clipX, clipY, clipWidth, clipHeight);
            }
        }
        GraphicsUtil.drawImage(g, img, cx + dx - (sz >> 1) - sy,
                cy + dy - (sx >> 1) - fy, 0);
    }

    // ============ Input ============

    private static int touchX;

    private static int touchY;

    private static boolean isPressed(int key) {
        if (!KeyMapper.isKeyDown(key)) return false;
        // While bit 5 of KeyMapper.flags is set, every key reads as not pressed.
        if ((KeyMapper.flags & ((int) (1 << 5))) != 0) return false;
        return true;
    }

    // ============ Stage images ============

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
     * Any difficulty other than 0-3 returns 0.
     */
    public static int getStageDuration(int difficulty) {
        int duration = 0;
        switch (difficulty) {
            case 0:
                duration = 4232;
                break;
            case 1:
                duration = 2192;
                break;
            case 2:
                duration = 1184;
                break;
            case 3:
                duration = 832;
                break;
        }
        return duration;
    }

    public static void loadStageImages(int stage) {
        // Each image is loaded only while its field is null. A second call, or a stage sharing a
        // file, keeps what is already loaded until releaseAllImages runs. Stages not listed load
        // nothing.
        switch (stage) {
            case 0:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg1_eggs.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg1_handBowl.png");
                if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                break;
            case 1:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg2_beatEggs.png");
                if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                break;
            case 2:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg3_ingredients.png");
                if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/cursorBig.png");
                if (iconImage == null) iconImage = GraphicsUtil.loadImage("/keyIcons.png");
                break;
            case 3:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg4_pan.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg4_egg.png");
                if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg4_roll1.png");
                if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg4_roll2.png");
                if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg4_roll3.png");
                if (adjusterImage == null) auxImage = GraphicsUtil.loadImage("/adjuster.png");
                if (markerImage == null) markerImage = GraphicsUtil.loadImage("/flame2.png");
                if (bannerImage == null) bannerImage = GraphicsUtil.loadImage("/flame1.png");
                if (barImage == null) barImage = GraphicsUtil.loadImage("/flame0.png");
                if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                break;
            case 10:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg11_ingredients.png");
                if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/cursorBig.png");
                if (iconImage == null) iconImage = GraphicsUtil.loadImage("/keyIcons.png");
                break;
            case 11:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg12_meat.png");
                if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg12_hands.png");
                if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg12_arm0.png");
                if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg12_arm1.png");
                if (markerImage == null) markerImage = GraphicsUtil.loadImage("/mg12_arrows.png");
                break;
            case 12:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/plate0.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg13_roulade0.png");
                if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg13_roulade1.png");
                if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg13_roulade2.png");
                if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg13_roulade3.png");
                if (markerImage == null) markerImage = GraphicsUtil.loadImage("/mg13_roulade4.png");
                if (bannerImage == null) bannerImage = GraphicsUtil.loadImage("/mg13_spit.png");
                if (barImage == null) barImage = GraphicsUtil.loadImage("/mg13_meat0.png");
                if (auxImage == null) auxImage = GraphicsUtil.loadImage("/mg13_meat1.png");
                if (extraImage == null) extraImage = GraphicsUtil.loadImage("/mg13_icon.png");
                if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                break;
            case 13:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg14_potatos.png");
                if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg14_cabbage.png");
                if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg14_instruction.png");
                if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg14_bubble.png");
                if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg14_soup.png");
                if (markerImage == null) markerImage = GraphicsUtil.loadImage("/mg14_spoon.png");
                if (bannerImage == null) bannerImage = GraphicsUtil.loadImage("/nabe.png");
                if (adjusterImage == null) adjusterImage = GraphicsUtil.loadImage("/adjuster.png");
                if (barImage == null) barImage = GraphicsUtil.loadImage("/flame2.png");
                if (auxImage == null) auxImage = GraphicsUtil.loadImage("/flame1.png");
                if (extraImage == null) extraImage = GraphicsUtil.loadImage("/flame0.png");
                if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                break;
            case 18:
                if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg19_div.png");
                if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
                break;
        }
    }

    /**
     * After this, the next loadStageImages or initSmoke call loads the images again.
     */
    public static void releaseAllImages() {
        spriteSheet = null;
        frameImage = null;
        cursorImage = null;
        iconImage = null;
        labelImage = null;
        markerImage = null;
        bannerImage = null;
        barImage = null;
        auxImage = null;
        extraImage = null;
        adjusterImage = null;
        arrowsImage = null;
        bufferImage = null;
        GameLogic.pauseBriefly();
    }

    public static void releaseLevelData() {
        difficultyTable = null;
        hitXs = null;
        buttonFrames = null;
        hitYs = null;
        hitRightKeys = null;
        hitDownKeys = null;
        keyMasks = null;
        ballXs = null;
        ballYs = null;
        ballSpeeds = null;
        ballAngles = null;
        GameLogic.pauseBriefly();
    }

    /**
     * Unlike releaseLevelData, this keeps difficultyTable, hitXs and buttonFrames, so angle
     * lookups still work afterwards.
     */
    public static void releaseBallData() {
        hitYs = null;
        hitRightKeys = null;
        hitDownKeys = null;
        keyMasks = null;
        ballXs = null;
        ballYs = null;
        ballSpeeds = null;
        ballAngles = null;
        GameLogic.pauseBriefly();
    }

    private static boolean isLeftwardCloser(int a, int b) {
        // True when the touch is left of (a, b) and more horizontal than vertical from it. A tie
        // on both distances matches none of the four direction tests.
        if (touchX < a && Math.abs(touchY - b) < Math.abs(touchX - a)) return true;
        return false;
    }

    private static boolean isRightwardCloser(int a, int b) {
        if (touchX > a && Math.abs(touchY - b) < Math.abs(touchX - a)) return true;
        return false;
    }

    private static boolean isUpwardCloser(int a, int b) {
        if (touchY < b && Math.abs(touchY - b) > Math.abs(touchX - a)) return true;
        return false;
    }

    private static boolean isDownwardCloser(int a, int b) {
        if (touchY > b && Math.abs(touchY - b) > Math.abs(touchX - a)) return true;
        return false;
    }

    private static boolean isUpLeftFar(int a, int b) {
        // Needs both offsets beyond a set margin: the vertical one above screenWidth/8 and the
        // horizontal one above screenHeight/8.
        if (touchX < a && touchY < b && Math.abs(touchY - b) > GameLogic.screenWidth >> 3 && Math.abs(touchX - a) > GameLogic.screenHeight >> 3)
            return true;
        return false;
    }

    private static boolean isUpRightFar(int a, int b) {
        if (touchX > a && touchY < b && Math.abs(touchY - b) > GameLogic.screenWidth >> 3 && Math.abs(touchX - a) > GameLogic.screenHeight >> 3)
            return true;
        return false;
    }

    private static boolean hitTestAtAngle(int tx, int ty, int angle,
                                          int radius, int basePX, int basePY, int hw, int hh) {
        int a = angle;
        if (a > 359) a -= 360;
        // Uses the same angle fold and offsets as drawRotatedSprite, so the hit box is centred
        // where that sprite is drawn.
        return GameLogic.isPointInRect(tx, ty,
                basePX + angleOffsetX(a, radius) - (hw >> 1),
                basePY + angleOffsetY(a, radius) - (hh >> 1),
                hw, hh);
    }

}
