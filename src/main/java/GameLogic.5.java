import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static and every rectangle below is derived from offsetX, offsetY, areaWidth and
 * areaHeight, so those must be set before any draw method runs. The play area always starts 73 px
 * below offsetY.
 */
public final class GameLogic {
    public static ScreenLoader currentMenu = null;
    public static ScreenLoader activeScreen = null;
    public static int screenWidth;
    public static int screenHeight;
    public static int areaHeight;
    public static int areaWidth;
    public static int offsetX;
    public static int offsetY;
    private static boolean paused;
    public static int stateFlags;
    private static long animStartTime;
    private static Image backgroundImage;
    private static Image backgroundImage2;
    public static int currentLevel;
    public static boolean dirtyFlag;
    public static boolean countdownActive;
    private static Image backgroundImage3;
    private static boolean firstRun = true;
    public static Image actionBarsImage;
    private static int cooldownFrames;
    private static int cursorY;
    public static int layoutMode;
    private static boolean inputLocked;
    private static boolean helpShown;
    private static int dragStartX;
    public static long dirtyFlags;
    public static int hintIndex;
    public static boolean hasText = true;

    /**
     * When clipW > 0 the caller's rectangle is intersected into every piece; otherwise drawing is
     * limited only by the screen. setClip replaces the clip, so the intersection is redone after
     * each one.
     */
    private static void drawDialogFrame(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        // панель по центру области
        int panelX = offsetX + (areaWidth - 203 >> 1);
        if (currentLevel == 17) {
            panelX = 100;
        }
        int panelY = offsetY + (areaHeight - 112 >> 1);
        g.setClip(panelX, panelY, 203, 112);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        // Source origins on backgroundImage3 are: the panel at (0,0), 203x112; the 83x38 piece at
        // (121,112); the 22x26 corners at (0,112) and (99,112); and the 77 px middle tile at
        // (22,112).
        DrawUtil.drawSprite(g, backgroundImage3, panelX, offsetY + (areaHeight - 112 >> 1), 0);

        g.setClip(offsetX, offsetY + 73, 83, 38);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        DrawUtil.drawSprite(g, backgroundImage3, offsetX - 121, offsetY + 73 - 112, 0);

        // левый угол нижней полосы
        int lowerOffset = 0;
        // Levels 3 and 13 raise the lower strip by 30 px. drawCountdownBar and drawSegmentedBar
        // apply the same shift.
        if (currentLevel == 3 || currentLevel == 13) {
            lowerOffset = 30;
        }
        g.setClip(offsetX, offsetY + areaHeight - 73 - 26 - lowerOffset, 22, 26);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        DrawUtil.drawSprite(g, backgroundImage3, offsetX - 0, offsetY + areaHeight - 73 - 26 - 112 - lowerOffset, 0);

        // правый угол нижней полосы
        g.setClip(offsetX + areaWidth - 22, offsetY + areaHeight - 73 - 26 - lowerOffset, 22, 26);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        DrawUtil.drawSprite(g, backgroundImage3, offsetX + areaWidth - 22 - 99, offsetY + areaHeight - 73 - 26 - 112 - lowerOffset, 0);

        // The last tile is cut to the width that remains. With areaWidth 240 and offsetX 0, tiles
        // start at 22, 99 and 176, and the last one is 42 px wide.
        for (int tileX = offsetX + 22; tileX < offsetX + areaWidth - 22; tileX += 77) {
            int tileW = 77;

            if (tileX + 77 > offsetX + areaWidth - 22) {
                tileW = offsetX + areaWidth - 22 - tileX;
            }

            g.setClip(tileX, offsetY + areaHeight - 73 - 26 - lowerOffset, tileW, 26);
            if (clipW > 0) {
                g.clipRect(clipX, clipY, clipW, clipH);
            }
            DrawUtil.drawSprite(g, backgroundImage3, tileX - 22, offsetY + areaHeight - 73 - 26 - 112 - lowerOffset, 0);
        }
    }

