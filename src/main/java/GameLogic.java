import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameLogic {
    public static DisplayHelper engine;

    public static ScreenLoader currentMenu = null;
    public static ScreenLoader itemStrings = null;
    public static ScreenLoader activeScreen = null;

    private static MenuList navigator;


    public static Random random = new Random();

    public static int screenWidth;

    public static int screenHeight;

    public static int targetFps = 60;

    private static StringBuffer textBuffer;

    private static int menuSound;

    private static int gameSound;

    private static int entryStep;

    private static byte initialized = 0;

    private static Image splashImage;

    private static GameScreen panel;

    private static int fontId;

    private static int smallFontId;

    private static int invertedFontId;

    public static int areaHeight;

    public static int areaWidth;

    public static int offsetX;

    public static int offsetY;

    private static int[] buttonXs = null;

    private static int[] keyRowMap = null;

    private static int[] keyColMap = null;

    private static long buttonMask;

    private static long lastTickMillis;

    private static boolean paused;

    private static int menuTicks;

    public static int stateFlags;

    private static int modeFlags;

    private static int savedStateFlags;

    private static long animStartTime;

    private static Image backImage;

    private static Image arrowImage;

    private static Image cursorImage;

    private static Image bannerImage;

    private static Image bubbleImage;

    private static Image buttonImage;

    private static Image backgroundImage;

    private static Image frameImage;

    private static int selectedIndex;

    private static int selectedGroup;

    private static boolean dialogOpen;

    private static Image headerImage;

    private static Image backImage2;

    private static Image backgroundImage2;

    private static Image cursorImage2;

    private static Image arrowImage2;

    private static Image arrowImage3;

    private static int scrollOffset;

    public static int currentLevel;

    public static int lastLevel;

    private static int[] leftPanelFlags = null;

    private static int[] itemFlags = null;

    private static int[] bonusCounts = null;

    private static int levelTicks;

    public static int failCount;

    public static boolean dirtyFlag;

    public static boolean countdownActive;

    private static Image backgroundImage3;

    private static Image frameImage2;

    private static Image arrowImage4;

    private static Image footerImage;

    private static int[] hitCounts = null;

    private static int[] hitThresholds = null;

    private static int[] hitOffsets = null;

    private static boolean firstRun = true;

    public static Image actionBarsImage;

    private static int cooldownFrames;

    private static int cursorY;

    public static int layoutMode;

    private static boolean inputLocked;

    private static boolean helpShown;

    private static int[] layoutRows = null;

    private static int[] layoutPositions = null;

    private static Image countdownImage;

    private static int countdownSeconds;

    private static long countdownStart;

    private static int dragStartX;

    public static long dirtyFlags;

    private static Image pauseImage;

    private static Image keyIconsImage;

    private static boolean animating;

    private static int animFrame;

    public static int hintIndex;

    private static int[] hitsPerLevel = null;

    private static int animLength;

    private static Image leftImage;

    private static Image opinionsImage;

    private static boolean actionRequested;

    private static boolean dirtyFlag2;

    private static int hintTimer;

    private static boolean flashing;

    private static Image finishImage;

    private static Image bottomImage;

    private static boolean bonusAvailable;

    private static int[] allowedIds = null;

    private static int allowedCount;

    public static boolean forceRedraw;

    public static boolean needsRedraw;

    public static boolean enterPending;

    public static boolean hasText = true;

    public static boolean isStarted;

    private static int cueFrames;

    private static int lockCounter;

    private static boolean quickMode;

    public static boolean inEditMode;

    public static boolean exitRequested;

    private static int inputMask;

    private static boolean hasBackup = false;

    private static String internalVersion = null;

    private static boolean showDetailArrow = false;

    private static boolean soundReady = false;

    private static int hintFrames = 0;

    private static int dragAccumulator = 0;

    private static int pageOffset;

    private static Image bgImage = null;

    private static boolean clearPending = false;

    private static int difficulty = 3;

    private static String currentLabel = null;

    private static String label2 = null;


    // Key code sequences; typing one of them sets the matching input mask.
    private static final byte[][] keyCodeSequences = {


            {51, 54, 51, 54, 52, 48, 42},
            {51, 54, 51, 54, 52, 49, 42},
            {51, 54, 51, 54, 52, 50, 42},
            {51, 54, 51, 54, 52, 51, 42}

    };

    private static int[] keyHistory = new int[11];

    private static byte codeEntered;

    private static int[] comboTable = null;

    public static void pauseBriefly() {
        // This runs a collection, then waits 50 ms. An interrupt or other exception during the
        // sleep is ignored.
        System.gc();
        try {
            Thread.sleep(50L);
            return;
        } catch (Exception localException) {
            return;
        }
    }

    public static void setScreenSize(int paramInt1, int paramInt2) {
        screenWidth = paramInt1;
        screenHeight = paramInt2;
        areaWidth = paramInt1;
        areaHeight = paramInt2;
        offsetX = 0;
        offsetY = 0;
        enterPending = true;
        forceRedraw = true;
        needsRedraw = true;
        isStarted = true;
        dirtyFlag = true;
        if (buttonXs == null) {
            // The six button positions are spaced 40 apart and centred on a 240-pixel block within
            // screenHeight. For example, height 320 gives 60, 100, 140, 180, 220, 260.
            buttonXs = new int[]{(screenHeight - 240) / 2 + 20, (screenHeight - 240) / 2 + 60, (screenHeight - 240) / 2 + 100, (screenHeight - 240) / 2 + 140, (screenHeight - 240) / 2 + 180, (screenHeight - 240) / 2 + 220};
            return;
        }
        // The existing array is refilled in place rather than replaced, so any holder of the
        // reference sees the new positions.
        buttonXs[0] = (screenHeight - 240) / 2 + 20;
        buttonXs[1] = (screenHeight - 240) / 2 + 60;
        buttonXs[2] = (screenHeight - 240) / 2 + 100;
        buttonXs[3] = (screenHeight - 240) / 2 + 140;
        buttonXs[4] = (screenHeight - 240) / 2 + 180;
        buttonXs[5] = (screenHeight - 240) / 2 + 220;
    }

    public static void startGame2() {
        engine = MainCanvas.displayHelper;
        loadBundle(0);
        navigator = MainCanvas.menu;
        MainCanvas.setLoadingProgress(70);
        prepareMenus();
        currentLabel = loadCurrentLabel();
        label2 = loadSecondLabel();
        initTables();
        keyRowMap = new int[]{0, 1, 2, 3, -1, -1, -1, -1, -1, -1, 4, 5, 0, 1, -1, -1, -1, -1, 2};
        keyColMap = new int[]{0, 0, 0, 0, -1, -1, -1, -1, -1, -1, 0, 0, 1, 1, -1, -1, -1, -1, 1};
        textBuffer = new StringBuffer();
        areaHeight = screenHeight;
        areaWidth = screenWidth;
        offsetX = 0;
        offsetY = 0;
        paused = false;
        resetMenuState();
        panel = new GameScreen();
        GameScreen.init();
        if (buttonXs == null) {
            buttonXs = new int[]{(screenHeight - 240) / 2 + 20, (screenHeight - 240) / 2 + 60, (screenHeight - 240) / 2 + 100, (screenHeight - 240) / 2 + 140, (screenHeight - 240) / 2 + 180, (screenHeight - 240) / 2 + 220};
        }
        resetPanelImages();
        resetMenuImages();
        initLayout();
        // These three arrays are created only when still null, so values already filled by
        // readSaveData are kept. The hit arrays below are always recreated.
        if (leftPanelFlags == null) {
            leftPanelFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        if (itemFlags == null) {
            itemFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        if (bonusCounts == null) {
            bonusCounts = new int[]{0, 0, 0, 0, 0};
        }
        hitCounts = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // There is one entry per level (19). The threshold for level i is 14+i and the offset is
        // 3+i.
        hitThresholds = new int[]{14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
        hitOffsets = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
        currentLevel = 0;
        menuTicks = 0;
        dirtyFlag = true;
        fontId = GraphicsUtil.loadImageId("/font.png");
        smallFontId = GraphicsUtil.loadImageId("/font_small_black.png");
        invertedFontId = GraphicsUtil.loadImageId("/fontInverted.png");
        GraphicsUtil.releaseImage(fontId);
        hitsPerLevel = new int[]{3, 2, 2, 4, 2, 2, 3, 3, 3, 2, 1, 2, 3, 3, 3, 2, 4, 4, 5};
        selectedGroup = 0;
        internalVersion = MainCanvas.midlet.getAppProperty("Internal-Version");
        // A missing or empty Internal-Version leaves internalVersion as "" rather than null.
        if ((internalVersion != null) && (!internalVersion.equals(""))) {
            showDetailArrow = true;
        } else {
            showDetailArrow = false;
            internalVersion = "";
        }
        MainCanvas.menuCursor = 2;
        MainCanvas.menuSelection = 2;
        pauseBriefly();

        MainCanvas.setLoadingProgress(100);
    }

    public static void enterState(int paramInt) {
        codeEntered = 0;
        GameLogic.entryStep = 0;
        // Assets are loaded only while initialized is 0.
        if (initialized == 0) {
            initializeAssets();
        }
        idleFrame(0);
        clearPending = true;
        // hasText chooses between showing the hint notice and dispatching key 0 directly.
        if (hasText) {
            showHintNotice(0);
        } else {
            dispatchKey(0);
        }
        dirtyFlag2 = false;
        pauseBriefly();
        // Key state is cleared last, so keys pressed during setup are dropped.
        KeyMapper.keyState = 0;
    }

    public static void updateInput() {
        // Screens below 65 are left untouched.
        if (MainCanvas.screenId < 65) {
            return;
        }
        suspendState();
        MainCanvas.stopSound();
    }

    public static void processKeys() {
        if (MainCanvas.screenId < 65) {
            return;
        }
        // Screen 13 is excluded. Screen 2 plays the game sound, and other screens restart the menu
        // sound unless editing or exiting.
        if (MainCanvas.screenId == 13) {
            return;
        }
        if (MainCanvas.screenId != 2) {
            if ((inEditMode) || (exitRequested)) {
                return;
            }
            MainCanvas.stopSound();
            MainCanvas.playSound(menuSound, 0);
        } else {
            commitSelection();
        }
        needsRedraw = true;
        forceRedraw = true;
        dirtyFlag = true;
        enterPending = true;
    }

    private static void commitSelection() {
        MainCanvas.playSound(gameSound, 0);
    }

    private static void suspendState() {
        // Lock bits 0x1 and 0x2 block any save. Each assignment below replaces the whole
        // lockCounter value, not just one bit.
        if (((lockCounter & 0x1) != 0) || ((lockCounter & 0x2) != 0)) {
            return;
        }
        if (MainCanvas.screenId == 2) {
            if (quickMode) {
                lockCounter = 8;
                saveState();
                return;
            }
            lockCounter = 4;
            saveState();
            return;
        }
        // Off screen 2, the state is saved only if neither bit 0x4 nor 0x8 is set. lockCounter
        // becomes 16 unless bit 0x20 is set.
        if (((lockCounter & 0x4) == 0) && ((lockCounter & 0x8) == 0)) {
            saveState();
            if ((lockCounter & 0x20) == 0) {
                lockCounter = 16;
            }
        }
    }

    /**
     * The saved copy of buttonMask is kept in lastTickMillis. restoreSavedState must copy back the
     * same pair.
     */
    private static void saveState() {
        savedStateFlags = stateFlags;
        lastTickMillis = buttonMask;
    }

    private static void restoreSavedState() {
        stateFlags = savedStateFlags;
        buttonMask = lastTickMillis;
    }

    /**
     * Screens 124 and 1 return their own id unchanged. Any other screen releases bundles 6, 5 and
     * 4 and the images, then remembers the level for resumeGame.
     */
    public static int startNewGame() {
        if (MainCanvas.screenId == 124) {
            return 124;
        }
        if (MainCanvas.screenId == 1) {
            return 1;
        }
        suspendState();
        MainCanvas.stopSound();
        unloadBundle(6);
        unloadBundle(5);
        unloadBundle(4);
        unloadBackgroundImage();
        GameScreen.releaseAllImages();
        resetMenuImages();
        resetPanelImages();
        GameLogic.dragStartX = 11;
        MainCanvas.menuCursor = 1;
        resetMenuState();
        lastLevel = currentLevel;
        pauseBriefly();

        return 68;
    }

    public static void resumeGame() {
        KeyMapper.keyState = 0;
        reloadStateBundles();
        if (hasText) {
            showHintNotice(0);
        } else {
            dispatchKey(0);
        }
        commitSelection();
        dirtyFlag = true;
        forceRedraw = true;
        enterPending = true;
        isStarted = true;
        firstRun = true;
        needsRedraw = true;
        dragStartX = 11;

        checkBonusState();
        loadLevelImages();
        // The level is restored before the counter resets and loadLevel, so those work on the
        // resumed level.
        currentLevel = lastLevel;

        resetLevelCounters();
        resetHits();
        GameScreen.loadLevel(currentLevel);

        refreshScreen();
    }

    private static void reloadStateBundles() {
        if (hasText) {
            forceRedraw = true;
            // Bit 0x8 takes precedence over 0x20. This matches setupGameState, where quick mode
            // pairs state 8 with bundle 4 and normal mode pairs state 32 with bundle 5. Bundle 6
            // is loaded in every case.
            if ((savedStateFlags & 0x8) != 0) {
                loadBundle(4);
            } else if ((savedStateFlags & 0x20) != 0) {
                loadBundle(5);
            }
        }
        loadBundle(6);
    }

    private static void checkBonusState() {
        // The bonus state is entered only when the saved state had 0x80 set, mode bit 0x2 is on
        // and a bonus is available.
        if ((savedStateFlags & 0x80) != 0) {
            hintTimer = 0;
            if (((modeFlags & 0x2) != 0) && (bonusAvailable)) {
                stateFlags = 256;
                cueFrames = 0;
                finishImage = null;
                bottomImage = null;
                enterPending = true;
                hintTimer = 0;
            }
        }
    }

    private static void handleAction(int paramInt1, int paramInt2) {
        MainCanvas.stopSound();
        MainCanvas.playSound(menuSound, 0);
        GameScreen.releaseAllImages();
        unloadBackgroundImage();
        pauseBriefly();
        resetMenuImages();
        resetPanelImages();
        if (codeEntered == 1) {
        }
        // Sound and images are released before the new screen opens.
        MainCanvas.resetAndOpen((byte) 0, paramInt1, paramInt2);
    }

    private static void idleFrame(int paramInt) {
        if (paramInt >= 1) {
            return;
        }
        pauseBriefly();
    }

    private static void setupGameState(boolean paramBoolean) {
        // exitRequested stays 1 for the whole setup and is cleared at the end.
        MainCanvas.exitRequested = 1;
        // Each level switches on its own set of feature bits.
        animStartTime = 268435456L;
        // The base bit 0x10000000 is always set. Level n adds bit 1<<n (level 0 adds 1, level 18
        // adds 262144), and some levels add one or two more shared bits. A level outside 0..18
        // gets only the base bit.
        switch (currentLevel) {
            case 0:
                animStartTime |= 1L;
                animStartTime |= 16777216L;
                break;
            case 1:
                animStartTime |= 2L;
                animStartTime |= 4194304L;
                break;
            case 2:
                animStartTime |= 4L;
                break;
            case 3:
                animStartTime |= 8L;
                animStartTime |= 134217728L;
                break;
            case 4:
                animStartTime |= 16L;
                animStartTime |= 4194304L;
                animStartTime |= 2L;
                break;
            case 5:
                animStartTime |= 32L;
                animStartTime |= 8388608L;
                animStartTime |= 4L;
                break;
            case 6:
                animStartTime |= 64L;
                animStartTime |= 4194304L;
                break;
            case 7:
                animStartTime |= 128L;
                animStartTime |= 33554432L;
                break;
            case 8:
                animStartTime |= 256L;
                animStartTime |= 33554432L;
                break;
            case 9:
                animStartTime |= 512L;
                animStartTime |= 134217728L;
                break;
            case 10:
                animStartTime |= 1024L;
                break;
            case 11:
                animStartTime |= 2048L;
                animStartTime |= 4194304L;
                break;
            case 12:
                animStartTime |= 4096L;
                animStartTime |= 67108864L;
                break;
            case 13:
                animStartTime |= 8192L;
                animStartTime |= 134217728L;
                break;
            case 14:
                animStartTime |= 16384L;
                animStartTime |= 4194304L;
                break;
            case 15:
                animStartTime |= 32768L;
                animStartTime |= 8388608L;
                break;
            case 16:
                animStartTime |= 65536L;
                break;
            case 17:
                animStartTime |= 131072L;
                animStartTime |= 134217728L;
                break;
            case 18:
                animStartTime |= 262144L;
                animStartTime |= 8388608L;
        }
        failCount = 0;
        quickMode = paramBoolean;
        // Quick mode keeps bundle 3 loaded, while normal mode unloads it too.
        if (quickMode) {
            unloadBundle(1);
        } else {
            unloadBundle(3);
            unloadBundle(1);
        }
        loadBundle(6);
        if (!hasText) {
            restoreStateFlags();
        } else {
            firstRun = true;
            if (quickMode) {
                stateFlags = 8;
                loadBundle(4);
            } else {
                stateFlags = 32;
                loadBundle(5);
            }
            showHintNotice(0);
        }
        forceRedraw = true;
        dirtyFlag = true;
        flashing = false;
        dirtyFlag2 = false;
        hintIndex = 0;
        animLength = 0;
        animFrame = 0;
        paused = false;
        unloadBackgroundImage();
        resetLevelCounters();
        resetHits();
        GameScreen.releaseAllImages();
        loadLevelImages();
        GameScreen.loadLevel(currentLevel);
        dirtyFlags = 0L;
        GameScreen.loadDifficultyTable(true);
        GameScreen.resetState();
        levelTicks = 0;
        countdownActive = true;
        GameScreen.startRound();
        countdownActive = true;
        isStarted = true;
        difficulty = 3;
        MainCanvas.exitRequested = 0;
    }

    /**
     * Shifts the 11-slot key history left by one and puts the newest key last, then compares each
     * sequence against the tail of the history. A sequence of length 7 is checked against slots
     * 4..10. A sequence longer than the history would index below zero. The sequences differ in
     * one position, so at most one can match per key.
     */
    private static void checkKeyCodes(int paramInt) {
        int i;
        for (i = 0; i < keyHistory.length - 1; i++) {
            keyHistory[i] = keyHistory[(i + 1)];
        }
        keyHistory[i] = paramInt;
        for (i = 0; i < keyCodeSequences.length; i++) {
            int j;
            // The empty loop body is intended: j ends at the first mismatch, or at the sequence
            // length when every key matched.
            for (j = 0; (j < keyCodeSequences[i].length) && (keyCodeSequences[i][j] == keyHistory[(keyHistory.length - keyCodeSequences[i].length + j)]); j++) {
            }
            if (j == keyCodeSequences[i].length) {
                switch (i) {
                    case 0:
                        inputMask = 0;
                        GameScreen.finished = true;
                        codeEntered = 1;
                        break;
                    case 1:
                        inputMask = 1;
                        GameScreen.finished = true;
                        codeEntered = 1;
                        break;
                    case 2:
                        inputMask = 2;
                        GameScreen.finished = true;
                        codeEntered = 1;
                        break;
                    case 3:
                        inputMask = 3;
                        GameScreen.finished = true;
                        codeEntered = 1;
                }
            }
        }
    }

    public static void processKey(int paramInt) {
        // Every key goes into the code history first, even keys that the allowed-key path or a
        // state branch consumes afterwards.
        checkKeyCodes(paramInt);
        if (isKeyAllowed(paramInt)) {
            handleAllowedKey();
        }

        if (isKeyAllowed(paramInt)) {
            return;
        }
        // The order of the bit tests sets the priority when several state bits are set. 0x4, 0x2
        // and 0x10 pass keys to the game, and 0x40 (the countdown) swallows them. Only after those
        // does the else-if chain for 0x20, 0x80, 0x8 and 0x100 run.
        if ((stateFlags & 0x4) != 0) {
            if ((GameScreen.isKindOne()) || (GameScreen.isKindTwo()) || (GameScreen.isKindThree())) {
                handlePlayerInput(paramInt);
            }
            GameScreen.update(paramInt);
            return;
        }
        if ((stateFlags & 0x2) != 0) {
            if ((GameScreen.isKindOne()) || (GameScreen.isKindTwo()) || (GameScreen.isKindThree())) {
                handlePlayerInput(paramInt);
            }
            GameScreen.update(paramInt);
            return;
        }
        if ((stateFlags & 0x40) != 0) {
            return;
        }
        if ((stateFlags & 0x10) != 0) {
            if ((GameScreen.isKindOne()) || (GameScreen.isKindTwo()) || (GameScreen.isKindThree())) {
                handlePlayerInput(paramInt);
            }
            GameScreen.update(paramInt);
            return;
        }
        if ((stateFlags & 0x20) != 0) {
            if (((GameScreen.isKindOne()) || (GameScreen.isKindTwo()) || (GameScreen.isKindThree())) && (isSelectable(paramInt, true))) {
                handlePlayerInput(paramInt);
            }
            if (!isActionEnabled(paramInt)) {
                GameScreen.update(paramInt);
                return;
            }
            forceRedraw = true;
            hintIndex++;
            dirtyFlag = true;
            // hitsPerLevel has 19 entries, so currentLevel must be 0..18 here. Reaching the count
            // clears every state bit except 0x40 and starts a 3-second countdown.
            if (hintIndex == hitsPerLevel[currentLevel]) {
                stateFlags = 0;
                stateFlags |= 64;
                countdownSeconds = 3;
                countdownStart = System.currentTimeMillis();
                dirtyFlags = 0L;
                if (countdownImage == null) {
                    countdownImage = GraphicsUtil.loadImage("/countdown.png");
                }
                GameScreen.resetState();
                countdownActive = true;
                GameScreen.startRound();
                KeyMapper.keyState = 0;
                dispatchKey(0);
            }
        } else if ((stateFlags & 0x80) != 0) {
            // animFrame only advances in updateTimers while 0x80 or 0x100 is set, so a confirm is
            // ignored until 16 timer ticks have passed.
            if ((isSelectable(paramInt, true)) && (animFrame >= 16)) {
                MainCanvas.exitRequested = 1;
                animFrame = 0;
                cueFrames = 0;
                if (((modeFlags & 0x2) != 0) && (bonusAvailable)) {
                    stateFlags = 256;
                    unloadBundle(6);
                    enterPending = true;
                    return;
                }
                // difficulty changes from 3 to 0 only on the first confirm. Later confirms keep
                // whatever value it already holds.
                if (difficulty == 3) {
                    difficulty = 0;
                }
                actionRequested = true;
            } else {
                KeyMapper.keyState = 0;
            }
        } else if ((stateFlags & 0x8) != 0) {
            if (((GameScreen.isKindOne()) || (GameScreen.isKindTwo()) || (GameScreen.isKindThree())) && (isSelectable(paramInt, true))) {
                handlePlayerInput(paramInt);
            }
            if (!isActionEnabled(paramInt)) {
                GameScreen.update(paramInt);
                return;
            }
            hintIndex++;
            dirtyFlag = true;
            forceRedraw = true;
            if (hintIndex == hitsPerLevel[currentLevel]) {
                restoreStateFlags();
                dispatchKey(0);
            }
        } else if ((stateFlags & 0x100) != 0) {
            if (!dirtyFlag2) {
                return;
            }
            if (isSelectable(paramInt, true)) {
                hintTimer = 0;
                animFrame = 0;
                applyScreenFlag(2, true);
                GameScreen.releaseBallData();
                handleAction(75, 1);
                finishImage = null;
                bottomImage = null;
                unloadBundle(6);
                MainCanvas.exitRequested = 0;
            } else {
                KeyMapper.keyState = 0;
            }
        }
    }

    private static int handleMenuInput(int paramInt) {
        if (KeyMapper.isDown(paramInt)) {
            // Levels for which containsAllowedId is true are skipped. 19 is one past the last
            // level, so reaching it wraps forward.
            wrapLevelForward();
            while (containsAllowedId(currentLevel)) {
                currentLevel += 1;
                if (currentLevel == 19) {
                    wrapLevelForward();
                }
            }
        } else if (KeyMapper.isUp(paramInt)) {
            wrapLevelBackward();
            while (containsAllowedId(currentLevel)) {
                currentLevel += 1;
            }
        } else if (KeyMapper.isLeft(paramInt)) {
            do {
                currentLevel += -1;
                if (currentLevel < 0) {
                    wrapLevelBackward();
                }
            } while (containsAllowedId(currentLevel));
            // After the skip loop, landing on 11 or -1 wraps backward once more.
            if ((currentLevel == 11) || (currentLevel == -1)) {
                wrapLevelBackward();
            }
            return 80;
        } else {
            if (KeyMapper.isRight(paramInt)) {
                do {
                    currentLevel += 1;
                    if (currentLevel == 19) {
                        wrapLevelForward();
                    }
                } while (containsAllowedId(currentLevel));
                // Landing on 12 after the skip loop wraps forward once more.
                if (currentLevel == 12) {
                    wrapLevelForward();
                }
                return 80;
            }
            // A non-confirm key stays on this screen (80). A confirm sets screen flag 4096 and
            // moves to 121.
            if (!isSelectable(paramInt, true)) {
                needsRedraw = true;
                return 80;
            }
            applyScreenFlag(4096, true);
            dirtyFlag = true;
            forceRedraw = true;
            if (arrowImage4 == null) {
                arrowImage4 = GraphicsUtil.loadImage("/mamaSmall.png");
            }
            return 121;
        }
        needsRedraw = true;
        return 80;
    }

    private static int handleActionKey(int paramInt) {
        MainCanvas.dirty = true;
        needsRedraw = true;
        if (KeyMapper.isDown(paramInt)) {
            // buttonMask holds one selection bit in 0x2..0x20. Up and down move it between
            // buttons, and 0x8000 is then added to mark that a move happened.
            if ((buttonMask & 0x2) != 0L) {
                buttonMask = 4L;
                buttonMask = 8L;
            } else if ((buttonMask & 0x4) != 0L) {
                buttonMask = 8L;
            } else if ((buttonMask & 0x8) != 0L) {
                buttonMask = 32L;
            } else if ((buttonMask & 0x10) != 0L) {
                buttonMask = 32L;
            } else if ((buttonMask & 0x20) != 0L) {
                buttonMask = 2L;
            }
            buttonMask |= 32768L;
        } else if (KeyMapper.isUp(paramInt)) {
            if ((buttonMask & 0x2) != 0L) {
                buttonMask = 32L;
            } else if ((buttonMask & 0x4) != 0L) {
                buttonMask = 2L;
            } else if ((buttonMask & 0x8) != 0L) {
                buttonMask = 2L;
            } else if ((buttonMask & 0x10) != 0L) {
                buttonMask = 8L;
            } else if ((buttonMask & 0x20) != 0L) {
                buttonMask = 16L;
                buttonMask = 8L;
            }
            buttonMask |= 32768L;
        } else if (isSelectable(paramInt, true)) {
            // Bits are tested low to high, so the added 0x8000 does not affect the choice.
            // selectedGroup ends up 1..5.
            if ((buttonMask & 0x2) != 0L) {
                selectedGroup = 1;
            } else if ((buttonMask & 0x4) != 0L) {
                selectedGroup = 2;
            } else if ((buttonMask & 0x8) != 0L) {
                selectedGroup = 3;
            } else if ((buttonMask & 0x10) != 0L) {
                selectedGroup = 4;
            } else if ((buttonMask & 0x20) != 0L) {
                selectedGroup = 5;
            }
            applyScreenFlag(64, true);
            return 123;
        }
        return 75;
    }

    private static int handleLevelSelect(int paramInt) {
        if (comboTable == null) {
            // There are 35 entries: 5 groups of 7 slots, and -1 marks an empty slot. For example,
            // group 2, index 3 reads entry 10, which is level 6.
            comboTable = new int[]{0, 1, 2, 3, -1, -1, -1, 4, 5, 0, 6, 7, 8, 9, 10, 11, 12, 13, -1, -1, -1, 14, 15, 16, 17, -1, -1, -1, 18, -1, -1, -1, -1, -1, -1};
        }
        int i = getButtonCount();
        if (dialogOpen) {
            if (KeyMapper.isDown(paramInt)) {
                // selectedIndex wraps within 0..getButtonCount()-1.
                if (++selectedIndex == i) {
                    selectedIndex = 0;
                }
                dirtyFlag = true;
                forceRedraw = true;
            } else if (KeyMapper.isUp(paramInt)) {
                if (--selectedIndex < 0) {
                    selectedIndex = (i - 1);
                }
                dirtyFlag = true;
                forceRedraw = true;
            }
        }
        // Bundle 2 is unloaded and reloaded on every key handled here.
        unloadBundle(2);
        loadBundle(2);
        if (KeyMapper.isLeft(paramInt)) {
            navigator.move(-1);
        } else if (KeyMapper.isRight(paramInt)) {
            navigator.move(1);
        }
        if (isSelectable(paramInt, true)) {
            // Seven entries per group in the combo table.
            currentLevel = comboTable[((selectedGroup - 1) * 7 + selectedIndex)];
            // Choosing from this screen always starts in quick mode and returns 2.
            setupGameState(true);
            return 2;
        }
        return 122;
    }

    private static void handlePlayerInput(int paramInt) {
        switch (currentLevel) {
            case 0:
                // Only level 0 reacts here. The first confirm marks the help as seen, and a later
                // confirm pauses the game with delay 1.
                if (isSelectable(paramInt, true)) {
                    if ((!helpShown) && (!GameScreen.isPaused())) {
                        helpShown = true;
                        return;
                    }
                    if ((helpShown) && (!GameScreen.isPaused())) {
                        GameScreen.setPaused(true);
                        GameScreen.delay = 1;
                    }
                }
        }
    }

    public static void updateTimers() {
        // Whenever at least 1000 ms have passed, a call takes off only one second and restarts the
        // clock. Several late seconds therefore still count down one call at a time.
        if (((stateFlags & 0x40) != 0) || (((stateFlags & 0x10) != 0) && (countdownSeconds > 0))) {
            if (System.currentTimeMillis() - countdownStart >= 1000L) {
                countdownSeconds += -1;
                countdownStart = System.currentTimeMillis();
            }
            // When the countdown reaches zero, play resumes as 0x2 if buttonMask has bit 128 set
            // and as 0x10 otherwise. The mask -65 clears only bit 0x40.
            if (((stateFlags & 0x40) != 0) && (countdownSeconds == 0)) {
                GameScreen.loadDifficultyTable(false);
                isStarted = true;
                GameScreen.ready = true;
                if ((buttonMask & 128L) != 0L) {
                    stateFlags |= 2;
                } else {
                    stateFlags |= 16;
                }
                countdownImage = null;
                stateFlags &= -65;
                countdownStart = System.currentTimeMillis();
            }
        }
        if (((stateFlags & 0x100) != 0) || ((stateFlags & 0x80) != 0)) {
            animFrame += 1;
            advanceIntro();
        }
    }

    public static final void readSaveData(DataInputStream paramDataInputStream) {
        try {
            // The arrays are reset before reading, so a stream that ends early leaves zeros in the
            // unread slots and keeps hasText true. Read errors are dropped.
            leftPanelFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            itemFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            bonusCounts = new int[]{0, 0, 0, 0, 0};

            hasText = true;
            // The layout is 19 ints, 19 ints, 5 ints, then one boolean, in this order.
            for (int i = 0; i < 19; i++) {
                leftPanelFlags[i] = paramDataInputStream.readInt();
            }
            for (int i = 0; i < 19; i++) {
                itemFlags[i] = paramDataInputStream.readInt();
            }
            for (int i = 0; i < 5; i++) {
                bonusCounts[i] = paramDataInputStream.readInt();
            }

            hasText = paramDataInputStream.readBoolean();
        } catch (Exception localException) {
        }
    }

}
