import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {
    // === Screen/layout ===
    public static int screenWidth;
    public static int screenHeight;
    public static int areaHeight;
    public static int areaWidth;
    public static int offsetX;
    public static int offsetY;
    public static int currentLevel;

    // === UI state/flags ===
    private static byte initialized = 0;
    /**
     * Bit flags read by the paint methods. Bits 2 to 32 pick the bottom tab, 256 to 2048 the list
     * page, and 32768 and up the header style; 65536 also changes button backgrounds.
     */
    private static long buttonMask;
    private static boolean paused;
    private static int introFrames;
    public static int stateFlags;
    private static int flags2;
    private static boolean dialogOpen;
    public static boolean dirtyFlag;
    public static boolean forceRedraw;
    public static boolean needsRedraw;
    public static boolean hasText = true;
    public static boolean inEditMode;
    private static boolean hasBackup = false;
    private static boolean showDetailArrow = false;

    // === Data tables ===
    private static int[] buttonXs = null;
    private static int[] keyRowMap = null;
    private static int[] leftPanelFlags = null;
    private static int[] bonusCounts = null;
    private static int[] hitCounts = null;
    private static int[] hitThresholds = null;

    // === Misc ===
    public static Random random = new Random();
    public static ScreenLoader itemStrings = null;
    public static ScreenLoader activeScreen = null;
    public static Image actionBarsImage;

    // === Drawing/media ===
    private static int fontImage;
    private static int bodyColor;
    private static Image arrowImage;
    private static Image arrowImage2;
    private static Image arrowImage3;
    private static Image arrowImage4;
    private static Image headerImage;
    private static Image bannerImage;
    private static Image backgroundImage;
    private static Image cursorImage;
    private static Image bubbleImage;
    private static Image backgroundImage2;
    private static Image backImage2;
    private static Image cursorImage2;
    private static Image footerImage;
    private static Image bgImage = null;

    // === Other state ===
    private static int attackLevel;
    private static long countdownStart;

    // === Game systems ===
    private static int musicId;
    private static int ingameMusicId;
    private static GameScreen panel;
    private static StringBuffer textBuffer;

    private static boolean handleMusicToggle(int key) {
        // -1 means no selection, and nothing is handled. 5000 and 5001 keep the current cursor,
        // and any other value moves the cursor to it.
        if (GameCanvas.menuSelection != -1 && GameCanvas.menuSelection != 5000 && GameCanvas.menuSelection != 5001) {
            GameCanvas.menuCursor = GameCanvas.menuSelection;
        } else if (GameCanvas.menuSelection == -1) {
            return false;
        }
        // An entry of 10 toggles music. Music starts here only outside edit mode, when menuRefresh
        // is 1 and soundEnabled reads 0 after the toggle.
        if (GameCanvas.menuData[GameCanvas.menuCursor] == 10 && isSelectable(key, true)) {
            toggleMusic();
            if (!inEditMode && GameCanvas.menuRefresh == 1 && GameCanvas.soundEnabled == 0) {
                GameCanvas.playSound(GameCanvas.musicId, 0);
                GameCanvas.musicPlaying = true;
                return true;
            }
            return true;
        }
        if (GameCanvas.menuData[GameCanvas.menuCursor] == 67 && isSelectable(key, true)) {
            // Turning text off records in hasBackup whether bit 8 or 32 is set in stateFlags or
            // flags2. Turning it back on always clears hasBackup.
            if (hasText) {
                if ((stateFlags & 8) != 0 || (stateFlags & 32) != 0 || (flags2 & 8) != 0 || (flags2 & 32) != 0) {
                    hasBackup = true;
                }
                hasText = false;
            } else {
                hasText = true;
                hasBackup = false;
            }
            return true;
        }
        return false;
    }

    public static boolean paintForKey(Graphics graphics, int key) {
        // exitRequested stays 1 while painting and drops to 0 at the end; the key-80 redraw path
        // returns false before that and leaves it at 1.
        GameCanvas.exitRequested = 1;
        if (key == 13) {
            drawSplash(graphics);
            // The scrolling text joins the splash only once 3000 ms have passed since
            // countdownStart.
            if (System.currentTimeMillis() - countdownStart >= 3000L) {
                drawScrollingText(graphics, GameCanvas.screen.getText(58), true);
            }
        }
        if (key == 121) {
            // Most screens paint once per needsRedraw and then clear it; keys 70 and 68 repaint on
            // every call.
            if (needsRedraw) {
                paintHeader(graphics);
                drawOverlay(graphics);
                paintDetails(graphics);
                needsRedraw = false;
            }
        } else if (key == 75) {
            if (needsRedraw) {
                paintHeader(graphics);
                drawOverlay(graphics);
                drawSelectionFrames(graphics, false);
                needsRedraw = false;
            }
        } else if (key == 122) {
            if (needsRedraw) {
                paintHeader(graphics);
                if (!dialogOpen) {
                    drawMainPage(graphics);
                } else {
                    drawOverlay(graphics);
                }
                drawItemPage(graphics);
                needsRedraw = false;
            }
        } else if (key == 123) {
            if (needsRedraw) {
                paintHeader(graphics);
                drawOverlay(graphics);
                drawSelectionFrames(graphics, true);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 16280688);
                // (screenWidth - 240) / 2 is the left edge of a 240x240 layout centered on the
                // screen, and + 120 is its middle. The 180x96 box is centered there, with the
                // buttons 24 pixels above and below center. On a 320x320 screen the box starts at
                // x 70, y 112, and the buttons sit at y 136 and 184.
                GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 120 - 90, (screenHeight - 240) / 2 + 120 - 48, 180, 96);
                int buttonX = (screenWidth - 240) / 2 + 120;
                int firstButtonY = (screenHeight - 240) / 2 + 120 - 48 + 24;
                int secondButtonY = (screenHeight - 240) / 2 + 120 - 48 + 72;
                // dialogOpen decides which of the two buttons is highlighted.
                if (!dialogOpen) {
                    drawListButton(graphics, 0, true, buttonX, firstButtonY, activeScreen.getText(0), false);
                    drawListButton(graphics, 0, false, buttonX, secondButtonY, activeScreen.getText(1), false);
                } else {
                    drawListButton(graphics, 0, false, buttonX, firstButtonY, activeScreen.getText(0), false);
                    drawListButton(graphics, 0, true, buttonX, secondButtonY, activeScreen.getText(1), false);
                }
                needsRedraw = false;
            }
        } else if (key == 80) {
            if (needsRedraw) {
                paintHeader(graphics);
                paintSoftKeys(graphics);
                drawOverlay(graphics);
                needsRedraw = false;
                return false;
            }
        } else if (key == 70) {
            paused = true;
            drawBackdrop(graphics);
            // The menu gets the band from y 64 down to 64 pixels above the bottom edge.
            GameCanvas.paintMenu(graphics, GameCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, GameCanvas.menuScroll);
            drawOverlay(graphics);
        } else if (key == 101) {
            if (needsRedraw) {
                paused = true;
                drawBackdrop(graphics);
                GameCanvas.paintMenu(graphics, GameCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, GameCanvas.menuScroll);
                drawOverlay(graphics);
                needsRedraw = false;
            }
        } else if (key == 85) {
            if (needsRedraw) {
                paused = true;
                drawBackdrop(graphics);
                GameCanvas.paintMenu(graphics, GameCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, GameCanvas.menuScroll);
                drawOverlay(graphics);
                if (showDetailArrow) {
                    drawVersion(graphics, 5, offsetY + areaHeight - 2 - 14);
                }
                needsRedraw = false;
            }
        } else if (key == 68) {
            paused = true;
            drawBackdrop(graphics);
            GameCanvas.paintMenu(graphics, GameCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, GameCanvas.menuScroll);
            drawOverlay(graphics);
            drawMainPage(graphics);
        } else if (key >= 102 && key <= 120) {
            // Keys 102 to 120 are item pages. The detail body is drawn only while forceRedraw is
            // set, but the overlay is drawn on every call.
            int itemIndex = keyCodeToIndex(key);
            if (forceRedraw) {
                drawItemDetail(graphics, itemIndex);
            }
            drawOverlay(graphics);
        } else if (key == 87) {
            if (forceRedraw) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 0);
                GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 10409215);
                GraphicsUtil.fillRect(graphics, offsetX, offsetY, areaWidth, areaHeight);
                drawText(graphics, itemStrings.getText(2), offsetX, offsetY, offsetX + areaWidth - 7, offsetY + areaHeight - 1,
                        dirtyFlag, forceRedraw, true, 0, true, 0);
                drawOverlay(graphics);
            }
        } else if (key == 86) {
            if (forceRedraw) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 0);
                GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 10409215);
                GraphicsUtil.fillRect(graphics, offsetX, offsetY, areaWidth, areaHeight);
                drawText(graphics, itemStrings.getText(0), offsetX, offsetY, offsetX + areaWidth - 7,
                        offsetY + areaHeight - 1 - 30, dirtyFlag, forceRedraw, true, 0, true, 0);
                drawOverlay(graphics);
            }
        } else if (key == 124) {
            // Set before drawText so the text is drawn with forceRedraw on; it stays set after
            // this call.
            forceRedraw = true;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
            drawText(graphics, GameCanvas.screen.getText(62), offsetX, offsetY, offsetX + areaWidth - 7, offsetY + areaHeight - 1, dirtyFlag,
                    forceRedraw, true, 13115938, false, 5);
            drawMenuButtons(graphics);
        }
        GameCanvas.exitRequested = 0;
        return true;
    }

    public static String getKeyLabel(int keyCode, int command) {
        loadBundlesForScreen(0);
        if (keyCode == 70) {
            return GameCanvas.screen.getText(43);
        } else if (keyCode == 75) {
            return GameCanvas.screen.getText(45);
        } else if (keyCode == 80) {
            return GameCanvas.screen.getText(44);
        } else {
            // For commands 70 and 68, keys 1, -1 and 10 get their own labels; other keys fall
            // through to the shared table below.
            if (command == 70 || command == 68) {
                if (keyCode == 1 && command == 68) {
                    return GameCanvas.screen.getText(15);
                }
                if (keyCode == 1) {
                    return GameCanvas.screen.getText(42);
                }
                if (keyCode == -1) {
                    return GameCanvas.screen.getText(16);
                }
                if (keyCode == 10) {
                    GameCanvas.textBuffer.setLength(0);
                    GameCanvas.textBuffer.append(GameCanvas.screen.getText(12)).append(" ");
                    // A soundEnabled of 1 picks text 36 and anything else picks 35; the key-67
                    // label below pairs hasText with these two texts the other way round.
                    return GameCanvas.textBuffer.append(GameCanvas.soundEnabled == 1 ? GameCanvas.screen.getText(36) : GameCanvas.screen.getText(35)).toString();
                }
            }
            if (keyCode == 1) {
                return GameCanvas.screen.getText(34);
            } else if (keyCode == 95) {
                return activeScreen.getText(0);
            } else if (keyCode == 100) {
                return activeScreen.getText(1);
            } else if (keyCode == 101) {
                return GameCanvas.screen.getText(60);
            } else if (keyCode == 69) {
                return GameCanvas.screen.getText(28);
            } else if (keyCode == 85) {
                return GameCanvas.screen.getText(10);
            } else if (keyCode == 3 || keyCode == 86) {
                return GameCanvas.screen.getText(61);
            } else if (keyCode == 102) {
                return activeScreen.getText(14);
            } else if (keyCode == 103) {
                return activeScreen.getText(15);
            } else if (keyCode == 104) {
                return activeScreen.getText(16);
            } else if (keyCode == 105) {
                return activeScreen.getText(17);
            } else if (keyCode == 106) {
                return activeScreen.getText(18);
            } else if (keyCode == 107) {
                return activeScreen.getText(19);
            } else if (keyCode == 108) {
                return activeScreen.getText(20);
            } else if (keyCode == 109) {
                return activeScreen.getText(21);
            } else if (keyCode == 110) {
                return activeScreen.getText(22);
            } else if (keyCode == 111) {
                return activeScreen.getText(23);
            } else if (keyCode == 112) {
                return activeScreen.getText(24);
            } else if (keyCode == 113) {
                return activeScreen.getText(25);
            } else if (keyCode == 114) {
                return activeScreen.getText(26);
            } else if (keyCode == 115) {
                return activeScreen.getText(27);
            } else if (keyCode == 116) {
                return activeScreen.getText(28);
            } else if (keyCode == 117) {
                return activeScreen.getText(29);
            } else if (keyCode == 118) {
                return activeScreen.getText(30);
            } else if (keyCode == 119) {
                return activeScreen.getText(31);
            } else if (keyCode == 120) {
                return activeScreen.getText(32);
            } else if (keyCode == 87) {
                return GameCanvas.screen.getText(46);
            } else if (keyCode == 67) {
                GameCanvas.textBuffer.setLength(0);
                GameCanvas.textBuffer.append(GameCanvas.screen.getText(19)).append(" ");
                return GameCanvas.textBuffer.append(hasText ? GameCanvas.screen.getText(35) : GameCanvas.screen.getText(36)).toString();
            } else {
                return "G";
            }
        }
    }

    private static void resetScrollTimer() {
        // Advances the random generator; the value itself is not used.
        Math.abs(random.nextInt() % 50);
        introFrames = 0;
    }

    public static int paintFooterBar(Graphics graphics) {
        if (!paused) {
            // The footer is skipped while paused, and its x centers a 233-pixel span. The clip is
            // reset on both paths.
            GraphicsUtil.drawImage(graphics, footerImage, screenWidth - 233 >> 1, offsetY + 10, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        return 0;
    }

    private static void paintHeader(Graphics graphics) {
        // 32768 or 65536 selects the full header with title, icons and tab bar; the other bits
        // only retile the background.
        if ((buttonMask & 32768L) != 0L || (buttonMask & 65536L) != 0L) {
            int top = (screenHeight - 240) / 2;
            tileBackground(graphics, 16, 16, headerImage);
            graphics.setClip((screenWidth - 240) / 2 + 120 - 72, top + 8, 144, 28);
            GraphicsUtil.drawImage(graphics, cursorImage, (screenWidth - 240) / 2 + 120 - 72 - 0, top + 8 - 0, 0);
            GraphicsUtil.drawString(graphics, activeScreen.getText(2), (screenWidth - 240) / 2 + 120 - 0, top + 8 - 0 + 14 - 7, 1);
            int iconX = 0;
            int iconCount = 0;

            // Bits of 21 select which of the five icons are shown.
            for (int iconIndex = 0; iconIndex < 5; iconIndex++) {
                // Splits areaWidth - 40 into three columns and centers a 32-pixel icon in column
                // iconCount, so the icons picked by 21 (bits 0, 2 and 4) fill the columns in
                // order. With areaWidth 220 each column is 60 wide and the first icon lands at
                // offsetX + 34.
                iconX = offsetX + 20 + (iconCount + 1) * ((areaWidth - 40) / 3) - (areaWidth - 40) / 3 / 2 - 16;
                if ((21 & 1 << iconIndex) > 0) {
                    graphics.setClip(iconX, top + 56, 32, 32);
                    // bubbleImage holds the icons side by side, 32 pixels apart; shifting it left
                    // by iconIndex * 32 under the 32x32 clip shows icon iconIndex.
                    GraphicsUtil.drawImage(graphics, bubbleImage, iconX - iconIndex * 32, top + 56, 0);
                    iconCount++;
                }
            }

            GraphicsUtil.setColor(graphics, 16316628);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Fills from top + 134 downward before the tab bar is drawn over it.
            GraphicsUtil.fillRect(graphics, 0, top + 134, screenWidth, screenHeight - 134);
            paintBottomBar(graphics);
        } else if ((buttonMask & 131072L) != 0L) {
            tileBackground(graphics, 16, 16, headerImage);
        } else if ((buttonMask & 262144L) != 0L) {
            tileBackground(graphics, 16, 16, headerImage);
        } else if ((buttonMask & 1048576L) != 0L) {
            tileBackground(graphics, 16, 16, headerImage);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.fillRect(graphics, 0, (screenHeight - 240) / 2 + 40, screenWidth, 136);
        }
    }

    /**
     * Starts at the screen origin and covers the whole screen, so only the caller's clip limits
     * what changes; set the clip before calling.
     */
    private static void tileBackground(Graphics graphics, int width, int height, Image image) {
        for (int y = 0; y < screenHeight; y += height) {
            for (int x = 0; x < screenWidth; x += width) {
                GraphicsUtil.drawImage(graphics, image, x, y, 0);
            }
        }
    }

    private static void paintSoftKeys(Graphics graphics) {
        paintItemList(graphics);
        int arrowX = 240 + (screenWidth - 240) / 2 - 30;
        int arrowY = (screenHeight - 240) / 2 + 120 - 5;
        // A touch inside an arrow's 30x30 box shows its pressed frame from bgImage. Otherwise a
        // 20x20 frame from arrowImage3 is drawn 5 pixels lower. The right arrow uses the second
        // frame of each image and the left arrow the first.
        if (isPointInRect(GameCanvas.touchX, GameCanvas.touchY, arrowX, arrowY, 30, 30)) {
            graphics.setClip(arrowX, arrowY, 30, 30);
            GraphicsUtil.drawImage(graphics, bgImage, arrowX - 30, arrowY, 0);
        } else {
            arrowY = (screenHeight - 240) / 2 + 120;
            graphics.setClip(arrowX, arrowY, 20, 20);
            GraphicsUtil.drawImage(graphics, arrowImage3, arrowX - 20, arrowY, 0);
        }

        arrowX = (screenWidth - 240) / 2;
        arrowY = (screenHeight - 240) / 2 + 120 - 5;
        if (isPointInRect(GameCanvas.touchX, GameCanvas.touchY, arrowX, arrowY, 30, 30)) {
            graphics.setClip(arrowX, arrowY, 30, 30);
            GraphicsUtil.drawImage(graphics, bgImage, arrowX - 0, arrowY, 0);
        } else {
            arrowY = (screenHeight - 240) / 2 + 120;
            arrowX = (screenWidth - 240) / 2 + 5;
            graphics.setClip(arrowX, arrowY, 20, 20);
            GraphicsUtil.drawImage(graphics, arrowImage3, arrowX - 0, arrowY, 0);
        }

        needsRedraw = false;
    }

    private static void paintItemList(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int page = 0;
        // The first matching bit wins; with none of 256 to 2048 set, page 0 is listed.
        if ((buttonMask & 256L) != 0L) {
            page = 0;
        } else if ((buttonMask & 512L) != 0L) {
            page = 1;
        } else if ((buttonMask & 1024L) != 0L) {
            page = 2;
        } else if ((buttonMask & 2048L) != 0L) {
            page = 3;
        }

        int firstIndex = indexOfLevel(page);
        int skipped = 0;
        int limit = firstIndex + 6;
        int index = firstIndex;

        // Draws up to six entries, skipping the ones filtered out.
        while (true) {
            if (containsAllowedId(index)) {
                ++skipped;
            } else {
                if (index == 19 || index - skipped == limit) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }

                if (index == currentLevel) {
                    drawListButton(graphics, index, true, 0, 0, "", true);
                } else {
                    drawListButton(graphics, index, false, 0, 0, "", true);
                }
            }

            ++index;
        }
    }

    private static void drawListButton(Graphics graphics, int level, boolean highlight, int x, int y, String label, boolean showIcon) {
        // A y or x of 0 means the default, so a button can't be placed at coordinate 0. The
        // default y comes from buttonXs through keyRowMap for this level, and the default x is the
        // middle of the 240-wide layout.
        if (y == 0) {
            y = buttonXs[keyRowMap[level]];
        }

        if (x == 0) {
            x = (screenWidth - 240) / 2 + 120;
        }

        // Clip to the 172x28 button box first, so the background repaint below only touches this
        // button.
        graphics.setClip(x - 86, y - 14, 172, 28);
        if ((buttonMask & 65536L) != 0L) {
            GraphicsUtil.setColor(graphics, 16280688);
            GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 120 - 90, (screenHeight - 240) / 2 + 120 - 48, 180, 96);
        } else {
            if ((buttonMask & 128L) != 0L) {
            }
            tileBackground(graphics, 16, 16, headerImage);
        }

        GraphicsUtil.drawImage(graphics, backImage2, x - 84, y - 12, 0);
        if (highlight) {
            GraphicsUtil.drawImage(graphics, backgroundImage2, x - 86, y - 14, 0);
        }

        if (showIcon) {
            int iconFlags;
            // Flag bit 4 takes precedence over bit 2; with neither set, icon type 1 is used.
            if (((iconFlags = leftPanelFlags[level]) & 4) != 0) {
                drawButtonIcon(graphics, x, y, 4);
            } else if ((iconFlags & 2) != 0) {
                drawButtonIcon(graphics, x, y, 2);
            } else {
                drawButtonIcon(graphics, x, y, 1);
            }

            graphics.setClip(x - 86, y - 14, 172, 172);
        }

        if (label == "") {
            label = activeScreen.getText(hitThresholds[level]);
        }

        if (showIcon) {
            GraphicsUtil.drawString(graphics, label, x - 39, y - (GraphicsUtil.fontHeight(GameCanvas.largeFont) >> 1), 0);
        } else {
            GraphicsUtil.drawString(graphics, label, x - 84 + 34, y - (GraphicsUtil.fontHeight(GameCanvas.largeFont) >> 1), 1);
        }

    }

    private static void paintDetails(Graphics graphics) {
        // (areaWidth - (areaWidth - 32)) / 2 works out to 16, so the white panel is inset 16
        // pixels on each side.
        int left = offsetX + (areaWidth - (areaWidth - 32)) / 2;
        int top = (screenHeight - 240) / 2 + 57;
        GraphicsUtil.setColor(graphics, 16777215);
        GraphicsUtil.fillRect(graphics, left, top, areaWidth - 32, 144);
        drawListButton(graphics, currentLevel, false, screenWidth >> 1, (screenHeight - 240) / 2 + 28, "", false);
        textBuffer.setLength(0);
        // hitCounts maps the level to an itemStrings index; a blank line separates that text from
        // text 3.
        textBuffer.append(itemStrings.getText(hitCounts[currentLevel])).append("\n\n").append(activeScreen.getText(3));
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Body text uses bodyColor only for this call, and fontImage is restored right after it.
        GraphicsUtil.setTextColor(bodyColor);
        drawText(graphics, textBuffer.toString(), left, top, areaWidth - 32 + 7, top + 102, dirtyFlag, forceRedraw, true, 0, true, 0);
        GraphicsUtil.setTextColor(fontImage);
        GraphicsUtil.drawImage(graphics, arrowImage4, left + (areaWidth - 32) - 40, top + 144 - 40, 0);
    }

    private static void drawButtonIcon(Graphics graphics, int x, int y, int type) {
        int width = 0;
        int height = 0;
        int offset = 0;
        // arrowImage2 holds the three icons side by side: type 2 at 0, type 4 at 22 and type 1 at
        // 44. Any other type leaves a zero-sized clip, so nothing is drawn.
        if (type == 2) {
            width = 22;
            height = 20;
            offset = 0;
        } else if (type == 4) {
            width = 22;
            height = 24;
            offset = 22;
        } else if (type == 1) {
            width = 16;
            height = 12;
            offset = 44;
        }

        graphics.setClip(x - 84 + 12, y - (height >> 1), width, height);
        GraphicsUtil.drawImage(graphics, arrowImage2, x - 84 + 12 - offset, y - (height >> 1), 0);
    }

    private static void paintBottomBar(Graphics graphics) {
        int tabIndex = 0;
        String title = "";
        String subtitle = "";
        // The first matching bit from 2 to 32 picks the tab; with none set, tab 0 is shown with an
        // empty title and subtitle.
        if ((buttonMask & 2L) != 0L) {
            title = activeScreen.getText(4);
            subtitle = activeScreen.getText(5);
            tabIndex = 0;
        } else if ((buttonMask & 4L) != 0L) {
            title = activeScreen.getText(6);
            subtitle = activeScreen.getText(7);
            tabIndex = 1;
        } else if ((buttonMask & 8L) != 0L) {
            title = activeScreen.getText(8);
            subtitle = activeScreen.getText(9);
            tabIndex = 2;
        } else if ((buttonMask & 16L) != 0L) {
            title = activeScreen.getText(10);
            subtitle = activeScreen.getText(11);
            tabIndex = 3;
        } else if ((buttonMask & 32L) != 0L) {
            title = activeScreen.getText(12);
            subtitle = activeScreen.getText(13);
            tabIndex = 4;
        }

        int top = (screenHeight - 240) / 2;
        // The active tab is 160 wide and starts at 10 + tabIndex * 15, and leftWidth reaches 5
        // pixels past its left edge. For tabIndex 2 the tab starts at 40, leftWidth is 45 and the
        // filler strip starts at 200.
        int leftWidth = 10 + tabIndex * 15 + 5;
        graphics.setClip(0, (screenHeight - 240) / 2 + 134 - 2, leftWidth, 22);
        GraphicsUtil.drawImage(graphics, arrowImage, -5, (screenHeight - 240) / 2 + 134 - 2, 0);

        // Inactive tabs to the right of the selected one.
        for (int tab = 4; tab > tabIndex; --tab) {
            // Drawn from the far end inward, so each nearer tab lands on top of the 5 pixels it
            // shares with the one beyond it.
            int tabX = 170 + (tab - 1) * 15 - 5;
            graphics.setClip(tabX, top + 134 - 18 - 2, 20, 18);
            GraphicsUtil.drawImage(graphics, arrowImage, tabX - 160, top + 134 - 18 - 2, 0);
        }

        int fillStart = leftWidth + 155;
        graphics.setClip(0, 0, screenWidth, screenHeight);

        for (int fillX = fillStart; fillX < screenWidth; fillX += 60) {
            graphics.setClip(fillX, top + 134 - 2, 60, 22);
            GraphicsUtil.drawImage(graphics, arrowImage, fillX - 5, top + 134 - 2, 0);
        }

        // Inactive tabs to the left of the selected one.
        for (int tab = 0; tab < tabIndex; ++tab) {
            int tabX = 10 + tab * 15;
            graphics.setClip(tabX, top + 134 - 18 - 2, 20, 18);
            GraphicsUtil.drawImage(graphics, arrowImage, tabX - 180, top + 134 - 18 - 2, 0);
        }

        // The active tab is drawn last so it covers the edges of the neighbouring tabs it
        // overlaps.
        int activeX = 10 + tabIndex * 15;
        graphics.setClip(activeX, top + 134 - 22, 160, 22);
        GraphicsUtil.drawImage(graphics, arrowImage, activeX, top + 134 - 22, 0);

        // Underlines the active tab in 40-pixel pieces from activeX + 5 to activeX + 155, cutting
        // the last piece to fit. For activeX 40 the pieces start at 45, 85, 125 and 165, and the
        // last one is 30 wide.
        for (int lineX = activeX + 5; lineX < activeX + 160 - 5; lineX += 40) {
            if (lineX + 40 > activeX + 160 - 5) {
                graphics.setClip(lineX, top + 136, activeX + 160 - 5 - lineX, 2);
            } else {
                graphics.setClip(lineX, top + 136, 40, 2);
            }

            GraphicsUtil.drawImage(graphics, cursorImage, lineX - 0, top + 136 - 28, 0);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // x is the middle of the 160-wide tab; y lifts the text by half the large font height from
        // top + 123.
        GraphicsUtil.drawString(graphics, title, activeX + 80, top + 134 - 22 + 11 - (GraphicsUtil.fontHeight(GameCanvas.largeFont) >> 1) + 0, 5);

        // Two 2-pixel lines, at top + 179 and top + 217, each spanning 114 pixels from the
        // layout's left edge + 110.
        for (int lineX = (screenWidth - 240) / 2 + 110; lineX < (screenWidth - 240) / 2 + 110 + 114; lineX += 40) {
            if (lineX + 40 > (screenWidth - 240) / 2 + 110 + 114) {
                graphics.setClip(lineX, top + 179, (screenWidth - 240) / 2 + 110 + 114 - lineX, 2);
            } else {
                graphics.setClip(lineX, top + 179, (screenWidth - 240) / 2 + 40, 2);
            }

            GraphicsUtil.drawImage(graphics, cursorImage, lineX - 0, top + 179 - 28, 0);
        }

        for (int lineX = (screenWidth - 240) / 2 + 110; lineX < (screenWidth - 240) / 2 + 110 + 114; lineX += 40) {
            if (lineX + 40 > (screenWidth - 240) / 2 + 110 + 114) {
                graphics.setClip(lineX, top + 217, (screenWidth - 240) / 2 + 110 + 114 - lineX, 2);
            } else {
                graphics.setClip(lineX, top + 217, (screenWidth - 240) / 2 + 40, 2);
            }

            GraphicsUtil.drawImage(graphics, cursorImage, lineX - 0, top + 217 - 28, 0);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // 110 + 57 is the middle of the 114-pixel span covered by the lines above.
        GraphicsUtil.drawString(graphics, subtitle, (screenWidth - 240) / 2 + 110 + 57, top + 179 - GraphicsUtil.fontHeight(GameCanvas.largeFont), 5);
    }
}
