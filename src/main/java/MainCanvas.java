/*
 * Runs the game's main screen and thread: the constructor shows the canvas and starts run, which
 * loads fonts, settings, text, sound and logos and then loops to replay queued touches, handle one
 * key, update gameplay, finish any pending transition, paint into the off-screen buffer and sleep
 * out the frame. screenId chooses what paint draws and what keys and touches do, and changeScreen
 * is where it is switched, clearing prompts, starting transitions and entering gameplay. All state
 * is static and shared between the platform's event callbacks (keys, pointer, hide, show, size)
 * and the game thread. Pointer events are queued and replayed on the game thread, while keys
 * arrive through lastKey. Settings go to the "Cfg" record, read during loading and written on exit
 * and on a sound toggle.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable, CommandListener {
    static {
        new Random();
    }

    /**
     * Highlighted menu row as an index into menuData, -1 for none; set by touch hit tests and
     * moveSelection, and paintMenu highlights the row whose index equals it.
     */
    public static int menuSelection = -1;
    /**
     * Last pressed or dragged point, reset to -1 on release; paintPrompt uses it to draw a prompt
     * as held down.
     */
    public static int touchX = -1;
    public static int touchY = -1;
    /**
     * Screen left most recently, recorded by changeScreen together with savedCursor.
     */
    private static int lastScreen = -1;

    /**
     * Graphics of the last painted frame; hitTestMenu takes its font for the row height when there
     * are no button images, so a frame must have been painted first.
     */
    private static Graphics currentGraphics;

    public static Init midlet;
    public static int lastKey;
    public static MainCanvas instance;
    public static Thread gameThread;
    public static Font smallFont;
    public static Font largeFont;
    public static DisplayHelper displayHelper;
    public static SoundPlayer musicPlayer;
    public static ScreenLoader screen;
    public static GraphicsUtil sceneRenderer;
    public static MenuList menu;
    public static int[] spriteIndexes;
    public static Image menuBackground;
    public Display display;
    public static int canvasWidth;
    public static int canvasHeight;
    /**
     * Target milliseconds per loop iteration; run sleeps the remainder, and gameplay replaces it
     * with GameLogic.frameDelay.
     */
    private static int frameDelay = 80;
    private static int frameCounter;
    /**
     * Loading progress from 0 to 100 that only rises; paintSplash draws it as a bar.
     */
    private static int loadProgress;
    /**
     * Sixteen greys rising to white and falling back, cycled through by paintScrollingText for the
     * decoration around the selected menu row.
     */
    public static final int[] palette = {0x202020, 0x404040, 0x606060, 0x808080, 0xA0A0A0, 0xC0C0C0, 0xE0E0E0, 0xF0F0F0, 0xFFFFFF, 0xF0F0F0, 0xE0E0E0, 0xC0C0C0, 0xA0A0A0, 0x808080, 0x606060, 0x404040};
    public static StringBuffer textBuffer;
    /**
     * True while the canvas is wider than tall after loading; paint then draws only a centred
     * message and key input is ignored.
     */
    private static boolean landscape;
    /**
     * Lines from GraphicsUtil.splitLines, each packed as start index in bits 18 up, length in bits
     * 10 to 17 and pixel width in bits 0 to 9; lineCount -1 means they must be split again.
     */
    static int[] cachedLines = new int[8];
    private static int lineCount = -1;
    /**
     * 0 when not recorded, 1 if the bitmap font was on before landscape turned it off, -1 if it
     * was off; used to turn it back on when leaving landscape or the quit question.
     */
    private static int bitmapFontState;
    public static int savedLanguage;
    private static int lastMenuIndex = -1;
    /**
     * Current menu entries, which are screen ids handed to changeScreen on fire; negative entries
     * are gaps.
     */
    public static byte[] menuData;
    public static int stageId;
    public static int musicId = -1;
    public static int menuOffsetX, menuOffsetY;
    /**
     * Index into menuData of the row the menu window is centred on; the main menu starts at index
     * 2.
     */
    public static int menuCursor = 2;
    public static int savedCursor;
    private static int menuFlags;
    private static String cancelLabel, leftLabel, rightLabel;
    public static Command leftCommand, rightCommand;
    /**
     * Set to 1 when a caller sets the right prompt, so setSoftKeys stops replacing it with
     * cancelLabel on screens 2 and 4; each changeScreen resets it.
     */
    private static byte promptMode = 0;
    private static String leftPromptText, rightPromptText;
    public static int leftPromptX, leftPromptY, leftPromptWidth, leftPromptHeight;
    public static int rightPromptX, rightPromptY, rightPromptWidth, rightPromptHeight;
    public static Image leftPromptImage, rightPromptImage;
    private static int fontHeight;
    /**
     * Current screen: 0 splash, 11 logos, 1 main menu, 2 gameplay, 3 scrolling text, 5 exit, 16
     * sound question, 17 quit question; other ids are drawn and handled by GameLogic.
     */
    public static int screenId = 0;
    /**
     * 1 while gameplay is suspended (pause requested or landscape), 0 while it runs; run only
     * calls GameLogic.update when it is 0.
     */
    public static byte transitionState;
    /**
     * Set to 1 only at the end of loadResources; until then GameLogic callbacks, landscape
     * handling and key skipping on the splash are held back.
     */
    private static byte initialized;
    /**
     * 1 while paint is drawing a frame, so a paint arriving meanwhile only copies the buffer and
     * getNextScreen defers its pause.
     */
    private static byte painting;
    /**
     * 1 means muted; stays muted until the sound question or saved settings say otherwise.
     */
    public static byte soundMuted = 1;
    /**
     * Id of the music last started on channel 0, -2 after stopSound and -1 after another channel
     * played, so playSound restarts music only when it changed.
     */
    public static int lastSoundId;
    public static byte soundLevel;
    public static byte gameStarted;
    private static byte hasSaveData;
    /**
     * When 1, paintAbout rebuilds its text before drawing.
     */
    private static byte needsRepaint = 1;
    /**
     * 1 from changeScreen starting a transition until the run loop finishes it; paint then draws
     * only the transition, and hide and show events are ignored.
     */
    public static byte sceneChangePending = 0;
    public static byte exitRequested = 0;
    /**
     * True until run finishes its setup and while processInput handles a key; paint skips frames
     * while it is set, unless a transition is pending.
     */
    public static boolean busy = true;
    /**
     * Requests a full redraw from the screens that draw only when something changed.
     */
    public static boolean dirty = true;
    private static Graphics backBuffer;
    /**
     * Set to 1 by the exit screen; ends the run loop, which then saves settings and destroys the
     * midlet.
     */
    private static byte quitRequested;
    /**
     * 1 when getNextScreen was asked to pause during a paint; paint completes the pause after
     * flushing its frame.
     */
    public static byte pendingScreen;
    private static Image splashImage;
    private static long splashStartTime;
    private static Image logoImage;
    private static long logoStartTime;
    private static int logoIndex;
    /**
     * When 1, the next menu or text frame starts the menu music and clears it.
     */
    public static byte menuRefresh;
    /**
     * Set by moveSelection so the following paintMenu keeps dirty set for one more frame.
     */
    public static byte redrawFlag = 1;
    private static int paletteIndex;
    private static int letterStep;
    private static int scrollOffset = 0;
    private static int scrollBase;
    private static int scrollPhase;
    /**
     * Deadline for the next paint, pushed 4 s ahead by every paint; a paint arriving after it is
     * treated as a return from being hidden.
     */
    public static long nextRepaintTime = 0;
    /**
     * 1 enters gameplay and starts a stage, 2 resets the game and enters gameplay; only meaningful
     * within one changeScreen call.
     */
    private static int pendingAction;
    /**
     * With pendingAction 1, tells changeScreen to call onGameStart after switching to gameplay.
     */
    private static byte switchPending;
    public static int menuItemCount;
    public static Image buttonUnselectedImage;
    public static Image buttonSelectedImage;
    public static Image arrowsUpDownImage;
    public static Image arrowsBigImage;
    // Each entry is x, y and the event type (0 pressed, 1 dragged, 2 released)
    private static int[] touchQueue = new int[10 * 3];
    /**
     * Number of ints used in touchQueue, three per event, not the number of events.
     */
    private static int touchQueueSize;
    /**
     * Last y of a drag on the text screen; the difference to each new y is added to dragAccum.
     */
    private static int dragStartY;
    private static int dragAccum;
    /**
     * Set by a press or a drag that scrolled; on the text screen a release that follows a scroll
     * does not count as fire.
     */
    public static boolean pointerHeld = false;

    /**
     * Goes full screen and loads the splash image before the thread starts, so the first paint
     * from run can show it; the canvas size is read in run after that first repaint.
     */
    public MainCanvas(Init midlet, Display display) {
        super(false);
        this.setFullScreenMode(true);
        instance = this;
        splashImage = GraphicsUtil.loadImage("/de1.png");
        GraphicsUtil.setCanvas(this);
        KeyMapper.setCanvas(this);
        MainCanvas.midlet = midlet;
        this.display = display;
        this.display.setCurrent(this);
        spriteIndexes = new int[10 * 3];
        System.gc();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Called when the canvas is hidden; skipped during a transition or exit. Outside gameplay it
     * tells GameLogic, during running gameplay it pauses through getNextScreen, and in all cases
     * it clears held keys, stops music and resets the logo timer so a logo gets its full time
     * after returning.
     */
    public final void hideNotify() {
        if (sceneChangePending == 1 || exitRequested == 1) {
            return;
        }
        int targetScreen = -1;
        dirty = true;
        // GameLogic is only called once loadResources has finished.
        if (screenId != 2 && initialized == 1) GameLogic.onPause();
        if (screenId == 2 && transitionState == 0) {
            targetScreen = getNextScreen();
            // Cleared so the menu reached by the pause does not start music while hidden.
            menuRefresh = 0;
        }
        KeyMapper.keyState = 0;
        stopSound();
        logoStartTime = 0;
        // The screen change comes last, after keys and sound have been stopped.
        if (targetScreen != -1) changeScreen(targetScreen);
    }

    /**
     * Called when the canvas is shown again. In gameplay getNextScreen only acts if hideNotify did
     * not already pause, so a game never resumes running by itself; menuRefresh 1 lets the menu or
     * text screen restart its music.
     */
    public final void showNotify() {
        if (sceneChangePending == 1 || exitRequested == 1) {
            return;
        }
        int pendingScreen = -1;
        dirty = true;
        logoStartTime = 0;
        if (screenId == 2) {
            pendingScreen = getNextScreen();
        }
        if (screenId != 2 && initialized == 1) GameLogic.onResume();
        menuRefresh = 1;
        KeyMapper.keyState = 0;
        if (pendingScreen != -1) changeScreen(pendingScreen);
    }

    public final void paint(Graphics g) {
        // MicroEmulator's flushGraphics repaints through paint: a paint arriving while this one is
        // flushing its frame copies the off-screen frame to the display, as a phone's flush does.
        // Once loading is done the run loop draws every frame, so a system paint (a window resize
        // or expose) only copies the frame too; drawing and flushing there would block the
        // emulator's event threads on each other.
        if (g != backBuffer && (painting == 1 || initialized == 1)) {
            super.paint(g);
            return;
        }
        // Landscape is only detected once loading is done; before that the splash and progress bar
        // draw in any orientation.
        if (initialized == 1 && canvasWidth > canvasHeight) landscape = true;
        if (landscape && screen != null) {
            g.setClip(0, 0, canvasWidth, canvasHeight);
            // Records once whether the bitmap font was on and turns it off for the message.
            if (bitmapFontState == 0) {
                bitmapFontState = GraphicsUtil.isBitmapFontEnabled() ? 1 : -1;
                GraphicsUtil.setBitmapFontEnabled(false);
            }
            GraphicsUtil.setColor(g, 0xBBB8BC);
            GraphicsUtil.fillRect(g, 0, 0, canvasWidth, canvasHeight);
            GraphicsUtil.setFont(g, smallFont);
            GraphicsUtil.setColor(g, 0);
            // With no language chosen yet, picks language 0 and loads the main text so string 2
            // exists.
            if (ScreenLoader.getLanguage() < 0) {
                ScreenLoader.setLanguage(0);
                screen = ScreenLoader.load("main");
                screen.getString(2);
            }
            Font tmpFont = GraphicsUtil.getFont(g);
            GraphicsUtil.setFont(g, largeFont);
            // The message is split once per orientation change, since sizeChanged resets lineCount
            // to -1.
            if (lineCount < 0) lineCount = GraphicsUtil.splitLines(screen.getString(2), canvasWidth, cachedLines, GraphicsUtil.getFont(g));
            int lineH = GraphicsUtil.getFontHeight(GraphicsUtil.getFont(g));
            // Centres the block vertically: 3 lines of 20 px on a 240 px tall canvas start at y
            // 90.
            int drawY = (canvasHeight - (lineCount * lineH)) / 2;
            for (int li = 0; li < lineCount; li++) {
                int startIdx = (cachedLines[li] >> 18) & 16383;
                int len = (cachedLines[li] >> 10) & 255;
                int w = (cachedLines[li] >> 0) & 1023;
                GraphicsUtil.drawString(g, screen.getString(2).substring(startIdx, startIdx + len), (canvasWidth - w) / 2, drawY, 0);
                drawY += lineH;
            }
            GraphicsUtil.setFont(g, tmpFont);
            flushGraphics();
            return;
        }

        frameCounter++;
        long now = System.currentTimeMillis();
        long prev = nextRepaintTime;
        // Example: if the deadline was 1000 and this paint comes at 5200, hideNotify runs and
        // nothing is drawn; the new deadline 9200 lets the next paint draw normally.
        nextRepaintTime = now + 4000L;
        if (prev > 0 && now > prev) {
            hideNotify();
            return;
        }
        boolean allowPrompt = true;
        if (quitRequested == 1) {
            painting = 0;
            return;
        }
        // A frame is skipped while one is already drawing or input is being handled, unless a
        // transition must be drawn.
        if (sceneChangePending == 0 && (painting == 1 || busy)) return;
        painting = 1;
        // The buffer is fetched lazily; sizeChanged replaces it when the canvas size changes.
        if (backBuffer == null) backBuffer = getGraphics();
        Graphics gg = backBuffer;
        // During a transition only the transition frame is drawn and flushed.
        if (sceneChangePending == 1) {
            sceneRenderer.paintTransition(gg);
            flushGraphics();
            painting = 0;
            return;
        }
        currentGraphics = gg;
        if (smallFont != null) GraphicsUtil.setFont(currentGraphics, smallFont);
        currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        if (screenId != -1) {
            if (screenId == 0) {
                paintSplash(currentGraphics);
            } else if (screenId == 11) {
                paintLogo(currentGraphics);
            } else if (screenId == 1) {
                // Starts the menu music once per entry, and only when sound is on.
                if (((screenId == 1) && (menuRefresh == 1)) && (soundMuted == 0)) {
                    menuRefresh = 0;
                    playSound(musicId, 0);
                    dirty = true;
                }
                currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                GraphicsUtil.setColor(currentGraphics, 0);
                GraphicsUtil.fillRect(currentGraphics, 0, 0, canvasWidth, canvasHeight);
                if (menuBackground != null)
                    tileBackground(currentGraphics, menuBackground, 0, 0, (byte) 1, (byte) 1);
                // The menu area starts 126 px below the top plus the offsets and is 136 px shorter
                // than the canvas, so a 320 px tall canvas gives a 184 px tall area at y 126; the
                // touch handlers pass the same numbers to hitTestMenu.
                paintMenu(currentGraphics, menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, 1, 0, 0x891111, menuItemCount);
                // Advances the colour phase once per menu frame.
                paletteIndex++;
                paletteIndex %= palette.length;
            } else if (screenId == 3) {
                paintAbout(currentGraphics);
            } else if ((screenId == 16) || (screenId == 17)) {
                currentGraphics.setClip(0, 0, canvasWidth, canvasHeight);
                GraphicsUtil.setColor(currentGraphics, 0);
                GraphicsUtil.fillRect(currentGraphics, 0, 0, canvasWidth, canvasHeight);
                GraphicsUtil.setColor(currentGraphics, 0xFFFFFF);
                menu.paintWithMargin(currentGraphics, 5, false, true);
            } else if (screenId == 2) {
                if (transitionState == 0) {
                    // GameLogic can hide the prompts by returning false.
                    allowPrompt &= GameLogic.paintGame(currentGraphics);
                    // Checked again because painting the game can change the screen.
                    if (screenId == 2) {
                        dirty = false;
                        frameDelay = GameLogic.frameDelay;
                    }
                }
            } else if (screenId == 5) {
                // The exit screen only blacks the frame when dirty and sets quitRequested so run
                // leaves its loop; it returns before flushing and without clearing painting.
                if (dirty) {
                    GraphicsUtil.setColorRgb(gg, 0, 0, 0);
                    GraphicsUtil.fillRect(gg, 0, 0, canvasWidth, canvasHeight);
                }
                quitRequested = 1;
                return;
            } else {
                allowPrompt &= GameLogic.paintScreen(gg, screenId);
            }
        }
        // Prompts are drawn last so they lie on top of every screen.
        if (allowPrompt) {
            paintPrompt(gg, 0);
            paintPrompt(gg, 1);
        }
        flushGraphics();
        // Completes a pause that getNextScreen deferred because it arrived during this paint:
        // GameLogic.pauseGame picks the target screen, otherwise the menu opens with cursor 1.
        if (pendingScreen == 1) {
            if ((screenId != 2) && (initialized == 1)) {
                GameLogic.onPause();
            }
            int nextScreen = GameLogic.pauseGame();
            pendingScreen = 0;
            if (nextScreen != -1) {
                changeScreen(nextScreen);
            } else {
                menuCursor = 1;
                changeScreen(1);
            }
        }
        painting = 0;
    }

    public final void keyPressed(int keyCode) {
        // Keys are ignored in landscape; lastKey keeps the last non-zero code for processInput on
        // the game thread.
        if (landscape) return;
        KeyMapper.onKeyPressed(keyCode);
        if (keyCode != 0) lastKey = keyCode;
    }

    public final void keyReleased(int keyCode) {
        KeyMapper.onKeyReleased(keyCode);
    }

    public final void commandAction(Command c, Displayable s) {
        // Labels are compared by reference with ==, so only the same String objects as the
        // commands' labels match; a match is turned into the matching soft key press.
        if ((leftCommand != null) && (leftCommand.getLabel() == c.getLabel())) {
            instance.keyPressed(KeyMapper.getLeftSoftKey());
        } else if ((rightCommand != null) && (rightCommand.getLabel() == c.getLabel())) {
            instance.keyPressed(KeyMapper.getRightSoftKey());
        }
    }

    public final void sizeChanged(int w, int h) {
        // The new size comes with a new off-screen buffer, which the frames must draw into.
        backBuffer = getGraphics();
        canvasWidth = w;
        canvasHeight = h;
        dirty = true;
        needsRepaint = 1;
        // GameLogic learns the size even during loading; the rest waits for initialized.
        GameLogic.setScreenSize(canvasWidth, canvasHeight);
        if (initialized != 1) return;
        // Turning to landscape forces the message to be split again and suspends running gameplay
        // by setting transitionState to 1.
        if (canvasWidth > canvasHeight) {
            lineCount = -1;
            landscape = true;
            if ((gameStarted == 1) && (transitionState == 0)) {
                transitionState = 1;
                return;
            }
            return;
        }
        // Back in portrait the bitmap font is turned on again if landscape turned it off, and a
        // suspended game goes through checkPending, which pauses it and opens the pause target or
        // the menu.
        if (landscape) {
            landscape = false;
            lineCount = -1;
            if (bitmapFontState == 1) {
                GraphicsUtil.setBitmapFontEnabled(true);
            }
            bitmapFontState = 0;
            if ((gameStarted == 1) || (transitionState == 1)) {
                transitionState = 0;
                checkPending();
            }
        }
    }

    /**
     * On gameplay (2) and screen 4 the right prompt becomes cancelLabel unless a caller set its
     * own; the two questions get both labels; other screens are left without prompts by this
     * method.
     */
    private static void setSoftKeys() {
        if (((screenId == 4) || (screenId == 2)) && (promptMode == 0)) {
            setPromptImage(cancelLabel, 1, null, 0);
        } else if ((screenId == 16) || (screenId == 17)) {
            setPromptImage(leftLabel, 0, null, 0);
            setPromptImage(rightLabel, 1, null, 0);
        }
    }

    /**
     * Marks promptMode when the right prompt is set so setSoftKeys leaves it in place.
     */
    private static void setPromptWithWidth(String label, int index, Image img, int align, int overrideWidth) {
        if (index == 1) promptMode = 1;
        setPromptImage(label, index, img, overrideWidth);
    }


    /**
     * An image prompt takes the image width; a text prompt passes 0 and gets the fixed size.
     */
    public static void setPrompt(String label, int index, Image img) {
        int w = 0;
        if (img != null) w = img.getWidth();
        setPromptWithWidth(label, index, img, 0, w);
    }

    /**
     * Text-only prompts are 80 by 30 px, image prompts take the image height and the given or
     * image width; the left prompt sits in the bottom-left corner and the right one in the
     * bottom-right. A null label with no image returns early and keeps the previous geometry.
     */
    private static void setPromptImage(String label, int index, Image bgImage, int fixedWidth) {
        if (index == 0) {
            leftPromptText = label;
            leftPromptImage = bgImage;
            if (leftPromptImage == null) {
                if (leftPromptText == null) return;
                GraphicsUtil.stringWidth(largeFont, leftPromptText);
                leftPromptWidth = 80;
                leftPromptHeight = 30;
            } else {
                if (fixedWidth != 0) leftPromptWidth = fixedWidth;
                else leftPromptWidth = leftPromptImage.getWidth();
                leftPromptHeight = leftPromptImage.getHeight();
            }
            leftPromptX = 0;
            leftPromptY = canvasHeight - leftPromptHeight;
        } else if (index == 1) {
            rightPromptText = label;
            rightPromptImage = bgImage;
            if (rightPromptImage == null) {
                if (rightPromptText == null) return;
                GraphicsUtil.stringWidth(largeFont, rightPromptText);
                rightPromptWidth = 80;
                rightPromptHeight = 30;
            } else {
                if (fixedWidth != 0) rightPromptWidth = fixedWidth;
                else rightPromptWidth = rightPromptImage.getWidth();
                rightPromptHeight = rightPromptImage.getHeight();
            }
            rightPromptX = canvasWidth - rightPromptWidth;
            rightPromptY = canvasHeight - rightPromptHeight;
        }
    }

    /**
     * With text and image both null, paintPrompt draws nothing and handlePointerReleased ignores
     * that corner.
     */
    public static void clearPrompt(int index) {
        if (index == 0) {
            leftPromptText = null;
            leftPromptImage = null;
        } else if (index == 1) {
            rightPromptText = null;
            rightPromptImage = null;
        }
    }

    /**
     * Draws one corner prompt clipped to its box and restores the caller's clip afterwards.
     */
    static void paintPrompt(Graphics g, int index) {
        int x = 0, y = 0, w = 0, h = 0, pad = 0;
        String txt = null;
        Image img = null;
        int txtW;
        if (index == 0) {
            x = leftPromptX;
            y = leftPromptY;
            w = leftPromptWidth;
            h = leftPromptHeight;
            txt = leftPromptText;
            img = leftPromptImage;
        } else {
            x = rightPromptX;
            y = rightPromptY;
            w = rightPromptWidth;
            h = rightPromptHeight;
            txt = rightPromptText;
            img = rightPromptImage;
        }
        if ((txt == null) && (img == null)) return;
        if (txt != null)
            txtW = GraphicsUtil.stringWidth(largeFont, txt);
        else
            txtW = -1;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setClip(x, y, w, h);
        if (img != null) {
            // An image prompt is drawn 5 px lower while the touch point lies inside it.
            GraphicsUtil.drawImage(g, img, x + pad, y + pad + ((touchX > x && touchX < x + w && touchY > y && touchY < y + h) ? 5 : 0), 0);
        } else {
            GraphicsUtil.setColor(g, 0xFF0000);
            // A text prompt fills its whole box while the touch is within 10 px of it, and a box
            // inset by 5 px otherwise.
            if (touchX > x - 10 && touchX < x + w + 10 && touchY > y - 10 && touchY < y + h + 10) {
                GraphicsUtil.fillRoundRect(g, x, y, w, h, 5, 5);
            } else {
                GraphicsUtil.fillRoundRect(g, x + 5, y + 5, w - 10, h - 10, 5, 5);
            }
            GraphicsUtil.setColor(g, 0xFFFFFF);
            GraphicsUtil.setFont(g, largeFont);
            // Centres the text using fontHeight from finishSplash: an 80 by 30 box with 40 px text
            // and a 14 px font draws at x + 20 and y + 8.
            int textX = x + pad + (w - 2 * pad - txtW) / 2;
            GraphicsUtil.drawString(g, txt, textX, y + pad + ((h - 2 * pad) - fontHeight) / 2, 0);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void run() {
        // The first repaint shows the splash before the size is read; busy is cleared before
        // loadResources so setLoadProgress can paint the progress bar.
        pendingScreen = 0;
        if (backBuffer == null) {
            backBuffer = getGraphics();
        }
        repaint();
        serviceRepaints();
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        menu = new MenuList();
        GameLogic.setScreenSize(canvasWidth, canvasHeight);
        busy = false;
        loadResources();
        while (quitRequested == 0) {
            long t = System.currentTimeMillis();
            // Touches are replayed before keys, so a release on a prompt sets lastKey and
            // processInput handles it in the same iteration.
            processTouches();
            processInput();
            if (screenId == 2) if (transitionState == 0) GameLogic.update();
            // A transition started by changeScreen is finished in the next iteration, followed by
            // a full redraw.
            if (sceneChangePending == 1) {
                sceneRenderer.updateTransition();
                sceneChangePending = 0;
                dirty = true;
            }
            paint(backBuffer);
            long elapsed = System.currentTimeMillis() - t;
            // Sleeps what is left of the frame: with frameDelay 80 and 30 ms of work it sleeps 50
            // ms; a slower frame does not sleep.
            if (elapsed < frameDelay) {
                try {
                    Thread.sleep(frameDelay - elapsed);
                } catch (Exception e) {
                }
            }
        }
        // After the loop music is stopped and settings saved before the midlet is destroyed.
        stopSound();
        saveSettings();
        try {
            midlet.destroyApp(false);
        } catch (Exception e) {
        }
    }

    /**
     * Handles at most one key per call, taking it from lastKey; busy stays set while it runs so
     * paints on other threads skip their frames.
     */
    private static void processInput() {
        if (landscape) return;
        if (lastKey == 0) return;

        if (painting == 1 || busy) return;
        if (landscape) {
            lastKey = 0;
            return;
        }
        int key = lastKey;
        lastKey = 0;
        busy = true;
        int targetScreen = -1;
        switch (screenId) {
            case 0:
                // A key on the splash ends it once loading is done.
                tickSplash();
                break;
            case 1:
                moveSelection(key, menuData, (byte) 0);
                break;
            case 2:
                forwardKey(key);
                break;
            case 3:
                handleMenuKey(key);
                break;
            case 16:
                if (KeyMapper.isLeftSoftKey(key)) {
                    // Left soft key turns sound on and lets the menu start its music, right soft
                    // key mutes; either then leads to screen 13, other keys leave the question
                    // open.
                    soundMuted = 0;
                    musicPlayer.setMuted(false);
                    menuRefresh = 1;
                } else if (KeyMapper.isRightSoftKey(key)) {
                    soundMuted = 1;
                    musicPlayer.setMuted(true);
                } else break;
                menu.clear();
                changeScreen(13);
                break;
            case 17:
                // Left soft key goes to the exit screen; right soft key returns to the menu,
                // turning the bitmap font back on if it was on and placing the cursor on row 1
                // after a game was started or row 2 otherwise.
                if (KeyMapper.isLeftSoftKey(key)) {
                    targetScreen = 5;
                } else if (KeyMapper.isRightSoftKey(key)) {
                    if (bitmapFontState == 1) {
                        GraphicsUtil.setBitmapFontEnabled(true);
                    }
                    bitmapFontState = 0;
                    if (gameStarted == 1) menuCursor = 1;
                    else menuCursor = 2;
                    targetScreen = 1;
                }
                break;
            case 5:
                quitRequested = 1;
                return;
            case 11:
                skipLogo();
                break;
            default:
                targetScreen = GameLogic.handleKey(key, screenId);
        }
        if (targetScreen > -1) changeScreen(targetScreen);
        busy = false;
        // Outside gameplay held key state is cleared after each key; gameplay keeps it for keys
        // held down.
        if (screenId != 2) KeyMapper.keyState = 0;
    }

    /**
     * Switches screenId and prepares the new screen. Switching to the current screen does nothing;
     * 10 only toggles sound; screens 1, 2, 3 and -1 start a transition; entering gameplay frees
     * menu images and may start a stage.
     */
    public static void changeScreen(int newScreen) {
        pendingAction = 0;
        switchPending = 0;
        if (screenId == newScreen) return;
        byte returnToMenu = 1;
        // Remembers the screen being left and its cursor, except for the sound toggle 10 and -1.
        if (lastScreen != screenId && (newScreen != 10 && newScreen != -1)) {
            lastScreen = screenId;
            savedCursor = menuCursor;
        }
        // Going back to the menu from screens above 50, or from screens above 4 before a game was
        // started, restores the saved cursor.
        if ((screenId > 50) && (newScreen == 1)) {
            menuCursor = savedCursor;
        } else if ((screenId > 4) && (newScreen == 1) && (gameStarted == 0)) {
            menuCursor = savedCursor;
        }
        // 10 toggles sound, saves the settings and leaves the screen unchanged.
        if (newScreen == 10) {
            if (soundMuted == 1) {
                soundMuted = 0;
                musicPlayer.setMuted(false);
                menuRefresh = 1;
            } else {
                soundMuted = 1;
                musicPlayer.setMuted(true);
                stopSound();
                menuRefresh = 0;
            }
            saveSettings();
            return;
        }
        if (newScreen == 5) returnToMenu = 0;
        if (((newScreen == 3) || (newScreen == -1) || (newScreen == 2) || ((newScreen == 1) && (returnToMenu == 1))) && (newScreen <= 50)) {
            sceneChangePending = 1;
            sceneRenderer.startTransition();
        }
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        // Prompts are cleared on every switch; setSoftKeys adds them back for screens that use
        // them.
        clearPrompt(0);
        clearPrompt(1);
        promptMode = 0;
        // Menu to gameplay starts a stage once the switch is done.
        if ((newScreen == 2) && (screenId == 1)) {
            pendingAction = 1;
            switchPending = 1;
        } else if (newScreen == 5) {
            stopSound();
        } else if ((newScreen == 16) || (newScreen == 17)) {
            setSoftKeys();
            menu.clear();
            if (newScreen == 16) menu.appendText(screen.getString(1));
            else menu.appendText(screen.getString(0));
            if ((canvasHeight > 120) && (canvasWidth > 120)) {
                if ((canvasHeight > 230) && (canvasWidth > 230))
                    menu.setArea((canvasWidth - canvasWidth) / 2, (canvasHeight - (canvasHeight - 16)) / 2, (canvasWidth - canvasWidth) / 2 + canvasWidth, (canvasHeight - (canvasHeight - 16)) / 2 + canvasHeight - 16, 16);
                else
                    menu.setArea((canvasWidth - canvasWidth) / 2, (canvasHeight - (canvasHeight - 16)) / 2, (canvasWidth - canvasWidth) / 2 + canvasWidth, (canvasHeight - (canvasHeight - 16)) / 2 + canvasHeight - 16, 0);
            } else {
                menu.setArea((canvasWidth - canvasWidth) / 2, (canvasHeight - (canvasHeight - 16)) / 2, (canvasWidth - canvasWidth) / 2 + canvasWidth, (canvasHeight - (canvasHeight - 16)) / 2 + canvasHeight - 16, 8);
            }
        } else if (newScreen == 1) loadMenuImages();
        else if (newScreen == 4) {
            stopSound();
            pendingAction = 2;
        } else if (newScreen == 3) openHelp();
        else if (newScreen == 11) ;
        else {
            if (screenId == 1) savedCursor = menuCursor;
            newScreen = GameLogic.enterScreen(screenId, newScreen);
            if (newScreen == 2) {
                pendingAction = 1;
                switchPending = 1;
            }
        }
        if ((lastScreen != screenId) && (newScreen != 10 && newScreen != -1)) {
            lastScreen = screenId;
            savedCursor = menuCursor;
        }
        // With pendingAction set, screenId is overwritten with 2 just below whatever newScreen is.
        screenId = newScreen;
        if (GameLogic.usesSoftKeys(newScreen)) setSoftKeys();
        dirty = true;
        needsRepaint = 1;
        // Entering gameplay frees the menu images, takes the game's frame delay and marks gameplay
        // as running.
        if (pendingAction > 0) {
            unloadMenuImages();
            if (pendingAction == 2) GameLogic.resetGame();
            pendingAction = 0;
            frameDelay = GameLogic.frameDelay;
            screenId = 2;
            if (GameLogic.usesSoftKeys(newScreen)) setSoftKeys();
            transitionState = 0;
            if (switchPending == 1) {
                switchPending = 0;
                stopSound();
                onGameStart();
            }
        }
        System.gc();
    }

    /**
     * Starts stage stageId and marks gameplay running.
     */
    private static void onGameStart() {
        // Setting gameStarted makes menu entry 4 appear from the first stage start on.
        GameLogic.startStage(stageId);
        transitionState = 0;
        gameStarted = 1;
    }

    /**
     * Pauses running gameplay once: transitionState is set first so repeated calls do nothing.
     * During a paint the pause is left to paint through pendingScreen; otherwise
     * GameLogic.pauseGame supplies the screen to return, or this opens the menu itself and returns
     * -1.
     */
    private static int getNextScreen() {
        if (transitionState == 0) {
            transitionState = 1;
            if (painting == 1) {
                pendingScreen = 1;
                return -1;
            }
            int nextScreen = GameLogic.pauseGame();
            if (nextScreen != -1) {
                return nextScreen;
            }
            menuCursor = 1;
            changeScreen(1);
        }
        return -1;
    }

    /**
     * Mode 0 forgets that a game was started; in both modes the cursor ends at cursorPos, since it
     * is 1 or 2 when the check runs.
     */
    public static void resetAndOpen(byte mode, int targetScreen, int cursorPos) {
        clearPrompt(0);
        clearPrompt(1);
        if (mode == 0) {
            gameStarted = 0;
            menuCursor = 2;
        } else {
            menuCursor = 1;
        }
        loadMenuImages();
        if (menuCursor > -1) {
            menuCursor = cursorPos;
        }
        changeScreen(targetScreen);
    }

    /**
     * Opens the screen getNextScreen returns, if it returns one.
     */
    private static void checkPending() {
        int nextScreen = getNextScreen();
        if (nextScreen != -1) {
            changeScreen(nextScreen);
        }
    }

    /**
     * Measures the large font for prompt centring, then shows the logos if the first one loaded,
     * otherwise the sound question; the splash image is dropped.
     */
    private static void finishSplash() {
        GraphicsUtil.charWidth(largeFont, ' ');
        fontHeight = GraphicsUtil.getFontHeight(largeFont);
        if (logoImage != null) {
            logoStartTime = 0;
            changeScreen(11);
        } else {
            changeScreen(16);
        }
        splashImage = null;
        System.gc();
    }

    /**
     * A key ends the splash only after loading has finished.
     */
    private static void tickSplash() {
        if (initialized == 1) finishSplash();
    }

    /**
     * Below index 4 the next logo image is shown with a fresh timer; at 4 the sound question opens
     * and the logo is dropped.
     */
    private static void nextLogo() {
        if (logoIndex < 4) {
            logoStartTime = 0;
            dirty = true;
            return;
        }
        changeScreen(16);
        logoImage = null;
        System.gc();
    }

    /**
     * Each logo stays 2 s from its first frame, then the next numbered image is loaded; starting
     * from index 1, images 2 and 3 follow before index 4 leads on.
     */
    private static void paintLogo(Graphics g) {
        if (logoStartTime == 0) logoStartTime = System.currentTimeMillis();
        if ((logoStartTime != 0) && (logoStartTime + 2000 < System.currentTimeMillis())) {
            logoImage = GraphicsUtil.loadImage("/biNamco" + (++logoIndex));
            System.gc();
            nextLogo();
            return;
        }
        // The logo is redrawn only when dirty, which nextLogo sets for each new image.
        if (dirty && logoImage != null) {
            dirty = false;
            GraphicsUtil.setColor(g, 0xFFFFFF);
            GraphicsUtil.fillRect(g, 0, 0, canvasWidth, canvasHeight);
            GraphicsUtil.drawImage(g, logoImage, 0, 0, 3);
        }
    }

    /**
     * A key after at least 1 s sets the start time to 1, so the 2 s check in paintLogo passes on
     * the next frame and the logo advances.
     */
    private static void skipLogo() {
        if ((logoStartTime != 0) && (logoStartTime + 1000 < System.currentTimeMillis())) {
            logoStartTime = 1;
            dirty = true;
        }
    }

    /**
     * Loads the help text unless it is already loaded for the current language.
     */
    private static void openHelp() {
        if ((screen != null) && ("help_".concat(ScreenLoader.getLanguageCode())).equals(screen.name))
            return;
        screen = ScreenLoader.load("help");
    }

    /**
     * Starts the menu music on entry, rebuilds the text when needsRepaint is set, and redraws only
     * when dirty or when the scroll position changed since the last frame.
     */
    private static void paintAbout(Graphics g) {
        if (menuRefresh == 1) {
            menuRefresh = 0;
            playSound(musicId, 0);
        }
        if (needsRepaint == 1) {
            lastMenuIndex = -1;
            needsRepaint = 0;
            menu.clear();
            menu.appendText(screen.getString(0));
            menu.appendText("\n\nAbout\n\n%bCooking Mama%b\nV1.0.0\n");
            GraphicsUtil.layoutText(menu, canvasWidth, canvasHeight);
        }
        if ((dirty) || (lastMenuIndex != menu.scrollPosition)) {
            lastMenuIndex = menu.scrollPosition;
            dirty = false;
            GraphicsUtil.setColor(g, 0x9ED4FF);
            GraphicsUtil.fillRect(g, 0, 0, canvasWidth, canvasHeight);
            GraphicsUtil.setColor(g, 0xFFFFFF);
            menu.paint(g, true, true);
        }
    }

    /**
     * Up and down scroll one line, left and right page, left soft key also pages down, and fire or
     * right soft key return to the menu.
     */
    private static void handleMenuKey(int key) {
        if (KeyMapper.isUp(key)) {
            menu.scroll(-1);
            return;
        }
        if (KeyMapper.isDown(key)) {
            menu.scroll(1);
            return;
        }
        if (KeyMapper.isLeft(key)) {
            menu.pageUp();
            return;
        }
        if (KeyMapper.isRight(key)) {
            menu.pageDown();
            return;
        }
        if (KeyMapper.isLeftSoftKey(key)) {
            menu.pageDown();
            return;
        }
        if (!KeyMapper.isFire(key) && !KeyMapper.isRightSoftKey(key)) return;
        menu.clear();
        changeScreen(1);
    }

    /**
     * Counts visible entries: non-negative ones, with entry 4 only after a game was started.
     */
    private static void setMenuData(byte[] items) {
        menuData = items;
        menuItemCount = 0;
        for (int i = 0; i < menuData.length; i++) {
            if (menuData[i] >= 0 && (menuData[i] != 4 || gameStarted != 0)) menuItemCount++;
        }
    }

    private static void loadMenuImages() {
        if ((screen == null) || !("main_".concat(ScreenLoader.getLanguageCode())).equals(screen.name))
            screen = ScreenLoader.load("main");
        clearPrompt(0);
        clearPrompt(1);
        // letterStep is the width of a space in smallFont and sets the step of the scroll
        // decoration.
        letterStep = Math.max(GraphicsUtil.charWidth(smallFont, ' '), GraphicsUtil.charWidth(smallFont, ' '));
        // Asks the menu to start its music when coming from gameplay or from a screen below 1
        // while menuFlags is 0.
        if ((screenId == 2) || ((screenId < 1) && (menuFlags == 0))) {
            menuRefresh = 1;
        }
        // The background tile is loaded once and kept until gameplay frees it.
        if (menuBackground == null) menuBackground = GraphicsUtil.loadImage("/menuBackgroundTile");
        // Entries are screen ids that changeScreen receives on fire. Negative entries are skipped,
        // and the -1 at each end is what moveSelection relies on to wrap. Entry 4 stays hidden
        // until gameStarted is set, so this list counts 5 items with gameStarted 0 and 6
        // otherwise.
        setMenuData(new byte[]{-1, 4, 75, 80, 70, 85, -1, 17, -1});
        if (arrowsUpDownImage == null) arrowsUpDownImage = GraphicsUtil.loadImage("/submenuArrows_updown");
        if (arrowsBigImage == null) arrowsBigImage = GraphicsUtil.loadImage("/submenuArrowsBig_updown");
        if (buttonUnselectedImage == null) buttonUnselectedImage = GraphicsUtil.loadImage("/buttonUnselected");
        if (buttonSelectedImage == null) buttonSelectedImage = GraphicsUtil.loadImage("/buttonSelected");
    }

    private static void unloadMenuImages() {
        menuBackground = null;
        buttonUnselectedImage = null;
        buttonSelectedImage = null;
        arrowsUpDownImage = null;
        arrowsBigImage = null;
        System.gc();
    }

    // Selection values 5000 and 5001 stand for the up and down scroll arrows
    public static void paintMenu(Graphics g, byte[] items, int x, int y, int w, int h, int stateCount, int color, int selectedColor, int maxVisible) {
        boolean hasScrollArrows = false;
        if (h == 0) h = (canvasHeight - y);
        int rowH;
        if (buttonUnselectedImage != null) {
            rowH = buttonUnselectedImage.getHeight() / stateCount;
            int altH = buttonSelectedImage.getHeight() / stateCount;
            if (altH > rowH) {
                rowH = altH;
            }
        } else {
            rowH = GraphicsUtil.getFontHeight(GraphicsUtil.getFont(g));
        }
        int vis;
        for (vis = maxVisible; (vis * rowH) > h; vis--) {
        }
        int pad = 0;
        // Example: h 184, rowH 30 and 5 rows fit in 150 px, so pad is (184 - 150) / 4 = 8 and y
        // moves down 1 to centre the 182 px block.
        if (vis - 1 > 0) pad = (h - (vis * rowH)) / (vis - 1);
        y += (h - (vis * rowH + (vis - 1) * pad)) / 2;
        int skip = 0;
        int from = 0;
        // With one row the window shows the first visible entry at or after the cursor.
        if (vis == 1) {
            skip = menuCursor - 1;
        } else if (vis != maxVisible) {
            if (vis <= maxVisible) {
                vis -= 2;
                y += rowH + pad;
                hasScrollArrows = true;
            }
            for (int afterCount = menuCursor + 1; afterCount < items.length; afterCount++) {
                if (items[afterCount] >= 0 && (items[afterCount] != 4 || gameStarted != 0)) from++;
            }
            int back = 0;
            // Example with 3 rows: with 2 or more visible entries after the cursor back ends at 1
            // and the window starts one entry above it; with none after it back is 2 and the
            // cursor lands on the bottom row.
            if (from < vis - vis / 2) {
                back = vis / 2 - from;
            }
            back += vis - vis / 2 - 1;
            for (int a = menuCursor; a >= 0; a--) {
                if (items[a] >= 0 && (items[a] != 4 || gameStarted != 0)) {
                    if (back == 0) {
                        skip = a - 1;
                        break;
                    }
                    back--;
                }
            }
        }
        GameLogic.paintMenuHeader(g);
        int row;
        if (hasScrollArrows) {
            int tmpColor = color;
            Image btnImg = buttonUnselectedImage;
            Image arrowsImg = arrowsUpDownImage;
            if (5000 == menuSelection) {
                tmpColor = selectedColor;
                btnImg = buttonSelectedImage;
                arrowsImg = arrowsBigImage;
            }
            if (btnImg != null) {
                if (arrowsImg != null) {
                    paintMenuImageButton(g, btnImg, x + (w - btnImg.getWidth()) / 2, y - rowH - pad, 0, 0, 0, rowH, arrowsImg, 0, 0, arrowsImg.getWidth() / 2, arrowsImg.getHeight());
                } else {
                    paintMenuButton(g, btnImg, x + (w - btnImg.getWidth()) / 2, y - rowH - pad, 0, 0, 0, rowH, "UP", smallFont, tmpColor, 133);
                }
            } else if (arrowsImg != null) {
                int arrowsW = arrowsImg.getWidth() / 2;
                int arrowsH = arrowsImg.getHeight();
                g.setClip(x + (w - arrowsW) / 2, y - rowH - pad + (rowH - arrowsH) / 2, arrowsW, arrowsH);
                GraphicsUtil.drawImage(g, arrowsImg, x + (w - arrowsW) / 2, y - rowH - pad + (rowH - arrowsH) / 2, 0);
                g.setClip(0, 0, canvasWidth, canvasHeight);
            } else {
                GraphicsUtil.setFont(g, smallFont);
                GraphicsUtil.setColor(g, tmpColor);
                GraphicsUtil.drawString(g, "UP", x + w / 2, y - rowH - pad, 133);
            }
        }
        for (row = 0; row < vis; row++) {
            // Steps skip to the next visible entry, passing gaps and a hidden entry 4; skip is
            // left one before the first row to draw.
            do
                skip++;
            while (items[skip] < 0 || (items[skip] == 4 && gameStarted == 0));
            int tmpColor = color;
            Image btnImg = buttonUnselectedImage;
            if (skip == menuSelection) {
                tmpColor = selectedColor;
                btnImg = buttonSelectedImage;
            }
            if (btnImg != null) {
                paintMenuButton(g, btnImg, x + (w - btnImg.getWidth()) / 2, y + row * (pad + rowH), 0, 0, 0, rowH, getMenuLabel(items[skip]), smallFont, tmpColor, 133);
            } else {
                GraphicsUtil.setFont(g, smallFont);
                GraphicsUtil.setColor(g, tmpColor);
                GraphicsUtil.drawString(g, getMenuLabel(items[skip]), x + w / 2, y + row * (pad + rowH), 133);
            }
            // The selected row also gets the coloured decoration characters.
            if (skip == menuSelection)
                paintScrollingText(g, 1, ' ', ' ', y + row * (pad + rowH), 10, getMenuLabel(items[skip]), palette, false, (byte) 1, w, x);
        }
        if (hasScrollArrows) {
            int tmpColor = color;
            Image btnImg = buttonUnselectedImage;
            Image arrowsImg = arrowsUpDownImage;
            if (5001 == menuSelection) {
                tmpColor = selectedColor;
                btnImg = buttonSelectedImage;
                arrowsImg = arrowsBigImage;
            }
            if (btnImg != null) {
                if (arrowsImg != null) {
                    paintMenuImageButton(g, btnImg, x + (w - btnImg.getWidth()) / 2, y + row * (pad + rowH), 0, 0, 0, rowH, arrowsImg, arrowsImg.getWidth() / 2, 0, arrowsImg.getWidth() / 2, arrowsImg.getHeight());
                } else {
                    paintMenuButton(g, btnImg, x + (w - btnImg.getWidth()) / 2, y + row * (pad + rowH), 0, 0, 0, rowH, "DOWN", smallFont, tmpColor, 133);
                }
            } else if (arrowsImg != null) {
                int arrowsW = arrowsImg.getWidth() / 2;
                int arrowsH = arrowsImg.getHeight();
                g.setClip(x + (w - arrowsW) / 2, y + row * (pad + rowH) + (rowH - arrowsH) / 2, arrowsW, arrowsH);
                GraphicsUtil.drawImage(g, arrowsImg, x + (w - arrowsW) / 2 - arrowsW, y + row * (pad + rowH) + (rowH - arrowsH) / 2, 0);
                g.setClip(0, 0, canvasWidth, canvasHeight);
            } else {
                GraphicsUtil.setFont(g, smallFont);
                GraphicsUtil.setColor(g, tmpColor);
                GraphicsUtil.drawString(g, "DOWN", x + w / 2, y + row * (pad + rowH), 133);
            }
        }
        // After a move dirty survives one more frame; otherwise it is cleared here.
        if (redrawFlag == 1) {
            redrawFlag = 0;
            return;
        }
        dirty = false;
    }

    /**
     * Clips to the button, draws the background shifted by imgX and imgY, then draws the text at
     * the vertical centre, horizontally centred when the anchor has HCENTER.
     */
    private static void paintMenuButton(Graphics g, Image bgImg, int x, int y, int imgX, int imgY, int w, int h, String text, Font f, int color, int anchor) {
        if (w <= 0) w = bgImg.getWidth();
        if (h <= 0) h = bgImg.getHeight();
        g.setClip(x, y, w, h);
        GraphicsUtil.drawImage(g, bgImg, x - imgX, y - imgY, 0);
        GraphicsUtil.setFont(g, f);
        GraphicsUtil.setColor(g, color);
        if ((anchor & Graphics.HCENTER) != 0) {
            x += w / 2;
        }
        int textY = y + h / 2;
        g.setClip(0, 0, canvasWidth, canvasHeight);
        GraphicsUtil.drawString(g, text, x, textY, (anchor | Graphics.VCENTER));
    }

    /**
     * Draws a button and one frame of the arrow strip centred on it; imageX picks the frame, 0 for
     * the up half and half the width for the down half.
     */
    private static void paintMenuImageButton(Graphics g, Image bgImg, int x, int y, int imgX, int imgY, int w, int h, Image image, int imageX, int imageY, int imageW, int imageH) {
        if (w <= 0) w = bgImg.getWidth();
        if (h <= 0) h = bgImg.getHeight();
        g.setClip(x, y, w, h);
        GraphicsUtil.drawImage(g, bgImg, x - imgX, y - imgY, 0);
        g.setClip(x + (w - imageW) / 2, y + (h - imageH) / 2, imageW, imageH);
        if (image != null) {
            GraphicsUtil.drawImage(g, image, x + (w - imageW) / 2 - imageX, y + (h - imageH) / 2 - imageY, 0);
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Down or up moves the cursor to the next visible entry, starting from the highlighted row
     * when one is set, and highlights the result; fire opens the screen of the highlighted entry
     * and does nothing while no row is highlighted.
     */
    public static void moveSelection(int key, byte[] items, byte constraint) {
        redrawFlag = 1;
        if (KeyMapper.isDown(key) || ((constraint == 1) && KeyMapper.isRight(key))) {
            if (menuSelection != -1 && menuSelection != 5000 && menuSelection != 5001) menuCursor = menuSelection;
            // Entry 4 is skipped only on the main menu before a game was started. Example with the
            // main menu entries and no game: down from index 7 hits the -1 at index 8, wraps to 0,
            // skips 4 at index 1 and stops on index 2.
            while (items[++menuCursor] < 0 || (screenId == 1 && items[menuCursor] == 4 && gameStarted == 0)) {
                if (menuCursor == items.length - 1) {
                    menuCursor = 0;
                }
            }
            menuSelection = menuCursor;
        } else if (KeyMapper.isUp(key) || ((constraint == 1) && KeyMapper.isLeft(key))) {
            if (menuSelection != -1 && menuSelection != 5000 && menuSelection != 5001) menuCursor = menuSelection;
            // Up from index 2 skips the hidden 4, meets index 0, wraps to the last index and stops
            // on index 7.
            while (items[--menuCursor] < 0 || (screenId == 1 && items[menuCursor] == 4 && gameStarted == 0)) {
                if (menuCursor == 0) {
                    menuCursor = items.length - 1;
                }
            }
            menuSelection = menuCursor;
        } else if (KeyMapper.isFire(key)) {
            if (menuSelection != -1 && menuSelection != 5000 && menuSelection != 5001) {
                menuCursor = menuSelection;
                changeScreen(items[menuCursor]);
            }
        }
    }

    /**
     * On the main menu the known ids map to text strings; every other id, and every id on other
     * screens, is labelled by GameLogic.
     */
    private static String getMenuLabel(int id) {
        if (screenId == 1) {
            if (id == -1) return "n/a";
            else if (id == 4) {
                if (gameStarted == 1) return screen.getString(8);
                else {
                    // A hidden entry 4 gets an empty label and moves the cursor back to row 2.
                    menuCursor = 2;
                    return "";
                }
            } else if (id == 2) return screen.getString(9);
            else if (id == 3) return screen.getString(10);
            else if (id == 10) {
                // The sound entry shows string 11 followed by the on or off word.
                textBuffer.setLength(0);
                textBuffer.append(screen.getString(11));
                textBuffer.append(" ");
                String resume = (soundMuted == 1) ? screen.getString(36) : screen.getString(35);
                textBuffer.append(resume);
                return textBuffer.toString();
            } else if (id == -1) return screen.getString(17);
            else if (id == 5 || id == 17) return screen.getString(14);
        }
        return GameLogic.getLabel(id, screenId);
    }

    /**
     * Repeats the image over the clip area; centring shifts the start by half of the remainder
     * minus a tile, so a 64 px tile on a 240 px canvas starts at x -8 and tiles at -8, 56, 120 and
     * 184.
     */
    private static void tileBackground(Graphics g, Image bgImage, int x, int y, byte centerX, byte centerY) {
        int stepX = bgImage.getWidth();
        int stepY = bgImage.getHeight();
        int xStart = x;
        int yStart = y;
        if (centerX == 1) {
            int extra = canvasWidth % stepX;
            if (extra != 0) xStart += (extra - stepX) / 2;
        }
        if (centerY == 1) {
            int extra = canvasHeight % stepY;
            if (extra != 0) yStart += (extra - stepY) / 2;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = clipX + g.getClipWidth();
        int clipH = clipY + g.getClipHeight();
        // Skips whole tiles that lie before the clip start.
        if (clipX > 0 && clipX > xStart) {
            xStart += ((clipX - xStart) / stepX) * stepX;
        }
        if (clipY > 0 && clipY > yStart) {
            yStart += ((clipY - yStart) / stepY) * stepY;
        }
        for (int xx = xStart; xx < clipW && xx < canvasWidth; xx += stepX) {
            for (int yy = yStart; yy < clipH && yy < canvasHeight; yy += stepY) {
                GraphicsUtil.drawImage(g, bgImage, xx, yy, 0);
            }
        }
    }

    /**
     * Reads the "Cfg" record: a non-zero flag byte, the language int, the mute byte, the level
     * byte, then GameLogic's data. Returns 1 only if all of it was read; fields read before a
     * failure keep their new values.
     */
    private static byte loadSettings() {
        byte[] loadedData;
        if ((loadedData = GraphicsUtil.loadRecord("Cfg")) == null)
            return 0;
        byte isDataValid = 0;

        ByteArrayInputStream bais = new ByteArrayInputStream(loadedData);
        DataInputStream dis = new DataInputStream(bais);

        try {
            if (dis.readByte() != 0) {
                savedLanguage = dis.readInt();
                soundMuted = dis.readByte();
                soundLevel = dis.readByte();
                GameLogic.load(dis);
                isDataValid = 1;
            }
        } catch (Exception e) {
        }

        try {
            dis.close();
        } catch (Exception e) {
        }

        try {
            bais.close();
        } catch (Exception e) {
        }

        return isDataValid;
    }

    /**
     * Writes the same layout loadSettings reads; the mute position always holds the constant 1, so
     * the next loadSettings sets soundMuted to 1. hasSaveData is set only after the record was
     * written.
     */
    public static void saveSettings() {
        byte[] savePayload;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeByte(1);
            dos.writeInt(savedLanguage);
            dos.writeByte(1);
            dos.writeByte(soundLevel);
            GameLogic.save(dos);
            savePayload = baos.toByteArray();
            GraphicsUtil.saveRecord("Cfg", savePayload);
            hasSaveData = 1;
        } catch (Exception e) {
        }

        try {
            dos.close();
        } catch (Exception e) {
        }

        try {
            baos.close();
        } catch (Exception e) {
        }
    }

    private static void paintScrollingText(Graphics g, int letterCount, char firstLetter, char secondLetter, int y, int limit, String text, int[] pal, boolean scrollBoth, byte recentre, int areaWidth, int areaX) {
        // Draws letterCount characters on each side of the selected label, in colours cycling
        // through pal. scrollOffset and scrollPhase are shared and advance once per call.
        if (letterStep == 0) {
            letterStep = Math.max(GraphicsUtil.charWidth(smallFont, firstLetter), GraphicsUtil.charWidth(smallFont, secondLetter));
        }
        if (recentre == 1) {
            // recentre 1 recomputes scrollBase as the centred text start; otherwise the last value is
            // reused.
            scrollBase = (areaWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), text)) / 2 + areaX;
        }
        if (letterCount == 0) {
            // letterCount 0 fills the space left of the text: with scrollBase 100 and a 4 px step
            // it draws 26 characters per side.
            letterCount = (scrollBase / letterStep) + 1;
        }
        scrollPhase++;
        scrollPhase %= pal.length;
        // With scrollBoth the characters swap sides and drift the other way.
        if (scrollBoth) {
            if (++scrollOffset >= letterStep) scrollOffset = 0;
            char temp = firstLetter;
            firstLetter = secondLetter;
            secondLetter = temp;
        } else {
            if (--scrollOffset < 0) scrollOffset = letterStep - 1;
        }
        int forwardIndex = scrollPhase;
        // The left side walks the palette forwards from scrollPhase and the right side backwards
        // from letterCount steps ahead, so the two sides cycle colours in opposite directions.
        int backwardIndex = scrollPhase + letterCount;
        while (backwardIndex >= pal.length) backwardIndex -= pal.length;
        // Example: letterCount 1, a 4-pixel step, limit 10, and text at 100 that is 60 wide. The
        // left character moves from 89 down to 86 and the right one from 167 up to 170 as
        // scrollOffset falls from 3 to 0, then both jump back.
        int leftX = scrollBase + scrollOffset - limit - letterStep;
        int rightX = scrollBase - scrollOffset + limit - letterStep + GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), text) + letterCount * letterStep;
        for (int i = 0; i < letterCount; i++) {
            forwardIndex++;
            forwardIndex %= pal.length;
            backwardIndex--;
            if (backwardIndex < 0) backwardIndex = pal.length - 1;
            int paletteIndexA;
            int paletteIndexB;
            if (scrollBoth) {
                paletteIndexA = backwardIndex;
                paletteIndexB = forwardIndex;
            } else {
                paletteIndexA = forwardIndex;
                paletteIndexB = backwardIndex;
            }
            // Characters are laid one step apart, with the last one (i = letterCount - 1) at leftX
            // and rightX.
            int shift = (i + 1 - letterCount) * letterStep;
            int secondX = rightX + shift;
            int firstX = leftX + shift;
            GraphicsUtil.setColor(g, pal[paletteIndexA]);
            GraphicsUtil.drawChar(g, firstLetter, firstX, y, 0);
            GraphicsUtil.setColor(g, pal[paletteIndexB]);
            GraphicsUtil.drawChar(g, secondLetter, secondX, y, 0);
        }
    }

    /**
     * Clears the touch point, then checks the prompts with a 10 px margin and sends their codes
     * 1006 and 1007 through lastKey; other releases are handled per screen.
     */
    public static void handlePointerReleased(int x, int y) {
        touchX = -1;
        touchY = -1;
        if (leftPromptText != null && x > leftPromptX - 10 && x < leftPromptX + leftPromptWidth + 10 && y > leftPromptY - 10 && y < leftPromptY + leftPromptHeight + 10) {
            lastKey = 1006;
            return;
        } else if (rightPromptText != null && x > rightPromptX - 10 && x < rightPromptX + rightPromptWidth + 10 && y > rightPromptY - 10 && y < rightPromptY + rightPromptHeight + 10) {
            lastKey = 1007;
            return;
        } else {
            switch (screenId) {
                case 0:
                case 16:
                case 17:
                    return;
                case 1:
                    int selection = hitTestMenu(menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, menuItemCount, 1, x, y);
                    // A release on the up arrow probes the area's centre column downwards in 4 px
                    // steps from the middle until it hits a row, then moves the cursor up until
                    // that spot shows another entry, and removes the highlight.
                    if (selection == 5000) {
                        selection = -1;
                        int holdOffset = (canvasHeight - 116 - 20) / 2 - 4;
                        while (selection == -1) {
                            holdOffset += 4;
                            selection = hitTestMenu(menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, menuItemCount, 1, 0 + menuOffsetX + canvasWidth / 2, 116 + 10 + menuOffsetY + holdOffset);
                        }
                        while (selection == hitTestMenu(menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, menuItemCount, 1, 0 + menuOffsetX + canvasWidth / 2, 116 + 10 + menuOffsetY + holdOffset)) {
                            moveSelection(KeyMapper.getUpKey(), menuData, (byte) 0);
                        }
                        menuSelection = -1;
                    } else if (selection == 5001) {
                        selection = -1;
                        int holdOffset = (canvasHeight - 116 - 20) / 2 - 4;
                        while (selection == -1) {
                            holdOffset += 4;
                            selection = hitTestMenu(menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, menuItemCount, 1, 0 + menuOffsetX + canvasWidth / 2, 116 + 10 + menuOffsetY + holdOffset);
                        }
                        while (selection == hitTestMenu(menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, menuItemCount, 1, 0 + menuOffsetX + canvasWidth / 2, 116 + 10 + menuOffsetY + holdOffset)) {
                            moveSelection(KeyMapper.getDownKey(), menuData, (byte) 0);
                        }
                        menuSelection = -1;
                    } else if (selection > -1) {
                        menuCursor = selection;
                        menuSelection = selection;
                        moveSelection(KeyMapper.getFireKey(), menuData, (byte) 0);
                    }

                    pointerHeld = false;
                    break;
                case 3:
                    // On scrollable text a release that did not follow a drag acts as fire, which
                    // returns to the menu.
                    if (menu.totalLines != menu.visibleLines) {
                        if (!pointerHeld) lastKey = KeyMapper.getFireKey();
                        pointerHeld = false;
                    }
                    break;
                case 11:
                    // A tap goes through nextLogo without loading another image, so below index
                    // 4 it only restarts the current image's timer.
                    nextLogo();
                    break;
                default:
                    selection = GameLogic.onPointerReleased(screenId, x, y);
                    if (selection > -1) {
                        changeScreen(selection);
                        // Dropping the queue ends processTouches, so events queued after the one
                        // that switched screens are discarded.
                        touchQueueSize = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Records the point; on the menu the highlight follows the finger and can become -1, and on
     * scrollable text the drag scrolls.
     */
    public static void handlePointerDragged(int x, int y) {
        touchX = x;
        touchY = y;
        switch (screenId) {
            case 1:
                int selection = hitTestMenu(menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, menuItemCount, 1, x, y);
                menuSelection = selection;
                pointerHeld = true;
                break;
            case 3:
                if (menu.totalLines != menu.visibleLines) {
                    dragAccum += (y - dragStartY);
                    dragStartY = y;
                    // Each full lineHeight of drag scrolls one line against the drag: with 12 px
                    // lines a 30 px downward drag scrolls up twice and keeps 6 px.
                    while (Math.abs(dragAccum) > menu.lineHeight) {
                        if (dragAccum > 0) {
                            dragAccum -= menu.lineHeight;
                            menu.scroll(-1);
                        } else {
                            dragAccum += menu.lineHeight;
                            menu.scroll(1);
                        }
                        pointerHeld = true;
                    }
                }
                break;
            case 0:
            case 11:
            case 16:
            case 17:
                break;
            default:
                GameLogic.onPointerDragged(screenId, x, y);
                break;
        }
    }

    /**
     * Records the point; on the menu a press on a row highlights it, on scrollable text it starts
     * a drag, and other screens ask GameLogic, which may switch screens.
     */
    public static void handlePointerPressed(int x, int y) {
        touchX = x;
        touchY = y;
        int selection;
        switch (screenId) {
            case 0:
                break;
            case 1:
                selection = hitTestMenu(menuData, 0 + menuOffsetX, 116 + 10 + menuOffsetY, canvasWidth, canvasHeight - 116 - 20, menuItemCount, 1, x, y);
                if (selection > -1) {
                    menuSelection = selection;
                }
                pointerHeld = true;
                break;
            case 3:
                if (menu.totalLines != menu.visibleLines) {
                    dragStartY = y;
                }
                break;
            case 5:
            case 11:
            case 16:
            case 17:
                break;
            default:
                selection = GameLogic.onPointerPressed(screenId, x, y);
                if (selection > -1) {
                    changeScreen(selection);
                    touchQueueSize = 0;
                }
                pointerHeld = true;
                break;
        }
    }

    /**
     * Repeats paintMenu's layout to find what lies under a point: the index of an entry, 5001 for
     * the row after the last entry, 5000 for the row above the first, or -1. Any change to
     * paintMenu's layout must be made here too.
     */
    public static int hitTestMenu(byte[] items, int x, int y, int w, int h, int maxVisible, int stateCount, int pointX, int pointY) {
        boolean hasScrollArrows = false;
        if (h == 0) {
            h = canvasHeight - y;
        }
        int rowH;
        if (buttonUnselectedImage != null) {
            rowH = buttonUnselectedImage.getHeight() / stateCount;
            int altH = buttonSelectedImage.getHeight() / stateCount;
            if (altH > rowH) rowH = altH;
        } else {
            rowH = GraphicsUtil.getFontHeight(GraphicsUtil.getFont(currentGraphics));
        }
        int vis = maxVisible;
        while ((vis * rowH) > h) vis--;
        int pad = 0;
        if (vis - 1 > 0) pad = (h - (vis * rowH)) / (vis - 1);
        y += (h - (vis * rowH + (vis - 1) * pad)) / 2;
        int skip = 0;
        int from = 0;
        if (vis == 1) {
            skip = menuCursor - 1;
        } else if (vis != maxVisible) {
            if (vis <= maxVisible) {
                vis -= 2;
                y += rowH + pad;
                hasScrollArrows = true;
            }
            for (int afterCount = menuCursor + 1; afterCount < items.length; afterCount++) {
                if ((items[afterCount] >= 0) && (gameStarted != 0 || items[afterCount] != 4)) from++;
            }
            int back = 0;
            if (from < vis - vis / 2) {
                back = vis / 2 - from;
            }
            back += vis - vis / 2 - 1;
            for (int a = menuCursor; a >= 0; a--) {
                if ((items[a] >= 0) && (gameStarted != 0 || items[a] != 4)) {
                    if (back == 0) {
                        skip = a - 1;
                        break;
                    }
                    back--;
                }
            }
        }
        int row;
        for (row = 0; row < vis; row++) {
            do
                skip++;
            while (items[skip] < 0 || (items[skip] == 4 && gameStarted == 0));
            int minY = y + row * (pad + rowH) + 0;
            int maxY = minY + rowH;
            if (pointY >= minY && pointY < maxY && pointX >= x && pointX < w + x) return skip;
        }
        if (hasScrollArrows) {
            int minY = y + row * (pad + rowH) + 0;
            int maxY = minY + rowH;
            if (pointY >= minY && pointY < maxY && pointX >= x && pointX < w + x) return 5001;
            minY = y - rowH;
            maxY = y;
            if (pointY >= minY && pointY < maxY && pointX >= x && pointX < w + x) return 5000;
        }
        return -1;
    }

    /**
     * Replays queued events in order on the game thread; a key that arrived in the same iteration
     * is dropped in favour of the touches.
     */
    private static void processTouches() {
        if (touchQueueSize > 0) {
            lastKey = 0;
        }
        for (int i = 0; i < touchQueueSize; ) {
            int x = touchQueue[i++];
            int y = touchQueue[i++];
            int action = touchQueue[i++];
            if (action == 0) handlePointerPressed(x, y);
            else if (action == 1) handlePointerDragged(x, y);
            else if (action == 2) handlePointerReleased(x, y);
        }
        touchQueueSize = 0;
    }

    /**
     * Grows the queue by ten events when no more than one event's room is left: at 27 of 30 ints
     * it grows to 60 before writing.
     */
    private static void ensureTouchCapacity() {
        int maxEntries = touchQueue.length;
        int limit = maxEntries - 3;
        if (touchQueueSize >= limit) {
            int newCapacity = maxEntries + 10 * 3;
            int[] newBuffer = new int[newCapacity];
            System.arraycopy(touchQueue, 0, newBuffer, 0, maxEntries);
            touchQueue = newBuffer;
        }
    }

    /**
     * Queues a drag; handlePointerDragged runs later on the game thread.
     */
    public final void pointerDragged(int x, int y) {
        ensureTouchCapacity();
        touchQueue[touchQueueSize++] = x;
        touchQueue[touchQueueSize++] = y;
        touchQueue[touchQueueSize++] = 1;
    }

    /**
     * Queues a press; handlePointerPressed runs later on the game thread.
     */
    public final void pointerPressed(int x, int y) {
        ensureTouchCapacity();
        touchQueue[touchQueueSize++] = x;
        touchQueue[touchQueueSize++] = y;
        touchQueue[touchQueueSize++] = 0;
    }

    /**
     * Queues a release; handlePointerReleased runs later on the game thread.
     */
    public final void pointerReleased(int x, int y) {
        ensureTouchCapacity();
        touchQueue[touchQueueSize++] = x;
        touchQueue[touchQueueSize++] = y;
        touchQueue[touchQueueSize++] = 2;
    }

    /**
     * Runs once. Settings are read before the sound player is made so a saved mute applies;
     * initialized is set last, so paint, keys and callbacks only then treat loading as done.
     */
    private static void loadResources() {
        if (initialized == 1) return;
        lastSoundId = -2;
        largeFont = GraphicsUtil.createFont(0, 0, 8);
        // The small font gets style 1 and size 16 when both sides exceed 230 px, size 0 when they
        // exceed 120 px, and style 0 with size 8 otherwise.
        if ((canvasHeight > 120) && (canvasWidth > 120)) {
            if ((canvasHeight > 230) && (canvasWidth > 230))
                smallFont = GraphicsUtil.createFont(0, 1, 16);
            else
                smallFont = GraphicsUtil.createFont(0, 1, 0);
        } else {
            smallFont = GraphicsUtil.createFont(0, 0, 8);
        }
        setLoadProgress(0);
        cancelLabel = "Stop";
        instance.setCommandListener(instance);
        setLoadProgress(5);
        hasSaveData = loadSettings();
        setLoadProgress(10);
        musicPlayer = new SoundPlayer(6);
        // Mutes the player only when saved data said to.
        if (hasSaveData == 1 && soundMuted == 1) {
            musicPlayer.setMuted(true);
        }
        setLoadProgress(15);
        setLoadProgress(14);
        displayHelper = new DisplayHelper(instance.display);
        DisplayHelper.setEnabled(true);
        setLoadProgress(17);
        setLoadProgress(21);

        sceneRenderer = new GraphicsUtil();
        setLoadProgress(38);
        // Text is drawn with the bitmap font from here on, except in landscape.
        GraphicsUtil.loadBitmapFont("/font.png");
        GraphicsUtil.setBitmapFontEnabled(true);
        setLoadProgress(42);
        textBuffer = new StringBuffer();
        ScreenLoader.loadConfig("config_cfg");
        ScreenLoader.setLanguage(0);
        screen = ScreenLoader.load("main");
        setLoadProgress(49);
        // savedLanguage is used as the language index here.
        if ((hasSaveData == 1) && (savedLanguage < 1)) {
            ScreenLoader.setLanguage(savedLanguage);
            if ((screen == null) || !(("main_".concat(ScreenLoader.getLanguageCode())).equals(screen.name)))
                screen = ScreenLoader.load("main");
            screen.getString(2);
            screen.getString(32);
        }
        screen.getString(33);
        // Prompt labels come from the loaded text.
        cancelLabel = screen.getString(31);
        leftLabel = screen.getString(38);
        rightLabel = screen.getString(39);
        setLoadProgress(56);
        setLoadProgress(59);
        logoIndex = 1;
        // The first logo is loaded here; finishSplash goes to the logos only if it loaded.
        logoImage = GraphicsUtil.loadImage("/biNamco" + logoIndex);
        setLoadProgress(70);
        setLoadProgress(63);
        musicId = musicPlayer.load("/menuMusic.mid");
        GameLogic.init();
        setLoadProgress(100);
        System.gc();
        // The splash ends 1 s after loading has finished.
        splashStartTime = System.currentTimeMillis();
        menuRefresh = 1;
        frameCounter = 0;
        initialized = 1;
    }

    /**
     * Values not above the current progress are ignored, so 63 after 70 changes nothing; values
     * above 100 become 100. Each accepted value repaints at once so the bar moves during loading.
     */
    public static void setLoadProgress(int p) {
        if (p <= loadProgress)
            return;
        if (p > 100)
            loadProgress = 100;
        else
            loadProgress = p;
        instance.repaint();
        instance.serviceRepaints();
    }

    private static void forwardKey(int key) {
        GameLogic.gameKeyPressed(key);
    }

    /**
     * Also handles a pending key, so a key can end the splash from inside paint.
     */
    private static void paintSplash(Graphics g) {
        processInput();
        int w = instance.getWidth();
        int h = instance.getHeight();
        GraphicsUtil.setColor(g, 0);
        GraphicsUtil.fillRect(g, 0, 0, w, h);
        if ((splashStartTime != 0) && (splashStartTime + 1000 < System.currentTimeMillis())) {
            finishSplash();
            return;
        }
        if (splashImage != null) {
            // The image is centred vertically together with a 10 px bar 3 px below it.
            GraphicsUtil.drawImage(g, splashImage, 0, (h - (splashImage.getHeight() + 3 + 10)) / 2, 1);
            // The bar is two thirds of the width and centred, so a 240 px wide canvas gives a 160
            // px bar at x 40.
            int x = (w - 2 * w / 3) / 2;
            int y = (h - (splashImage.getHeight() + 3 + 10)) / 2 + splashImage.getHeight() + 3;
            // The fill is inset 2 px on each side: 50 percent of a 160 px bar fills 76 px.
            int cx = w * 2 / 3 * loadProgress / 100 - 2 * 2;
            GraphicsUtil.setColor(g, 0xFFFFFF);
            GraphicsUtil.drawRect(g, x, y, w * 2 / 3, 10);
            if (loadProgress != 0) {
                GraphicsUtil.setColor(g, 0xFFFFFF);
                GraphicsUtil.fillRect(g, x + 2, y + 2, cx, 10 - 2 * 2);
            }
        }
    }

    /**
     * Channel 0 skips a request for the music already playing; the id is remembered only when
     * sound is on. Other channels reset the remembered id to -1 so the next music request plays
     * again.
     */
    public static void playSound(int musicId, int channel) {
        if (channel == 0 && lastSoundId == musicId) return;
        if (musicPlayer == null) return;
        if (soundMuted == 0) {
            lastSoundId = musicId;
            musicPlayer.play(musicId, channel);
        }
        if (channel != 0 && lastSoundId > -1) lastSoundId = -1;
    }

    /**
     * Resets the remembered id to -2 so the next playSound starts its music.
     */
    public static void stopSound() {
        lastSoundId = -2;
        if (musicPlayer != null) musicPlayer.stop();
    }
}
