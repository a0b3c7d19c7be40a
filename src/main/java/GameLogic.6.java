import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {
    public static ScreenLoader currentMenu = null;
    public static ScreenLoader itemStrings = null;
    public static ScreenLoader activeScreen = null;
    public static Random random = new Random();
    public static int screenWidth;
    public static int screenHeight;
    public static int targetFps = 60;
    private static StringBuffer textBuffer;
    private static int cursorIndex;
    private static int ingameMusicId;
    private static int frameTick;
    private static int fontImage;
    private static int bodyColor;
    private static int delayTimer;
    public static int areaHeight;
    public static int areaWidth;
    public static int offsetX;
    public static int offsetY;
    private static int[] buttonXs = null;
    private static long buttonMask;
    private static boolean paused;
    public static int stateFlags;
    private static int modeFlags;
    private static long animStartTime;
    private static Image arrowImage;
    private static Image cursorImage;
    private static Image bubbleImage;
    private static Image buttonImage;
    private static Image backgroundImage;
    private static Image frameImage;
    private static int attackLevel;
    private static boolean dialogOpen;
    private static Image backImage2;
    private static Image backgroundImage2;
    public static int currentLevel;
    private static int[] itemFlags = null;
    private static int[] bonusCounts = null;
    private static int comboCounter;
    public static int failCount;
    public static boolean dirtyFlag;
    public static boolean countdownActive;
    private static Image frameImage2;
    private static Image arrowImage4;
    private static int[] hitCounts = null;
    private static int[] hitThresholds = null;
    private static int[] hitOffsets = null;
    public static long dirtyFlags;
    private static Image pauseImage;
    private static Image keyIconsImage;
    private static Image leftImage;
    private static Image opinionsImage;
    private static boolean dirtyFlag2;
    private static boolean flashing;
    public static boolean forceRedraw;
    public static boolean enterPending;
    public static boolean pendingSecHint;
    private static int cueFrames;
    private static int lockCounter;
    public static boolean inEditMode;
    public static boolean exitRequested;
    private static int inputMask;
    private static String currentLabel = null;
    private static String label2 = null;
    private static byte codeEntered;

    private static void drawSecLabel(Graphics graphics) {
        // Levels 3 and 13 never show the label.
        if (currentLevel == 3 || currentLevel == 13)  return;
        // Once shown, GameScreen.ready stays true, so the label is redrawn on every later call.
        // The pending hint is used up after one draw.
        if (pendingSecHint || GameScreen.ready) {
            GameScreen.ready = true;
            GraphicsUtil.drawString(graphics, " SEC",
                    offsetX + areaWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(graphics), " SEC"),
                    offsetY + 36 - 7, 0);
            pendingSecHint = false;
        }
    }

    private static void drawBottomPanel(Graphics graphics, String text, boolean compact) {
        int textFlags = 0;
        // With bit 8 set, the panel is repainted only when forceRedraw asks for it.
        if ((dirtyFlags & 8L) != 0L && !forceRedraw) return;
        int panelTop;
        
        if ((dirtyFlags & 8L) != 0L) {
            // The 70-pixel band is the 40-pixel text row plus the 30-pixel button row above the
            // bottom edge.
            graphics.setClip(offsetX, offsetY + areaHeight - 40 - 30, areaWidth, 70);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.fillRoundRect(graphics, offsetX, offsetY + areaHeight - 40 - 30, 
                    areaWidth, 70, 8, 8);
            GraphicsUtil.setColor(graphics, 0);
            graphics.drawRoundRect(offsetX, offsetY + areaHeight - 40 - 30, 
                    areaWidth, 70, 8, 8);
        } else if ((dirtyFlags & 2L) != 0L) {
            int textTop = 0;
            // Bit 134217728 lifts the text box 54 pixels, matching the raised panel position used
            // further down.
            if ((dirtyFlags & 134217728L) != 0L) textTop = 54;
            graphics.setClip(offsetX, offsetY + areaHeight - 40 - textTop, areaWidth, 40);
            drawTextBox(graphics, text,
                    offsetX + areaWidth / 6, offsetY + areaHeight - 40 - textTop,
                    areaWidth / 2, 20, true, true);
        } else if ((dirtyFlags & 4L) != 0L) {
            int textTop = 0;
            if ((dirtyFlags & 134217728L) != 0L) textTop = 54;
            graphics.setClip(offsetX, offsetY + areaHeight - 40 - textTop, areaWidth, 40);
            drawTextBox(graphics, text,
                    offsetX + areaWidth / 6, offsetY + areaHeight - 40 - textTop,
                    areaWidth / 2, 20, false, true);
        }

        int iconTop = 0;
        int buttonTop = 0;
        int lastTop = 0;
        boolean lowPanel = false;

        // In compact mode the panel always sits 30 pixels above the bottom of the area, and the
        // flag-based offsets are ignored.
        if (compact) {
            panelTop = offsetY + areaHeight - 30;
        } else {
            int panelBottom;
            // Bits 16777216 and 33554432 select the low panel. That choice is also passed on so
            // that each button uses the same row.
            if ((dirtyFlags & 16777216L) != 0L || (dirtyFlags & 33554432L) != 0L) {
                panelBottom = offsetY + areaHeight - 24;
                lowPanel = true;
            } else if ((dirtyFlags & 67108864L) != 0L) {
                panelBottom = offsetY + areaHeight - 73;
            } else if ((dirtyFlags & 134217728L) != 0L) {
                panelBottom = offsetY + areaHeight - 24;
            } else {
                panelBottom = offsetY + areaHeight;
            }
            panelTop = panelBottom - 30;
        }

        int rightEdge;
        int slotWidth;
        if ((dirtyFlags & 16777216L) != 0L) {
            rightEdge = offsetX + 40 + 32;
            slotWidth = 32;
        } else if ((dirtyFlags & 33554432L) != 0L) {
            rightEdge = offsetX + 32;
            slotWidth = 32;
        } else {
            if ((dirtyFlags & 67108864L) != 0L || (dirtyFlags & 134217728L) != 0L) {
            }
            rightEdge = offsetX + areaWidth - 40;
            slotWidth = 32;
        }

        // key icons sit one slot to the left of the panel image
        int iconX = rightEdge - slotWidth - 2;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // arrowImage4 is drawn after the clip is reset to the whole screen, because the text boxes
        // above leave a narrow clip behind.
        GraphicsUtil.drawImage(graphics, arrowImage4, rightEdge, panelTop - 40, 0);

        if (!compact) {
            // Bits 16 and 32 show two different frames from pauseImage, 6 pixels apart in the
            // source for the narrow part and 32 pixels apart for the wide part.
            if ((dirtyFlags & 16L) != 0L) {
                int centerX = iconX + 16 - 3;
                int centerY = panelTop - 14;
                graphics.setClip(centerX, centerY, 6, 14);
                GraphicsUtil.drawImage(graphics, pauseImage,
                        centerX - (0 + 0), centerY - 39, 0);
                graphics.setClip(iconX, panelTop - 39 - 14, 32, 39);
                GraphicsUtil.drawImage(graphics, pauseImage,
                        iconX - (0 + 0), panelTop - 39 - 14 - (0 + 0), 0);
            } else if ((dirtyFlags & 32L) != 0L) {
                int centerX = iconX + 16 - 3;
                int centerY = panelTop - 14;
                graphics.setClip(centerX, centerY, 6, 14);
                GraphicsUtil.drawImage(graphics, pauseImage,
                        centerX - (0 + 6), centerY - 39, 0);
                graphics.setClip(iconX, panelTop - 39 - 14, 32, 39);
                GraphicsUtil.drawImage(graphics, pauseImage,
                        iconX - (0 + 32), panelTop - 39 - 14 - (0 + 0), 0);
            }
        }

        // Bits 64, 128 and 256 pick 14-pixel frames at source offsets 12, 26 and 40. Only the
        // first matching bit is drawn.
        if ((dirtyFlags & 64L) != 0L) {
            int centerX = iconX + 16 - 7;
            int centerY = panelTop - 19 - 14 - 7 + 3;
            graphics.setClip(centerX, centerY, 14, 14);
            GraphicsUtil.drawImage(graphics, pauseImage,
                    centerX - (0 + 12), centerY - 39, 0);
        } else if ((dirtyFlags & 128L) != 0L) {
            int centerX = iconX + 16 - 7;
            int centerY = panelTop - 19 - 14 - 7 + 3;
            graphics.setClip(centerX, centerY, 14, 14);
            GraphicsUtil.drawImage(graphics, pauseImage,
                    centerX - (0 + 26), centerY - 39, 0);
        } else if ((dirtyFlags & 256L) != 0L) {
            int centerX = iconX + 16 - 7;
            int centerY = panelTop - 19 - 14 - 7 + 3;
            graphics.setClip(centerX, centerY, 14, 14);
            GraphicsUtil.drawImage(graphics, pauseImage,
                    centerX - (0 + 40), centerY - 39, 0);
        }

        if ((dirtyFlags & 8L) != 0L) {
            // The body font is selected only while drawing this text and is then put back to the
            // default font.
            GraphicsUtil.setFontSize(bodyColor);
            drawText(graphics, text,
                    offsetX + 5, offsetY + areaHeight - 40 - 30 + 0,
                    offsetX + areaWidth - 40 - 40 - 7 - 5, offsetY + areaHeight - 0 - 30 - 0,
                    dirtyFlag, forceRedraw, false, 0, true, 0);
            GraphicsUtil.setFontSize(fontImage);
        }

        // Bit 8388608 switches all buttons to the larger 20-pixel icons.
        boolean highlight = (dirtyFlags & 8388608L) != 0L;
        int slotOffset = 0;
        // Buttons are placed right to left in the order tested here. Each drawn button bumps
        // slotOffset, so the first bit present takes the rightmost slot and absent bits leave no
        // gap.
        if ((dirtyFlags & 524288L) != 0L) {
            drawIconButton(graphics, 140, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 1048576L) != 0L) {
            drawIconButton(graphics, 154, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 2097152L) != 0L) {
            drawIconButton(graphics, 168, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 4194304L) != 0L) {
            drawIconButton(graphics, 182, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 262144L) != 0L) {
            drawIconButton(graphics, 126, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 131072L) != 0L) {
            drawIconButton(graphics, 112, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 65536L) != 0L) {
            drawIconButton(graphics, 98, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 32768L) != 0L) {
            drawIconButton(graphics, 84, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 16384L) != 0L) {
            drawIconButton(graphics, 70, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 8192L) != 0L) {
            drawIconButton(graphics, 56, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 4096L) != 0L) {
            drawIconButton(graphics, 42, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 2048L) != 0L) {
            drawIconButton(graphics, 28, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        // On level 13 this button is never shown.
        if (currentLevel != 13 && (dirtyFlags & 1024L) != 0L) {
            drawIconButton(graphics, 14, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 512L) != 0L) {
            drawIconButton(graphics, 0, highlight, slotOffset,
                    lowPanel, 0, 0, compact);
        }
    }

    /**
     * Draws a white rounded box with a coloured border and bold text. When dark is set, a small
     * tail image is added at the lower right.
     */
    public static void drawTextBox(Graphics graphics, String text,
            int x, int y, int w, int h,
            boolean highlight, boolean dark) {
        // The clip is reset first so the box is not cut by a clip left by the caller.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, 16777215);
        GraphicsUtil.fillRoundRect(graphics, x, y, w, h, 8, 8);
        int textOffset = 0;
        int iconY = 0;
        int borderColor;
        int textColor;
        if (highlight) {
            borderColor = 15210504;
            // This value is the source offset into pauseImage for the tail: 14 selects the
            // highlighted frame and 0 the plain one.
            textColor = 14;
        } else {
            borderColor = 3165372;
            textColor = 0;
        }
        GraphicsUtil.setColor(graphics, borderColor);
        graphics.drawRoundRect(x, y, w, h, 8, 7);
        if (dark) {
            graphics.setClip(x + w - 6, y + h - 7, 14, 8);
            GraphicsUtil.drawImage(graphics, pauseImage,
                    x + w - 6 - textColor, y + h - 7 - 53, 0);
        }
        GraphicsUtil.setFontSize(delayTimer);
        GraphicsUtil.setBold(true);
        drawText(graphics, text,
                x, y, w + offsetX + x, y + h,
                dirtyFlag, true, false, borderColor, true, 5);
        GraphicsUtil.setBold(false);
        GraphicsUtil.setFontSize(fontImage);
    }

    /**
     * Draws one icon from the keyIconsImage strip. Icons are 14 pixels apart in the source, the
     * 20-pixel set is in row 0 and the 14-pixel set in row 20. Slot n sits n * (size + 2) pixels
     * left of the rightmost slot, so slot 2 at size 20 is 44 pixels left.
     */
    private static void drawIconButton(Graphics graphics, int iconIndex,
            boolean focused, int style, boolean compact,
            int width, int height, boolean spaced) {
        int sourceX = 0;
        int sourceY = 0;
        int gap = 0;
        int size;
        int rowOffset;
        if (focused) {
            size = 20;
            rowOffset = 0;
        } else {
            size = 14;
            rowOffset = 20;
        }
        int x;
        int y;
        if ((dirtyFlags & 33554432L) != 0L) {
            x = offsetX + 32 - size - style * (size + 2);
            y = offsetY + areaHeight - size - 24;
        } else {
            int rightX;
            if (compact) {
                rightX = offsetX + 40 + 32 - size;
                x = rightX - style * (size + 2);
                y = offsetY + areaHeight - size - 24;
            } else if ((dirtyFlags & 67108864L) != 0L) {
                rightX = offsetX + areaWidth - 40 - size;
                x = rightX - style * (size + 2);
                y = offsetY + areaHeight - 73 - size;
            } else if ((dirtyFlags & 134217728L) != 0L) {
                rightX = offsetX + areaWidth - 40 - size;
                x = rightX - style * (size + 2);
                y = offsetY + areaHeight - 24 - size;
            } else {
                rightX = offsetX + areaWidth - 40 - size;
                x = rightX - style * (size + 2);
                y = offsetY + areaHeight - size;
            }
        }
        // A positive width or height replaces the computed position with an absolute one.
        if (height <= 0 && width <= 0) {
        } else {
            x = width;
            y = height;
        }
        // Every icon is drawn 30 pixels above its computed y.
        graphics.setClip(x, y - 30, size, size);
        if (spaced) {
            // Limits the icon to the content area between the 73-pixel top band and the bottom
            // panel, so scrolled icons do not draw over either.
            graphics.clipRect(offsetX, offsetY + 73, areaWidth, areaHeight - 40 - 73 - 30);
        }
        GraphicsUtil.drawImage(graphics, keyIconsImage,
                x - (0 + iconIndex), y - rowOffset - 30, 0);
    }

    /**
     * The index must be in the range 0 to 18, since both tables hold 19 entries. Each entry is the
     * top-left corner of a 32x32 cell in frameImage, and the icon is centred horizontally on x.
     */
    private static void drawWeaponIcon(Graphics graphics, int index, int x, int y) {
        int[] xs = { 0, 32, 64, 96, 128, 160, 0, 32, 64, 96,
                64, 160, 0, 128, 32, 64, 96, 128, 160 };
        int[] ys = { 0, 0, 0, 0, 0, 0, 32, 32, 32, 32,
                0, 32, 64, 32, 64, 64, 64, 64, 64 };
        graphics.setClip(x - 16, y, 32, 32);
        GraphicsUtil.drawImage(graphics, frameImage,
                x - 16 - xs[index], y - ys[index], 0);
    }

    private static void drawBackdrop(Graphics graphics) {
        // The tiled background is left visible only in 32-pixel bands at the top and bottom of the
        // area.
        fillTiles(graphics, 16, 16, backImage2);
        GraphicsUtil.setColor(graphics, 16777215);
        graphics.setClip(offsetX, offsetY, areaWidth, areaHeight);
        graphics.fillRect(offsetX, offsetY + 32, areaWidth, areaHeight - 64);
    }

    private static void drawItemDetail(Graphics graphics, int index) {
        drawBackdrop(graphics);
        drawWeaponIcon(graphics, index, screenWidth >> 1, offsetY + 32 + 8);
        GraphicsUtil.setFontSize(bodyColor);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // hitThresholds and hitOffsets hold string ids per item here, used as the title and body
        // text for the item at that index.
        GraphicsUtil.drawString(graphics, activeScreen.getString(hitThresholds[index]),
                screenWidth >> 1, offsetY + 16 - (GraphicsUtil.getFontHeight(MainCanvas.largeFont) >> 1), 1);
        drawText(graphics, itemStrings.getString(hitOffsets[index]),
                offsetX + 16, offsetY + 32 + 16 + 32,
                offsetX + areaWidth - 16, offsetY + areaHeight - 32 - 8,
                dirtyFlag, forceRedraw, true, 0, true, 0);
        GraphicsUtil.setFontSize(fontImage);
    }

    private static void showWelcome() {
        MainCanvas.setPrompt(MainCanvas.screen.getString(38), 0, null);
        MainCanvas.setPrompt(MainCanvas.screen.getString(39), 1, null);
        dirtyFlag = true;
        forceRedraw = true;
    }

    /**
     * Resets the input state and maps a key to an action code. An action key, or a select key
     * while lock bit 16 is the lowest one set, leaves edit mode, clears lockCounter and returns 1.
     */
    private static int nextKeyAction(int key1) {
        forceRedraw = true;
        enterPending = true;
        exitRequested = false;
        int state = classifyKey(key1);
        if (state == 0) {
            inEditMode = false;
            handleAction(1, 2);
            lockCounter = 0;
            return 1;
        }
        if (state == 1) {
            // Lock bits 1, 2, 4 and 8 all give 68 and take priority over bits 16 and 32.
            if ((lockCounter & 1) == 0 && (lockCounter & 4) == 0) {
                if ((lockCounter & 2) == 0 && (lockCounter & 8) == 0) {
                    if ((lockCounter & 16) != 0) {
                        inEditMode = false;
                        handleAction(1, 2);
                        lockCounter = 0;
                        return 1;
                    }
                    if ((lockCounter & 32) != 0) return 122;
                    return 124;
                }
                return 68;
            }
            return 68;
        }
        return 124;
    }

    private static int classifyKey(int key1) {
        // isKeyAllowed is tested first, so a key that also passes isActionEnabled is classed as 1.
        if (isKeyAllowed(key1)) return 1;
        if (isActionEnabled(key1)) return 0;
        return 2;
    }

    private static void drawMenuButtons(Graphics graphics) {
        MainCanvas.drawPrompt(graphics, 0);
        MainCanvas.drawPrompt(graphics, 1);
    }

    private static void showOptionsMenu() {
        dispatchKey(1);
        MainCanvas.setPrompt(currentMenu.getString(22), 1, null);
    }

    private static void drawMainPage(Graphics graphics) {
        MainCanvas.drawPrompt(graphics, 0);
    }

    private static void showPendingMessage() {
        MainCanvas.setPrompt(label2, 0, null);
    }

    private static boolean isBackKey(int key1) {
        return isActionEnabled(key1);
    }

    private static void showHelp() {
        MainCanvas.setPrompt(MainCanvas.screen.getString(8), 1, null);
    }

    private static void drawOverlay(Graphics graphics) {
        MainCanvas.drawPrompt(graphics, 1);
    }

    private static void showPendingText() {
        dispatchKey(1);
        MainCanvas.setPrompt(currentLabel, 1, null);
    }

    private static String getHelpText() {
        return MainCanvas.screen.getString(42);
    }

    private static String getExitText() {
        return MainCanvas.screen.getString(15);
    }

    private static boolean isSelectKey(int key1) {
        if (KeyMapper.isMapped(key1)) return true;
        return isKeyAllowed(key1);
    }

    private static boolean isConfirmKey(int key1) {
        if (KeyMapper.isMapped(key1)) return true;
        return isKeyAllowed(key1);
    }

    private static void drawStatusBar(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        MainCanvas.drawPrompt(graphics, 1);
    }

    private static void showHintNotice(int key1) {
        if ((stateFlags & 8) != 0 || (stateFlags & 32) != 0) {
            MainCanvas.setPrompt(currentMenu.getString(19), key1, null);
        }
    }

    /**
     * Draws a fixed 202x110 result box centred on screen as a nine-slice. leftImage is treated as
     * a 3x3 grid of equal tiles: corners, edges and a white-filled centre.
     */
    private static void drawMenuBox(Graphics graphics) {
        // The subtraction is applied before the shift, so a 240-pixel-wide screen gives (240 -
        // 202) >> 1 = 19.
        int boxLeft = screenWidth - 202 >> 1;
        int boxTop = screenHeight - 110 >> 1;
        int innerLeft = 0;
        int status;
        if ((stateFlags & 256) != 0) {
            status = comboCounter;
        } else {
            status = GameScreen.getProgress();
        }
        // An entered code overrides the status chosen above with the stage duration for inputMask.
        if (codeEntered == 1) status = GameScreen.getStageDuration(inputMask);
        // The 200 ms delay runs only once, because the flag is cleared straight after.
        if (countdownActive) {
            DisplayHelper.delay(200);
            countdownActive = false;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        int gridLeft = 0;
        int index = 0;
        int tileWidth = leftImage.getWidth() / 3;
        int tileHeight = leftImage.getHeight() / 3;
        int fillWidth = 202 - tileWidth;
        int fillHeight = 110 - tileHeight;
        int right = boxLeft + fillWidth;
        int bottom = boxTop + fillHeight;
        GraphicsUtil.setColor(graphics, 16777215);
        GraphicsUtil.fillRect(graphics, boxLeft + tileWidth, boxTop + tileHeight,
                202 - (tileWidth << 1), 110 - (tileHeight << 1));

        // Top and bottom edges repeat the middle column of the source grid. The first clip keeps
        // the last tile from running into the corner area, and the second clip limits drawing to
        // one tile.
        for (int px = boxLeft + tileWidth; px < right; px += tileWidth) {
            graphics.setClip(boxLeft + tileWidth, boxTop, fillWidth - tileWidth, tileHeight);
            graphics.clipRect(px, boxTop, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, leftImage, px - tileWidth, boxTop, 0);
            graphics.setClip(boxLeft + tileWidth, boxTop + fillHeight, fillWidth - tileWidth, tileHeight);
            graphics.clipRect(px, boxTop + fillHeight, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, leftImage, px - tileWidth,
                    boxTop + fillHeight - (tileHeight << 1), 0);
        }

        // Left and right edges repeat the middle row of the source grid, clipped the same way as
        // the horizontal edges.
        for (int py = boxTop + tileHeight; py < bottom; py += tileHeight) {
            graphics.setClip(boxLeft, boxTop + tileHeight, tileWidth, fillHeight - tileHeight);
            graphics.clipRect(boxLeft, py, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, leftImage, boxLeft, py - tileHeight, 0);
            graphics.setClip(boxLeft + fillWidth, boxTop + tileHeight, tileWidth, fillHeight - tileHeight);
            graphics.clipRect(boxLeft + fillWidth, py, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, leftImage, boxLeft + fillWidth - (tileWidth << 1),
                    py - tileHeight, 0);
        }

        // The four corners are drawn last, over any edge tile that reached into them.
        graphics.setClip(boxLeft, boxTop, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, leftImage, boxLeft, boxTop, 0);
        graphics.setClip(boxLeft + 202 - tileWidth, boxTop, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, leftImage,
                boxLeft + 202 - tileWidth - (tileWidth << 1), boxTop, 0);
        graphics.setClip(boxLeft, boxTop + 110 - tileHeight, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, leftImage, boxLeft,
                boxTop + 110 - tileHeight - (tileHeight << 1), 0);
        graphics.setClip(boxLeft + 202 - tileWidth, boxTop + 110 - tileHeight, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, leftImage,
                boxLeft + 202 - tileWidth - (tileWidth << 1),
                boxTop + 110 - tileHeight - (tileHeight << 1), 0);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        int iconRight = boxLeft + 202 - 4 - 64;
        GraphicsUtil.drawImage(graphics, frameImage2, iconRight, boxTop + 110 - 4 - 64, 0);

        if ((modeFlags & 2) != 0 || (stateFlags & 256) != 0) {
            int bubbleCount = 0;
            // Later tests overwrite earlier ones, so the highest of bits 16, 32 and 64 decides the
            // count: status 16|64 shows three bubbles.
            if ((status & 16) != 0) bubbleCount = 1;
            if ((status & 32) != 0) bubbleCount = 2;
            if ((status & 64) != 0) bubbleCount = 3;
            for (int i = 0; i < bubbleCount; i++) {
                graphics.setClip(boxLeft + 25 + i * 28, boxTop + 13, 28, 28);
                GraphicsUtil.drawImage(graphics, bubbleImage, boxLeft + 25 + i * 28, boxTop + 13, 0);
            }
        } else if ((modeFlags & 16) != 0) {
            textBuffer.setLength(0);
            // Levels up to 2 are shown one higher, so failCount 2 and failCount 3 both display as
            // "LV 3".
            if (failCount <= 2) textBuffer.append("LV ").append(failCount + 1).append("  ");
            else textBuffer.append("LV ").append(failCount).append("  ");
            if ((status & 128) != 0) {
                textBuffer.append(currentMenu.getString(14));
                // flashing is only ever set here; this method never clears it.
                flashing = true;
            } else if ((status & 256) != 0) {
                textBuffer.append(currentMenu.getString(15));
            }
            GraphicsUtil.setFontSize(bodyColor);
            GraphicsUtil.drawString(graphics, textBuffer.toString(), boxLeft + 25, boxTop + 27, 0);
            GraphicsUtil.setFontSize(fontImage);
        }

        // Each status bit selects a different region of opinionsImage. The clip width matches that
        // region, and the horizontal position centres it between the box's left edge and the frame
        // image.
        if ((status & 512) != 0) {
            graphics.setClip(boxLeft + (iconRight - boxLeft >> 1) - 63 + 4, boxTop + 54, 127, 32);
            GraphicsUtil.drawImage(graphics, opinionsImage,
                    boxLeft + (iconRight - boxLeft >> 1) - 63 + 4 - 0, boxTop + 54 - 0, 0);
        } else if ((status & 1024) != 0) {
            graphics.setClip(boxLeft + (iconRight - boxLeft >> 1) - 35 + 4, boxTop + 54, 70, 32);
            GraphicsUtil.drawImage(graphics, opinionsImage,
                    boxLeft + (iconRight - boxLeft >> 1) - 35 + 4 - 127, boxTop + 54 - 0, 0);
        } else if ((status & 2048) != 0) {
            graphics.setClip(boxLeft + (iconRight - boxLeft >> 1) - 53 + 4, boxTop + 54, 106, 32);
            GraphicsUtil.drawImage(graphics, opinionsImage,
                    boxLeft + (iconRight - boxLeft >> 1) - 53 + 4 - 92, boxTop + 54 - 32, 0);
        } else if ((status & 4096) != 0) {
            graphics.setClip(boxLeft + (iconRight - boxLeft >> 1) - 46 + 4, boxTop + 54, 92, 32);
            GraphicsUtil.drawImage(graphics, opinionsImage,
                    boxLeft + (iconRight - boxLeft >> 1) - 46 + 4 - 0, boxTop + 54 - 32, 0);
        }

        // The scrolling hint appears only after cueFrames has reached 50.
        if (cueFrames >= 50) {
            drawScrollingText(graphics, MainCanvas.screen.getString(59), true);
        }
    }

    /**
     * Works out the rank for the current stage group from the per-stage item flags. It stores the
     * rank in comboCounter, keeps the best rank seen per attack level, and marks the screen for
     * redraw.
     */
    private static void updateSlotFlags() {
        int[] ids = stageIdsForGroup();
        int count = miniGameCountForGroup();
        int total = 0;
        for (int i = 0; i < count; i++) {
            if ((itemFlags[ids[i]] & 16) != 0) total++;
            else if ((itemFlags[ids[i]] & 32) != 0) total += 2;
            else if ((itemFlags[ids[i]] & 64) != 0) total += 3;
        }

        comboCounter = 0;
        // The slot score is the average rank over the group's stages, using integer division:
        // stages flagged 16, 32 and 64 give 1 + 2 + 3 = 6, and 6 / 3 = 2, which sets bits 32 and
        // 1024. The count must be nonzero. Stages with none of the three bits add 0, so they pull
        // the average down.
        switch (total / count) {
            default:
                break;
            case 0:
                comboCounter |= 8;
                comboCounter |= 4096;
                break;
            case 1:
                comboCounter |= 16;
                comboCounter |= 2048;
                break;
            case 2:
                comboCounter |= 32;
                comboCounter |= 1024;
                break;
            case 3:
                comboCounter |= 64;
                comboCounter |= 512;
                break;
        }

        // Only bits 8, 16, 32 and 64 (mask 120) are compared, so a stored result is replaced only
        // by a higher rank. attackLevel must be at least 1 because it indexes from zero after
        // subtracting one.
        if ((bonusCounts[attackLevel - 1] & 120) < (comboCounter & 120)) {
            bonusCounts[attackLevel - 1] = comboCounter;
        }
        // Settings are saved on every call, even when the stored bonus did not change.
        MainCanvas.saveSettings();
        dirtyFlag2 = true;
    }
}