    private static void drawHud(Graphics g, boolean compact) {
        g.setClip(0, 0, screenWidth, screenHeight);

        drawSecLabel(g);

        if (compact) {
            drawPanel(g, offsetX, offsetY + 73, areaWidth, areaHeight - 40 - 73 - 30);
        }
        else {
            drawPanel(g, offsetX, offsetY + 73, areaWidth, areaHeight - 73);
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        // The non-compact play height of areaHeight - 146 leaves 73 px above and below. The
        // compact height of areaHeight - 143 is used for both the panel and the render.
        int playY = offsetY + 73;
        if (compact) {
            GameScreen.render(g, stateFlags, offsetX, playY, areaWidth, areaHeight - 40 - 73 - 30);
        }
        else {
            GameScreen.render(g, stateFlags, offsetX, playY, areaWidth, areaHeight - 146);
        }

        if (compact) {
            dirtyFlags |= 8L;
        }
        if (currentLevel == 0) {
            drawStatusLine(g, compact);
        }
        else {
            if (hasText) {
                if (compact) {
                    // firstRun is shared with drawStatusLine. Bundle 5 is loaded once, on
                    // whichever compact draw comes first.
                    if (firstRun) {
                        loadBundlesForScreen(5);
                        firstRun = false;
                    }
                    drawBottomPanel(g, buildLabel(currentLevel, hintIndex), compact);
                    drawStatusBar(g);
                }
                else {
                    drawBottomPanel(g, "", compact);
                }
            }
            else {
                drawBottomPanel(g, "", compact);
            }
        }

        // периодический сброс флагов
        if (dragStartX > 10) {
            dirtyFlags &= ~0x20L;
            dirtyFlags &= ~0x10L;
            dirtyFlags &= ~2L;
            dirtyFlags &= ~4L;
            dragStartX = 0;
        }
        else {
            dragStartX++;
        }
        if (GameScreen.isKindOne()) {
            int extra = 0;
            if (currentLevel == 0) {
            }
            int barY = offsetY + areaHeight - 12;
            if (!compact) {
                drawLevelMeter(g, 0, barY + extra, 1, 30);
            }
            else {
                drawLevelMeter(g, 0, offsetY + areaHeight - 40 - 12, 1, 30);
            }
            // This consumes the bonus: the cursor returns to 0 and will move right. In kind two's
            // compact mode this still happens even though nothing is drawn.
            if (GameScreen.bonusReady) {
                layoutMode = 0;
                inputLocked = true;
                GameScreen.bonusReady = false;
            }
            if (!compact) {
                drawSelector(g, 0, barY + extra, 1, 30);
            }
            else {
                drawSelector(g, 0, offsetY + areaHeight - 40 - 12, 1, 30);
            }
        }
        else if (GameScreen.isKindThree()) {
            if (!compact) {
                if (currentLevel == 3) {
                    drawTimeline(g, offsetX, offsetY + (areaHeight - 24), GameScreen.ballYs, GameScreen.frame, 30);
                }
                else if (currentLevel == 13) {
                    drawTimeline(g, offsetX, offsetY + (areaHeight - 24), GameScreen.ballYs, GameScreen.frameCounter, 30);
                }
            }
        }
        else if (GameScreen.isKindTwo()) {
            int extra = 0;
            int barY;
            if (currentLevel == 0) {
                barY = offsetY + 73 + 9;
            }
            else {
                barY = offsetY + areaHeight - 12;
            }
            if (!compact) {
                drawLevelMeter(g, 0, barY + extra, 2, 30);
            }
            if (GameScreen.bonusReady) {
                layoutMode = 0;
                inputLocked = true;
                GameScreen.bonusReady = false;
            }
            if (!compact) {
                drawSelector(g, layoutMode, barY + extra, 2, 30);
            }
        }
    }

    private static void drawStatusLine(Graphics g, boolean compact) {
        // Delay 16 and 4 set bit 0x20, and delay 8 sets bit 0x10. Outside compact mode they also
        // set bit 4 or 2 and dirtyFlag. Each value selects its own menu text (16, 18, 17).
        if (GameScreen.delay == 16) {
            dirtyFlags |= 0x20L;
            if (!compact) {
                dirtyFlags |= 4L;
                dirtyFlag = true;
            }
            drawBottomPanel(g, currentMenu.getText(16), compact);
        }
        else if (GameScreen.delay == 4) {
            dirtyFlags |= 0x20L;
            if (!compact) {
                dirtyFlags |= 4L;
                dirtyFlag = true;
            }
            drawBottomPanel(g, currentMenu.getText(18), compact);
        }
        else if (GameScreen.delay == 8) {
            dirtyFlags |= 0x10L;
            if (!compact) {
                dirtyFlags |= 2L;
                dirtyFlag = true;
            }
            drawBottomPanel(g, currentMenu.getText(17), compact);
        }
        else {
            if (hasText) {
                if (compact) {
                    if (firstRun) {
                        loadBundlesForScreen(5);
                        firstRun = false;
                    }
                    drawBottomPanel(g, buildLabel(currentLevel, hintIndex), compact);
                    drawStatusBar(g);
                }
                else {
                    drawBottomPanel(g, "", compact);
                }
            }
            else {
                drawBottomPanel(g, "", compact);
            }
        }
    }

    private static void drawCountdownBar(Graphics g, int y, int clipX, int clipY, int clipW, int clipH) {
        int top = y;
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        // Bit 24 of animStartTime chooses which of two band orders is drawn upward from y. Levels
        // 3 and 13 shift up by 30 px only in the second order.
        if ((animStartTime & 0x1000000L) != 0L) {
            DrawUtil.fillRect(g, 0xCE5A18);
            DrawUtil.fillDisc(g, offsetX, top - 9, areaWidth, 9);
            DrawUtil.fillRect(g, 0xFFE7BD);
            DrawUtil.fillDisc(g, offsetX, top - 9 - 2, areaWidth, 2);
            DrawUtil.fillRect(g, 0xFF7B18);
            DrawUtil.fillDisc(g, offsetX, top - 9 - 2 - 1, areaWidth, 1);
        }
        else {
            if (currentLevel == 3 || currentLevel == 13) {
                top -= 30;
            }
            DrawUtil.fillRect(g, 0xFFE7BD);
            DrawUtil.fillDisc(g, offsetX, top - 2, areaWidth, 2);
            DrawUtil.fillRect(g, 0xF78C31);
            DrawUtil.fillDisc(g, offsetX, top - 2 - 9, areaWidth, 9);
            DrawUtil.fillRect(g, 0xFF7B18);
            DrawUtil.fillDisc(g, offsetX, top - 2 - 9 - 1, areaWidth, 1);
        }
    }

    private static void drawSegmentedBar(Graphics g, int inset, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        // The weights below sum to 191/192, and the last 1/192 goes to the bottom line. Integer
        // division leaves a shortfall. For example, total 100 gives 5+0+2+8+10+12+14+22+22 = 95
        // px, so the final fill from y9 to bottom absorbs the remainder.
        int total = areaHeight - 146 - inset;
        if (currentLevel == 3 || currentLevel == 13) {
            total -= 30;
        }
        int top = offsetY + 73;
        DrawUtil.fillRect(g, 0xBD7B31);
        DrawUtil.fillDisc(g, offsetX, top, areaWidth, total * 11 / 192);
        int y1 = top + (total * 11 / 192);
        DrawUtil.fillRect(g, 0xD68439);
        DrawUtil.fillDisc(g, offsetX, y1, areaWidth, total * 1 / 192);
        int y2 = y1 + (total * 1 / 192);
        DrawUtil.fillRect(g, 0xF79C42);
        DrawUtil.fillDisc(g, offsetX, y2, areaWidth, total * 4 / 192);
        int y3 = y2 + (total * 4 / 192);
        DrawUtil.fillRect(g, 0xFFB54A);
        DrawUtil.fillDisc(g, offsetX, y3, areaWidth, total * 16 / 192);
        int y4 = y3 + (total * 16 / 192);
        DrawUtil.fillRect(g, 0xFFC64A);
        DrawUtil.fillDisc(g, offsetX, y4, areaWidth, total * 21 / 192);
        int y5 = y4 + (total * 21 / 192);
        DrawUtil.fillRect(g, 0xFFD64A);
        DrawUtil.fillDisc(g, offsetX, y5, areaWidth, total * 24 / 192);
        int y6 = y5 + (total * 24 / 192);
        DrawUtil.fillRect(g, 0xFFDE4A);
        DrawUtil.fillDisc(g, offsetX, y6, areaWidth, total * 28 / 192);
        int y7 = y6 + (total * 28 / 192);
        DrawUtil.fillRect(g, 0xFFE752);
        DrawUtil.fillDisc(g, offsetX, y7, areaWidth, total * 43 / 192);
        int y8 = y7 + (total * 43 / 192);
        DrawUtil.fillRect(g, 0xFFEF63);
        DrawUtil.fillDisc(g, offsetX, y8, areaWidth, total * 43 / 192);
        int y9 = y8 + (total * 43 / 192);
        int bottom = offsetY + areaHeight - 73 - (total * 1 / 192);
        if (currentLevel == 3 || currentLevel == 13) {
            bottom -= 30;
        }
        DrawUtil.fillRect(g, 0xFF7B18);
        DrawUtil.fillDisc(g, offsetX, bottom, areaWidth, total * 1 / 192);
        DrawUtil.fillRect(g, 0xFFEF63);
        // This fill uses screenWidth rather than areaWidth.
        DrawUtil.fillDisc(g, offsetX, y9, screenWidth, bottom - y9);
    }

    private static void drawTripleBand(Graphics g, int y, int clipX, int clipY, int clipW, int clipH) {
        int top = y;
        int span = areaHeight - y - 9 - 2 - 1 - 73;
        g.setClip(offsetX, top, areaWidth, areaHeight);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        DrawUtil.fillRect(g, 0xFFDE4A);
        DrawUtil.fillDisc(g, offsetX, top, areaWidth, span * 5 / 30);
        int y1 = top + (span * 5 / 30);
        DrawUtil.fillRect(g, 0xFFE752);
        DrawUtil.fillDisc(g, offsetX, y1, areaWidth, span * 10 / 30);
        int y2 = y1 + (span * 10 / 30);
        // The last band takes whatever the two weighted bands (5/30 and 10/30) leave. It stops 12
        // px above the lower 73 px strip.
        int lastHeight = offsetY + areaHeight - 9 - 2 - 1 - 73 - y2;
        DrawUtil.fillRect(g, 0xFFEF63);
        DrawUtil.fillDisc(g, offsetX, y2, areaWidth, lastHeight);
    }

    private static void drawGradientBars(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        // The fixed terms sum to 193, so total is areaHeight - 193. The bands start 19 px below
        // the top strip.
        int total = areaHeight - 146 - 1 - 15 - 19 - 9 - 2 - 1;
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        int y0 = offsetY + 73 + 19;
        DrawUtil.fillRect(g, 0xD6A552);
        DrawUtil.fillDisc(g, offsetX, y0, areaWidth, total * 4 / 20);
        DrawUtil.fillRect(g, 0xEFAD52);
        int y1 = y0 + (total * 4 / 20);
        DrawUtil.fillDisc(g, offsetX, y1, areaWidth, total * 5 / 20);
        DrawUtil.fillRect(g, 0xFFB55A);
        int y2 = y1 + (total * 5 / 20);
        DrawUtil.fillDisc(g, offsetX, y2, areaWidth, total * 5 / 20);
        DrawUtil.fillRect(g, 0xFFC684);
        int y3 = y2 + (total * 5 / 20);
        DrawUtil.fillDisc(g, offsetX, y3, areaWidth, total * 7 / 20);
    }

    private static void drawScrollStrip(Graphics g, int x, int y, int h) {
        int startX = x;
        // The strip is 24 px tall with its top at y - h - 12. It has an 8 px left cap, 150 px
        // middle tiles and a 20 px right cap, all taken from row 40 of actionBarsImage.
        g.setClip(startX, y - h - 12, 8, 24);
        DrawUtil.drawSprite(g, actionBarsImage, startX - 0, y - h - 40 - 12, 0);
        for (int tx = startX + 8; tx < startX + areaWidth - 20; tx += 150) {
            int w = tx + 150 - (offsetX + areaWidth - 8);
            if (w < 0) {
                g.setClip(tx, y - h - 12, 150, 24);
            }
            else {
                g.setClip(tx, y - h - 12, w, 24);
            }
            DrawUtil.drawSprite(g, actionBarsImage, tx - 8, y - h - 40 - 12, 0);
        }
        g.setClip(startX + areaWidth - 20, y - h - 12, 20, 24);
        DrawUtil.drawSprite(g, actionBarsImage, startX + areaWidth - 20 - 220, y - h - 40 - 12, 0);
        // The clip is left on the 14 px inner band so that callers can draw into it.
        g.setClip(startX + 8, y - h + 5 - 12, areaWidth - 16, 14);
    }

    private static void drawLevelMeter(Graphics g, int x, int y, int style, int h) {
        drawScrollStrip(g, x, y, h);
        int startX = x;
        int innerX = startX + 8;
        g.setClip(innerX, y - h + 5 - 12, areaWidth - 16, 14);
        switch (style) {
            case 1: {
                int innerY = y - h + 5 - 12;
                DrawUtil.fillRect(g, 0xCE3131);
                DrawUtil.fillDisc(g, innerX, innerY, areaWidth - 16, 14);
                DrawUtil.fillRect(g, 0xEF8C52);
                // Segment widths are in 224ths of the inner width. drawSelector reuses the same
                // fractions to find its zone bounds.
                DrawUtil.fillDisc(g, innerX, innerY, (areaWidth - 16) * 20 / 224, 14);
                int seg1 = innerX + ((areaWidth - 16) * 20 / 224);
                DrawUtil.fillRect(g, 0xF7BD52);
                DrawUtil.fillDisc(g, seg1, innerY, (areaWidth - 16) * 32 / 224, 14);
                int seg2 = seg1 + ((areaWidth - 16) * 32 / 224);
                DrawUtil.fillRect(g, 0xF7F77B);
                DrawUtil.fillDisc(g, seg2, innerY, (areaWidth - 16) * 48 / 224, 14);
                int seg3 = seg2 + ((areaWidth - 16) * 48 / 224);
                DrawUtil.fillRect(g, 0x73F773);
                DrawUtil.fillDisc(g, seg3, innerY, (areaWidth - 16) * 72 / 224, 14);
                int seg4 = seg3 + ((areaWidth - 16) * 72 / 224);
                DrawUtil.fillRect(g, 0x21B542);
                DrawUtil.fillDisc(g, seg4, innerY, (areaWidth - 16) * 24 / 224, 14);
                int seg5 = seg4 + ((areaWidth - 16) * 24 / 224);
                DrawUtil.fillRect(g, 0xF7F77B);
                DrawUtil.fillDisc(g, seg5, innerY, (areaWidth - 16) * 8 / 224, 14);
                int seg6 = seg5 + ((areaWidth - 16) * 8 / 224);
                DrawUtil.fillRect(g, 0xF7BD52);
                DrawUtil.fillDisc(g, seg6, innerY, (areaWidth - 16) * 5 / 224, 14);
                int seg7 = seg6 + ((areaWidth - 16) * 5 / 224);
                DrawUtil.fillRect(g, 0xEF8C52);
                DrawUtil.fillDisc(g, seg7, innerY, (areaWidth - 16) * 5 / 224, 14);
                int seg8 = seg7 + ((areaWidth - 16) * 5 / 224);
                DrawUtil.fillRect(g, 0xEF5A52);
                DrawUtil.fillDisc(g, seg8, innerY, (areaWidth - 16) * 5 / 224, 14);
                int seg9 = seg8 + ((areaWidth - 16) * 5 / 224);
                int lastWidth = areaWidth - 16 - seg9;
                DrawUtil.fillRect(g, 0xCE3131);
                DrawUtil.fillDisc(g, seg9, innerY, lastWidth, 14);
                break;
            }
            case 2:
                DrawUtil.fillRect(g, 0);
                DrawUtil.fillDisc(g, innerX, y - h + 5 - 12, areaWidth - 16, 14);
                break;
            case 3:
                DrawUtil.fillRect(g, 0x60A0D0);
                DrawUtil.fillDisc(g, innerX, y - h + 5 - 12, areaWidth - 16, 14);
                break;
        }
    }

    private static void drawTimeline(Graphics g, int x, int y, int[] marks, int startIndex, int scroll) {
        int innerX = x + 8;
        int innerY = y + 5;
        int markX = x + 24;
        int segW = 0;
        int segX = 0;
        int labelY = y - 29;
        int iconX = 0;
        int iconY = 0;
        int markPos;
        int kind;
        int spare = 0;
        int[] pulse = new int[]{0, 10, 30, 50, 30, 10};
        g.setClip(innerX, innerY - scroll, areaWidth - 16, 14);
        DrawUtil.fillRect(g, 0x60A0D0);
        DrawUtil.fillDisc(g, innerX, innerY - scroll, areaWidth - 16, 14);
        // сдвиг первой метки в зависимости от времени с последнего тика
        markPos = -8 - 32000 / Math.max(1, (int) (GameScreen.delay * 1000 / Math.max(1L, System.currentTimeMillis() - GameScreen.lastTick)));
        // Marks are 32 px apart. The loop stops at the end of the array or once a mark would start
        // past the right edge of the inner band.
        for (int idx = startIndex; idx < marks.length && markPos <= innerX + (areaWidth - 16);
             markPos += 32, idx++) {
            // The mark kind is held in bits 2–4 of each entry. Kind 0 draws nothing but still
            // takes up a 32 px slot.
            switch (kind = marks[idx] >> 2 & 7) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    if (markPos <= markX && markPos + 32 >= markX) {
                        g.setClip(markPos, innerY - scroll, 32, 14);
                        DrawUtil.drawSprite(g, actionBarsImage, markPos - 128, innerY - 64 - scroll, 0);
                    }
                    else {
                        g.setClip(markPos, innerY - scroll, 32, 14);
                        DrawUtil.drawSprite(g, actionBarsImage, markPos - 16, innerY - 64 - scroll, 0);
                    }
                    if (kind == 1 || kind == 7) {
                        segX = markPos - 4;
                        segW = 40;
                        iconX = 174;
                        iconY = 0;
                    }
                    else if (kind == 3) {
                        segX = markPos - 13;
                        segW = 58;
                        iconX = 0;
                        iconY = 0;
                    }
                    else if (kind == 4) {
                        segX = markPos - 14;
                        segW = 60;
                        iconX = 58;
                        iconY = 0;
                    }
                    else if (kind == 5) {
                        segX = markPos - 12;
                        segW = 56;
                        iconX = 118;
                        iconY = 0;
                    }
                    else if (kind == 6) {
                        segX = markPos - 13;
                        segW = 58;
                        iconX = 0;
                        iconY = 20;
                    }
                    g.setClip(segX, labelY - scroll, segW, 20);
                    DrawUtil.drawSprite(g, actionBarsImage, segX - iconX, labelY - iconY - scroll, 0);
                    // This centres the 10 px pointer under the label. For example, kind 3 has a
                    // width of 58, so the pointer sits (58-10)/2 = 24 px in.
                    segX += (segW - 10) / 2;
                    g.setClip(segX, labelY + 17 - scroll, 10, 12);
                    DrawUtil.drawSprite(g, actionBarsImage, segX - 246, labelY + 17 - 0 - scroll, 0);
                    break;
                }
                case 2: {
                    // In a run of kind 2 marks, the second and later marks use other sprite
                    // columns. Their highlight window also reaches 32 px back, so it covers the
                    // pair.
                    if (idx > 0 && (marks[idx - 1] >> 2 & 7) == kind) {
                        if (markPos - 32 <= markX && markPos + 32 >= markX) {
                            g.setClip(markPos, innerY - scroll, 32, 14);
                            DrawUtil.drawSprite(g, actionBarsImage, markPos - 160 - 32, innerY - 64 - scroll, 0);
                        }
                        else {
                            g.setClip(markPos, innerY - scroll, 32, 14);
                            DrawUtil.drawSprite(g, actionBarsImage, markPos - 48 - 32, innerY - 64 - scroll, 0);
                        }
                        int labelX = markPos - 16;
                        segW = 32;
                        iconX = 156;
                        g.setClip(labelX, labelY - scroll, 32, 20);
                        DrawUtil.drawSprite(g, actionBarsImage, labelX - 156, labelY - 20 - scroll, 0);
                        segX = labelX + 11;
                        g.setClip(segX, labelY + 17 - scroll, 10, 12);
                        DrawUtil.drawSprite(g, actionBarsImage, segX - 246, labelY + 17 - 0 - scroll, 0);
                        break;
                    }
                    // The first mark of a kind 2 run is highlighted while markX lies anywhere in
                    // the 64 px that the pair spans.
                    if (markPos <= markX && markPos + 64 >= markX) {
                        g.setClip(markPos, innerY - scroll, 32, 14);
                        DrawUtil.drawSprite(g, actionBarsImage, markPos - 160, innerY - 64 - scroll, 0);
                        break;
                    }
                    g.setClip(markPos, innerY - scroll, 32, 14);
                    DrawUtil.drawSprite(g, actionBarsImage, markPos - 48, innerY - 64 - scroll, 0);
                    break;
                }
                default:
                    break;
            }
        }
        // Passing y + 12 cancels the strip's own -12, so its 14 px inner band lines up with innerY
        // - scroll. It is drawn after the marks so the frame covers their edges.
        drawScrollStrip(g, 0, y + 12, scroll);
        g.setClip(markX, innerY - scroll, 4, 14);
        DrawUtil.drawSprite(g, actionBarsImage, markX - 242, innerY - 20 - scroll, 0);
        // The pulse table is a percentage of 15 px. Over a 6-frame cycle the icon rises 15, 16,
        // 19, 22, 19 and 16 px above y.
        g.setClip(markX - 6, y - (15 + 15 * pulse[GameScreen.frameCounter % pulse.length] / 100) - scroll, 16, 15);
        DrawUtil.drawSprite(g, actionBarsImage, markX - 6 - 226, y - (15 + 15 * pulse[GameScreen.frameCounter % pulse.length] / 100) - 20 - scroll, 0);
    }

    private static void drawSelector(Graphics g, int x, int y, int style, int h) {
        switch (style) {
            case 1: {
                int innerX = offsetX + 8;
                int srcX = 0;
                int srcY = 0;
                switch (cursorY) {
                    case 0:
                        srcX = 246;
                        srcY = 12;
                        break;
                    case 1:
                        srcX = 246;
                        srcY = 28;
                        break;
                    case 2:
                        srcX = 246;
                        srcY = 44;
                        break;
                }
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setClip(innerX - 5 + layoutMode, y - h - 12 + 4, 10, 16);
                DrawUtil.drawSprite(g, actionBarsImage, innerX - srcX - 5 + layoutMode, y - h - 12 - srcY + 4, 0);
                // The cursor sprite steps through source rows 12, 28 and 44, one row every 2
                // calls, so a full cycle takes 6 calls.
                ++cooldownFrames;
                if (cooldownFrames >= 2) {
                    ++cursorY;
                    if (cursorY == 3) {
                        cursorY = 0;
                    }
                    cooldownFrames = 0;
                }
                if (helpShown) {
                    if (inputLocked) {
                        layoutMode += 15;
                    }
                    else {
                        layoutMode -= 15;
                    }
                    // The flip is tested after the 15 px step, so the cursor can overshoot a limit
                    // by up to 14 px. With areaWidth 240 the limit is 214, and the cursor runs 0,
                    // 15, …, 210, 225 before reversing. A true inputLocked means it is moving
                    // right.
                    if (layoutMode >= areaWidth - 16 - 10 || layoutMode <= 0) {
                        inputLocked = !inputLocked;
                    }
                }
                if (GameScreen.delay == 1) {
                    int start = x + offsetX + 8;
                    int segA = start + (areaWidth - 16) * 20 / 224;
                    int segB = segA + ((areaWidth - 16) * 32 / 224);
                    int segC = segB + ((areaWidth - 16) * 48 / 224);
                    int boundA = segC;
                    int boundB = segC;
                    int boundC = segC + ((areaWidth - 16) * 72 / 224) + ((areaWidth - 16) * 24 / 224);
                    // This settles the selector stop once GameScreen.delay is 1. The cursor's left
                    // edge is tested against the start of the green zone (boundA) and the end of
                    // the dark-green zone (boundC). Left of the zone gives 16, past it gives 4,
                    // and inside gives 8. drawStatusLine turns these values into text and flags.
                    // With offsetX 0 and areaWidth 240, boundA is 108 and boundC is 204.
                    if (innerX - 5 + layoutMode < boundA) {
                        GameScreen.delay = 16;
                    }
                    else if (innerX - 5 + layoutMode >= boundC) {
                        GameScreen.delay = 4;
                    }
                    else {
                        GameScreen.delay = 8;
                    }
                    helpShown = false;
                }
                break;
            }
            case 2:
                DrawUtil.fillRect(g, 0x21B542);
                // In style 2, layoutMode is used as the width of the filled bar.
                DrawUtil.fillDisc(g, offsetX + 8, y - h + 5 - 12, layoutMode, 14);
                break;
        }
    }

    /**
     * This fills the 73 px strip at offsetY, the one the play area starts below.
     */
    private static void drawBottomBar(Graphics g) {
        DrawUtil.fillRect(g, 0);
        DrawUtil.fillDisc(g, offsetX, offsetY, areaWidth, 73);
    }
}
