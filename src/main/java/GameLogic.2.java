import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic
{
    public static DisplayHelper engine;
    public static ScreenLoader currentMenu;
    public static ScreenLoader activeScreen;
    private static MenuList navigator;
    public static Random random;
    public static int screenWidth;
    public static int screenHeight;
    public static int targetFps;
    private static int cursorIndex;
    private static int ingameMusicId;
    private static int frameTick;
    private static Image splashImage;
    private static int fontImage;
    private static int bodyColor;
    private static int delayTimer;
    public static int areaHeight;
    public static int areaWidth;
    public static int offsetX;
    public static int offsetY;
    private static int[] buttonXs;
    private static int[] keyRowMap;
    private static int[] keyColMap;
    private static long buttonMask;
    private static boolean paused;
    private static int introFrames;
    public static int stateFlags;
    private static int modeFlags;
    private static int flags2;
    private static long animStartTime;
    private static Image arrowImage;
    private static Image bannerImage;
    private static Image bubbleImage;
    private static Image backgroundImage;
    private static int selectedIndex;
    private static int attackLevel;
    private static boolean dialogOpen;
    private static Image backImage2;
    private static Image backgroundImage2;
    private static int animationStep;
    public static int currentLevel;
    public static int lastLevel;
    private static int[] leftPanelFlags;
    private static int[] itemFlags;
    private static int[] bonusCounts;
    private static int comboCounter;
    public static int failCount;
    public static boolean dirtyFlag;
    public static boolean countdownActive;
    private static boolean firstRun;
    public static Image actionBarsImage;
    private static int cooldownFrames;
    private static Image countdownImage;
    private static int countdownSeconds;
    private static long countdownStart;
    public static long dirtyFlags;
    private static boolean animating;
    public static int hintIndex;
    private static int animLength;
    private static boolean actionRequested;
    private static boolean dirtyFlag2;
    private static int hintTimer;
    private static boolean flashing;
    private static Image finishImage;
    private static Image bottomImage;
    private static boolean bonusAvailable;
    public static boolean forceRedraw;
    public static boolean needsRedraw;
    public static boolean enterPending;
    public static boolean hasText;
    public static boolean pendingSecHint;
    private static int cueFrames;
    private static int lockCounter;
    public static boolean inEditMode;
    public static boolean exitRequested;
    private static boolean hasBackup;
    private static String internalVersion;
    private static boolean soundReady;
    private static boolean clearPending;
    private static int difficulty;
    private static String currentLabel;
    private static byte codeEntered;
    
    static {
        GameLogic.currentMenu = null;
        GameLogic.activeScreen = null;
        GameLogic.random = new Random();
        GameLogic.targetFps = 60;
        GameLogic.buttonXs = null;
        GameLogic.keyRowMap = null;
        GameLogic.keyColMap = null;
        GameLogic.leftPanelFlags = null;
        GameLogic.itemFlags = null;
        GameLogic.bonusCounts = null;
        GameLogic.firstRun = true;
        GameLogic.hasText = true;
        GameLogic.hasBackup = false;
        GameLogic.internalVersion = null;
        GameLogic.soundReady = false;
        GameLogic.clearPending = false;
        // renderFrame reacts only to the value 1, with a single advance or fail count before
        // moving it to 2. It promotes 0 to 1, and leaves 2 and the restart value 3 alone.
        GameLogic.difficulty = 3;
        GameLogic.currentLabel = null;
    }
    
    /**
     * Writes 19 + 19 + 5 ints and one boolean, 173 bytes in all, in a fixed order that the loading
     * side must read back the same way. Any exception is swallowed, so a failure part way leaves a
     * partly written stream and the caller is not told.
     */
    public static final void saveState(final DataOutputStream dataOutputStream) {
        try {
            // Assumes leftPanelFlags and itemFlags hold at least 19 entries and bonusCounts at
            // least 5. A shorter or null array throws inside the try, and the remaining fields are
            // silently not written.
            for (int i = 0; i < 19; ++i) {
                dataOutputStream.writeInt(GameLogic.leftPanelFlags[i]);
            }
            for (int j = 0; j < 19; ++j) {
                dataOutputStream.writeInt(GameLogic.itemFlags[j]);
            }
            for (int k = 0; k < 5; ++k) {
                dataOutputStream.writeInt(GameLogic.bonusCounts[k]);
            }
            dataOutputStream.writeBoolean(GameLogic.hasText);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Only the first set bit of stateFlags is handled each frame, tested in the order 0x8, 0x4,
     * 0x2, 0x10, 0x20, 0x40, 0x80, 0x100. Changing that order changes which screen wins when
     * several bits are set.
     */
    public static boolean renderFrame(final Graphics graphics) {
        if (GameLogic.pendingSecHint) {
            drawBottomBar(graphics);
        }
        if ((GameLogic.stateFlags & 0x8) != 0x0) {
            // Bit 0x1000000 of dirtyFlags is cleared on every frame spent in this state.
            GameLogic.dirtyFlags &= ~0x1000000L;
            if (GameLogic.animating) {
                // animLength counts up to 30 and the step happens on the next call. The navigator
                // therefore moves once every 31 frames, wrapping to the start after the last
                // entry.
                if (GameLogic.animLength >= 30) {
                    GameLogic.animLength = 0;
                    GameLogic.forceRedraw = true;
                    if (GameLogic.navigator.isAtEnd()) {
                        GameLogic.navigator.reset();
                    }
                    else {
                        GameLogic.navigator.moveBy(1);
                    }
                }
                else {
                    ++GameLogic.animLength;
                }
            }
            // This state always draws the HUD text; the 0x20 state below draws it only when
            // hasText is set.
            drawHud(graphics, true);
            // When the screen reports it is finished, its state is reset and a countdown is armed.
            // The bits in stateFlags are left as they are.
            if (GameScreen.finished) {
                GameScreen.resetState();
                GameLogic.countdownActive = true;
            }
        }
        else if ((GameLogic.stateFlags & 0x4) != 0x0) {
            if (!GameScreen.finished) {
                drawHud(graphics, false);
            }
            else {
                // exitRequested is 1 only for the two calls that follow and is put back to 0 right
                // after.
                MainCanvas.exitRequested = 1;
                applyScreenFlag(128, true);
                handleAction(122, 0);
                MainCanvas.exitRequested = 0;
            }
        }
        else if ((GameLogic.stateFlags & 0x2) != 0x0) {
            if (!GameScreen.finished) {
                drawHud(graphics, false);
            }
            else {
                // The finished mode is kept in modeFlags because stateFlags becomes 0x80. The 0x80
                // branch then reads modeFlags to choose between the 0x2 and 0x10 handling.
                GameLogic.modeFlags = GameLogic.stateFlags;
                GameLogic.stateFlags = 128;
                GameLogic.cueFrames = 0;
                GameLogic.enterPending = true;
                GameLogic.pendingSecHint = true;
                KeyMapper.state = 0;
            }
        }
        else if ((GameLogic.stateFlags & 0x10) != 0x0) {
            if (!GameScreen.finished) {
                drawHud(graphics, false);
            }
            else {
                // Same hand-off as the 0x2 case: modeFlags remembers which mode ended.
                GameLogic.modeFlags = GameLogic.stateFlags;
                GameLogic.stateFlags = 128;
                GameLogic.cueFrames = 0;
                GameLogic.enterPending = true;
                GameLogic.pendingSecHint = true;
                KeyMapper.state = 0;
            }
        }
        else if ((GameLogic.stateFlags & 0x20) != 0x0) {
            GameLogic.dirtyFlags &= ~0x1000000L;
            if (GameLogic.animating) {
                if (GameLogic.animLength >= 30) {
                    GameLogic.animLength = 0;
                    GameLogic.forceRedraw = true;
                    if (GameLogic.navigator.isAtEnd()) {
                        GameLogic.navigator.reset();
                    }
                    else {
                        GameLogic.navigator.moveBy(1);
                    }
                }
                else {
                    ++GameLogic.animLength;
                }
            }
            drawHud(graphics, GameLogic.hasText);
            if (GameScreen.finished) {
                GameScreen.resetState();
                GameLogic.countdownActive = true;
            }
        }
        else if ((GameLogic.stateFlags & 0x40) != 0x0) {
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            drawPanel(graphics, 0, 0, 0, 0);
            // The clip is reset again after drawPanel so the playfield render starts from the full
            // screen.
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            // The playfield starts 73 px down and is 146 px shorter than the area, which leaves 73
            // px at the top and bottom.
            GameScreen.render(graphics, GameLogic.stateFlags, 0, 73, GameLogic.areaWidth, GameLogic.areaHeight - 146);
            // The countdown image is a strip of three equal frames side by side. The clip is one
            // frame wide and 62 px high, centred on the screen.
            graphics.setClip((GameLogic.screenWidth - GameLogic.countdownImage.getWidth() / 3) / 2, (GameLogic.screenHeight - 62) / 2, GameLogic.countdownImage.getWidth() / 3, 62);
            // The strip shifts left by (countdownSeconds - 1) frames. For example, a 180 px strip
            // has 60 px frames, so countdownSeconds 3 shifts it 120 px and shows the third frame.
            GraphicsUtil.drawImage(graphics, GameLogic.countdownImage, (GameLogic.screenWidth - GameLogic.countdownImage.getWidth() / 3) / 2 - (GameLogic.countdownSeconds - 1) * (GameLogic.countdownImage.getWidth() / 3), (GameLogic.screenHeight - 62) / 2, 0);
        }
        else if ((GameLogic.stateFlags & 0x80) != 0x0) {
            // While a bonus is pending, this state redraws and returns each frame without touching
            // any other state. It also skips the commitSelection step at the end.
            if (GameLogic.bonusAvailable) {
                GameLogic.forceRedraw = true;
                return true;
            }
            GameScreen.ready = false;
            GameLogic.pendingSecHint = false;
            // enterPending makes the background, playfield and menu box draw once on entry to this
            // state rather than every frame.
            if (GameLogic.enterPending) {
                graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
                drawPanel(graphics, 0, 0, 0, 0);
                graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
                GameScreen.render(graphics, GameLogic.modeFlags, GameLogic.offsetX, GameLogic.offsetY + 73, GameLogic.areaWidth, GameLogic.areaHeight);
                drawMenuBox(graphics);
                GameLogic.enterPending = false;
            }
            // The rest of this branch runs only once every 18 calls. hintTimer counts 0..16 over
            // 17 calls, and the 18th call resets it and falls through.
            if (GameLogic.hintTimer <= 16) {
                ++GameLogic.hintTimer;
                return true;
            }
            GameLogic.hintTimer = 0;
            if (GameLogic.actionRequested) {
                GameLogic.actionRequested = false;
                // A difficulty of 0 counts as 1 here, so the one-time step below still fires.
                if (GameLogic.difficulty == 0) {
                    GameLogic.difficulty = 1;
                }
                if ((GameLogic.modeFlags & 0x2) != 0x0) {
                    final int miniGameCountForGroup;
                    // The selection advances only while difficulty is 1 and the group still has
                    // entries. Setting it to 2 keeps later 18-frame ticks from advancing again.
                    if ((miniGameCountForGroup = miniGameCountForGroup()) > GameLogic.selectedIndex && GameLogic.difficulty == 1) {
                        ++GameLogic.selectedIndex;
                        GameLogic.difficulty = 2;
                    }
                    applyRightPanelState();
                    GameScreen.releaseBallData();
                    // Once every entry of the group is used, the game goes to the 0x100 finish
                    // screen. If the dialog is open instead, it goes back to the group's first
                    // stage id.
                    if (GameLogic.selectedIndex >= miniGameCountForGroup) {
                        if (!GameLogic.dialogOpen) {
                            GameLogic.stateFlags = 256;
                            GameLogic.modeFlags = GameLogic.stateFlags;
                            GameLogic.bonusAvailable = true;
                        }
                        else {
                            GameLogic.dirtyFlag = true;
                            final int[] stageIdsForGroup;
                            GameLogic.selectedIndex = (stageIdsForGroup = stageIdsForGroup())[0];
                            applyScreenFlag(128, true);
                            MainCanvas.exitRequested = 0;
                            handleAction(122, 0);
                            GameScreen.releaseBallData();
                        }
                    }
                    else {
                        GameLogic.dirtyFlag = true;
                        GameLogic.forceRedraw = true;
                        applyScreenFlag(128, true);
                        handleAction(122, 0);
                    }
                    return true;
                }
                if ((GameLogic.modeFlags & 0x10) != 0x0) {
                    if (GameLogic.flashing) {
                        // A completed level is marked 2 in leftPanelFlags, where 4 marks a failed
                        // one.
                        GameLogic.leftPanelFlags[GameLogic.currentLevel] = 2;
                        GameScreen.releaseBallData();
                        // keep the selected level across the screen switch
                        final int savedLevel = GameLogic.currentLevel;
                        // Column 0..3 from keyColMap picks screen flag 256 << column, e.g. column
                        // 2 gives 1024. Any other value applies no flag.
                        switch (GameLogic.keyColMap[GameLogic.currentLevel]) {
                            case 0: {
                                applyScreenFlag(256, true);
                                break;
                            }
                            case 1: {
                                applyScreenFlag(512, true);
                                break;
                            }
                            case 2: {
                                applyScreenFlag(1024, true);
                                break;
                            }
                            case 3: {
                                applyScreenFlag(2048, true);
                                break;
                            }
                        }
                        GameLogic.currentLevel = savedLevel;
                        GameLogic.failCount = 0;
                        GameScreen.loadDifficultyTable(false);
                        GameScreen.loadSpeedTable();
                        handleAction(80, 4);
                        MainCanvas.dirty = true;
                        MainCanvas.exitRequested = 0;
                        return false;
                    }
                    // Moving difficulty from 1 to 2 makes failCount grow at most once per attempt,
                    // however many ticks pass before the restart.
                    if (GameLogic.difficulty == 1) {
                        ++GameLogic.failCount;
                        GameLogic.difficulty = 2;
                    }
                    GameScreen.loadDifficultyTable(true);
                    GameScreen.loadSpeedTable();
                    // The third counted failure (failCount 3) marks the level with 4 and ends the
                    // run. Fewer failures restart the same level.
                    if (GameLogic.failCount > 2) {
                        GameLogic.leftPanelFlags[GameLogic.currentLevel] = 4;
                        applyLeftPanelState();
                        GameScreen.releaseBallData();
                        // Same level preservation as above.
                        final int savedLevel = GameLogic.currentLevel;
                        switch (GameLogic.keyColMap[GameLogic.currentLevel]) {
                            case 0: {
                                applyScreenFlag(256, true);
                                break;
                            }
                            case 1: {
                                applyScreenFlag(512, true);
                                break;
                            }
                            case 2: {
                                applyScreenFlag(1024, true);
                                break;
                            }
                            case 3: {
                                applyScreenFlag(2048, true);
                                break;
                            }
                        }
                        GameLogic.currentLevel = savedLevel;
                        handleLevelFailed();
                        handleAction(80, 1);
                    }
                    else {
                        MainCanvas.exitRequested = 0;
                        applyLeftPanelState();
                        GameLogic.dirtyFlags = 0L;
                        GameScreen.releaseLevelData();
                        GameScreen.startLevel();
                        GameScreen.resetState();
                        GameLogic.countdownActive = true;
                        // Restarting puts difficulty back to 3, which the one-time steps above
                        // ignore.
                        GameLogic.difficulty = 3;
                        GameScreen.loadSpeedTable();
                        if (GameLogic.hasText) {
                            GameLogic.stateFlags = 32;
                            if (GameLogic.hasText) {
                                showHintNotice(0);
                            }
                            else {
                                dispatchKey(0);
                            }
                            if ((GameLogic.stateFlags & 0x8) != 0x0) {
                                loadBundlesForScreen(4);
                            }
                            else if ((GameLogic.stateFlags & 0x20) != 0x0) {
                                loadBundlesForScreen(5);
                            }
                        }
                        else {
                            startGame();
                        }
                        GameLogic.hintIndex = 0;
                        GameLogic.dirtyFlag = true;
                        GameLogic.forceRedraw = true;
                        GameLogic.pendingSecHint = true;
                        GameLogic.needsRedraw = true;
                    }
                }
                MainCanvas.exitRequested = 0;
            }
        }
        else if ((GameLogic.stateFlags & 0x100) != 0x0) {
            MainCanvas.exitRequested = 0;
            if (!GameLogic.dirtyFlag2) {
                updateSlotFlags();
            }
            // The finish image is loaded once and reused while the field is non-null. Only
            // attackLevel 1..5 selects a file.
            if (GameLogic.finishImage == null) {
                switch (GameLogic.attackLevel) {
                    case 1: {
                        GameLogic.finishImage = GraphicsUtil.loadImage("/finish_01.png");
                        break;
                    }
                    case 2: {
                        GameLogic.finishImage = GraphicsUtil.loadImage("/finish_02.png");
                        break;
                    }
                    case 3: {
                        GameLogic.finishImage = GraphicsUtil.loadImage("/finish_04.png");
                        break;
                    }
                    case 4: {
                        GameLogic.finishImage = GraphicsUtil.loadImage("/finish_05.png");
                        break;
                    }
                    case 5: {
                        GameLogic.finishImage = GraphicsUtil.loadImage("/finish_06.png");
                        break;
                    }
                }
            }
            if (GameLogic.bottomImage == null) {
                GameLogic.bottomImage = GraphicsUtil.loadImage("/finish_bg.png");
            }
            GraphicsUtil.clearBuffer(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            // Both images are centred. For example, a 240 px wide screen and a 200 px wide image
            // give x = 120 - 100 = 20.
            GraphicsUtil.drawImage(graphics, GameLogic.bottomImage, (GameLogic.screenWidth >> 1) - (GameLogic.bottomImage.getWidth() >> 1), (GameLogic.screenHeight >> 1) - (GameLogic.bottomImage.getHeight() >> 1), 0);
            GraphicsUtil.drawImage(graphics, GameLogic.finishImage, (GameLogic.screenWidth >> 1) - (GameLogic.finishImage.getWidth() >> 1), (GameLogic.screenHeight >> 1) - (GameLogic.finishImage.getHeight() >> 1), 0);
            // Clearing this lets the 0x80 state stop returning early.
            GameLogic.bonusAvailable = false;
            // cueFrames is reset on exactly the 49th frame here. From then on the timer stops and
            // the menu box is drawn if enterPending is set.
            if (GameLogic.hintTimer == 48) {
                GameLogic.cueFrames = 0;
            }
            if (GameLogic.hintTimer > 48) {
                if (GameLogic.enterPending) {
                    drawMenuBox(graphics);
                }
                GameLogic.animLength = 0;
            }
            else {
                ++GameLogic.hintTimer;
            }
        }
        // This runs after whichever branch ran, except when an early return above skipped it.
        if (GameLogic.clearPending) {
            commitSelection();
            GameLogic.clearPending = false;
        }
        return true;
    }
    
    /**
     * soundReady chooses between the fixed version text and internalVersion. The clip is widened
     * first so an earlier narrow clip does not cut the text.
     */
    private static void drawVersion(final Graphics graphics, final int n, final int n2) {
        if (GameLogic.soundReady) {
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            GraphicsUtil.drawString(graphics, "1.1.144", n, n2, 0);
        }
        else {
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            GraphicsUtil.drawString(graphics, GameLogic.internalVersion, n, n2, 0);
        }
    }
    
    /**
     * Always returns false. Codes 16 and 17 are handled the same way.
     */
    public static boolean handleKey(final int n) {
        if (n == 16) {
            dispatchKey(0);
            dispatchKey(1);
            MainCanvas.setPrompt(MainCanvas.screen.getString(39), 1, null);
            MainCanvas.setPrompt(MainCanvas.screen.getString(38), 0, null);
        }
        else if (n == 17) {
            dispatchKey(0);
            dispatchKey(1);
            MainCanvas.setPrompt(MainCanvas.screen.getString(39), 1, null);
            MainCanvas.setPrompt(MainCanvas.screen.getString(38), 0, null);
        }
        else if (n == 2) {
            showOptionsMenu();
        }
        else if (n != 75 && n != 123 && n != 80 && n != 70 && n != 85 && n != 101 && n != 121 && (n < 102 || n > 120) && n != 87 && n != 86) {
            if (n == 122) {
                if (!GameLogic.dialogOpen) {
                    showPendingMessage();
                }
                else {
                    showPendingText();
                }
            }
            else if (n == 68) {
                showHelp();
                showPendingMessage();
            }
            else if (n == 124) {
                showWelcome();
            }
            else if ((GameLogic.stateFlags & 0x8) != 0x0 || (GameLogic.stateFlags & 0x20) != 0x0 || (GameLogic.flags2 & 0x8) != 0x0 || (GameLogic.flags2 & 0x20) != 0x0) {
                if (GameLogic.hasText) {
                    showHintNotice(0);
                }
                else {
                    dispatchKey(0);
                }
            }
        }
        else {
            dispatchKey(0);
            dispatchKey(1);
            showPendingText();
        }
        return false;
    }
    
    /**
     * Takes the previous screen code n and the requested code y, and returns the code to switch
     * to. Code 55 switches screen immediately and skips everything else.
     */
    public static int translateKey(final int n, final int y) {
        System.out.println("old = " + n + " new = " + y);
        if (y == 55) {
            MainCanvas.changeScreen(17);
            return 17;
        }
        // menuSelection is preset for 70, 68 and the 101-to-85 step before the per-code handling
        // below.
        if (y == 70) {
            MainCanvas.menuSelection = 1;
        }
        if (y == 68) {
            MainCanvas.menuSelection = 2;
        }
        if (n == 101 && y == 85) {
            MainCanvas.menuSelection = 2;
        }
        // The text or message calls run before the per-code work further down, for every menu
        // code.
        if (y == 121 || (y >= 102 && y <= 120)) {
            showPendingText();
        }
        if (y == 75 || y == 123 || y == 80 || y == 70 || y == 85 || y == 101 || y == 87 || y == 86) {
            showPendingText();
        }
        else if (y == 122) {
            if (!GameLogic.dialogOpen) {
                showPendingMessage();
            }
            else {
                showPendingText();
            }
        }
        if (y == 75) {
            loadBundlesForScreen(1);
            // attackLevel 1..5 maps to screen flag 1 << attackLevel (2 up to 32). A value of 0 or
            // less becomes 1, and a value above 5 applies no flag.
            if (GameLogic.attackLevel > 0) {
                switch (GameLogic.attackLevel) {
                    case 1: {
                        applyScreenFlag(2, true);
                        break;
                    }
                    case 2: {
                        applyScreenFlag(4, true);
                        break;
                    }
                    case 3: {
                        applyScreenFlag(8, true);
                        break;
                    }
                    case 4: {
                        applyScreenFlag(16, true);
                        break;
                    }
                    case 5: {
                        applyScreenFlag(32, true);
                        break;
                    }
                }
            }
            else {
                GameLogic.attackLevel = 1;
                applyScreenFlag(2, true);
            }
            GameLogic.needsRedraw = true;
            return y;
        }
        if (y == 80) {
            // currentLevel is saved before the flag is applied and put back afterwards, as in
            // renderFrame.
            final int n2 = GameLogic.keyColMap[GameLogic.currentLevel];
            final int n3 = GameLogic.currentLevel;
            switch (n2) {
                case 0: {
                    applyScreenFlag(256, true);
                    break;
                }
                case 1: {
                    applyScreenFlag(512, true);
                    break;
                }
                case 2: {
                    applyScreenFlag(1024, true);
                    break;
                }
                case 3: {
                    applyScreenFlag(2048, true);
                    break;
                }
            }
            GameLogic.currentLevel = n3;
            GameLogic.needsRedraw = true;
            loadBundlesForScreen(1);
            return y;
        }
        if (y == 123) {
            GameLogic.dialogOpen = false;
            GameLogic.needsRedraw = true;
            GameLogic.forceRedraw = true;
            return y;
        }
        if (y == 122) {
            GameLogic.needsRedraw = true;
            GameLogic.forceRedraw = true;
            GameLogic.dirtyFlag = true;
            loadBundlesForScreen(2);
            loadBundlesForScreen(1);
            return y;
        }
        if (y == 70) {
            // The mask becomes 0x82000, which sets bits 13 and 19.
            GameLogic.buttonMask = 8192L;
            GameLogic.buttonMask |= 0x80000L;
            // -1 entries act as sentinels at both ends, and only non-negative entries count as
            // items. Here that gives 2 items, and cursor 1 is the first real entry.
            MainCanvas.menuData = new byte[] { -1, 67, 10, -1 };
            MainCanvas.menuItemCount = 0;
            for (int i = 0; i < MainCanvas.menuData.length; ++i) {
                if (MainCanvas.menuData[i] >= 0) {
                    ++MainCanvas.menuItemCount;
                }
            }
            MainCanvas.menuCursor = 1;
            GameLogic.dirtyFlag = true;
            GameLogic.needsRedraw = true;
            return 70;
        }
        if (y == 68) {
            GameLogic.inEditMode = true;
            // lastLevel keeps the level so that confirming on screen 68 in processKey can restore
            // it.
            GameLogic.lastLevel = GameLogic.currentLevel;
            GameLogic.stateFlags = GameLogic.modeFlags;
            openHelp();
            if (MainCanvas.buttonUnselectedImage == null) {
                MainCanvas.buttonUnselectedImage = GraphicsUtil.loadImage("/buttonUnselected");
            }
            if (MainCanvas.buttonSelectedImage == null) {
                MainCanvas.buttonSelectedImage = GraphicsUtil.loadImage("/buttonSelected");
            }
            GameLogic.buttonMask = 8192L;
            GameLogic.buttonMask |= 0x80000L;
            MainCanvas.menuData = new byte[] { -1, 67, 10, -1 };
            MainCanvas.menuItemCount = 0;
            for (int j = 0; j < MainCanvas.menuData.length; ++j) {
                if (MainCanvas.menuData[j] >= 0) {
                    ++MainCanvas.menuItemCount;
                }
            }
            MainCanvas.menuCursor = 1;
            GameLogic.dirtyFlag = true;
            showHelp();
            showPendingMessage();
            MainCanvas.stopSound();
            return 68;
        }
        if (y == 95) {
            return 2;
        }
        if (y == 100) {
            return 2;
        }
        if (y == 85) {
            MainCanvas.menuData = new byte[] { -1, 86, 101, 87, -1 };
            MainCanvas.menuItemCount = 0;
            for (int k = 0; k < MainCanvas.menuData.length; ++k) {
                if (MainCanvas.menuData[k] >= 0) {
                    ++MainCanvas.menuItemCount;
                }
            }
            // A cursor outside 1..4 is reset to the first entry, and the selection moves with it.
            if (MainCanvas.menuCursor < 1 || MainCanvas.menuCursor > 4) {
                MainCanvas.menuCursor = 1;
                MainCanvas.menuSelection = 1;
            }
            GameLogic.dirtyFlag = true;
            GameLogic.forceRedraw = true;
            GameLogic.needsRedraw = true;
            return 85;
        }
        if (y == 101) {
            MainCanvas.menuData = new byte[] { -1, 102, 103, 104, 105, 112, 113, 114, 115, 120, -1 };
            MainCanvas.menuItemCount = 0;
            for (int l = 0; l < MainCanvas.menuData.length; ++l) {
                if (MainCanvas.menuData[l] >= 0) {
                    ++MainCanvas.menuItemCount;
                }
            }
            // animationStep holds the cursor saved when a 102..120 screen was left with select, so
            // the list reopens at that entry.
            if (GameLogic.animationStep > 0) {
                MainCanvas.menuCursor = GameLogic.animationStep;
                MainCanvas.menuSelection = GameLogic.animationStep;
            }
            else {
                MainCanvas.menuCursor = 1;
                MainCanvas.menuSelection = 1;
            }
            // The bundles are unloaded and then loaded again, so screen 1 is reloaded even if it
            // was already loaded.
            unloadBundlesForScreen(1);
            loadBundlesForScreen(1);
            GameLogic.dirtyFlag = true;
            GameLogic.forceRedraw = true;
            return 101;
        }
        if (y >= 102 && y <= 120) {
            GameLogic.dirtyFlag = true;
            loadBundlesForScreen(7);
            return y;
        }
        if (y == 87) {
            GameLogic.dirtyFlag = true;
            GameLogic.forceRedraw = true;
            loadBundlesForScreen(7);
            loadBundlesForScreen(1);
            return 87;
        }
        if (y == 86) {
            GameLogic.dirtyFlag = true;
            loadBundlesForScreen(1);
            loadBundlesForScreen(7);
            return 86;
        }
        // Codes 67, 66 and 65 all lead to screen 70.
        if (y == 67 || y == 66 || y == 65) {
            return 70;
        }
        if (y == 13) {
            // The splash time is taken here, and processKey frees the image when screen 13 is
            // left.
            GameLogic.splashImage = GraphicsUtil.loadImage("/splash.png");
            GameLogic.countdownStart = System.currentTimeMillis();
            GameLogic.introFrames = 3;
            return y;
        }
        if (y == 121) {
            loadBundlesForScreen(3);
            loadBundlesForScreen(1);
        }
        else if (y == 124) {
            GameLogic.exitRequested = true;
            showWelcome();
        }
        return y;
    }
    
    /**
     * Takes key n and the current screen code, and returns the next screen code. Returning the
     * same code keeps the current screen.
     */
    public static int processKey(final int n, final int codeEntered) {
        if (codeEntered == 13) {
            if (isSelectable(n, true)) {
                GameLogic.splashImage = null;
                return 1;
            }
            return 13;
        }
        // For screens 70 and 68, handleKeyAction gets the key first. If it returns true, every
        // branch below is skipped.
        if ((codeEntered != 70 && codeEntered != 68) || !handleKeyAction(n)) {
            if (codeEntered == 70) {
                GameLogic.paused = false;
                if (isSelectKey(n)) {
                    MainCanvas.menuCursor = 4;
                    GameLogic.paused = false;
                    closeMenu();
                    MainCanvas.menuSelection = 4;
                    return 1;
                }
                MainCanvas.moveSelection(n, MainCanvas.menuData, (byte)0);
            }
            else if (codeEntered == 68) {
                GameLogic.paused = false;
                if (isConfirmKey(n)) {
                    GameLogic.inEditMode = false;
                    // Restores the level saved when screen 68 was entered through translateKey.
                    GameLogic.currentLevel = GameLogic.lastLevel;
                    GameLogic.lockCounter = 0;
                    MainCanvas.changeScreen(4);
                    startNewGame();
                    MainCanvas.buttonUnselectedImage = null;
                    MainCanvas.buttonSelectedImage = null;
                    if (GameLogic.flags2 != 0) {
                        restoreStateFlags();
                        GameLogic.lockCounter = 0;
                        GameLogic.inEditMode = false;
                    }
                    if ((GameLogic.stateFlags & 0x100) == 0x0) {
                        if (GameLogic.hasText) {
                            showHintNotice(0);
                        }
                        else {
                            dispatchKey(0);
                        }
                    }
                    GameLogic.enterPending = true;
                    GameLogic.firstRun = true;
                    if (GameLogic.hasBackup) {
                        GameLogic.hasBackup = false;
                        if ((GameLogic.stateFlags & 0x8) != 0x0 || (GameLogic.stateFlags & 0x20) != 0x0 || (GameLogic.flags2 & 0x8) != 0x0 || (GameLogic.flags2 & 0x20) != 0x0) {
                            // 0xFFFFFFF7 clears bit 0x8 and 0xFFFFFFDF clears bit 0x20, in both
                            // stateFlags and flags2.
                            GameLogic.stateFlags &= 0xFFFFFFF7;
                            GameLogic.stateFlags &= 0xFFFFFFDF;
                            GameLogic.flags2 &= 0xFFFFFFF7;
                            GameLogic.flags2 &= 0xFFFFFFDF;
                            startGame();
                        }
                    }
                    if ((GameLogic.flags2 & 0x100) == 0x0 && GameLogic.currentLevel == 18) {
                        GameScreen.resetSelection();
                    }
                    commitSelection();
                    return 2;
                }
                if (isBackKey(n)) {
                    return 124;
                }
                MainCanvas.moveSelection(n, MainCanvas.menuData, (byte)0);
            }
            else if (codeEntered == 85) {
                if (isSelectKey(n)) {
                    MainCanvas.menuCursor = 5;
                    GameLogic.paused = false;
                    closeMenu();
                    unloadBundlesForScreen(1);
                    unloadBundlesForScreen(7);
                    MainCanvas.menuSelection = 5;
                    return 1;
                }
                MainCanvas.moveSelection(n, MainCanvas.menuData, (byte)0);
                GameLogic.needsRedraw = true;
            }
            else if (codeEntered == 101) {
                if (isSelectKey(n)) {
                    MainCanvas.menuCursor = 2;
                    unloadBundlesForScreen(1);
                    return 85;
                }
                if (isSelectable(n, true)) {
                    GameLogic.forceRedraw = true;
                    GameLogic.dirtyFlag = true;
                }
                MainCanvas.moveSelection(n, MainCanvas.menuData, (byte)0);
                GameLogic.needsRedraw = true;
            }
            else if (codeEntered == 86) {
                if (KeyMapper.isLeft(n)) {
                    GameLogic.navigator.moveBy(-1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isRight(n)) {
                    GameLogic.navigator.moveBy(1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isUp(n)) {
                    GameLogic.navigator.moveUp();
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isDown(n)) {
                    GameLogic.navigator.moveDown();
                    GameLogic.forceRedraw = true;
                }
                else if (isSelectKey(n)) {
                    MainCanvas.menuCursor = 1;
                    unloadBundlesForScreen(7);
                    return 85;
                }
            }
            else if (codeEntered >= 102 && codeEntered <= 120) {
                GameLogic.forceRedraw = true;
                if (KeyMapper.isLeft(n)) {
                    GameLogic.navigator.moveBy(-1);
                }
                else if (KeyMapper.isRight(n)) {
                    GameLogic.navigator.moveBy(1);
                }
                else if (KeyMapper.isUp(n)) {
                    GameLogic.navigator.moveUp();
                }
                else if (KeyMapper.isDown(n)) {
                    GameLogic.navigator.moveDown();
                }
                else if (isSelectKey(n)) {
                    GameLogic.animationStep = MainCanvas.menuCursor;
                    unloadBundlesForScreen(7);
                    return 101;
                }
            }
            else if (codeEntered == 87) {
                if (KeyMapper.isLeft(n)) {
                    GameLogic.navigator.moveBy(-1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isRight(n)) {
                    GameLogic.navigator.moveBy(1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isUp(n)) {
                    GameLogic.navigator.moveUp();
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isDown(n)) {
                    GameLogic.navigator.moveDown();
                    GameLogic.forceRedraw = true;
                }
                if (isSelectKey(n)) {
                    GameLogic.paused = false;
                    closeMenu();
                    unloadBundlesForScreen(7);
                    MainCanvas.menuCursor = 2;
                    return 85;
                }
            }
            // This is a new if chain, not an else-if of the one above. A first-chain code such as
            // 70, 85 or 87 whose key did not return above reaches the final else below and gets
            // -1.
            if (codeEntered == 80) {
                if (isSelectKey(n)) {
                    MainCanvas.menuCursor = 3;
                    closeMenu();
                    GameLogic.currentLevel = 0;
                    unloadBundlesForScreen(1);
                    return 1;
                }
                GameLogic.needsRedraw = true;
                return handleMenuInput(n);
            }
            else if (codeEntered == 121) {
                if (KeyMapper.isLeft(n)) {
                    GameLogic.navigator.moveBy(-1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isRight(n)) {
                    GameLogic.navigator.moveBy(1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isUp(n)) {
                    GameLogic.navigator.moveUp();
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isDown(n)) {
                    GameLogic.navigator.moveDown();
                    GameLogic.forceRedraw = true;
                }
                // The select key is tested before isSelectable, so a key matching both opens
                // screen 80.
                if (isSelectKey(n)) {
                    final int savedLevel = GameLogic.currentLevel;
                    switch (GameLogic.keyColMap[GameLogic.currentLevel]) {
                        case 0: {
                            applyScreenFlag(256, true);
                            break;
                        }
                        case 1: {
                            applyScreenFlag(512, true);
                            break;
                        }
                        case 2: {
                            applyScreenFlag(1024, true);
                            break;
                        }
                        case 3: {
                            applyScreenFlag(2048, true);
                            break;
                        }
                    }
                    GameLogic.currentLevel = savedLevel;
                    return 80;
                }
                if (isSelectable(n, true)) {
                    setupGameState(false);
                    return 2;
                }
                GameLogic.forceRedraw = true;
                GameLogic.needsRedraw = true;
                return 121;
            }
            else if (codeEntered == 75) {
                if (isSelectKey(n)) {
                    MainCanvas.menuCursor = 2;
                    closeMenu();
                    GameLogic.currentLevel = 0;
                    GameLogic.attackLevel = 0;
                    unloadBundlesForScreen(1);
                    return 1;
                }
                GameLogic.needsRedraw = true;
                return handleActionKey(n);
            }
            else if (codeEntered == 122) {
                // With the dialog closed, back leaves for 124. With it open, select starts the
                // game on 75.
                if ((!GameLogic.dialogOpen && isBackKey(n)) || (GameLogic.dialogOpen && isSelectKey(n))) {
                    System.out.println("1" + GameLogic.dialogOpen);
                    if (!GameLogic.dialogOpen) {
                        System.out.println("4");
                        GameLogic.lockCounter = 32;
                        unloadSubmenuImages();
                        return 124;
                    }
                    System.out.println("3");
                    setupGameState(false);
                    return 75;
                }
                else {
                    GameLogic.needsRedraw = true;
                    GameLogic.forceRedraw = true;
                    return nextKeyAction(n);
                }
            }
            else if (codeEntered == 123) {
                // Left and right both toggle dialogOpen.
                if (KeyMapper.isRight(n)) {
                    if (GameLogic.dialogOpen) {
                        GameLogic.dialogOpen = false;
                    }
                    else {
                        GameLogic.dialogOpen = true;
                    }
                }
                else if (KeyMapper.isLeft(n)) {
                    if (GameLogic.dialogOpen) {
                        GameLogic.dialogOpen = false;
                    }
                    else {
                        GameLogic.dialogOpen = true;
                    }
                }
                else if (isSelectable(n, true)) {
                    GameLogic.dirtyFlag = true;
                    GameLogic.forceRedraw = true;
                    applyScreenFlag(128, true);
                    GameLogic.comboCounter = 0;
                    return 122;
                }
                if (isSelectKey(n)) {
                    setupGameState(false);
                    return 75;
                }
                GameLogic.needsRedraw = true;
                GameLogic.forceRedraw = true;
                return 123;
            }
            else {
                if (codeEntered == 124) {
                    if (KeyMapper.isLeft(n)) {
                        GameLogic.navigator.moveBy(-1);
                        GameLogic.forceRedraw = true;
                    }
                    else if (KeyMapper.isRight(n)) {
                        GameLogic.navigator.moveBy(1);
                        GameLogic.forceRedraw = true;
                    }
                    else if (KeyMapper.isUp(n)) {
                        GameLogic.navigator.moveUp();
                        GameLogic.forceRedraw = true;
                    }
                    else if (KeyMapper.isDown(n)) {
                        GameLogic.navigator.moveDown();
                        GameLogic.forceRedraw = true;
                    }
                    final int handleKeyAction2;
                    // A result of 1 also resets MainCanvas.transitionState before it is returned.
                    if ((handleKeyAction2 = handleKeyAction2(n)) == 1) {
                        MainCanvas.transitionState = 0;
                    }
                    return handleKeyAction2;
                }
                // Any code not matched in either chain ends here. So do first-chain codes that did
                // not return early.
                return -1;
            }
        }
        // Reached only when the screen code is 70 or 68 and handleKeyAction consumed the key, so
        // the screen stays unchanged.
        return codeEntered;
    }
}
