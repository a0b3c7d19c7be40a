import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {
    public static ScreenLoader itemStrings = null;
    public static ScreenLoader uiStrings = null;
    private static MenuList textList;
    public static int screenWidth;
    public static int screenHeight;
    private static StringBuffer textBuffer;
    private static int defaultFont;
    private static int textFont;
    public static int areaHeight;
    public static int areaWidth;
    public static int offsetX;
    public static int offsetY;
    private static long inputState;
    private static boolean active;
    private static long layoutFlags;
    private static Image bannerImage;
    private static Image spriteImage;
    private static Image pictureSheet;
    private static Image frameImage;
    private static int selectedIndex;
    private static int chosenSlot;
    private static boolean showAltHint;
    private static Image arrowImage3;
    public static int currentLevel;
    private static int[] bonusCounts = null;
    public static boolean dirtyFlag;
    private static Image backgroundImage3;
    private static int[] itemTextIds = null;
    public static long savedTime;
    private static boolean animating;
    public static boolean forceRedraw;
    private static int firstItemIndex;
    private static Image bgImage = null;
    private static String currentLabel = null;

    private static void drawSelectionFrames(Graphics graphics, boolean fromAttack) {
        int index = 0;
        int sheetX = 0;
        int sheetY = 0;
        // Both sources map to index 0..4 on a two-column sheet of 80x60 cells: sheetX = 80 *
        // (index % 2), sheetY = 60 * (index / 2). If no slot or bit matches, index stays 0 and the
        // first cell is shown.
        if (fromAttack) {
            if (chosenSlot == 1) {
                index = 0;
                sheetX = 0;
                sheetY = 0;
            } else if (chosenSlot == 2) {
                index = 1;
                sheetX = 80;
                sheetY = 0;
            } else if (chosenSlot == 3) {
                index = 2;
                sheetX = 0;
                sheetY = 60;
            } else if (chosenSlot == 4) {
                index = 3;
                sheetX = 80;
                sheetY = 60;
            } else if (chosenSlot == 5) {
                index = 4;
                sheetX = 0;
                sheetY = 120;
            }
        } else if ((inputState & 2L) != 0L) {
            index = 0;
            sheetX = 0;
            sheetY = 0;
        } else if ((inputState & 4L) != 0L) {
            index = 1;
            sheetX = 80;
            sheetY = 0;
        } else if ((inputState & 8L) != 0L) {
            index = 2;
            sheetX = 0;
            sheetY = 60;
        } else if ((inputState & 0x10L) != 0L) {
            index = 3;
            sheetX = 80;
            sheetY = 60;
        } else if ((inputState & 0x20L) != 0L) {
            index = 4;
            sheetX = 0;
            sheetY = 120;
        }
        // entries 2 and 4 start a new row, so they reuse earlier columns
        int rowShift = 0;
        if (index == 2) {
            rowShift = 1;
        } else if (index == 4) {
            rowShift = 2;
        }
        // Centres a 40 px frame in one of three columns of (areaWidth - 40) / 3. For example,
        // areaWidth 240 gives a column of 66, and index 0 gives offsetX + 20 + 66 - 33 - 20 =
        // offsetX + 33.
        int frameX = offsetX + 20 + (index - rowShift + 1) * ((areaWidth - 40) / 3) - (areaWidth - 40) / 3 / 2 - 20;
        int frameY = (screenHeight - 240) / 2 + 56;
        graphics.setClip(frameX, frameY, 40, 40);
        GraphicsUtil.drawImage(graphics, bannerImage, frameX, frameY, 0);
        graphics.setClip((screenWidth - 240) / 2 + 16, (screenHeight - 240) / 2 + 160, 80, 60);
        // The sheet is shifted left and up by the cell offset so the 80x60 clip above exposes just
        // that one cell.
        GraphicsUtil.drawImage(graphics, pictureSheet, (screenWidth - 240) / 2 + 16 - sheetX, (screenHeight - 240) / 2 + 160 - sheetY, 0);
        graphics.setClip((screenWidth - 240) / 2, (screenHeight - 240) / 2, (screenWidth - 240) / 2 + 240, (screenHeight - 240) / 2 + 240);
        GraphicsUtil.setColor(graphics, 16752163);
        GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 16 + 2, (screenHeight - 240) / 2 + 160 + 60, 80, 2);
        GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 16 + 80, (screenHeight - 240) / 2 + 160 + 2, 2, 60);
        // Star bits are tested from 0x10 upward and each branch returns, so if several bits are
        // set the lowest one decides and only 1, 2 or 3 stars are drawn. bonusCounts must be
        // non-null with at least 5 entries.
        if ((bonusCounts[index] & 0x10) != 0) {
            int star1X = (screenWidth - 240) / 2 + 110 + 19 - 14;
            int star1Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star1X, star1Y, 28, 28);
            GraphicsUtil.drawImage(graphics, spriteImage, star1X, star1Y, 0);
            return;
        }
        if ((bonusCounts[index] & 0x20) != 0) {
            int star1X = (screenWidth - 240) / 2 + 110 + 19 - 14;
            int star1Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star1X, star1Y, 28, 28);
            GraphicsUtil.drawImage(graphics, spriteImage, star1X, star1Y, 0);
            int star2X = (screenWidth - 240) / 2 + 110 + 57 - 14;
            int star2Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star2X, star2Y, 28, 28);
            GraphicsUtil.drawImage(graphics, spriteImage, star2X, star2Y, 0);
            return;
        }
        if ((bonusCounts[index] & 0x40) != 0) {
            int star1X = (screenWidth - 240) / 2 + 110 + 19 - 14;
            int star1Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star1X, star1Y, 28, 28);
            GraphicsUtil.drawImage(graphics, spriteImage, star1X, star1Y, 0);
            int star2X = (screenWidth - 240) / 2 + 110 + 57 - 14;
            int star2Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star2X, star2Y, 28, 28);
            GraphicsUtil.drawImage(graphics, spriteImage, star2X, star2Y, 0);
            int star3X = (screenWidth - 240) / 2 + 110 + 95 - 14;
            int star3Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star3X, star3Y, 28, 28);
            GraphicsUtil.drawImage(graphics, spriteImage, star3X, star3Y, 0);
        }
    }

    private static void drawItemPage(Graphics graphics) {
        int[] items = visibleItems();
        int itemCount = miniGameCountForGroup();
        int item = items[selectedIndex];
        drawItemTitle(graphics, item, false, screenWidth >> 1, (screenHeight - 240) / 2 + 20, "", false);
        textBuffer.setLength(0);
        if (showAltHint) {
            textBuffer.append(itemStrings.getString(itemTextIds[item])).append("\n\n").append(uiStrings.getString(33));
        } else {
            textBuffer.append(itemStrings.getString(itemTextIds[item])).append("\n\n").append(uiStrings.getString(3));
        }
        GraphicsUtil.setFont(textFont);
        drawText(graphics, textBuffer.toString(), offsetX + 16, (screenHeight - 240) / 2 + 40 + 1, offsetX + 16 + areaWidth - 32 - 7,
                (screenHeight - 240) / 2 + 40 + 136 - 2, dirtyFlag, forceRedraw, true, 13888511, true, 0);
        GraphicsUtil.setFont(defaultFont);
        // icon offsets inside the item sprite sheet
        int[] iArr = {0, 32, 64, 96, 128, 160, 0, 32, 64, 96, 64, 160, 0, 128, 32, 64, 96, 128, 160};
        int[] iArr2 = {0, 0, 0, 0, 0, 0, 32, 32, 32, 32, 0, 32, 64, 32, 64, 64, 64, 64, 64};
        int firstSlot = 0;
        // Selecting entries 4, 5 or 6 scrolls the strip by 1, 2 or 3 so the selection stays among
        // the four drawn slots.
        if (selectedIndex == 4) {
            firstSlot = 1;
        } else if (selectedIndex == 5) {
            firstSlot = 2;
        } else if (selectedIndex == 6) {
            firstSlot = 3;
        }
        // At most four icons are shown. items must hold at least firstSlot + min(itemCount, 4)
        // entries, and each icon value must be below 19 to index both offset tables.
        for (int slot = 0; slot < (itemCount < 4 ? itemCount : 4); slot++) {
            int icon = items[slot + firstSlot];
            graphics.setClip((screenWidth - 240) / 2 + 40 + slot * 40, 176 + (screenHeight - 240) / 2 + 32 - 16, 32, 32);
            GraphicsUtil.drawImage(graphics, frameImage, (screenWidth - 240) / 2 + 40 + slot * 40 - iArr[icon], 176 + (screenHeight - 240) / 2 + 32 - 16 - iArr2[icon], 0);
        }
        int rightX = (screenWidth - 240) / 2 + 240 - 30;
        // Shift binds after the subtraction, so this is half the band between box rows 176 and
        // 240, minus half the 30 px button. For example, screenHeight 320 gives top 40 and
        // half-height 64 >> 1 = 32, so rightY = 216 + 32 - 15 = 233.
        int rightY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 15;
        if (isPointInRect(TouchInput.pointerX, TouchInput.pointerY, rightX, rightY, 30, 30)) {
            graphics.setClip(rightX, rightY, 30, 30);
            // The pressed image is two 30 px halves side by side: the right button shows the right
            // half, the left button the left half.
            GraphicsUtil.drawImage(graphics, bgImage, rightX - 30, rightY, 0);
        } else {
            int arrowX = (screenWidth - 240) / 2 + 240 - 30;
            int arrowY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 10;
            graphics.setClip(arrowX, arrowY, 20, 20);
            // The arrow image holds two 20 px arrows. The right button shows the right one by
            // shifting left 20, and the left button shows the left one, inset 10 px.
            GraphicsUtil.drawImage(graphics, arrowImage3, arrowX - 20, arrowY, 0);
        }
        int leftX = (screenWidth - 240) / 2;
        int leftY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 15;
        if (isPointInRect(TouchInput.pointerX, TouchInput.pointerY, leftX, leftY, 30, 30)) {
            graphics.setClip(leftX, leftY, 30, 30);
            GraphicsUtil.drawImage(graphics, bgImage, leftX, leftY, 0);
        } else {
            int leftArrowX = (screenWidth - 240) / 2;
            int leftArrowY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 10;
            graphics.setClip(leftArrowX + 10, leftArrowY, 20, 20);
            GraphicsUtil.drawImage(graphics, arrowImage3, leftArrowX + 10, leftArrowY, 0);
        }
        int spare = 0;
        int cursorSlot;
        // Cursor slots 4 and up are pulled back by the same scroll applied to the strip, so the
        // frame lands on a drawn icon.
        if ((cursorSlot = selectedIndex - firstItemIndex) >= 4) {
            cursorSlot -= firstSlot;
        }
        // The 40x40 frame starts 4 px up and left so it surrounds the 32x32 icon.
        graphics.setClip((screenWidth - 240) / 2 + 40 + cursorSlot * 40 - 4, 176 + (screenHeight - 240) / 2 + 32 - 16 - 4, 40, 40);
        GraphicsUtil.drawImage(graphics, bannerImage, (screenWidth - 240) / 2 + 40 + cursorSlot * 40 - 4, 176 + (screenHeight - 240) / 2 + 32 - 16 - 4, 0);
    }

    private static void drawText(Graphics graphics, String str, int left, int top, int right, int bottom, boolean reset, boolean repaint,
            boolean showCursor, int color, boolean shadow, int alignment) {
        // A reset re-lays the text and scrolls to the start. Scrolling is needed only when the
        // content is taller than the view.
        if (reset) {
            textList.clear();
            textList.setText(str);
            textList.setBounds(left, top, right, bottom, 0);
            textList.scrollTo(-1);
            if (textList.contentHeight > textList.viewHeight) {
                animating = true;
            } else {
                animating = false;
            }
        }
        // Painting happens only on reset or an explicit repaint request. forceRedraw is cleared on
        // every paint, but dirtyFlag is cleared only when the text was re-laid out.
        if (repaint || reset) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, color);
            // Alignment 0 uses the plain paint with the cursor flag; any other value goes through
            // the aligned painter, which takes the shadow flag.
            if (alignment == 0) {
                textList.paint(graphics, true, showCursor);
            } else {
                textList.paintAligned(graphics, alignment, shadow, true);
            }
            forceRedraw = false;
        }
        if (reset) {
            dirtyFlag = false;
        }
    }

    private static void drawPanel(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        // A positive clip width restricts drawing to the intersection with the caller's rectangle;
        // otherwise the whole screen is drawn.
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        GraphicsUtil.setColor(graphics, 0);
        GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
        if ((layoutFlags & 0x10000000L) != 0L) {
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, 73);
            GraphicsUtil.setColor(graphics, 0);
            // The zero terms vanish, so this band starts at 86 + 2 * ((screenHeight - 240) / 2).
            // For example, screenHeight 320 gives 166.
            GraphicsUtil.fillRect(graphics, 0,
                    73 + (11 + (screenHeight - 240) / 2) + 1 + 0 * areaWidth + 0 * areaWidth + 0 * areaWidth + 0 * areaWidth + 0 * areaWidth + 0 * areaWidth
                    + (0 * areaWidth + (screenHeight - 240) / 2) + 1, screenWidth, 73);
            // The level chooses the background band. Levels that also show a countdown bar place
            // it just above the bottom 73 px, raised by the height of their band (26 or 4).
            switch (currentLevel) {
                case 0:
                    if (clipW > 0) {
                        drawGradientBars(graphics, clipX, clipY, clipW, clipH);
                        break;
                    }
                    drawGradientBars(graphics, 0, 0, 0, 0);
                    break;
                case 1:
                case 4:
                case 5:
                case 6:
                case 11:
                case 14:
                case 15:
                case 18:
                    if (clipW > 0) {
                        drawTripleBand(graphics, 97, clipX, clipY, clipW, clipH);
                    } else {
                        drawTripleBand(graphics, 97, 0, 0, 0, 0);
                    }
                    // Drawing the band changes the clip, so the play area is clipped again before
                    // the countdown bar.
                    graphics.setClip(offsetX, offsetY, areaWidth, areaHeight);
                    if (clipW > 0) {
                        drawCountdownBar(graphics, areaHeight - 73, clipX, clipY, clipW, clipH);
                        break;
                    }
                    drawCountdownBar(graphics, areaHeight - 73, 0, 0, 0, 0);
                    break;
                case 2:
                case 10:
                case 16:
                    if (clipW > 0) {
                        drawSegmentedBar(graphics, 0, clipX, clipY, clipW, clipH);
                        break;
                    }
                    drawSegmentedBar(graphics, 0, 0, 0, 0, 0);
                    break;
                case 3:
                case 9:
                case 13:
                case 17:
                    if (clipW > 0) {
                        drawSegmentedBar(graphics, 26, clipX, clipY, clipW, clipH);
                    } else {
                        drawSegmentedBar(graphics, 26, 0, 0, 0, 0);
                    }
                    graphics.setClip(offsetX, offsetY, areaWidth, areaHeight);
                    if (clipW > 0) {
                        drawCountdownBar(graphics, areaHeight - 73 - 26, clipX, clipY, clipW, clipH);
                        break;
                    }
                    drawCountdownBar(graphics, areaHeight - 73 - 26, 0, 0, 0, 0);
                    break;
                case 7:
                case 8:
                case 12:
                    drawTripleBand(graphics, 73, clipX, clipY, clipW, clipH);
                    graphics.setClip(offsetX, offsetY, areaWidth, areaHeight);
                    if (clipW > 0) {
                        drawCountdownBar(graphics, areaHeight - 73 - 4, clipX, clipY, clipW, clipH);
                        break;
                    }
                    drawCountdownBar(graphics, areaHeight - 73 - 4, 0, 0, 0, 0);
                    break;
                default:
                    break;
            }
        } else {
            // Without the layout flag, the play area between the top and bottom 73 px bands is
            // filled with one flat colour.
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, 16766538);
            GraphicsUtil.fillRect(graphics, offsetX, offsetY + 73, areaWidth, areaHeight - 146);
        }
        // the layout flags pick the decoration drawn over the background
        if ((layoutFlags & 0x400000L) != 0L) {
            drawFooterBar(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((layoutFlags & 0x800000L) != 0L) {
            drawHeaderBar(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((layoutFlags & 0x1000000L) != 0L) {
            drawStripBand(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((layoutFlags & 0x2000000L) != 0L) {
            drawBackdrop(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((layoutFlags & 0x4000000L) != 0L) {
            for (int tileX = offsetX; tileX < areaWidth; tileX += 120) {
                graphics.setClip(tileX, offsetY + areaHeight - 73 - 4, 120, 4);
                if (clipW > 0) {
                    graphics.clipRect(clipX, clipY, clipW, clipH);
                }
                GraphicsUtil.drawImage(graphics, backgroundImage3, tileX - 0, offsetY + areaHeight - 73 - 4 - 176, 0);
            }
        } else if ((layoutFlags & 0x8000000L) != 0L) {
            drawDialogFrame(graphics, clipX, clipY, clipW, clipH);
        }
    }

    private static void drawFooterBar(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // setClip replaces the clip, so after every setClip the caller's rectangle is intersected
        // again with clipRect.
        graphics.setClip(offsetX, offsetY + 73, 39, 24);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX, offsetY + 73, 0);
        // The right cap is 156 px wide and sits 84 px into the sheet, so the sheet is drawn that
        // much further left.
        graphics.setClip(offsetX + areaWidth - 156, offsetY + 73, 156, 24);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX + areaWidth - 156 - 84, offsetY + 73 - 0, 0);
        graphics.setClip(offsetX + 39, offsetY + 73, areaWidth - 39 - 156, areaHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.setColor(graphics, 16766538);
        // The plain colour fills only the gap between the 39 px left cap and the 156 px right cap,
        // because the clip above limits it.
        GraphicsUtil.fillRect(graphics, offsetX + 39, offsetY + 73, areaWidth, 24);
        if ((layoutFlags & 2L) != 0L) {
            graphics.setClip(areaWidth - 232 >> 1, areaHeight - 133 >> 1, 232, 133);
            if (clipW > 0) {
                graphics.clipRect(clipX, clipY, clipW, clipH);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage3, (areaWidth - 232 >> 1) - 0, (areaHeight - 133 >> 1) - 24, 0);
        }
    }

    private static void drawHeaderBar(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        graphics.setClip(offsetX, offsetY + 73, 120, 38);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX, offsetY + 73, 0);
        graphics.setClip(offsetX + areaWidth - 120, offsetY + 73, 120, 38);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX + areaWidth - 120 - 120, offsetY + 73 - 0, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        // Twice the side margin is the width left between the two 120 px caps once the screen is
        // wider than 240. For example, screenWidth 320 gives 80, filling x 120 to 200.
        int sideWidth = (screenWidth - 240) / 2 << 1;
        GraphicsUtil.setColor(graphics, 16758090);
        GraphicsUtil.fillRect(graphics, 120, 73, sideWidth, 19);
        GraphicsUtil.setColor(graphics, 16762442);
        GraphicsUtil.fillRect(graphics, 120, 92, sideWidth, 19);
        // The 13 px bar sits just above the bottom 73 px band. Its 240 px centre comes from the
        // sheet, and the side margins get a 1 px line over a 12 px fill.
        int barY = areaHeight - 73 - 13;
        int barX = (screenWidth >> 1) - 120;
        graphics.setClip(barX, barY + offsetY, 240, 13);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, barX - 0, barY + offsetY - 38, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.setColor(graphics, 14580224);
        GraphicsUtil.fillRect(graphics, 0, barY, (screenWidth - 240) / 2, 1);
        GraphicsUtil.setColor(graphics, 12347906);
        GraphicsUtil.fillRect(graphics, 0, barY + 1, (screenWidth - 240) / 2, 12);
        GraphicsUtil.setColor(graphics, 14580224);
        GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 240, barY, (screenWidth - 240) / 2, 1);
        GraphicsUtil.setColor(graphics, 12347906);
        GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 240, barY + 1, (screenWidth - 240) / 2, 12);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
            drawCountdownBar(graphics, barY, clipX, clipY, clipW, clipH);
        } else {
            drawCountdownBar(graphics, barY, 0, 0, 0, 0);
        }
        if ((layoutFlags & 4L) != 0L) {
            graphics.setClip(screenWidth - 232 >> 1, screenHeight - 112 >> 1, 232, 118);
            GraphicsUtil.drawImage(graphics, backgroundImage3, (screenWidth - 232 >> 1) - 0, (screenHeight - 112 >> 1) - 51, 0);
        }
    }

    private static void drawStripBand(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        int spare = 0;
        // The strip is tiled in 160 px pieces and the last piece is trimmed to the area edge. For
        // example, areaWidth 400 gives widths 160, 160 and 80.
        for (int tileX = offsetX; tileX < offsetX + areaWidth; tileX += 160) {
            int tileWidth;
            if (tileX + 160 > offsetX + areaWidth) {
                tileWidth = offsetX + areaWidth - tileX;
            } else {
                tileWidth = 160;
            }
            graphics.setClip(tileX, offsetY + 73, tileWidth, 19);
            if (clipW > 0) {
                graphics.clipRect(clipX, clipY, clipW, clipH);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage3, tileX, offsetY + 73, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        // A 1 px line over a 15 px fill ends just above the bottom 73 px band. The countdown bar
        // is drawn at the same row.
        int lineY = areaHeight - 73 - 1 - 15;
        GraphicsUtil.setColor(graphics, 14580224);
        GraphicsUtil.fillRect(graphics, offsetX, offsetY + lineY, areaWidth, 1);
        GraphicsUtil.setColor(graphics, 14580480);
        GraphicsUtil.fillRect(graphics, offsetX, lineY + offsetY + 1, areaWidth, 15);
        if (clipW > 0) {
            drawCountdownBar(graphics, lineY, clipX, clipY, clipW, clipH);
        } else {
            drawCountdownBar(graphics, lineY, 0, 0, 0, 0);
        }
        // Three decorations rest 12 px above the line: a 35x85 piece on the left, a 69x44 piece on
        // the right, and an 18x59 piece stacked on top of the right one.
        int decorY = lineY - 9 - 2 - 1;
        graphics.setClip(offsetX, offsetY + decorY - 85, 35, 85);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX - 0, offsetY + decorY - 85 - 19, 0);
        graphics.setClip(offsetX + areaWidth - 69, offsetY + decorY - 44, 69, 44);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX + areaWidth - 69 - 53, offsetY + decorY - 44 - 19, 0);
        // Moves the base up by the 44 px piece so the next piece sits directly above it.
        decorY -= 44;
        graphics.setClip(offsetX + areaWidth - 18, offsetY + decorY - 59, 18, 59);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX + areaWidth - 18 - 35, offsetY + decorY - 59 - 19, 0);
    }

    private static void drawBackdrop(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        // The 223x176 picture is centred in the play area.
        graphics.setClip(offsetX + (areaWidth - 223 >> 1), offsetY + (areaHeight - 176 >> 1), 223, 176);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, backgroundImage3, offsetX + (areaWidth - 223 >> 1), offsetY + (areaHeight - 176 >> 1), 0);
        for (int tileX = offsetX; tileX < areaWidth; tileX += 120) {
            // Each 4 px strip comes from row 176 of the sheet, just below the centred picture.
            graphics.setClip(tileX, offsetY + areaHeight - 73 - 4, 120, 4);
            if (clipW > 0) {
                graphics.clipRect(clipX, clipY, clipW, clipH);
            }
            GraphicsUtil.drawImage(graphics, backgroundImage3, tileX - 0, offsetY + areaHeight - 73 - 4 - 176, 0);
        }
    }
}
