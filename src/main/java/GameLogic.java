/*
 * Runs a mobile game's menus, play states and result screens as one static class. MainCanvas
 * drives it through init, enterScreen, handleKey, paintScreen, gameKeyPressed, update, paintGame
 * and the pointer handlers. Menu navigation is a screen-code machine: enterScreen prepares a
 * screen and its soft-key prompts, handleKey returns the next code, paintScreen draws it, and
 * buttonMask records which tab, group or list page is showing. Play is a second machine held in
 * stateFlags bits (hint pages, countdown, running round, result box, group finish), which
 * gameKeyPressed, update and paintGame advance together with GameScreen. Outcomes are written to
 * practiceResults, cookResults and bestGroupRanks, which save and load stream in one fixed order.
 * Text bundles and images are loaded and dropped around screen changes, so every draw path depends
 * on the bundle its screen code loaded.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {
    /**
     * Set by init from MainCanvas.displayHelper; nothing else in this class assigns it.
     */
    public static DisplayHelper engine;

    /**
     * In-game texts: prompts, status lines and result words. loadBundlesForScreen fills it for
     * codes 4, 5 and 6, and unloadBundlesForScreen drops it for the same codes, so the HUD and the
     * result box can only draw while one of those codes is loaded.
     */
    public static ScreenLoader ingameTexts = null;
    /**
     * Texts of one minigame, or the help texts. Codes 2 and 4 load the file of the selected stage,
     * codes 3 and 5 the file of currentLevel, and code 7 the help file. Each load replaces the
     * previous set, so the code loaded last decides which descriptions and hint labels appear.
     */
    public static ScreenLoader itemStrings = null;
    /**
     * Submenu texts: tab titles, level titles from index 14 upward and the dialog buttons. Codes
     * 1, 2 and 3 load it and release it again.
     */
    public static ScreenLoader submenuTexts = null;

    /**
     * The one text scroller shared by every text page and hint panel. drawText refills it whenever
     * dirtyFlag is set. Key, drag and auto-scroll code all move this same instance, so laying out
     * a new text replaces the previous one.
     */
    private static MenuList navigator;


    /**
     * Only resetMenuState draws from it.
     */
    public static Random random = new Random();

    /**
     * Set by setScreenSize. Menu layout centres a 240x240 block inside this size, using the
     * (screenWidth - 240) / 2 and (screenHeight - 240) / 2 offsets seen throughout the drawing
     * code.
     */
    public static int screenWidth;

    public static int screenHeight;

    public static int frameDelay = 60;

    /**
     * Shared scratch buffer for composed texts. buildLabel, paintDetails, drawItemPage and
     * drawMenuBox each empty it with setLength(0) before use and pass on a toString copy. Its
     * contents therefore do not survive from one of those calls to the next.
     */
    private static StringBuffer textBuffer;

    /**
     * Player handles returned by musicPlayer.load in loadMusic. menuSound plays on the menus and
     * gameSound during play.
     */
    private static int menuSound;

    private static int gameSound;

    private static int entryStep;

    /**
     * Stays 0 until startStage has loaded the in-game images once through initializeAssets.
     * markInitialized sets it to 1, and nothing sets it back.
     */
    private static byte initialized = 0;

    /**
     * Loaded when screen 13 is entered, or lazily by drawSplash, and dropped when a confirm leaves
     * screen 13.
     */
    private static Image splashImage;

    private static GameScreen panel;

    /**
     * Font handles from GraphicsUtil.loadFont. fontId is the default. smallFontId and
     * invertedFontId are selected only around single text draws, and fontId is selected again
     * right after each of them.
     */
    private static int fontId;

    private static int smallFontId;

    private static int invertedFontId;

    /**
     * Size and origin of the play area. init and setScreenSize make it the whole screen with a
     * zero origin. The play drawing code places everything relative to these four values and keeps
     * a 73-pixel band at the top and at the bottom.
     */
    public static int areaHeight;

    public static int areaWidth;

    public static int offsetX;

    public static int offsetY;

    /**
     * Y centres of the six list rows, 40 px apart, starting 20 px into the vertically centred
     * 240-px block. With screenHeight 320 they are 60, 100, 140, 180, 220 and 260.
     */
    private static int[] buttonYs = null;

    /**
     * For each of the 19 levels, the buttonYs row of its button on the level list, or -1 when the
     * level has no button. For example, level 10 sits on row 4 and level 18 on row 2.
     */
    private static int[] levelRows = null;

    /**
     * For each level, the list page it belongs to (0 or 1, or -1 for none). indexOfLevel searches
     * this table, so indexOfLevel(0) is 0 and indexOfLevel(1) is 12, the first level of the second
     * page.
     */
    private static int[] levelColumns = null;

    /**
     * Menu selection word. The low bits name the highlighted group tab (2..32), the two-button
     * screen (64), the stage screen (128), the level list page (256..2048) or the detail page
     * (4096). One higher bit (32768, 65536, 131072, 262144 or 1048576) picks the paintHeader
     * layout. applyScreenFlag replaces the whole value. During the countdown, bit 128 also makes
     * update start a cook round (state 2) instead of a practice round (state 16).
     */
    private static long buttonMask;

    /**
     * Copy of buttonMask, taken together with stateFlags by saveState and put back by
     * restoreSavedState.
     */
    private static long savedButtonMask;

    /**
     * True while a menu screen is being drawn. paintMenuHeader leaves the logo out while it is
     * set, and key handling on menu screens clears it.
     */
    private static boolean paused;

    /**
     * Blink counter for drawScrollingText. Calls made while it is 0..3 draw nothing, calls at
     * 4..10 draw the text, then it wraps to 0. enterScreen(13) starts it at 3, so the splash
     * prompt shows after one blank call.
     */
    private static int menuTicks;

    /**
     * Play state bits: 0x8 and 0x20 are the hint pages (quick and full start), 0x40 the countdown,
     * 0x2 and 0x10 the running cook and practice rounds, 0x80 the result box and 0x100 the group
     * finish. gameKeyPressed and paintGame each test the bits in their own fixed order, so the
     * first bit that matches decides the branch.
     */
    public static int stateFlags;

    /**
     * Mode of the round that produced the current result. It holds stateFlags as copied when a
     * round ends (2 for cook, 16 for practice), or 256 on the finish screen. drawMenuBox, the
     * record methods and the result path of paintGame branch on it after stateFlags has already
     * moved on to 0x80.
     */
    private static int modeFlags;

    /**
     * Copy of stateFlags, taken by saveState or set by startGame. After a pause,
     * reloadStateBundles, checkBonusState and the screen-68 confirm read it to rebuild the play
     * state.
     */
    private static int savedStateFlags;

    /**
     * Per-level drawing bits built by setupGameState. Bit 0x10000000 is always set. Each level
     * sets its own bit 1 << level (levels 4 and 5 also set the bits of levels 1 and 2), plus at
     * most one decoration bit from 0x400000..0x8000000. loadLevelImages and drawPanel both read
     * the decoration bit to pick the background image and the way it is cut up.
     */
    private static long sceneFlags;

    private static Image backImage;

    private static Image tabsImage;

    private static Image mainMealsDivImage;

    private static Image cursorImage;

    private static Image starImage;

    private static Image mainMealsSmallImage;

    private static Image mainMealIconsImage;

    private static Image workstageIconsImage;

    /**
     * Position within the selected group's stage table, from 0 to miniGameCountForGroup() - 1.
     * handleLevelSelect and the pointer code move it, the cook result path advances it, and
     * applyScreenFlag(64) resets it to 0.
     */
    private static int selectedIndex;

    /**
     * Stage group 1..5, or 0 for none. It picks the stage table, the stage count, the finish image
     * and the bestGroupRanks slot at selectedGroup - 1.
     */
    private static int selectedGroup;

    /**
     * Which of the two buttons on screen 123 is chosen: false is the first, true the second. When
     * true, up/down and taps on screen 122 move selectedIndex. When a cook result ends the group,
     * false leads to the 0x100 finish screen and true back to screen 122.
     */
    private static boolean dialogOpen;

    private static Image submenuBackgroundImage;

    private static Image menuTileImage;

    private static Image selectedButtonImage;

    private static Image unselectedButtonImage;

    private static Image submenuIconsImage;

    private static Image submenuArrowsImage;

    /**
     * Cursor on list 101, saved when one of its pages (102..120) is left with a select key.
     * enterScreen(101) reopens the list at that entry; 0 means start at the top.
     */
    private static int savedHelpCursor;

    /**
     * Index 0..18 of the level being shown or played. Every per-level table is indexed by it:
     * levelRows, levelColumns, hintStepsPerLevel, titleIds, practiceResults and cookResults.
     */
    public static int currentLevel;

    /**
     * Level remembered across the pause menu and pauseGame. handleKey puts it back on screen 68,
     * and so does resetGame.
     */
    public static int lastLevel;

    /**
     * Practice outcome bits for each level, written by recordPracticeResult and stored by save. 2
     * means completed and 4 failed (drawListButton shows their icons), 8..64 is a rank and
     * 512..4096 an opinion.
     */
    private static int[] practiceResults = null;

    /**
     * Cook outcome bits for each level, in the same layout as practiceResults. recordGroupRank
     * turns the rank bits 16, 32 and 64 into points.
     */
    private static int[] cookResults = null;

    /**
     * Best rank for each of the five groups. recordGroupRank compares bits 8..64 before replacing
     * an entry, and drawSelectionFrames shows the value as stars.
     */
    private static int[] bestGroupRanks = null;

    /**
     * Rank word of the last finished group: one rank bit from 8..64 plus one opinion bit from
     * 512..4096. drawMenuBox shows it on the finish screen.
     */
    private static int groupRank;

    /**
     * Failed practice attempts on the current level. The third failure records result 4 and leaves
     * the level.
     */
    public static int failCount;

    /**
     * Asks drawText to lay its text out again from the top. drawText refills the navigator and
     * then clears the flag.
     */
    public static boolean dirtyFlag;

    /**
     * When set, the next drawMenuBox call runs DisplayHelper.vibrate(200) and clears it.
     */
    public static boolean vibratePending;

    /**
     * Decoration sheet of the current level, chosen by loadLevelImages. The draw helpers cut
     * pieces out of it at fixed source offsets, so each helper only fits the sheet its decoration
     * bit loads.
     */
    private static Image levelBackgroundImage;

    private static Image mamaBigImage;

    private static Image mamaSmallImage;

    private static Image logoImage;

    private static int[] descriptionIds = null;

    private static int[] titleIds = null;

    private static int[] helpTextIds = null;

    /**
     * True until the first compact HUD draw of a level has reloaded bundle code 5. setupGameState,
     * resetGame and the pause-menu confirm set it again.
     */
    private static boolean firstRun = true;

    /**
     * Sheet holding meter frames, timeline marks, labels and the selector sprite. Every meter and
     * timeline draw cuts its pieces from it.
     */
    public static Image actionBarsImage;

    /**
     * HUD draws since the selector sprite last changed frame. drawSelector advances selectorFrame
     * on every second draw.
     */
    private static int cooldownFrames;

    /**
     * Selector sprite frame 0..2. Each frame is a 10x16 cell, 16 px below the previous one in
     * actionBarsImage.
     */
    private static int selectorFrame;

    /**
     * Offset of the selector in px from the meter's inner left edge in style 1. In style 2 the
     * same value is the width of the filled bar.
     */
    public static int selectorX;

    /**
     * Direction of the style-1 selector, flipped whenever it reaches either end of its track.
     */
    private static boolean movingRight;

    /**
     * True while the style-1 selector sweeps. The first confirm on level 0 starts it, and the
     * graded stop in drawSelector ends it.
     */
    private static boolean selectorMoving;

    /**
     * Tables built by resetBar(3): seven entries each for level 3; for any other level, five rows
     * and four positions.
     */
    private static int[] layoutRows = null;

    private static int[] layoutPositions = null;

    /**
     * Countdown digits, three frames side by side. paintGame shows one third of the width for each
     * second left.
     */
    private static Image countdownImage;

    /**
     * Seconds left in the pre-round countdown. update lowers it once per 1000 ms, measured from
     * countdownStart.
     */
    private static int countdownSeconds;

    /**
     * Time in ms of the last countdown step. enterScreen(13) also uses it as the start of the
     * splash screen.
     */
    private static long countdownStart;

    /**
     * drawHud calls since the response bits were last cleared. A value of 11 makes the next call
     * clear them at once.
     */
    private static int flagResetTicks;

    /**
     * HUD bits. 2 and 4 show a speech box, 8 the compact text panel, 16/32 and 64/128/256 the
     * response signs, and 512..4194304 one key icon each. 8388608 selects large icons, and
     * 16777216..134217728 decide where the panel and the icons sit.
     */
    public static long dirtyFlags;

    /**
     * Sheet of response signs, speech-box tails and small marks. drawBottomPanel cuts its signs
     * from source y 39 and drawTextBox its tail from source y 53.
     */
    private static Image responseSignsImage;

    /**
     * Key icons in 14-px columns: the large row at source y 0, the small row at y 20.
     */
    private static Image keyIconsImage;

    /**
     * Set by drawText when the laid-out text has more lines than fit. paintGame then scrolls the
     * hint text on its own.
     */
    private static boolean animating;

    /**
     * Calls of update made while the result or finish state is set. The result box accepts a
     * confirm only once this reaches 16.
     */
    private static int animFrame;

    /**
     * Hint pages turned on the current level. When it equals hintStepsPerLevel[currentLevel], the
     * hints end and the countdown begins.
     */
    public static int hintIndex;

    /**
     * Number of hint pages for each of the 19 levels; level 0 has three and level 18 five.
     */
    private static int[] hintStepsPerLevel = null;

    /**
     * Calls since the auto-scrolling hint text last moved. paintGame steps the navigator once it
     * reaches 30.
     */
    private static int animLength;

    /**
     * 3x3 tile sheet for the result box, cut up by drawMenuBox.
     */
    private static Image resultBackgroundImage;

    /**
     * Opinion words as four frames of different widths, cut out by drawMenuBox.
     */
    private static Image opinionsImage;

    /**
     * Set by a confirm on the result box and consumed by paintGame at its next check, which runs
     * on every 18th call.
     */
    private static boolean actionRequested;

    /**
     * Stays false until paintGame has run recordGroupRank on the finish screen; until then
     * gameKeyPressed ignores keys there.
     */
    private static boolean groupRankSaved;

    /**
     * Frame counter with two uses. On the result box it spaces out the action checks, resetting
     * after 17 increments. On the finish screen it counts to 48 before the rating box appears.
     */
    private static int hintTimer;

    /**
     * Set by drawMenuBox when a practice result carries bit 128; the practice result path then
     * records the pass.
     */
    private static boolean levelPassed;

    /**
     * Finish picture for selectedGroup and its backdrop. Both load on the first finish frame and
     * are dropped when the finish screen is left.
     */
    private static Image finishImage;

    private static Image finishBackgroundImage;

    /**
     * Set when a cook run reaches the end of its group. While it is set, the 0x80 state only
     * redraws; the finish screen clears it on its first draw.
     */
    private static boolean bonusAvailable;

    /**
     * Levels left out of every list and every step. initTables fills ten entries.
     */
    private static int[] hiddenLevels = null;

    private static int hiddenLevelCount;

    /**
     * Makes drawText paint its text again; drawText clears it after painting.
     */
    public static boolean forceRedraw;

    /**
     * Marks a menu screen for one repaint. Most paintScreen branches draw only while it is set and
     * then clear it.
     */
    public static boolean needsRedraw;

    /**
     * Asks paintGame to draw the result or rating box; it is cleared after one draw.
     */
    public static boolean enterPending;

    /**
     * Whether hint pages are shown before a round; this is the hints switch, menu entry 67. When
     * false, setupGameState goes straight to the countdown. save stores it last.
     */
    public static boolean hasText = true;

    /**
     * Shows the SEC label on the next HUD draw, and drawSecLabel clears it. advanceIntro sets it
     * when cueFrames reaches 50.
     */
    public static boolean isStarted;

    /**
     * Frames since the result or finish box appeared. From 50 on, drawMenuBox adds the blinking
     * hint text.
     */
    private static int cueFrames;

    /**
     * Records how play was left. 1 or 2 come from the pause key (full or quick start), 4 or 8 from
     * a save on screen 2, 16 from a save on any other screen, and 32 from leaving screen 122 with
     * the back key. nextKeyAction picks the next screen from it.
     */
    private static int lockFlags;

    /**
     * True when the level was started from the stage screen through setupGameState(true). It
     * selects the quick hint state 0x8 and the quick lock values 2 and 8.
     */
    private static boolean quickMode;

    /**
     * True while the pause menu 68 is open. It keeps the menu music from starting, both in
     * onResume and in the music switch.
     */
    public static boolean inPauseMenu;

    /**
     * Set on entering screen 124 and cleared by nextKeyAction. While it is set, onResume does not
     * restart the music.
     */
    public static boolean exitRequested;

    /**
     * Index 0..3 of the last key sequence matched by checkKeyCodes; it is passed to
     * GameScreen.getStageDuration.
     */
    private static int inputMask;

    /**
     * Set when hints are turned off while a hint bit is set. The pause-menu confirm then drops the
     * hint bits and starts the countdown.
     */
    private static boolean hasBackup = false;

    /**
     * The Internal-Version application property, or an empty string. showVersion is true when it
     * is non-empty, and drawVersion shows it on screen 85.
     */
    private static String internalVersion = null;

    private static boolean showVersion = false;

    private static boolean showFixedVersion = false;

    /**
     * Last pointer y seen on the text screens 86 and 87; dragAccumulator holds the travel not yet
     * turned into whole-line scroll steps.
     */
    private static int lastDragY = 0;

    private static int dragAccumulator = 0;

    /**
     * Index of the stage shown in the first of the four slots on screen 122. The tap hit tests add
     * it to the slot number.
     */
    private static int pageOffset;

    private static Image bigArrowsImage = null;

    /**
     * Set by startStage so the first paintGame call after it starts the in-game music, once.
     */
    private static boolean gameMusicPending = false;

    // paintGame reacts only to the value 1, with a single advance or fail count before
    // moving it to 2. It promotes 0 to 1, and leaves 2 and the restart value 3 alone.
    private static int resultStep = 3;

    /**
     * Right soft-key text (main text 42) and, in exitLabel, left soft-key text (main text 15);
     * both are read once in init.
     */
    private static String currentLabel = null;

    private static String exitLabel = null;


    // Key code sequences; typing one of them sets the matching input mask.
    private static final byte[][] keyCodeSequences = {


            {51, 54, 51, 54, 52, 48, 42},
            {51, 54, 51, 54, 52, 49, 42},
            {51, 54, 51, 54, 52, 50, 42},
            {51, 54, 51, 54, 52, 51, 42}

    };

    /**
     * The last 11 keys pressed during play, oldest first. checkKeyCodes compares the tail of this
     * history with each sequence.
     */
    private static int[] keyHistory = new int[11];

    /**
     * Set to 1 after a sequence matched. The next recorded result takes its outcome from
     * getStageDuration(inputMask) instead of the round, and then resets it to 0.
     */
    private static byte codeEntered;

    /**
     * Stage for each (group, index) pair, seven entries per group in group order, built on first
     * use. It matches stageIdsForGroup row for row: group 3, index 2 is entry 16, which is level
     * 12.
     */
    private static int[] comboTable = null;

    /**
     * Asks for a garbage collection, then sleeps 50 ms. It is called after images or bundles are
     * dropped or loaded. An interrupted sleep is ignored.
     */
    public static void pauseBriefly() {
        System.gc();
        try {
            Thread.sleep(50L);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Called when the canvas size changes. The play area becomes the whole screen again, every
     * redraw flag is raised, and the list rows move to the new vertical centre.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        areaWidth = width;
        areaHeight = height;
        offsetX = 0;
        offsetY = 0;
        enterPending = true;
        forceRedraw = true;
        needsRedraw = true;
        isStarted = true;
        dirtyFlag = true;
        // The array is created on the first call and updated in place afterwards, so any holder of
        // the reference sees the new rows.
        if (buttonYs == null) {
            buttonYs = new int[]{(screenHeight - 240) / 2 + 20, (screenHeight - 240) / 2 + 60, (screenHeight - 240) / 2 + 100, (screenHeight - 240) / 2 + 140, (screenHeight - 240) / 2 + 180, (screenHeight - 240) / 2 + 220};
            return;
        }
        buttonYs[0] = (screenHeight - 240) / 2 + 20;
        buttonYs[1] = (screenHeight - 240) / 2 + 60;
        buttonYs[2] = (screenHeight - 240) / 2 + 100;
        buttonYs[3] = (screenHeight - 240) / 2 + 140;
        buttonYs[4] = (screenHeight - 240) / 2 + 180;
        buttonYs[5] = (screenHeight - 240) / 2 + 220;
    }

    /**
     * Runs once, before any other entry point. It loads the main texts, music, tables, menu images
     * and fonts that the menus and play read, and reports load progress 70 and then 100.
     */
    public static void init() {
        engine = MainCanvas.displayHelper;
        loadBundlesForScreen(0);
        navigator = MainCanvas.menu;
        MainCanvas.setLoadProgress(70);
        prepareMenus();
        // Both labels read MainCanvas.screen, so bundle 0 must already be loaded at this point.
        currentLabel = getHelpText();
        exitLabel = getExitText();
        // hiddenLevels must be filled before any list or stepping code calls isHiddenLevel.
        initTables();
        // Page 0 puts levels 0..3 on rows 0..3 and levels 10 and 11 on rows 4 and 5; page 1 puts
        // levels 12, 13 and 18 on rows 0, 1 and 2.
        levelRows = new int[]{0, 1, 2, 3, -1, -1, -1, -1, -1, -1, 4, 5, 0, 1, -1, -1, -1, -1, 2};
        levelColumns = new int[]{0, 0, 0, 0, -1, -1, -1, -1, -1, -1, 0, 0, 1, 1, -1, -1, -1, -1, 1};
        textBuffer = new StringBuffer();
        areaHeight = screenHeight;
        areaWidth = screenWidth;
        offsetX = 0;
        offsetY = 0;
        paused = false;
        resetMenuState();
        panel = new GameScreen();
        GameScreen.init();
        if (buttonYs == null) {
            buttonYs = new int[]{(screenHeight - 240) / 2 + 20, (screenHeight - 240) / 2 + 60, (screenHeight - 240) / 2 + 100, (screenHeight - 240) / 2 + 140, (screenHeight - 240) / 2 + 180, (screenHeight - 240) / 2 + 220};
        }
        // Menu images are loaded here so the first menu screen can draw without loading anything.
        loadSubmenuImages();
        loadMainMenuImages();
        initLayout();
        // These three arrays are created only when still null, so values already filled by
        // load (the save data) are kept. The string id arrays below are always recreated.
        if (practiceResults == null) {
            practiceResults = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        if (cookResults == null) {
            cookResults = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        if (bestGroupRanks == null) {
            bestGroupRanks = new int[]{0, 0, 0, 0, 0};
        }
        // Every entry is 0, so each level shows description text 0 of its own itemStrings file.
        descriptionIds = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // There is one entry per level (19). The title id for level i is 14+i and the help text id
        // is 3+i.
        titleIds = new int[]{14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
        helpTextIds = new int[]{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
        currentLevel = 0;
        menuTicks = 0;
        dirtyFlag = true;
        fontId = GraphicsUtil.loadFont("/font.png");
        smallFontId = GraphicsUtil.loadFont("/font_small_black.png");
        invertedFontId = GraphicsUtil.loadFont("/fontInverted.png");
        GraphicsUtil.releaseFont(fontId);
        // Example: level 0 has 3 hint pages, so the third left soft key pressed on its hints
        // starts the countdown.
        hintStepsPerLevel = new int[]{3, 2, 2, 4, 2, 2, 3, 3, 3, 2, 1, 2, 3, 3, 3, 2, 4, 4, 5};
        selectedGroup = 0;
        // Read from the application descriptor. A non-empty value turns on the version line of
        // screen 85.
        internalVersion = MainCanvas.midlet.getAppProperty("Internal-Version");
        if ((internalVersion != null) && (!internalVersion.equals(""))) {
            showVersion = true;
        } else {
            showVersion = false;
            internalVersion = "";
        }
        // The main menu opens with entry 2 highlighted.
        MainCanvas.menuCursor = 2;
        MainCanvas.menuSelection = 2;
        pauseBriefly();

        MainCanvas.setLoadProgress(100);
    }

    /**
     * Loads the menu and in-game music into menuSound and gameSound, which the menus and
     * playGameMusic play.
     */
    private static void prepareMenus() {
        loadMusic();
    }

    /**
     * Puts the play screen's selector (drawSelector) at its start: at the left edge, still, with
     * its sprite on the first row and ready to move right.
     */
    private static void initLayout() {
        selectorX = 0;
        movingRight = true;
        selectorMoving = false;
        selectorFrame = 0;
        cooldownFrames = 0;
    }

    /**
     * Called when play starts. It loads the in-game images on the first call, arms the in-game
     * music for the next paintGame and sets the hint prompt. Clearing codeEntered drops a key
     * sequence matched in an earlier stage.
     */
    public static void startStage(int stageId) {
        codeEntered = 0;
        GameLogic.entryStep = 0;
        if (initialized == 0) {
            initializeAssets();
        }
        idleFrame(0);
        gameMusicPending = true;
        // hasText chooses between showing the hint notice and clearing prompt 0 directly.
        if (hasText) {
            showHintNotice(0);
        } else {
            clearPrompt(0);
        }
        groupRankSaved = false;
        pauseBriefly();
        // Clearing the key state keeps a press made in the menu from counting in the first play
        // frame.
        KeyMapper.keyState = 0;
    }

    /**
     * Loads the in-game images (result box, HUD, result stars, action bars, countdown) on the
     * first stage start. markInitialized sets initialized, so later starts skip this.
     */
    private static void initializeAssets() {
        loadGameImages();
        markInitialized();
    }

    /**
     * Host pause hook. Screen codes 65 and above save the play state and stop the sound; lower
     * codes return without doing anything.
     */
    public static void onPause() {
        if (MainCanvas.screenId < 65) {
            return;
        }
        suspendState();
        MainCanvas.stopSound();
    }

    /**
     * Host resume hook. Codes below 65 return at once. On other codes, the menu music restarts
     * unless the pause menu is open or an exit is pending, and every redraw flag is raised so the
     * screen repaints fully.
     */
    public static void onResume() {
        if (MainCanvas.screenId < 65) {
            return;
        }
        if (MainCanvas.screenId == 13) {
            return;
        }
        if (MainCanvas.screenId != 2) {
            if ((inPauseMenu) || (exitRequested)) {
                return;
            }
            MainCanvas.stopSound();
            MainCanvas.playSound(menuSound, 0);
        } else {
            playGameMusic();
        }
        needsRedraw = true;
        forceRedraw = true;
        dirtyFlag = true;
        enterPending = true;
    }

    private static void playGameMusic() {
        MainCanvas.playSound(gameSound, 0);
    }

    /**
     * Saves stateFlags and buttonMask unless a pause-key lock blocks it. lockFlags records where
     * the save came from so that nextKeyAction can choose where to return.
     */
    private static void suspendState() {
        // Lock bits 0x1 and 0x2 block any save. Each assignment below replaces the whole
        // lockFlags value, not just one bit.
        if (((lockFlags & 0x1) != 0) || ((lockFlags & 0x2) != 0)) {
            return;
        }
        if (MainCanvas.screenId == 2) {
            if (quickMode) {
                lockFlags = 8;
                saveState();
                return;
            }
            lockFlags = 4;
            saveState();
            return;
        }
        // Off screen 2, the state is saved only if neither bit 0x4 nor 0x8 is set. lockFlags
        // becomes 16 unless bit 0x20 is set.
        if (((lockFlags & 0x4) == 0) && ((lockFlags & 0x8) == 0)) {
            saveState();
            if ((lockFlags & 0x20) == 0) {
                lockFlags = 16;
            }
        }
    }

    /**
     * The saved copy of buttonMask is kept in savedButtonMask. restoreSavedState must copy back the
     * same pair.
     */
    private static void saveState() {
        savedStateFlags = stateFlags;
        savedButtonMask = buttonMask;
    }

    /**
     * Counterpart of saveState, used when the pause menu is confirmed.
     */
    private static void restoreSavedState() {
        stateFlags = savedStateFlags;
        buttonMask = savedButtonMask;
    }

    /**
     * Screens 124 and 1 return their own id unchanged. Any other screen releases bundles 6, 5 and
     * 4 and the images, then remembers the level for resetGame.
     */
    public static int pauseGame() {
        if (MainCanvas.screenId == 124) {
            return 124;
        }
        if (MainCanvas.screenId == 1) {
            return 1;
        }
        suspendState();
        MainCanvas.stopSound();
        unloadBundlesForScreen(6);
        unloadBundlesForScreen(5);
        unloadBundlesForScreen(4);
        unloadBackgroundImage();
        GameScreen.releaseAllImages();
        loadMainMenuImages();
        loadSubmenuImages();
        GameLogic.flagResetTicks = 11;
        MainCanvas.menuCursor = 1;
        resetMenuState();
        lastLevel = currentLevel;
        pauseBriefly();

        return 68;
    }

    /**
     * Rebuilds play for lastLevel. It reloads the bundles of the saved hint state, sets the
     * prompts and music, restores the level, reloads it in GameScreen and asks for a full repaint.
     */
    public static void resetGame() {
        KeyMapper.keyState = 0;
        reloadStateBundles();
        if (hasText) {
            showHintNotice(0);
        } else {
            clearPrompt(0);
        }
        // changeScreen(4) clears the prompts and, unlike a stage start, sets no game soft keys.
        showOptionsMenu();
        playGameMusic();
        dirtyFlag = true;
        forceRedraw = true;
        enterPending = true;
        isStarted = true;
        firstRun = true;
        needsRedraw = true;
        flagResetTicks = 11;

        // This may switch straight to the group finish state, when the saved state was a result
        // box with a bonus pending.
        checkBonusState();
        // sceneFlags still holds the level's bits from setupGameState, so the same background is
        // loaded again.
        loadLevelImages();
        currentLevel = lastLevel;

        resetLevelCounters();
        resetHintSteps();
        GameScreen.loadLevel(currentLevel);

        refreshScreen();
    }

    /**
     * Reloads what the paused hint state needs. The in-game texts (code 6) always load. With hints
     * on, code 4 loads the selected stage's texts for the quick hint state, or code 5 loads
     * currentLevel's texts for the full one.
     */
    private static void reloadStateBundles() {
        if (hasText) {
            forceRedraw = true;
            if ((savedStateFlags & 0x8) != 0) {
                loadBundlesForScreen(4);
            } else if ((savedStateFlags & 0x20) != 0) {
                loadBundlesForScreen(5);
            }
        }
        loadBundlesForScreen(6);
    }

    /**
     * If the game was left on the result box of a cook run that had finished its group, play
     * resumes on the finish screen instead. The finish images are nulled so the next draw loads
     * them again.
     */
    private static void checkBonusState() {
        if ((savedStateFlags & 0x80) != 0) {
            hintTimer = 0;
            if (((modeFlags & 0x2) != 0) && (bonusAvailable)) {
                stateFlags = 256;
                cueFrames = 0;
                finishImage = null;
                finishBackgroundImage = null;
                enterPending = true;
                hintTimer = 0;
            }
        }
    }

    /**
     * The level's frame counters start again, so a started or resumed level waits its full time
     * before the result steps and hints that count on them.
     */
    private static void resetLevelCounters() {
        animFrame = 0;
        animLength = 0;
        cueFrames = 0;
        hintTimer = 0;
    }

    /**
     * No hint step of the level is counted yet (hintIndex runs up to hintStepsPerLevel), and the hit
     * selector starts over.
     */
    private static void resetHintSteps() {
        hintIndex = 0;
        initLayout();
    }

    /**
     * Asks for a full repaint once the resumed level is loaded: every redraw flag of this class
     * and the canvas's own.
     */
    private static void refreshScreen() {
        dirtyFlag = true;
        forceRedraw = true;
        needsRedraw = true;
        enterPending = true;
        MainCanvas.dirty = true;
    }

    /**
     * Leaves play for a menu. It switches to the menu music, drops the play images, reloads the
     * menu images and opens targetScreen through MainCanvas.resetAndOpen with cursorPos.
     */
    private static void handleAction(int targetScreen, int cursorPos) {
        MainCanvas.stopSound();
        MainCanvas.playSound(menuSound, 0);
        GameScreen.releaseAllImages();
        unloadBackgroundImage();
        pauseBriefly();
        loadMainMenuImages();
        loadSubmenuImages();
        MainCanvas.resetAndOpen((byte) 0, targetScreen, cursorPos);
    }

    /**
     * Only a frame below 1 pauses; the one caller passes 0.
     */
    private static void idleFrame(int frame) {
        if (frame >= 1) {
            return;
        }
        pauseBriefly();
    }

    /**
     * Starts a level; quick is true when it is launched from the stage screen 122. It builds
     * sceneFlags, drops the menu texts, loads the in-game texts and enters the hint state (0x8
     * quick, 0x20 full) or, with hints off, the countdown. It then resets every counter and loads
     * the level's images and GameScreen data.
     */
    private static void setupGameState(boolean quick) {
        // MainCanvas.exitRequested stays 1 while the level is being set up and is set back to 0 at
        // the end.
        MainCanvas.exitRequested = 1;
        // Each level switches on its own set of feature bits.
        sceneFlags = 268435456L;
        // Example: level 3 gets bit 8 and 0x8000000, so loadLevelImages picks background05 and
        // drawPanel draws the dialog frame. Levels 2, 10 and 16 get no decoration bit, so no
        // background image is loaded for them.
        switch (currentLevel) {
            case 0:
                sceneFlags |= 1L;
                sceneFlags |= 16777216L;
                break;
            case 1:
                sceneFlags |= 2L;
                sceneFlags |= 4194304L;
                break;
            case 2:
                sceneFlags |= 4L;
                break;
            case 3:
                sceneFlags |= 8L;
                sceneFlags |= 134217728L;
                break;
            case 4:
                sceneFlags |= 16L;
                sceneFlags |= 4194304L;
                sceneFlags |= 2L;
                break;
            case 5:
                sceneFlags |= 32L;
                sceneFlags |= 8388608L;
                sceneFlags |= 4L;
                break;
            case 6:
                sceneFlags |= 64L;
                sceneFlags |= 4194304L;
                break;
            case 7:
                sceneFlags |= 128L;
                sceneFlags |= 33554432L;
                break;
            case 8:
                sceneFlags |= 256L;
                sceneFlags |= 33554432L;
                break;
            case 9:
                sceneFlags |= 512L;
                sceneFlags |= 134217728L;
                break;
            case 10:
                sceneFlags |= 1024L;
                break;
            case 11:
                sceneFlags |= 2048L;
                sceneFlags |= 4194304L;
                break;
            case 12:
                sceneFlags |= 4096L;
                sceneFlags |= 67108864L;
                break;
            case 13:
                sceneFlags |= 8192L;
                sceneFlags |= 134217728L;
                break;
            case 14:
                sceneFlags |= 16384L;
                sceneFlags |= 4194304L;
                break;
            case 15:
                sceneFlags |= 32768L;
                sceneFlags |= 8388608L;
                break;
            case 16:
                sceneFlags |= 65536L;
                break;
            case 17:
                sceneFlags |= 131072L;
                sceneFlags |= 134217728L;
                break;
            case 18:
                sceneFlags |= 262144L;
                sceneFlags |= 8388608L;
        }
        failCount = 0;
        quickMode = quick;
        // Both paths drop submenuTexts. The full path also drops itemStrings, which code 3 loaded
        // for the detail page.
        if (quickMode) {
            unloadBundlesForScreen(1);
        } else {
            unloadBundlesForScreen(3);
            unloadBundlesForScreen(1);
        }
        loadBundlesForScreen(6);
        // With hints off there are no hint pages, so startGame sets state 0x40 and the countdown
        // at once.
        if (!hasText) {
            startGame();
        } else {
            firstRun = true;
            if (quickMode) {
                stateFlags = 8;
                loadBundlesForScreen(4);
            } else {
                stateFlags = 32;
                loadBundlesForScreen(5);
            }
            // Sets the hint prompt now that a hint state bit has just been set.
            showHintNotice(0);
        }
        forceRedraw = true;
        dirtyFlag = true;
        levelPassed = false;
        groupRankSaved = false;
        hintIndex = 0;
        animLength = 0;
        animFrame = 0;
        paused = false;
        unloadBackgroundImage();
        resetLevelCounters();
        resetHintSteps();
        GameScreen.releaseAllImages();
        // The old background was dropped just above, so the bits of the new level decide which
        // image loads.
        loadLevelImages();
        GameScreen.loadLevel(currentLevel);
        // Clearing dirtyFlags removes every HUD bit left over from the previous round.
        dirtyFlags = 0L;
        GameScreen.loadDifficultyTable(true);
        GameScreen.resetState();
        groupRank = 0;
        vibratePending = true;
        GameScreen.startRound();
        vibratePending = true;
        isStarted = true;
        // 3 is the restart value, which the one-time steps in paintGame skip until a confirm sets
        // it to 0.
        resultStep = 3;
        MainCanvas.exitRequested = 0;
    }

    /**
     * Appends key to the 11-entry history and compares the newest keys with each sequence. A match
     * sets inputMask to the sequence's index, marks the round finished and sets codeEntered, so
     * the next recorded result comes from GameScreen.getStageDuration(inputMask).
     */
    private static void checkKeyCodes(int key) {
        int i;
        // Shifts the history left by one so the newest key lands in the last slot.
        for (i = 0; i < keyHistory.length - 1; i++) {
            keyHistory[i] = keyHistory[(i + 1)];
        }
        keyHistory[i] = key;
        for (i = 0; i < keyCodeSequences.length; i++) {
            int j;
            // Compares sequence i with the same number of newest keys; a 7-key sequence is checked
            // against history slots 4..10.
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

    /**
     * Routes a key during play by the first matching state bit. Running rounds and hint pages pass
     * keys to GameScreen.update, the countdown ignores them, and the result and finish boxes wait
     * for a confirm. On hint pages the left soft key turns the page.
     */
    public static void gameKeyPressed(int key) {
        // Every key goes into the code history first, even keys that the pause path or a
        // state branch consumes afterwards.
        checkKeyCodes(key);
        // The right soft key opens the pause menu and is consumed.
        if (isRightSoftKey(key)) {
            openPauseMenu();
        }

        if (isRightSoftKey(key)) {
            return;
        }
        // Running states: on meter levels the key also goes to handlePlayerInput, which acts only
        // on level 0.
        if ((stateFlags & 0x4) != 0) {
            if ((GameScreen.hasTimingMeter()) || (GameScreen.hasProgressMeter()) || (GameScreen.hasTimeline())) {
                handlePlayerInput(key);
            }
            GameScreen.update(key);
            return;
        }
        if ((stateFlags & 0x2) != 0) {
            if ((GameScreen.hasTimingMeter()) || (GameScreen.hasProgressMeter()) || (GameScreen.hasTimeline())) {
                handlePlayerInput(key);
            }
            GameScreen.update(key);
            return;
        }
        if ((stateFlags & 0x40) != 0) {
            return;
        }
        if ((stateFlags & 0x10) != 0) {
            if ((GameScreen.hasTimingMeter()) || (GameScreen.hasProgressMeter()) || (GameScreen.hasTimeline())) {
                handlePlayerInput(key);
            }
            GameScreen.update(key);
            return;
        }
        if ((stateFlags & 0x20) != 0) {
            if (((GameScreen.hasTimingMeter()) || (GameScreen.hasProgressMeter()) || (GameScreen.hasTimeline())) && (isSelectable(key, true))) {
                handlePlayerInput(key);
            }
            if (!isLeftSoftKey(key)) {
                GameScreen.update(key);
                return;
            }
            // The left soft key turns a hint page; any other key goes to GameScreen.update
            // instead.
            forceRedraw = true;
            hintIndex++;
            dirtyFlag = true;
            // hintStepsPerLevel has 19 entries, so currentLevel must be 0..18 here. Reaching the count
            // clears every state bit except 0x40 and starts a 3-second countdown.
            if (hintIndex == hintStepsPerLevel[currentLevel]) {
                stateFlags = 0;
                stateFlags |= 64;
                countdownSeconds = 3;
                countdownStart = System.currentTimeMillis();
                dirtyFlags = 0L;
                if (countdownImage == null) {
                    countdownImage = GraphicsUtil.loadImage("/countdown.png");
                }
                GameScreen.resetState();
                vibratePending = true;
                GameScreen.startRound();
                KeyMapper.keyState = 0;
                clearPrompt(0);
            }
        } else if ((stateFlags & 0x80) != 0) {
            // animFrame only advances in update while 0x80 or 0x100 is set, so a confirm is
            // ignored until 16 timer ticks have passed.
            if ((isSelectable(key, true)) && (animFrame >= 16)) {
                MainCanvas.exitRequested = 1;
                animFrame = 0;
                cueFrames = 0;
                // A cook run whose group is finished goes to the finish state 0x100 and drops the
                // in-game texts, instead of recording another result.
                if (((modeFlags & 0x2) != 0) && (bonusAvailable)) {
                    stateFlags = 256;
                    unloadBundlesForScreen(6);
                    enterPending = true;
                    return;
                }
                // resultStep changes from 3 to 0 only on the first confirm. Later confirms keep
                // whatever value it already holds.
                if (resultStep == 3) {
                    resultStep = 0;
                }
                // paintGame acts on this at its next check.
                actionRequested = true;
            } else {
                KeyMapper.keyState = 0;
            }
        } else if ((stateFlags & 0x8) != 0) {
            if (((GameScreen.hasTimingMeter()) || (GameScreen.hasProgressMeter()) || (GameScreen.hasTimeline())) && (isSelectable(key, true))) {
                handlePlayerInput(key);
            }
            if (!isLeftSoftKey(key)) {
                GameScreen.update(key);
                return;
            }
            // Quick hint pages: reaching the page count calls startGame, which starts the
            // countdown itself.
            hintIndex++;
            dirtyFlag = true;
            forceRedraw = true;
            if (hintIndex == hintStepsPerLevel[currentLevel]) {
                startGame();
                clearPrompt(0);
            }
        } else if ((stateFlags & 0x100) != 0) {
            // The finish screen takes no key until recordGroupRank has run in paintGame.
            if (!groupRankSaved) {
                return;
            }
            if (isSelectable(key, true)) {
                // A confirm leaves for the group screen 75 with group 1's tab set, and drops the
                // finish images and the in-game texts.
                hintTimer = 0;
                animFrame = 0;
                applyScreenFlag(2, true);
                GameScreen.releaseBallData();
                handleAction(75, 1);
                finishImage = null;
                finishBackgroundImage = null;
                unloadBundlesForScreen(6);
                MainCanvas.exitRequested = 0;
            } else {
                KeyMapper.keyState = 0;
            }
        }
    }

    /**
     * Keys on the level list, screen 80. Right and left switch page through the wrap helpers, up
     * and down step through the visible levels and cross to the other page at its end, and a
     * confirm opens the detail screen 121. Every other outcome returns 80, staying on the list.
     */
    private static int handleMenuInput(int key) {
        if (KeyMapper.isRight(key)) {
            // Levels for which isHiddenLevel is true are skipped. 19 is one past the last
            // level, so reaching it wraps forward.
            wrapLevelForward();
            while (isHiddenLevel(currentLevel)) {
                currentLevel += 1;
                if (currentLevel == 19) {
                    wrapLevelForward();
                }
            }
        } else if (KeyMapper.isLeft(key)) {
            wrapLevelBackward();
            while (isHiddenLevel(currentLevel)) {
                currentLevel += 1;
            }
        } else if (KeyMapper.isUp(key)) {
            // Example: up from 12 lands on 11, the last level of page 0. wrapLevelBackward then
            // moves the page there: applyScreenFlag(256) followed by indexOfLevel(1) - 1 gives
            // level 11.
            do {
                currentLevel += -1;
                if (currentLevel < 0) {
                    wrapLevelBackward();
                }
            } while (isHiddenLevel(currentLevel));
            if ((currentLevel == 11) || (currentLevel == -1)) {
                wrapLevelBackward();
            }
            return 80;
        } else {
            // Example: down from 11 reaches 12, the first level of page 1, so wrapLevelForward
            // switches to that page. Down from 18 reaches 19, which wraps to page 0 at level 0.
            if (KeyMapper.isDown(key)) {
                do {
                    currentLevel += 1;
                    if (currentLevel == 19) {
                        wrapLevelForward();
                    }
                } while (isHiddenLevel(currentLevel));
                if (currentLevel == 12) {
                    wrapLevelForward();
                }
                return 80;
            }
            if (!isSelectable(key, true)) {
                needsRedraw = true;
                return 80;
            }
            // A confirm opens the details. Flag 4096 selects the plain tiled header, and
            // mamaSmallImage is loaded for paintDetails.
            applyScreenFlag(4096, true);
            dirtyFlag = true;
            forceRedraw = true;
            if (mamaSmallImage == null) {
                mamaSmallImage = GraphicsUtil.loadImage("/mamaSmall.png");
            }
            return 121;
        }
        needsRedraw = true;
        return 80;
    }

    /**
     * Keys on the group screen 75. In effect Down moves the highlight 2→8→32→2 and Up moves it
     * 2→32→8→2, so it cycles among groups 1, 3 and 5, matching the three icons paintHeader draws.
     * The 32768 layout bit is added back after each move. A confirm stores the group in
     * selectedGroup and opens screen 123.
     */
    private static int handleActionKey(int key) {
        MainCanvas.dirty = true;
        needsRedraw = true;
        if (KeyMapper.isDown(key)) {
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
        } else if (KeyMapper.isUp(key)) {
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
        } else if (isSelectable(key, true)) {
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

    /**
     * Keys on the stage screen 122. When dialogOpen is set, up and down move selectedIndex with
     * wrap-around. Left and right scroll the description, and a confirm starts the selected stage
     * in quick mode on play screen 2. The stage texts are reloaded on every key so the description
     * follows selectedIndex.
     */
    private static int handleLevelSelect(int key) {
        if (comboTable == null) {
            comboTable = new int[]{0, 1, 2, 3, -1, -1, -1, 4, 5, 0, 6, 7, 8, 9, 10, 11, 12, 13, -1, -1, -1, 14, 15, 16, 17, -1, -1, -1, 18, -1, -1, -1, -1, -1, -1};
        }
        // count is -1 when no group is chosen.
        int count = miniGameCountForGroup();
        if (dialogOpen) {
            if (KeyMapper.isDown(key)) {
                // selectedIndex wraps within 0..miniGameCountForGroup()-1.
                if (++selectedIndex == count) {
                    selectedIndex = 0;
                }
                dirtyFlag = true;
                forceRedraw = true;
            } else if (KeyMapper.isUp(key)) {
                if (--selectedIndex < 0) {
                    selectedIndex = (count - 1);
                }
                dirtyFlag = true;
                forceRedraw = true;
            }
        }
        unloadBundlesForScreen(2);
        loadBundlesForScreen(2);
        if (KeyMapper.isLeft(key)) {
            navigator.scroll(-1);
        } else if (KeyMapper.isRight(key)) {
            navigator.scroll(1);
        }
        if (isSelectable(key, true)) {
            // Seven entries per group in the combo table.
            currentLevel = comboTable[((selectedGroup - 1) * 7 + selectedIndex)];
            setupGameState(true);
            return 2;
        }
        return 122;
    }

    private static void handlePlayerInput(int key) {
        switch (currentLevel) {
            case 0:
                // Only level 0 reacts here. The first confirm starts the selector moving, and a later
                // confirm pauses the game with delay 1.
                if (isSelectable(key, true)) {
                    if ((!selectorMoving) && (!GameScreen.isPaused())) {
                        selectorMoving = true;
                        return;
                    }
                    if ((selectorMoving) && (!GameScreen.isPaused())) {
                        GameScreen.setPaused(true);
                        GameScreen.delay = 1;
                    }
                }
        }
    }

    /**
     * Called once per frame during play. It counts the countdown down in whole seconds and starts
     * the round when it reaches zero. While the result or finish box shows, it advances animFrame
     * and the cue counter.
     */
    public static void update() {
        if (((stateFlags & 0x40) != 0) || (((stateFlags & 0x10) != 0) && (countdownSeconds > 0))) {
            // Example: countdownSeconds goes 3, 2, 1, 0 over about three seconds, each step timed
            // from the previous one.
            if (System.currentTimeMillis() - countdownStart >= 1000L) {
                countdownSeconds += -1;
                countdownStart = System.currentTimeMillis();
            }
            if (((stateFlags & 0x40) != 0) && (countdownSeconds == 0)) {
                // At zero the round starts: cook state 2 if the stage screen left buttonMask bit
                // 128 set, otherwise practice state 16. The 0x40 bit and the countdown image are
                // dropped.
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

    /**
     * Reads saved progress in save's order: 19 practice results, 19 cook results, 5 group ranks,
     * then the hints flag. The arrays are cleared first, so on a short or failing stream the
     * values read so far are kept, the rest stay 0 and hasText stays true.
     */
    public static final void load(DataInputStream dataInputStream) {
        try {
            practiceResults = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            cookResults = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            bestGroupRanks = new int[]{0, 0, 0, 0, 0};

            hasText = true;
            for (int i = 0; i < 19; i++) {
                practiceResults[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < 19; i++) {
                cookResults[i] = dataInputStream.readInt();
            }
            for (int i = 0; i < 5; i++) {
                bestGroupRanks[i] = dataInputStream.readInt();
            }

            hasText = dataInputStream.readBoolean();
        } catch (Exception e) {
        }
    }

    /**
     * Writes progress in the order load reads it: 43 ints followed by one boolean, 173 bytes in
     * all.
     */
    public static final void save(final DataOutputStream dataOutputStream) {
        try {
            // Assumes practiceResults and cookResults hold at least 19 entries and bestGroupRanks at
            // least 5. A shorter or null array throws inside the try, and the remaining fields are
            // silently not written.
            for (int i = 0; i < 19; ++i) {
                dataOutputStream.writeInt(GameLogic.practiceResults[i]);
            }
            for (int j = 0; j < 19; ++j) {
                dataOutputStream.writeInt(GameLogic.cookResults[j]);
            }
            for (int k = 0; k < 5; ++k) {
                dataOutputStream.writeInt(GameLogic.bestGroupRanks[k]);
            }
            dataOutputStream.writeBoolean(GameLogic.hasText);
        }
        catch (Exception ex) {}
    }
    
    /**
     * Draws one play frame and advances the play state machine. Hint pages, running rounds, the
     * countdown, the result box and the finish screen each have a branch, chosen by the first
     * matching stateFlags bit. Returns false only after a passed practice level has switched back
     * to the level list.
     */
    public static boolean paintGame(final Graphics graphics) {
        if (GameLogic.isStarted) {
            drawTopBar(graphics);
        }
        // Quick hint state: compact HUD with the auto-scrolling hint text.
        if ((GameLogic.stateFlags & 0x8) != 0x0) {
            // Bit 0x1000000 moves the panel and icons low and left in drawBottomPanel; hint pages
            // clear it.
            GameLogic.dirtyFlags &= ~0x1000000L;
            // While the text overflows, every 31st frame scrolls it one step, and it returns to
            // the start after the end.
            if (GameLogic.animating) {
                if (GameLogic.animLength >= 30) {
                    GameLogic.animLength = 0;
                    GameLogic.forceRedraw = true;
                    if (GameLogic.navigator.isAtEnd()) {
                        GameLogic.navigator.reset();
                    }
                    else {
                        GameLogic.navigator.scroll(1);
                    }
                }
                else {
                    ++GameLogic.animLength;
                }
            }
            drawHud(graphics, true);
            // When the screen reports it is finished, its state is reset and the result vibration is
            // armed.
            // The bits in stateFlags are left as they are.
            if (GameScreen.finished) {
                GameScreen.resetState();
                GameLogic.vibratePending = true;
            }
        }
        else if ((GameLogic.stateFlags & 0x4) != 0x0) {
            // A round that ends in this state goes back to the stage screen 122 with its layout
            // bit.
            if (!GameScreen.finished) {
                drawHud(graphics, false);
            }
            else {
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
                // Round over: the mode is kept in modeFlags, and the result state 0x80 begins with
                // the box drawn on the next frame.
                GameLogic.modeFlags = GameLogic.stateFlags;
                GameLogic.stateFlags = 128;
                GameLogic.cueFrames = 0;
                GameLogic.enterPending = true;
                GameLogic.isStarted = true;
                KeyMapper.keyState = 0;
            }
        }
        else if ((GameLogic.stateFlags & 0x10) != 0x0) {
            if (!GameScreen.finished) {
                drawHud(graphics, false);
            }
            else {
                GameLogic.modeFlags = GameLogic.stateFlags;
                GameLogic.stateFlags = 128;
                GameLogic.cueFrames = 0;
                GameLogic.enterPending = true;
                GameLogic.isStarted = true;
                KeyMapper.keyState = 0;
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
                        GameLogic.navigator.scroll(1);
                    }
                }
                else {
                    ++GameLogic.animLength;
                }
            }
            drawHud(graphics, GameLogic.hasText);
            if (GameScreen.finished) {
                GameScreen.resetState();
                GameLogic.vibratePending = true;
            }
        }
        else if ((GameLogic.stateFlags & 0x40) != 0x0) {
            // Countdown frame. With countdownSeconds 3 the image is shifted left by two frame
            // widths so the third frame shows; with 1 the first frame shows.
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            drawPanel(graphics, 0, 0, 0, 0);
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            GameScreen.render(graphics, GameLogic.stateFlags, 0, 73, GameLogic.areaWidth, GameLogic.areaHeight - 146);
            graphics.setClip((GameLogic.screenWidth - GameLogic.countdownImage.getWidth() / 3) / 2, (GameLogic.screenHeight - 62) / 2, GameLogic.countdownImage.getWidth() / 3, 62);
            GraphicsUtil.drawImage(graphics, GameLogic.countdownImage, (GameLogic.screenWidth - GameLogic.countdownImage.getWidth() / 3) / 2 - (GameLogic.countdownSeconds - 1) * (GameLogic.countdownImage.getWidth() / 3), (GameLogic.screenHeight - 62) / 2, 0);
        }
        else if ((GameLogic.stateFlags & 0x80) != 0x0) {
            // While a bonus is pending, this state redraws and returns each frame without touching
            // any other state. It also skips the playGameMusic step at the end.
            if (GameLogic.bonusAvailable) {
                GameLogic.forceRedraw = true;
                return true;
            }
            // The result box draws once per enterPending: the level frame, then GameScreen in the
            // finished mode, then the box on top.
            GameScreen.ready = false;
            GameLogic.isStarted = false;
            if (GameLogic.enterPending) {
                graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
                drawPanel(graphics, 0, 0, 0, 0);
                graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
                GameScreen.render(graphics, GameLogic.modeFlags, GameLogic.offsetX, GameLogic.offsetY + 73, GameLogic.areaWidth, GameLogic.areaHeight);
                drawMenuBox(graphics);
                GameLogic.enterPending = false;
            }
            // Returns on 17 calls in a row, so the action check below runs on every 18th call.
            if (GameLogic.hintTimer <= 16) {
                ++GameLogic.hintTimer;
                return true;
            }
            GameLogic.hintTimer = 0;
            if (GameLogic.actionRequested) {
                GameLogic.actionRequested = false;
                // A resultStep of 0 counts as 1 here, so the one-time step below still fires.
                if (GameLogic.resultStep == 0) {
                    GameLogic.resultStep = 1;
                }
                if ((GameLogic.modeFlags & 0x2) != 0x0) {
                    final int miniGameCount;
                    // The selection advances only while resultStep is 1 and the group still has
                    // entries. Setting it to 2 keeps later 18-frame ticks from advancing again.
                    if ((miniGameCount = miniGameCountForGroup()) > GameLogic.selectedIndex && GameLogic.resultStep == 1) {
                        ++GameLogic.selectedIndex;
                        GameLogic.resultStep = 2;
                    }
                    // The cook outcome is recorded for currentLevel before the code decides where
                    // to go next.
                    recordCookResult();
                    GameScreen.releaseBallData();
                    // The whole group is done. With dialogOpen false the finish state 0x100
                    // begins, and modeFlags 256 makes drawMenuBox show groupRank; with dialogOpen
                    // true the screen goes back to 122.
                    if (GameLogic.selectedIndex >= miniGameCount) {
                        if (!GameLogic.dialogOpen) {
                            GameLogic.stateFlags = 256;
                            GameLogic.modeFlags = GameLogic.stateFlags;
                            GameLogic.bonusAvailable = true;
                            // the 0x100 screen draws the rating box only while enterPending is set
                            GameLogic.enterPending = true;
                        }
                        else {
                            GameLogic.dirtyFlag = true;
                            GameLogic.selectedIndex = stageIdsForGroup()[0];
                            applyScreenFlag(128, true);
                            MainCanvas.exitRequested = 0;
                            handleAction(122, 0);
                            GameScreen.releaseBallData();
                        }
                    }
                    else {
                        // Stages remain: back to the stage screen 122.
                        GameLogic.dirtyFlag = true;
                        GameLogic.forceRedraw = true;
                        applyScreenFlag(128, true);
                        handleAction(122, 0);
                    }
                    return true;
                }
                if ((GameLogic.modeFlags & 0x10) != 0x0) {
                    // A pass returns to the level list on this level's page with the level still
                    // selected; the difficulty and speed tables are reset for the next try.
                    if (GameLogic.levelPassed) {
                        // A completed level is marked 2 in practiceResults, where 4 marks a failed
                        // one.
                        GameLogic.practiceResults[GameLogic.currentLevel] = 2;
                        GameScreen.releaseBallData();
                        // keep the selected level across the screen switch
                        final int savedLevel = GameLogic.currentLevel;
                        // Column 0..3 from levelColumns picks screen flag 256 << column, e.g. column
                        // 2 gives 1024. Any other value applies no flag.
                        switch (GameLogic.levelColumns[GameLogic.currentLevel]) {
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
                    // Moving resultStep from 1 to 2 makes failCount grow at most once per attempt,
                    // however many ticks pass before the restart.
                    if (GameLogic.resultStep == 1) {
                        ++GameLogic.failCount;
                        GameLogic.resultStep = 2;
                    }
                    GameScreen.loadDifficultyTable(true);
                    GameScreen.loadSpeedTable();
                    // The third failure records result 4, returns to this level's list page and
                    // resets the retry state.
                    if (GameLogic.failCount > 2) {
                        GameLogic.practiceResults[GameLogic.currentLevel] = 4;
                        recordPracticeResult();
                        GameScreen.releaseBallData();
                        final int savedLevel = GameLogic.currentLevel;
                        switch (GameLogic.levelColumns[GameLogic.currentLevel]) {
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
                        // Otherwise the level restarts. GameScreen is reinitialised, and the hint
                        // pages show again if hints are on; otherwise the countdown starts
                        // directly.
                        MainCanvas.exitRequested = 0;
                        recordPracticeResult();
                        GameLogic.dirtyFlags = 0L;
                        GameScreen.releaseLevelData();
                        GameScreen.init();
                        GameScreen.resetState();
                        GameLogic.vibratePending = true;
                        // Restarting puts resultStep back to 3, which the one-time steps above
                        // ignore.
                        GameLogic.resultStep = 3;
                        GameScreen.loadSpeedTable();
                        if (GameLogic.hasText) {
                            GameLogic.stateFlags = 32;
                            if (GameLogic.hasText) {
                                showHintNotice(0);
                            }
                            else {
                                clearPrompt(0);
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
                        GameLogic.isStarted = true;
                        GameLogic.needsRedraw = true;
                    }
                }
                MainCanvas.exitRequested = 0;
            }
        }
        else if ((GameLogic.stateFlags & 0x100) != 0x0) {
            // Group finish screen: records the group rank once, draws the group's finish picture
            // centred on black and, after 48 frames, the rating box.
            MainCanvas.exitRequested = 0;
            if (!GameLogic.groupRankSaved) {
                recordGroupRank();
            }
            // The finish image is loaded once and reused while the field is non-null. Only
            // selectedGroup 1..5 selects a file.
            if (GameLogic.finishImage == null) {
                switch (GameLogic.selectedGroup) {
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
            if (GameLogic.finishBackgroundImage == null) {
                GameLogic.finishBackgroundImage = GraphicsUtil.loadImage("/finish_bg.png");
            }
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            GraphicsUtil.drawImage(graphics, GameLogic.finishBackgroundImage, (GameLogic.screenWidth >> 1) - (GameLogic.finishBackgroundImage.getWidth() >> 1), (GameLogic.screenHeight >> 1) - (GameLogic.finishBackgroundImage.getHeight() >> 1), 0);
            GraphicsUtil.drawImage(graphics, GameLogic.finishImage, (GameLogic.screenWidth >> 1) - (GameLogic.finishImage.getWidth() >> 1), (GameLogic.screenHeight >> 1) - (GameLogic.finishImage.getHeight() >> 1), 0);
            GameLogic.bonusAvailable = false;
            // At 48 the cue counter restarts, so the box's blinking text waits its 50 frames
            // again.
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
        if (GameLogic.gameMusicPending) {
            playGameMusic();
            GameLogic.gameMusicPending = false;
        }
        return true;
    }

    /**
     * After the third failure the retry state goes back to its start, as after a completed level:
     * failCount 0 with its difficulty and speed tables, and resultStep at the restart value 3.
     */
    private static void handleLevelFailed() {
        failCount = 0;
        GameScreen.loadDifficultyTable(true);
        GameScreen.loadSpeedTable();
        resultStep = 3;
    }
    
    /**
     * showFixedVersion chooses between the fixed version text and internalVersion. The clip is widened
     * first so an earlier narrow clip does not cut the text.
     */
    private static void drawVersion(final Graphics graphics, final int x, final int y) {
        if (GameLogic.showFixedVersion) {
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            GraphicsUtil.drawString(graphics, "1.1.144", x, y, 0);
        }
        else {
            graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
            GraphicsUtil.drawString(graphics, GameLogic.internalVersion, x, y, 0);
        }
    }
    
    /**
     * Sets the soft-key prompts for screenId and always returns false. Screens 16 and 17 get main
     * texts 38 and 39, play gets the options prompt, and menu screens get the right label. Screen
     * 122 depends on dialogOpen, and hint states get the hint prompt.
     */
    public static boolean usesSoftKeys(final int screenId) {
        if (screenId == 16) {
            clearPrompt(0);
            clearPrompt(1);
            MainCanvas.setPrompt(MainCanvas.screen.getString(39), 1, null);
            MainCanvas.setPrompt(MainCanvas.screen.getString(38), 0, null);
        }
        else if (screenId == 17) {
            clearPrompt(0);
            clearPrompt(1);
            MainCanvas.setPrompt(MainCanvas.screen.getString(39), 1, null);
            MainCanvas.setPrompt(MainCanvas.screen.getString(38), 0, null);
        }
        else if (screenId == 2) {
            showOptionsMenu();
        }
        else if (screenId != 75 && screenId != 123 && screenId != 80 && screenId != 70 && screenId != 85 && screenId != 101 && screenId != 121 && (screenId < 102 || screenId > 120) && screenId != 87 && screenId != 86) {
            if (screenId == 122) {
                if (!GameLogic.dialogOpen) {
                    showPendingMessage();
                }
                else {
                    showPendingText();
                }
            }
            else if (screenId == 68) {
                showHelp();
                showPendingMessage();
            }
            else if (screenId == 124) {
                showWelcome();
            }
            else if ((GameLogic.stateFlags & 0x8) != 0x0 || (GameLogic.stateFlags & 0x20) != 0x0 || (GameLogic.savedStateFlags & 0x8) != 0x0 || (GameLogic.savedStateFlags & 0x20) != 0x0) {
                if (GameLogic.hasText) {
                    showHintNotice(0);
                }
                else {
                    clearPrompt(0);
                }
            }
        }
        else {
            clearPrompt(0);
            clearPrompt(1);
            showPendingText();
        }
        return false;
    }
    
    /**
     * Takes the previous screen code oldScreen and the requested code newScreen, and returns the
     * code to switch to. Code 55 switches screen immediately and skips everything else.
     */
    public static int enterScreen(final int oldScreen, final int newScreen) {
        // Logs the transition to standard output.
        System.out.println("old = " + oldScreen + " new = " + newScreen);
        if (newScreen == 55) {
            MainCanvas.changeScreen(17);
            return 17;
        }
        // Menu 70 opens with entry 1 selected, the pause menu 68 with entry 2.
        if (newScreen == 70) {
            MainCanvas.menuSelection = 1;
        }
        if (newScreen == 68) {
            MainCanvas.menuSelection = 2;
        }
        if (oldScreen == 101 && newScreen == 85) {
            MainCanvas.menuSelection = 2;
        }
        // Detail and help pages get the right label prompt.
        if (newScreen == 121 || (newScreen >= 102 && newScreen <= 120)) {
            showPendingText();
        }
        if (newScreen == 75 || newScreen == 123 || newScreen == 80 || newScreen == 70 || newScreen == 85 || newScreen == 101 || newScreen == 87 || newScreen == 86) {
            showPendingText();
        }
        else if (newScreen == 122) {
            if (!GameLogic.dialogOpen) {
                showPendingMessage();
            }
            else {
                showPendingText();
            }
        }
        if (newScreen == 75) {
            loadBundlesForScreen(1);
            // selectedGroup 1..5 maps to screen flag 1 << selectedGroup (2 up to 32). A value of 0 or
            // less becomes 1, and a value above 5 applies no flag.
            if (GameLogic.selectedGroup > 0) {
                switch (GameLogic.selectedGroup) {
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
                GameLogic.selectedGroup = 1;
                applyScreenFlag(2, true);
            }
            GameLogic.needsRedraw = true;
            return newScreen;
        }
        if (newScreen == 80) {
            // currentLevel is saved before the flag is applied and put back afterwards, as in
            // paintGame.
            final int column = GameLogic.levelColumns[GameLogic.currentLevel];
            final int savedLevel = GameLogic.currentLevel;
            switch (column) {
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
            GameLogic.needsRedraw = true;
            loadBundlesForScreen(1);
            return newScreen;
        }
        // The dialog screen 123 opens on its first button.
        if (newScreen == 123) {
            GameLogic.dialogOpen = false;
            GameLogic.needsRedraw = true;
            GameLogic.forceRedraw = true;
            return newScreen;
        }
        // The stage screen loads both the selected stage's texts and the submenu texts.
        if (newScreen == 122) {
            GameLogic.needsRedraw = true;
            GameLogic.forceRedraw = true;
            GameLogic.dirtyFlag = true;
            loadBundlesForScreen(2);
            loadBundlesForScreen(1);
            return newScreen;
        }
        if (newScreen == 70) {
            // Menus 70 and 68 share the same entries. -1 marks both ends, and 67 (the hints
            // switch) and 10 (the music switch) are the two items, so menuItemCount becomes 2.
            GameLogic.buttonMask = 8192L;
            GameLogic.buttonMask |= 0x80000L;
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
        if (newScreen == 68) {
            // The pause menu puts the round's mode back into stateFlags and loads the main texts
            // and submenu images it draws with.
            GameLogic.inPauseMenu = true;
            // lastLevel keeps the level so that confirming on screen 68 in handleKey can restore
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
        // Codes 95 and 100 both lead to play screen 2.
        if (newScreen == 95) {
            return 2;
        }
        if (newScreen == 100) {
            return 2;
        }
        if (newScreen == 85) {
            // Entries 86, 101 and 87 give three items; a cursor outside 1..4 restarts at the top.
            MainCanvas.menuData = new byte[] { -1, 86, 101, 87, -1 };
            MainCanvas.menuItemCount = 0;
            for (int k = 0; k < MainCanvas.menuData.length; ++k) {
                if (MainCanvas.menuData[k] >= 0) {
                    ++MainCanvas.menuItemCount;
                }
            }
            if (MainCanvas.menuCursor < 1 || MainCanvas.menuCursor > 4) {
                MainCanvas.menuCursor = 1;
                MainCanvas.menuSelection = 1;
            }
            GameLogic.dirtyFlag = true;
            GameLogic.forceRedraw = true;
            GameLogic.needsRedraw = true;
            return 85;
        }
        if (newScreen == 101) {
            // Nine page entries, 102..105, 112..115 and 120. commandToMinigame maps them to levels
            // 0..3, 10..13 and 18, which are exactly the levels not in hiddenLevels.
            MainCanvas.menuData = new byte[] { -1, 102, 103, 104, 105, 112, 113, 114, 115, 120, -1 };
            MainCanvas.menuItemCount = 0;
            for (int l = 0; l < MainCanvas.menuData.length; ++l) {
                if (MainCanvas.menuData[l] >= 0) {
                    ++MainCanvas.menuItemCount;
                }
            }
            // savedHelpCursor holds the cursor saved when a 102..120 screen was left with select, so
            // the list reopens at that entry.
            if (GameLogic.savedHelpCursor > 0) {
                MainCanvas.menuCursor = GameLogic.savedHelpCursor;
                MainCanvas.menuSelection = GameLogic.savedHelpCursor;
            }
            else {
                MainCanvas.menuCursor = 1;
                MainCanvas.menuSelection = 1;
            }
            unloadBundlesForScreen(1);
            loadBundlesForScreen(1);
            GameLogic.dirtyFlag = true;
            GameLogic.forceRedraw = true;
            return 101;
        }
        // Item pages load the help texts (code 7).
        if (newScreen >= 102 && newScreen <= 120) {
            GameLogic.dirtyFlag = true;
            loadBundlesForScreen(7);
            return newScreen;
        }
        if (newScreen == 87) {
            GameLogic.dirtyFlag = true;
            GameLogic.forceRedraw = true;
            loadBundlesForScreen(7);
            loadBundlesForScreen(1);
            return 87;
        }
        if (newScreen == 86) {
            GameLogic.dirtyFlag = true;
            loadBundlesForScreen(1);
            loadBundlesForScreen(7);
            return 86;
        }
        // Codes 65, 66 and 67 are redirected to menu 70.
        if (newScreen == 67 || newScreen == 66 || newScreen == 65) {
            return 70;
        }
        if (newScreen == 13) {
            // The splash time is taken here, and handleKey frees the image when screen 13 is
            // left.
            GameLogic.splashImage = GraphicsUtil.loadImage("/splash.png");
            GameLogic.countdownStart = System.currentTimeMillis();
            GameLogic.menuTicks = 3;
            return newScreen;
        }
        // The detail screen needs the level's own texts (code 3) and the submenu texts.
        if (newScreen == 121) {
            loadBundlesForScreen(3);
            loadBundlesForScreen(1);
        }
        else if (newScreen == 124) {
            GameLogic.exitRequested = true;
            showWelcome();
        }
        return newScreen;
    }
    
    /**
     * Takes a key and the current screen code screenId, and returns the next screen code.
     * Returning the same code keeps the current screen.
     */
    public static int handleKey(final int key, final int screenId) {
        // On the splash screen 13, a confirm drops the splash image and leaves for code 1.
        if (screenId == 13) {
            if (isSelectable(key, true)) {
                GameLogic.splashImage = null;
                return 1;
            }
            return 13;
        }
        // On menus 70 and 68 the two switches are handled first, and a key they consume keeps the
        // current screen.
        if ((screenId != 70 && screenId != 68) || !handleKeyAction(key)) {
            if (screenId == 70) {
                GameLogic.paused = false;
                // Select or the right soft key leaves menu 70 for code 1.
                if (isSelectKey(key)) {
                    MainCanvas.menuCursor = 4;
                    GameLogic.paused = false;
                    closeMenu();
                    MainCanvas.menuSelection = 4;
                    return 1;
                }
                MainCanvas.moveSelection(key, MainCanvas.menuData, (byte)0);
            }
            else if (screenId == 68) {
                GameLogic.paused = false;
                // Confirm resumes play. It restores the saved state, resets the lock, sets the
                // prompts and returns to play screen 2 with the game music.
                if (isConfirmKey(key)) {
                    GameLogic.inPauseMenu = false;
                    // Restores the level saved when screen 68 was entered through enterScreen.
                    GameLogic.currentLevel = GameLogic.lastLevel;
                    GameLogic.lockFlags = 0;
                    MainCanvas.changeScreen(4);
                    MainCanvas.buttonUnselectedImage = null;
                    MainCanvas.buttonSelectedImage = null;
                    if (GameLogic.savedStateFlags != 0) {
                        restoreSavedState();
                        GameLogic.lockFlags = 0;
                        GameLogic.inPauseMenu = false;
                    }
                    if ((GameLogic.stateFlags & 0x100) == 0x0) {
                        if (GameLogic.hasText) {
                            showHintNotice(0);
                        }
                        else {
                            clearPrompt(0);
                        }
                    }
                    GameLogic.enterPending = true;
                    GameLogic.firstRun = true;
                    // Hints were switched off from a hint page, so the hint bits are dropped and
                    // the countdown starts instead.
                    if (GameLogic.hasBackup) {
                        GameLogic.hasBackup = false;
                        if ((GameLogic.stateFlags & 0x8) != 0x0 || (GameLogic.stateFlags & 0x20) != 0x0 || (GameLogic.savedStateFlags & 0x8) != 0x0 || (GameLogic.savedStateFlags & 0x20) != 0x0) {
                            // 0xFFFFFFF7 clears bit 0x8 and 0xFFFFFFDF clears bit 0x20, in both
                            // stateFlags and savedStateFlags.
                            GameLogic.stateFlags &= 0xFFFFFFF7;
                            GameLogic.stateFlags &= 0xFFFFFFDF;
                            GameLogic.savedStateFlags &= 0xFFFFFFF7;
                            GameLogic.savedStateFlags &= 0xFFFFFFDF;
                            startGame();
                        }
                    }
                    // Level 18 gets GameScreen.resetSelection unless the saved state was the
                    // finish screen.
                    if ((GameLogic.savedStateFlags & 0x100) == 0x0 && GameLogic.currentLevel == 18) {
                        GameScreen.resetSelection();
                    }
                    playGameMusic();
                    return 2;
                }
                // The left soft key goes to the exit screen 124.
                if (isBackKey(key)) {
                    return 124;
                }
                MainCanvas.moveSelection(key, MainCanvas.menuData, (byte)0);
            }
            else if (screenId == 85) {
                if (isSelectKey(key)) {
                    MainCanvas.menuCursor = 5;
                    GameLogic.paused = false;
                    closeMenu();
                    unloadBundlesForScreen(1);
                    unloadBundlesForScreen(7);
                    MainCanvas.menuSelection = 5;
                    return 1;
                }
                MainCanvas.moveSelection(key, MainCanvas.menuData, (byte)0);
                GameLogic.needsRedraw = true;
            }
            else if (screenId == 101) {
                // Select leaves list 101 for menu 85 with cursor 2.
                if (isSelectKey(key)) {
                    MainCanvas.menuCursor = 2;
                    unloadBundlesForScreen(1);
                    return 85;
                }
                if (isSelectable(key, true)) {
                    GameLogic.forceRedraw = true;
                    GameLogic.dirtyFlag = true;
                }
                MainCanvas.moveSelection(key, MainCanvas.menuData, (byte)0);
                GameLogic.needsRedraw = true;
            }
            else if (screenId == 86) {
                // Text pages scroll by line with left and right and by page with up and down.
                if (KeyMapper.isLeft(key)) {
                    GameLogic.navigator.scroll(-1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isRight(key)) {
                    GameLogic.navigator.scroll(1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isUp(key)) {
                    GameLogic.navigator.pageUp();
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isDown(key)) {
                    GameLogic.navigator.pageDown();
                    GameLogic.forceRedraw = true;
                }
                else if (isSelectKey(key)) {
                    MainCanvas.menuCursor = 1;
                    unloadBundlesForScreen(7);
                    return 85;
                }
            }
            else if (screenId >= 102 && screenId <= 120) {
                GameLogic.forceRedraw = true;
                if (KeyMapper.isLeft(key)) {
                    GameLogic.navigator.scroll(-1);
                }
                else if (KeyMapper.isRight(key)) {
                    GameLogic.navigator.scroll(1);
                }
                else if (KeyMapper.isUp(key)) {
                    GameLogic.navigator.pageUp();
                }
                else if (KeyMapper.isDown(key)) {
                    GameLogic.navigator.pageDown();
                }
                else if (isSelectKey(key)) {
                    // The cursor is saved so list 101 reopens at the same entry.
                    GameLogic.savedHelpCursor = MainCanvas.menuCursor;
                    unloadBundlesForScreen(7);
                    return 101;
                }
            }
            else if (screenId == 87) {
                if (KeyMapper.isLeft(key)) {
                    GameLogic.navigator.scroll(-1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isRight(key)) {
                    GameLogic.navigator.scroll(1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isUp(key)) {
                    GameLogic.navigator.pageUp();
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isDown(key)) {
                    GameLogic.navigator.pageDown();
                    GameLogic.forceRedraw = true;
                }
                if (isSelectKey(key)) {
                    GameLogic.paused = false;
                    closeMenu();
                    unloadBundlesForScreen(7);
                    MainCanvas.menuCursor = 2;
                    return 85;
                }
            }
            // Screens handled above that did not return fall through to this second chain and end
            // at the final return of -1.
            if (screenId == 80) {
                // Select leaves the level list for code 1 and resets currentLevel to 0.
                if (isSelectKey(key)) {
                    MainCanvas.menuCursor = 3;
                    closeMenu();
                    GameLogic.currentLevel = 0;
                    unloadBundlesForScreen(1);
                    return 1;
                }
                GameLogic.needsRedraw = true;
                return handleMenuInput(key);
            }
            else if (screenId == 121) {
                if (KeyMapper.isLeft(key)) {
                    GameLogic.navigator.scroll(-1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isRight(key)) {
                    GameLogic.navigator.scroll(1);
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isUp(key)) {
                    GameLogic.navigator.pageUp();
                    GameLogic.forceRedraw = true;
                }
                else if (KeyMapper.isDown(key)) {
                    GameLogic.navigator.pageDown();
                    GameLogic.forceRedraw = true;
                }
                // Select returns to the list on this level's page. The page flag sets currentLevel
                // to the page start, so the level is saved and put back.
                if (isSelectKey(key)) {
                    final int savedLevel = GameLogic.currentLevel;
                    switch (GameLogic.levelColumns[GameLogic.currentLevel]) {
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
                // A confirm starts the level in full mode, hint state 0x20, and opens play screen
                // 2.
                if (isSelectable(key, true)) {
                    setupGameState(false);
                    return 2;
                }
                GameLogic.forceRedraw = true;
                GameLogic.needsRedraw = true;
                return 121;
            }
            else if (screenId == 75) {
                // Select leaves the group screen for code 1 and clears the level and the group.
                if (isSelectKey(key)) {
                    MainCanvas.menuCursor = 2;
                    closeMenu();
                    GameLogic.currentLevel = 0;
                    GameLogic.selectedGroup = 0;
                    unloadBundlesForScreen(1);
                    return 1;
                }
                GameLogic.needsRedraw = true;
                return handleActionKey(key);
            }
            else if (screenId == 122) {
                // Back with dialogOpen false leaves for the exit screen with lock 32, which
                // nextKeyAction turns into a return to 122. Select with dialogOpen true starts the
                // stage and returns 75.
                if ((!GameLogic.dialogOpen && isBackKey(key)) || (GameLogic.dialogOpen && isSelectKey(key))) {
                    System.out.println("1" + GameLogic.dialogOpen);
                    if (!GameLogic.dialogOpen) {
                        System.out.println("4");
                        GameLogic.lockFlags = 32;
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
                    return handleLevelSelect(key);
                }
            }
            else if (screenId == 123) {
                // Left and right switch between the two buttons. A confirm opens the stage screen
                // 122 with layout 128, and select starts the level and returns 75.
                if (KeyMapper.isRight(key)) {
                    if (GameLogic.dialogOpen) {
                        GameLogic.dialogOpen = false;
                    }
                    else {
                        GameLogic.dialogOpen = true;
                    }
                }
                else if (KeyMapper.isLeft(key)) {
                    if (GameLogic.dialogOpen) {
                        GameLogic.dialogOpen = false;
                    }
                    else {
                        GameLogic.dialogOpen = true;
                    }
                }
                else if (isSelectable(key, true)) {
                    GameLogic.dirtyFlag = true;
                    GameLogic.forceRedraw = true;
                    applyScreenFlag(128, true);
                    GameLogic.groupRank = 0;
                    return 122;
                }
                if (isSelectKey(key)) {
                    setupGameState(false);
                    return 75;
                }
                GameLogic.needsRedraw = true;
                GameLogic.forceRedraw = true;
                return 123;
            }
            else {
                if (screenId == 124) {
                    if (KeyMapper.isLeft(key)) {
                        GameLogic.navigator.scroll(-1);
                        GameLogic.forceRedraw = true;
                    }
                    else if (KeyMapper.isRight(key)) {
                        GameLogic.navigator.scroll(1);
                        GameLogic.forceRedraw = true;
                    }
                    else if (KeyMapper.isUp(key)) {
                        GameLogic.navigator.pageUp();
                        GameLogic.forceRedraw = true;
                    }
                    else if (KeyMapper.isDown(key)) {
                        GameLogic.navigator.pageDown();
                        GameLogic.forceRedraw = true;
                    }
                    final int action;
                    // Screen 124 defers to nextKeyAction; a result of 1 also resets
                    // MainCanvas.transitionState.
                    if ((action = nextKeyAction(key)) == 1) {
                        MainCanvas.transitionState = 0;
                    }
                    return action;
                }
                return -1;
            }
        }
        return screenId;
    }

    /**
     * Leaving a submenu drops its text from the shared navigator, so the next text page lays
     * its own text out from the top, and stops the text's scrolling.
     */
    private static void closeMenu() {
        navigator.clear();
        animating = false;
        dirtyFlag = true;
        forceRedraw = true;
    }

    /**
     * Readies the pause menu (68), which also opens straight from play without pauseGame: its
     * prompts and labels read the main texts, and drawBackdrop tiles menuTileImage of the submenu
     * image set.
     */
    private static void openHelp() {
        loadBundlesForScreen(0);
        loadSubmenuImages();
    }

    /**
     * Handles the two switch entries of menus 70 and 68, using the entry under menuSelection, or
     * the cursor when menuSelection is 5000 or 5001. Returns true when a confirm toggled music or
     * hints, and false otherwise, including when menuSelection is -1.
     */
    private static boolean handleKeyAction(int key) {
        if (MainCanvas.menuSelection != -1 && MainCanvas.menuSelection != 5000 && MainCanvas.menuSelection != 5001) {
            MainCanvas.menuCursor = MainCanvas.menuSelection;
        } else if (MainCanvas.menuSelection == -1) {
            return false;
        }
        // An entry of 10 toggles music. Music starts here only outside the pause menu, when menuRefresh
        // is 1 and soundMuted reads 0 after the toggle.
        if (MainCanvas.menuData[MainCanvas.menuCursor] == 10 && isSelectable(key, true)) {
            toggleMusic();
            if (!inPauseMenu && MainCanvas.menuRefresh == 1 && MainCanvas.soundMuted == 0) {
                MainCanvas.playSound(MainCanvas.musicId, 0);
                MainCanvas.menuRefresh = 0;
                return true;
            }
            return true;
        }
        if (MainCanvas.menuData[MainCanvas.menuCursor] == 67 && isSelectable(key, true)) {
            // Turning text off records in hasBackup whether bit 8 or 32 is set in stateFlags or
            // savedStateFlags. Turning it back on always clears hasBackup.
            if (hasText) {
                if ((stateFlags & 8) != 0 || (stateFlags & 32) != 0 || (savedStateFlags & 8) != 0 || (savedStateFlags & 32) != 0) {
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

    /**
     * Draws a menu screen by its code and returns true, except after a level list redraw, which
     * returns false.
     */
    public static boolean paintScreen(Graphics graphics, int screenId) {
        // exitRequested stays 1 while painting and drops to 0 at the end; the screen-80 redraw path
        // returns false before that and leaves it at 1.
        MainCanvas.exitRequested = 1;
        if (screenId == 13) {
            drawSplash(graphics);
            // The splash prompt (main text 58) joins after 3 seconds.
            if (System.currentTimeMillis() - countdownStart >= 3000L) {
                drawScrollingText(graphics, MainCanvas.screen.getString(58), true);
            }
        }
        if (screenId == 121) {
            // Most screens paint once per needsRedraw and then clear it; screens 70 and 68 repaint on
            // every call.
            if (needsRedraw) {
                paintHeader(graphics);
                paintRightPrompt(graphics);
                paintDetails(graphics);
                needsRedraw = false;
            }
        } else if (screenId == 75) {
            if (needsRedraw) {
                paintHeader(graphics);
                paintRightPrompt(graphics);
                drawSelectionFrames(graphics, false);
                needsRedraw = false;
            }
        } else if (screenId == 122) {
            if (needsRedraw) {
                paintHeader(graphics);
                if (!dialogOpen) {
                    paintLeftPrompt(graphics);
                } else {
                    paintRightPrompt(graphics);
                }
                drawItemPage(graphics);
                needsRedraw = false;
            }
        } else if (screenId == 123) {
            if (needsRedraw) {
                paintHeader(graphics);
                paintRightPrompt(graphics);
                drawSelectionFrames(graphics, true);
                // The dialog block is 180x96, centred on the 240 block; on a 240x320 screen it
                // spans x 30..210 and y 112..208.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 16280688);
                GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 120 - 90, (screenHeight - 240) / 2 + 120 - 48, 180, 96);
                int buttonX = (screenWidth - 240) / 2 + 120;
                int firstButtonY = (screenHeight - 240) / 2 + 120 - 48 + 24;
                int secondButtonY = (screenHeight - 240) / 2 + 120 - 48 + 72;
                if (!dialogOpen) {
                    // The highlighted button follows dialogOpen.
                    drawListButton(graphics, 0, true, buttonX, firstButtonY, submenuTexts.getString(0), false);
                    drawListButton(graphics, 0, false, buttonX, secondButtonY, submenuTexts.getString(1), false);
                } else {
                    drawListButton(graphics, 0, false, buttonX, firstButtonY, submenuTexts.getString(0), false);
                    drawListButton(graphics, 0, true, buttonX, secondButtonY, submenuTexts.getString(1), false);
                }
                needsRedraw = false;
            }
        } else if (screenId == 80) {
            if (needsRedraw) {
                paintHeader(graphics);
                paintLevelListPage(graphics);
                paintRightPrompt(graphics);
                needsRedraw = false;
                return false;
            }
        } else if (screenId == 70) {
            paused = true;
            // Menus draw the tiled backdrop and let MainCanvas.paintMenu lay out the menuData
            // entries below a 64-px top band.
            drawBackdrop(graphics);
            MainCanvas.paintMenu(graphics, MainCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, MainCanvas.menuItemCount);
            paintRightPrompt(graphics);
        } else if (screenId == 101) {
            if (needsRedraw) {
                paused = true;
                drawBackdrop(graphics);
                MainCanvas.paintMenu(graphics, MainCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, MainCanvas.menuItemCount);
                paintRightPrompt(graphics);
                needsRedraw = false;
            }
        } else if (screenId == 85) {
            if (needsRedraw) {
                paused = true;
                drawBackdrop(graphics);
                MainCanvas.paintMenu(graphics, MainCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, MainCanvas.menuItemCount);
                paintRightPrompt(graphics);
                if (showVersion) {
                    // The version sits 16 px above the bottom of the play area, at x 5.
                    drawVersion(graphics, 5, offsetY + areaHeight - 2 - 14);
                }
                needsRedraw = false;
            }
        } else if (screenId == 68) {
            paused = true;
            drawBackdrop(graphics);
            MainCanvas.paintMenu(graphics, MainCanvas.menuData, 0, 64, screenWidth, screenHeight - 64 - 64, 1, 0, 8982801, MainCanvas.menuItemCount);
            paintRightPrompt(graphics);
            paintLeftPrompt(graphics);
        } else if (screenId >= 102 && screenId <= 120) {
            // Screens 102 to 120 are item pages. The detail body is drawn only while forceRedraw is
            // set, but the overlay is drawn on every call.
            int itemIndex = commandToMinigame(screenId);
            if (forceRedraw) {
                drawItemDetail(graphics, itemIndex);
            }
            paintRightPrompt(graphics);
        } else if (screenId == 87) {
            if (forceRedraw) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 0);
                GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 10409215);
                GraphicsUtil.fillRect(graphics, offsetX, offsetY, areaWidth, areaHeight);
                drawText(graphics, itemStrings.getString(2), offsetX, offsetY, offsetX + areaWidth - 7, offsetY + areaHeight - 1,
                        dirtyFlag, forceRedraw, true, 0, true, 0);
                paintRightPrompt(graphics);
            }
        } else if (screenId == 86) {
            if (forceRedraw) {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 0);
                GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
                GraphicsUtil.setColor(graphics, 10409215);
                GraphicsUtil.fillRect(graphics, offsetX, offsetY, areaWidth, areaHeight);
                drawText(graphics, itemStrings.getString(0), offsetX, offsetY, offsetX + areaWidth - 7,
                        offsetY + areaHeight - 1 - 30, dirtyFlag, forceRedraw, true, 0, true, 0);
                paintRightPrompt(graphics);
            }
        } else if (screenId == 124) {
            // The exit screen repaints on every call with main text 62 and both prompts.
            forceRedraw = true;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
            drawText(graphics, MainCanvas.screen.getString(62), offsetX, offsetY, offsetX + areaWidth - 7, offsetY + areaHeight - 1, dirtyFlag,
                    forceRedraw, true, 13115938, false, 5);
            paintBothPrompts(graphics);
        }
        MainCanvas.exitRequested = 0;
        return true;
    }

    /**
     * Returns the menu label for an entry id on screenId. Ids 70, 75 and 80 have fixed main texts,
     * and menus 70 and 68 override ids 1, -1 and 10. Item page ids 102..120 use submenu texts
     * 14..32, the two switch entries append their state, and unknown ids give "G".
     */
    public static String getLabel(int id, int screenId) {
        // Loading is skipped when the main texts for the current language are already in
        // MainCanvas.screen.
        loadBundlesForScreen(0);
        if (id == 70) {
            return MainCanvas.screen.getString(43);
        } else if (id == 75) {
            return MainCanvas.screen.getString(45);
        } else if (id == 80) {
            return MainCanvas.screen.getString(44);
        } else {
            // On screens 70 and 68, ids 1, -1 and 10 get their own labels; other ids fall
            // through to the shared table below.
            if (screenId == 70 || screenId == 68) {
                if (id == 1 && screenId == 68) {
                    return MainCanvas.screen.getString(15);
                }
                if (id == 1) {
                    return MainCanvas.screen.getString(42);
                }
                if (id == -1) {
                    return MainCanvas.screen.getString(16);
                }
                if (id == 10) {
                    MainCanvas.textBuffer.setLength(0);
                    MainCanvas.textBuffer.append(MainCanvas.screen.getString(12)).append(" ");
                    // A soundMuted of 1 picks text 36 and anything else picks 35; the id-67
                    // label below pairs hasText with these two texts the other way round.
                    return MainCanvas.textBuffer.append(MainCanvas.soundMuted == 1 ? MainCanvas.screen.getString(36) : MainCanvas.screen.getString(35)).toString();
                }
            }
            if (id == 1) {
                return MainCanvas.screen.getString(34);
            } else if (id == 95) {
                return submenuTexts.getString(0);
            } else if (id == 100) {
                return submenuTexts.getString(1);
            } else if (id == 101) {
                return MainCanvas.screen.getString(60);
            } else if (id == 69) {
                return MainCanvas.screen.getString(28);
            } else if (id == 85) {
                return MainCanvas.screen.getString(10);
            } else if (id == 3 || id == 86) {
                return MainCanvas.screen.getString(61);
            } else if (id == 102) {
                return submenuTexts.getString(14);
            } else if (id == 103) {
                return submenuTexts.getString(15);
            } else if (id == 104) {
                return submenuTexts.getString(16);
            } else if (id == 105) {
                return submenuTexts.getString(17);
            } else if (id == 106) {
                return submenuTexts.getString(18);
            } else if (id == 107) {
                return submenuTexts.getString(19);
            } else if (id == 108) {
                return submenuTexts.getString(20);
            } else if (id == 109) {
                return submenuTexts.getString(21);
            } else if (id == 110) {
                return submenuTexts.getString(22);
            } else if (id == 111) {
                return submenuTexts.getString(23);
            } else if (id == 112) {
                return submenuTexts.getString(24);
            } else if (id == 113) {
                return submenuTexts.getString(25);
            } else if (id == 114) {
                return submenuTexts.getString(26);
            } else if (id == 115) {
                return submenuTexts.getString(27);
            } else if (id == 116) {
                return submenuTexts.getString(28);
            } else if (id == 117) {
                return submenuTexts.getString(29);
            } else if (id == 118) {
                return submenuTexts.getString(30);
            } else if (id == 119) {
                return submenuTexts.getString(31);
            } else if (id == 120) {
                return submenuTexts.getString(32);
            } else if (id == 87) {
                return MainCanvas.screen.getString(46);
            } else if (id == 67) {
                MainCanvas.textBuffer.setLength(0);
                MainCanvas.textBuffer.append(MainCanvas.screen.getString(19)).append(" ");
                return MainCanvas.textBuffer.append(hasText ? MainCanvas.screen.getString(35) : MainCanvas.screen.getString(36)).toString();
            } else {
                return "G";
            }
        }
    }

    private static void resetMenuState() {
        // Advances the random generator; the value itself is not used.
        Math.abs(random.nextInt() % 50);
        menuTicks = 0;
    }

    /**
     * Draws the 233-px menu logo centred, 10 px below the top, unless a menu has set paused. It
     * then resets the clip and always returns 0.
     */
    public static int paintMenuHeader(Graphics graphics) {
        if (!paused) {
            GraphicsUtil.drawImage(graphics, logoImage, screenWidth - 233 >> 1, offsetY + 10, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        return 0;
    }

    /**
     * Draws the header for the layout bit in buttonMask. The group screens (32768, 65536) get the
     * title, the group icons, a light lower area and the tab bar. The other layouts only tile the
     * background, and 1048576 adds a white band.
     */
    private static void paintHeader(Graphics graphics) {
        if ((buttonMask & 32768L) != 0L || (buttonMask & 65536L) != 0L) {
            // top is where the 240-px block starts: 40 on a 320-px screen.
            int top = (screenHeight - 240) / 2;
            tileBackground(graphics, 16, 16, submenuBackgroundImage);
            graphics.setClip((screenWidth - 240) / 2 + 120 - 72, top + 8, 144, 28);
            GraphicsUtil.drawImage(graphics, mainMealsDivImage, (screenWidth - 240) / 2 + 120 - 72 - 0, top + 8 - 0, 0);
            GraphicsUtil.drawString(graphics, submenuTexts.getString(2), (screenWidth - 240) / 2 + 120 - 0, top + 8 - 0 + 14 - 7, 1);
            int iconX = 0;
            int iconCount = 0;

            // Bits of 21 select which of the five icons are shown.
            for (int iconIndex = 0; iconIndex < 5; iconIndex++) {
                // Icons sit at the centres of thirds of the area less 40 px. With areaWidth 240
                // each third is 66 wide, so the icons start at x 37, 103 and 169. 21 is binary
                // 10101, so icons 0, 2 and 4 are the ones shown.
                iconX = offsetX + 20 + (iconCount + 1) * ((areaWidth - 40) / 3) - (areaWidth - 40) / 3 / 2 - 16;
                if ((21 & 1 << iconIndex) > 0) {
                    graphics.setClip(iconX, top + 56, 32, 32);
                    // mainMealIconsImage holds the icons side by side, 32 pixels apart; shifting it left
                    // by iconIndex * 32 under the 32x32 clip shows icon iconIndex.
                    GraphicsUtil.drawImage(graphics, mainMealIconsImage, iconX - iconIndex * 32, top + 56, 0);
                    iconCount++;
                }
            }

            GraphicsUtil.setColor(graphics, 16316628);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GraphicsUtil.fillRect(graphics, 0, top + 134, screenWidth, screenHeight - 134);
            paintBottomBar(graphics);
        } else if ((buttonMask & 131072L) != 0L) {
            tileBackground(graphics, 16, 16, submenuBackgroundImage);
        } else if ((buttonMask & 262144L) != 0L) {
            tileBackground(graphics, 16, 16, submenuBackgroundImage);
        } else if ((buttonMask & 1048576L) != 0L) {
            tileBackground(graphics, 16, 16, submenuBackgroundImage);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.fillRect(graphics, 0, (screenHeight - 240) / 2 + 40, screenWidth, 136);
        }
    }

    /**
     * Tiles image from the top-left corner across the whole screen in width-by-height steps; the
     * current clip limits what is actually drawn.
     */
    private static void tileBackground(Graphics graphics, int width, int height, Image image) {
        for (int y = 0; y < screenHeight; y += height) {
            for (int x = 0; x < screenWidth; x += width) {
                GraphicsUtil.drawImage(graphics, image, x, y, 0);
            }
        }
    }

    /**
     * Draws the level list, then the right and left page arrows; each arrow shows its pressed
     * frame while the pointer is inside its 30x30 box.
     */
    private static void paintLevelListPage(Graphics graphics) {
        paintItemList(graphics);
        int arrowX = 240 + (screenWidth - 240) / 2 - 30;
        int arrowY = (screenHeight - 240) / 2 + 120 - 5;
        // A touch inside an arrow's 30x30 box shows its pressed frame from bigArrowsImage. Otherwise a
        // 20x20 frame from submenuArrowsImage is drawn 5 pixels lower. The right arrow uses the second
        // frame of each image and the left arrow the first.
        if (isPointInRect(MainCanvas.touchX, MainCanvas.touchY, arrowX, arrowY, 30, 30)) {
            graphics.setClip(arrowX, arrowY, 30, 30);
            GraphicsUtil.drawImage(graphics, bigArrowsImage, arrowX - 30, arrowY, 0);
        } else {
            arrowY = (screenHeight - 240) / 2 + 120;
            graphics.setClip(arrowX, arrowY, 20, 20);
            GraphicsUtil.drawImage(graphics, submenuArrowsImage, arrowX - 20, arrowY, 0);
        }

        arrowX = (screenWidth - 240) / 2;
        arrowY = (screenHeight - 240) / 2 + 120 - 5;
        if (isPointInRect(MainCanvas.touchX, MainCanvas.touchY, arrowX, arrowY, 30, 30)) {
            graphics.setClip(arrowX, arrowY, 30, 30);
            GraphicsUtil.drawImage(graphics, bigArrowsImage, arrowX - 0, arrowY, 0);
        } else {
            arrowY = (screenHeight - 240) / 2 + 120;
            arrowX = (screenWidth - 240) / 2 + 5;
            graphics.setClip(arrowX, arrowY, 20, 20);
            GraphicsUtil.drawImage(graphics, submenuArrowsImage, arrowX - 0, arrowY, 0);
        }

        needsRedraw = false;
    }

    /**
     * Draws the buttons of the page in buttonMask, skipping hidden levels. Page 0 draws levels
     * 0..3, 10 and 11, and stops at 12 because 12 less the six skipped equals the limit 6. Page 1
     * draws 12, 13 and 18, then stops at 19.
     */
    private static void paintItemList(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int page = 0;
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
            if (isHiddenLevel(index)) {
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
        // default y comes from buttonYs through levelRows for this level, and the default x is the
        // middle of the 240-wide layout.
        if (y == 0) {
            y = buttonYs[levelRows[level]];
        }

        if (x == 0) {
            x = (screenWidth - 240) / 2 + 120;
        }

        // The 172x28 clip is the button's box, and the background inside it is redrawn before the
        // button.
        graphics.setClip(x - 86, y - 14, 172, 28);
        if ((buttonMask & 65536L) != 0L) {
            GraphicsUtil.setColor(graphics, 16280688);
            GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 120 - 90, (screenHeight - 240) / 2 + 120 - 48, 180, 96);
        } else {
            tileBackground(graphics, 16, 16, submenuBackgroundImage);
        }

        GraphicsUtil.drawImage(graphics, unselectedButtonImage, x - 84, y - 12, 0);
        if (highlight) {
            GraphicsUtil.drawImage(graphics, selectedButtonImage, x - 86, y - 14, 0);
        }

        if (showIcon) {
            int iconFlags;
            // Failed (4) takes precedence over completed (2); anything else shows icon type 1.
            if (((iconFlags = practiceResults[level]) & 4) != 0) {
                drawButtonIcon(graphics, x, y, 4);
            } else if ((iconFlags & 2) != 0) {
                drawButtonIcon(graphics, x, y, 2);
            } else {
                drawButtonIcon(graphics, x, y, 1);
            }

            graphics.setClip(x - 86, y - 14, 172, 172);
        }

        // The label test compares references. Callers pass the literal "", which Java interns, to
        // mean no label, and the level title is used instead.
        if (label == "") {
            label = submenuTexts.getString(titleIds[level]);
        }

        if (showIcon) {
            GraphicsUtil.drawString(graphics, label, x - 39, y - (GraphicsUtil.getFontHeight(MainCanvas.largeFont) >> 1), 0);
        } else {
            GraphicsUtil.drawString(graphics, label, x - 84 + 34, y - (GraphicsUtil.getFontHeight(MainCanvas.largeFont) >> 1), 1);
        }

    }

    /**
     * Detail screen body: a white 144-px box, the level's button at the top, its description and
     * hint text 3 in the small font, and mamaSmallImage in the lower right corner.
     */
    private static void paintDetails(Graphics graphics) {
        // left works out to offsetX + 16, leaving a 16-px margin on each side.
        int left = offsetX + (areaWidth - (areaWidth - 32)) / 2;
        int top = (screenHeight - 240) / 2 + 57;
        GraphicsUtil.setColor(graphics, 16777215);
        GraphicsUtil.fillRect(graphics, left, top, areaWidth - 32, 144);
        drawListButton(graphics, currentLevel, false, screenWidth >> 1, (screenHeight - 240) / 2 + 28, "", false);
        textBuffer.setLength(0);
        // descriptionIds maps the level to an itemStrings index; a blank line separates that text from
        // text 3.
        textBuffer.append(itemStrings.getString(descriptionIds[currentLevel])).append("\n\n").append(submenuTexts.getString(3));
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Body text uses smallFontId only for this call, and fontId is restored right after it.
        GraphicsUtil.selectFont(smallFontId);
        drawText(graphics, textBuffer.toString(), left, top, areaWidth - 32 + 7, top + 102, dirtyFlag, forceRedraw, true, 0, true, 0);
        GraphicsUtil.selectFont(fontId);
        GraphicsUtil.drawImage(graphics, mamaSmallImage, left + (areaWidth - 32) - 40, top + 144 - 40, 0);
    }

    private static void drawButtonIcon(Graphics graphics, int x, int y, int type) {
        int width = 0;
        int height = 0;
        int offset = 0;
        // submenuIconsImage holds the three icons side by side: type 2 at 0, type 4 at 22 and type 1 at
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
        GraphicsUtil.drawImage(graphics, submenuIconsImage, x - 84 + 12 - offset, y - (height >> 1), 0);
    }

    /**
     * Draws the group tab bar under the icons. The tab named in buttonMask is drawn full size on
     * top, the other four as 20x18 stubs to either side, and the group's title and subtitle texts
     * go below it.
     */
    private static void paintBottomBar(Graphics graphics) {
        int tabIndex = 0;
        String title = "";
        String subtitle = "";
        if ((buttonMask & 2L) != 0L) {
            title = submenuTexts.getString(4);
            subtitle = submenuTexts.getString(5);
            tabIndex = 0;
        } else if ((buttonMask & 4L) != 0L) {
            title = submenuTexts.getString(6);
            subtitle = submenuTexts.getString(7);
            tabIndex = 1;
        } else if ((buttonMask & 8L) != 0L) {
            title = submenuTexts.getString(8);
            subtitle = submenuTexts.getString(9);
            tabIndex = 2;
        } else if ((buttonMask & 16L) != 0L) {
            title = submenuTexts.getString(10);
            subtitle = submenuTexts.getString(11);
            tabIndex = 3;
        } else if ((buttonMask & 32L) != 0L) {
            title = submenuTexts.getString(12);
            subtitle = submenuTexts.getString(13);
            tabIndex = 4;
        }

        int top = (screenHeight - 240) / 2;
        // The left end piece reaches up to the active tab; with tabIndex 2 it is 10 + 30 + 5 = 45
        // px wide.
        int leftWidth = 10 + tabIndex * 15 + 5;
        graphics.setClip(0, (screenHeight - 240) / 2 + 134 - 2, leftWidth, 22);
        GraphicsUtil.drawImage(graphics, tabsImage, -5, (screenHeight - 240) / 2 + 134 - 2, 0);

        // Inactive tabs to the right of the selected one.
        for (int tab = 4; tab > tabIndex; --tab) {
            int tabX = 170 + (tab - 1) * 15 - 5;
            graphics.setClip(tabX, top + 134 - 18 - 2, 20, 18);
            GraphicsUtil.drawImage(graphics, tabsImage, tabX - 160, top + 134 - 18 - 2, 0);
        }

        int fillStart = leftWidth + 155;
        graphics.setClip(0, 0, screenWidth, screenHeight);

        for (int fillX = fillStart; fillX < screenWidth; fillX += 60) {
            graphics.setClip(fillX, top + 134 - 2, 60, 22);
            GraphicsUtil.drawImage(graphics, tabsImage, fillX - 5, top + 134 - 2, 0);
        }

        // Inactive tabs to the left of the selected one.
        for (int tab = 0; tab < tabIndex; ++tab) {
            int tabX = 10 + tab * 15;
            graphics.setClip(tabX, top + 134 - 18 - 2, 20, 18);
            GraphicsUtil.drawImage(graphics, tabsImage, tabX - 180, top + 134 - 18 - 2, 0);
        }

        int activeX = 10 + tabIndex * 15;
        graphics.setClip(activeX, top + 134 - 22, 160, 22);
        GraphicsUtil.drawImage(graphics, tabsImage, activeX, top + 134 - 22, 0);

        for (int lineX = activeX + 5; lineX < activeX + 160 - 5; lineX += 40) {
            if (lineX + 40 > activeX + 160 - 5) {
                graphics.setClip(lineX, top + 136, activeX + 160 - 5 - lineX, 2);
            } else {
                graphics.setClip(lineX, top + 136, 40, 2);
            }

            GraphicsUtil.drawImage(graphics, mainMealsDivImage, lineX - 0, top + 136 - 28, 0);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.drawString(graphics, title, activeX + 80, top + 134 - 22 + 11 - (GraphicsUtil.getFontHeight(MainCanvas.largeFont) >> 1) + 0, 5);

        // Two dividers, at 179 and 217 in the block, frame the subtitle area.
        for (int lineX = (screenWidth - 240) / 2 + 110; lineX < (screenWidth - 240) / 2 + 110 + 114; lineX += 40) {
            if (lineX + 40 > (screenWidth - 240) / 2 + 110 + 114) {
                graphics.setClip(lineX, top + 179, (screenWidth - 240) / 2 + 110 + 114 - lineX, 2);
            } else {
                graphics.setClip(lineX, top + 179, 40, 2);
            }

            GraphicsUtil.drawImage(graphics, mainMealsDivImage, lineX - 0, top + 179 - 28, 0);
        }

        for (int lineX = (screenWidth - 240) / 2 + 110; lineX < (screenWidth - 240) / 2 + 110 + 114; lineX += 40) {
            if (lineX + 40 > (screenWidth - 240) / 2 + 110 + 114) {
                graphics.setClip(lineX, top + 217, (screenWidth - 240) / 2 + 110 + 114 - lineX, 2);
            } else {
                graphics.setClip(lineX, top + 217, 40, 2);
            }

            GraphicsUtil.drawImage(graphics, mainMealsDivImage, lineX - 0, top + 217 - 28, 0);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.drawString(graphics, subtitle, (screenWidth - 240) / 2 + 110 + 57, top + 179 - GraphicsUtil.getFontHeight(MainCanvas.largeFont), 5);
    }

    /**
     * Draws the cursor on the selected group icon, then that group's picture and stars. With
     * useSelectedGroup it follows selectedGroup; otherwise it follows the tab bit in buttonMask.
     */
    private static void drawSelectionFrames(Graphics graphics, boolean useSelectedGroup) {
        int index = 0;
        int sheetX = 0;
        int sheetY = 0;
        if (useSelectedGroup) {
            if (selectedGroup == 1) {
                index = 0;
                sheetX = 0;
                sheetY = 0;
            } else if (selectedGroup == 2) {
                index = 1;
                sheetX = 80;
                sheetY = 0;
            } else if (selectedGroup == 3) {
                index = 2;
                sheetX = 0;
                sheetY = 60;
            } else if (selectedGroup == 4) {
                index = 3;
                sheetX = 80;
                sheetY = 60;
            } else if (selectedGroup == 5) {
                index = 4;
                sheetX = 0;
                sheetY = 120;
            }
        } else if ((buttonMask & 2L) != 0L) {
            index = 0;
            sheetX = 0;
            sheetY = 0;
        } else if ((buttonMask & 4L) != 0L) {
            index = 1;
            sheetX = 80;
            sheetY = 0;
        } else if ((buttonMask & 8L) != 0L) {
            index = 2;
            sheetX = 0;
            sheetY = 60;
        } else if ((buttonMask & 0x10L) != 0L) {
            index = 3;
            sheetX = 80;
            sheetY = 60;
        } else if ((buttonMask & 0x20L) != 0L) {
            index = 4;
            sheetX = 0;
            sheetY = 120;
        }
        // Five entries share three columns: entries 1 and 2 take the second, 3 and 4 the third
        int rowShift = 0;
        if (index == 2 || index == 3) {
            rowShift = 1;
        } else if (index == 4) {
            rowShift = 2;
        }
        // Example: index 4 gives column 3, so with areaWidth 240 the 40-px frame starts at 20 +
        // 198 - 33 - 20 = 165.
        int frameX = offsetX + 20 + (index - rowShift + 1) * ((areaWidth - 40) / 3) - (areaWidth - 40) / 3 / 2 - 20;
        int frameY = (screenHeight - 240) / 2 + 56;
        graphics.setClip(frameX, frameY, 40, 40);
        GraphicsUtil.drawImage(graphics, cursorImage, frameX, frameY, 0);
        graphics.setClip((screenWidth - 240) / 2 + 16, (screenHeight - 240) / 2 + 160, 80, 60);
        // The picture is an 80x60 cell of mainMealsSmallImage at (sheetX, sheetY), edged by two
        // 2-px orange strips.
        GraphicsUtil.drawImage(graphics, mainMealsSmallImage, (screenWidth - 240) / 2 + 16 - sheetX, (screenHeight - 240) / 2 + 160 - sheetY, 0);
        graphics.setClip((screenWidth - 240) / 2, (screenHeight - 240) / 2, (screenWidth - 240) / 2 + 240, (screenHeight - 240) / 2 + 240);
        GraphicsUtil.setColor(graphics, 16752163);
        GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 16 + 2, (screenHeight - 240) / 2 + 160 + 60, 80, 2);
        GraphicsUtil.fillRect(graphics, (screenWidth - 240) / 2 + 16 + 80, (screenHeight - 240) / 2 + 160 + 2, 2, 60);
        // Star bits are tested from 0x10 upward and each branch returns, so if several bits are
        // set the lowest one decides and only 1, 2 or 3 stars are drawn. bestGroupRanks must be
        // non-null with at least 5 entries.
        if ((bestGroupRanks[index] & 0x10) != 0) {
            int star1X = (screenWidth - 240) / 2 + 110 + 19 - 14;
            int star1Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star1X, star1Y, 28, 28);
            GraphicsUtil.drawImage(graphics, starImage, star1X, star1Y, 0);
            return;
        }
        if ((bestGroupRanks[index] & 0x20) != 0) {
            int star1X = (screenWidth - 240) / 2 + 110 + 19 - 14;
            int star1Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star1X, star1Y, 28, 28);
            GraphicsUtil.drawImage(graphics, starImage, star1X, star1Y, 0);
            int star2X = (screenWidth - 240) / 2 + 110 + 57 - 14;
            int star2Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star2X, star2Y, 28, 28);
            GraphicsUtil.drawImage(graphics, starImage, star2X, star2Y, 0);
            return;
        }
        if ((bestGroupRanks[index] & 0x40) != 0) {
            int star1X = (screenWidth - 240) / 2 + 110 + 19 - 14;
            int star1Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star1X, star1Y, 28, 28);
            GraphicsUtil.drawImage(graphics, starImage, star1X, star1Y, 0);
            int star2X = (screenWidth - 240) / 2 + 110 + 57 - 14;
            int star2Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star2X, star2Y, 28, 28);
            GraphicsUtil.drawImage(graphics, starImage, star2X, star2Y, 0);
            int star3X = (screenWidth - 240) / 2 + 110 + 95 - 14;
            int star3Y = (screenHeight - 240) / 2 + 179 + 19 - 14;
            graphics.setClip(star3X, star3Y, 28, 28);
            GraphicsUtil.drawImage(graphics, starImage, star3X, star3Y, 0);
        }
    }

    /**
     * Stage screen body: the stage's button, its description with prompt 33 or 3, up to four stage
     * icons with the cursor on the selected one, and the two arrows.
     */
    private static void drawItemPage(Graphics graphics) {
        int[] items = stageIdsForGroup();
        int itemCount = miniGameCountForGroup();
        int item = items[selectedIndex];
        drawListButton(graphics, item, false, screenWidth >> 1, (screenHeight - 240) / 2 + 20, "", false);
        textBuffer.setLength(0);
        if (dialogOpen) {
            textBuffer.append(itemStrings.getString(descriptionIds[item])).append("\n\n").append(submenuTexts.getString(33));
        } else {
            textBuffer.append(itemStrings.getString(descriptionIds[item])).append("\n\n").append(submenuTexts.getString(3));
        }
        GraphicsUtil.selectFont(smallFontId);
        drawText(graphics, textBuffer.toString(), offsetX + 16, (screenHeight - 240) / 2 + 40 + 1, offsetX + 16 + areaWidth - 32 - 7,
                (screenHeight - 240) / 2 + 40 + 136 - 2, dirtyFlag, forceRedraw, true, 13888511, true, 0);
        GraphicsUtil.selectFont(fontId);
        // icon offsets inside the item sprite sheet
        int[] iconXs = {0, 32, 64, 96, 128, 160, 0, 32, 64, 96, 64, 160, 0, 128, 32, 64, 96, 128, 160};
        int[] iconYs = {0, 0, 0, 0, 0, 0, 32, 32, 32, 32, 0, 32, 64, 32, 64, 64, 64, 64, 64};
        int firstSlot = 0;
        // The four-slot window shifts once the selection passes slot 3; selectedIndex 5 shows
        // stages 2..5.
        if (selectedIndex == 4) {
            firstSlot = 1;
        } else if (selectedIndex == 5) {
            firstSlot = 2;
        } else if (selectedIndex == 6) {
            firstSlot = 3;
        }
        for (int slot = 0; slot < (itemCount < 4 ? itemCount : 4); slot++) {
            int icon = items[slot + firstSlot];
            graphics.setClip((screenWidth - 240) / 2 + 40 + slot * 40, 176 + (screenHeight - 240) / 2 + 32 - 16, 32, 32);
            GraphicsUtil.drawImage(graphics, workstageIconsImage, (screenWidth - 240) / 2 + 40 + slot * 40 - iconXs[icon], 176 + (screenHeight - 240) / 2 + 32 - 16 - iconYs[icon], 0);
        }
        int rightX = (screenWidth - 240) / 2 + 240 - 30;
        int rightY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 15;
        if (isPointInRect(MainCanvas.touchX, MainCanvas.touchY, rightX, rightY, 30, 30)) {
            graphics.setClip(rightX, rightY, 30, 30);
            GraphicsUtil.drawImage(graphics, bigArrowsImage, rightX - 30, rightY, 0);
        } else {
            int arrowX = (screenWidth - 240) / 2 + 240 - 30;
            int arrowY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 10;
            graphics.setClip(arrowX, arrowY, 20, 20);
            GraphicsUtil.drawImage(graphics, submenuArrowsImage, arrowX - 20, arrowY, 0);
        }
        int leftX = (screenWidth - 240) / 2;
        int leftY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 15;
        if (isPointInRect(MainCanvas.touchX, MainCanvas.touchY, leftX, leftY, 30, 30)) {
            graphics.setClip(leftX, leftY, 30, 30);
            GraphicsUtil.drawImage(graphics, bigArrowsImage, leftX, leftY, 0);
        } else {
            int leftArrowX = (screenWidth - 240) / 2;
            int leftArrowY = 176 + (screenHeight - 240) / 2 + ((screenHeight - 240) / 2 + 240 - (176 + (screenHeight - 240) / 2) >> 1) - 10;
            graphics.setClip(leftArrowX + 10, leftArrowY, 20, 20);
            GraphicsUtil.drawImage(graphics, submenuArrowsImage, leftArrowX + 10, leftArrowY, 0);
        }
        int cursorSlot;
        // Example: selectedIndex 5 with pageOffset 0 gives slot 5, less firstSlot 2, so the cursor
        // sits on the last slot, 3.
        if ((cursorSlot = selectedIndex - pageOffset) >= 4) {
            cursorSlot -= firstSlot;
        }
        graphics.setClip((screenWidth - 240) / 2 + 40 + cursorSlot * 40 - 4, 176 + (screenHeight - 240) / 2 + 32 - 16 - 4, 40, 40);
        GraphicsUtil.drawImage(graphics, cursorImage, (screenWidth - 240) / 2 + 40 + cursorSlot * 40 - 4, 176 + (screenHeight - 240) / 2 + 32 - 16 - 4, 0);
    }

    /**
     * Draws str in the given box through the shared navigator. reset lays the text out anew from
     * the top and decides whether it needs auto-scroll. repaint (or reset) paints it: alignment 0
     * uses paint, any other value paintWithMargin. forceRedraw is cleared after painting, and
     * dirtyFlag after a reset.
     */
    private static void drawText(Graphics graphics, String str, int left, int top, int right, int bottom, boolean reset, boolean repaint,
            boolean showCursor, int color, boolean shadow, int alignment) {
        if (reset) {
            navigator.clear();
            navigator.appendText(str);
            navigator.setArea(left, top, right, bottom, 0);
            navigator.scrollTo(-1);
            if (navigator.totalLines > navigator.visibleLines) {
                animating = true;
            } else {
                animating = false;
            }
        }
        if (repaint || reset) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, color);
            if (alignment == 0) {
                navigator.paint(graphics, true, showCursor);
            } else {
                navigator.paintWithMargin(graphics, alignment, shadow, true);
            }
            forceRedraw = false;
        }
        if (reset) {
            dirtyFlag = false;
        }
    }

    /**
     * Draws the play background for currentLevel, inside an optional clip where clipW 0 means the
     * whole screen. It fills black, draws the level's colour bands and countdown bar, then the
     * decoration chosen by sceneFlags.
     */
    private static void drawPanel(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        GraphicsUtil.setColor(graphics, 0);
        GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
        // setupGameState always sets this bit, so after a level start this is the branch taken.
        if ((sceneFlags & 0x10000000L) != 0L) {
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, 73);
            GraphicsUtil.setColor(graphics, 0);
            // This band starts at 86 + 2 * ((screenHeight - 240) / 2).
            // For example, screenHeight 320 gives 166.
            GraphicsUtil.fillRect(graphics, 0,
                    73 + (11 + (screenHeight - 240) / 2) + 1
                    + ((screenHeight - 240) / 2) + 1, screenWidth, 73);
            // Levels share band styles: level 0 gradient bars, the footer and header levels triple
            // bands from y 97, levels 2, 10 and 16 segmented bars, levels 3, 9, 13 and 17
            // segmented bars with a 26-px inset, and levels 7, 8 and 12 triple bands from y 73.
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
            GraphicsUtil.setColor(graphics, 0);
            GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(graphics, 16766538);
            GraphicsUtil.fillRect(graphics, offsetX, offsetY + 73, areaWidth, areaHeight - 146);
        }
        // the layout flags pick the decoration drawn over the background
        if ((sceneFlags & 0x400000L) != 0L) {
            drawFooterBar(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((sceneFlags & 0x800000L) != 0L) {
            drawHeaderBar(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((sceneFlags & 0x1000000L) != 0L) {
            drawStripBand(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((sceneFlags & 0x2000000L) != 0L) {
            drawBackdrop(graphics, clipX, clipY, clipW, clipH);
            return;
        }
        if ((sceneFlags & 0x4000000L) != 0L) {
            // Tiles the 4-px strip from source y 176 along the lower band in 120-px steps.
            for (int tileX = offsetX; tileX < areaWidth; tileX += 120) {
                graphics.setClip(tileX, offsetY + areaHeight - 73 - 4, 120, 4);
                if (clipW > 0) {
                    graphics.clipRect(clipX, clipY, clipW, clipH);
                }
                GraphicsUtil.drawImage(graphics, levelBackgroundImage, tileX - 0, offsetY + areaHeight - 73 - 4 - 176, 0);
            }
        } else if ((sceneFlags & 0x8000000L) != 0L) {
            drawDialogFrame(graphics, clipX, clipY, clipW, clipH);
        }
    }

    /**
     * Footer decoration, used by levels 1, 4, 6, 11 and 14. It draws the left 39x24 piece and the
     * right 156x24 piece of the sheet at the top of the play area, with a filled gap between them.
     * Levels 1 and 4 also show the 232x133 panel from source y 24.
     */
    private static void drawFooterBar(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        graphics.setClip(offsetX, offsetY + 73, 39, 24);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX, offsetY + 73, 0);
        graphics.setClip(offsetX + areaWidth - 156, offsetY + 73, 156, 24);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX + areaWidth - 156 - 84, offsetY + 73 - 0, 0);
        graphics.setClip(offsetX + 39, offsetY + 73, areaWidth - 39 - 156, areaHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.setColor(graphics, 16766538);
        GraphicsUtil.fillRect(graphics, offsetX + 39, offsetY + 73, areaWidth, 24);
        if ((sceneFlags & 2L) != 0L) {
            graphics.setClip(areaWidth - 232 >> 1, areaHeight - 133 >> 1, 232, 133);
            if (clipW > 0) {
                graphics.clipRect(clipX, clipY, clipW, clipH);
            }
            GraphicsUtil.drawImage(graphics, levelBackgroundImage, (areaWidth - 232 >> 1) - 0, (areaHeight - 133 >> 1) - 24, 0);
        }
    }

    /**
     * Header decoration, used by levels 5, 15 and 18. It draws 120x38 pieces at both top corners
     * with two colour stripes between them, a 240x13 strip from source y 38 at the bottom flanked
     * by drawn bars, and the countdown bar. Level 5 also gets the 232x118 panel from source y 51.
     */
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
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX, offsetY + 73, 0);
        graphics.setClip(offsetX + areaWidth - 120, offsetY + 73, 120, 38);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX + areaWidth - 120 - 120, offsetY + 73 - 0, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        int sideWidth = (screenWidth - 240) / 2 << 1;
        GraphicsUtil.setColor(graphics, 16758090);
        GraphicsUtil.fillRect(graphics, 120, 73, sideWidth, 19);
        GraphicsUtil.setColor(graphics, 16762442);
        GraphicsUtil.fillRect(graphics, 120, 92, sideWidth, 19);
        int barY = areaHeight - 73 - 13;
        int barX = (screenWidth >> 1) - 120;
        graphics.setClip(barX, barY + offsetY, 240, 13);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, barX - 0, barY + offsetY - 38, 0);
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
        if ((sceneFlags & 4L) != 0L) {
            graphics.setClip(screenWidth - 232 >> 1, screenHeight - 112 >> 1, 232, 118);
            GraphicsUtil.drawImage(graphics, levelBackgroundImage, (screenWidth - 232 >> 1) - 0, (screenHeight - 112 >> 1) - 51, 0);
        }
    }

    /**
     * Strip decoration, used by level 0. It draws 160x19 tiles at the top of the play area, an
     * orange band above the lower area with the countdown bar, and three side pieces stacked
     * upward from the band.
     */
    private static void drawStripBand(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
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
            GraphicsUtil.drawImage(graphics, levelBackgroundImage, tileX, offsetY + 73, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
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
        int decorY = lineY - 9 - 2 - 1;
        graphics.setClip(offsetX, offsetY + decorY - 85, 35, 85);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX - 0, offsetY + decorY - 85 - 19, 0);
        graphics.setClip(offsetX + areaWidth - 69, offsetY + decorY - 44, 69, 44);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX + areaWidth - 69 - 53, offsetY + decorY - 44 - 19, 0);
        decorY -= 44;
        graphics.setClip(offsetX + areaWidth - 18, offsetY + decorY - 59, 18, 59);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX + areaWidth - 18 - 35, offsetY + decorY - 59 - 19, 0);
    }

    /**
     * Picture decoration, used by levels 7 and 8: the 223x176 picture centred in the area, plus
     * 120x4 strip tiles along the lower band.
     */
    private static void drawBackdrop(Graphics graphics, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        } else {
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
        graphics.setClip(offsetX + (areaWidth - 223 >> 1), offsetY + (areaHeight - 176 >> 1), 223, 176);
        if (clipW > 0) {
            graphics.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(graphics, levelBackgroundImage, offsetX + (areaWidth - 223 >> 1), offsetY + (areaHeight - 176 >> 1), 0);
        for (int tileX = offsetX; tileX < areaWidth; tileX += 120) {
            graphics.setClip(tileX, offsetY + areaHeight - 73 - 4, 120, 4);
            if (clipW > 0) {
                graphics.clipRect(clipX, clipY, clipW, clipH);
            }
            GraphicsUtil.drawImage(graphics, levelBackgroundImage, tileX - 0, offsetY + areaHeight - 73 - 4 - 176, 0);
        }
    }


    /**
     * Frame decoration, used by levels 3, 9, 13 and 17. It draws the 203x112 panel centred, an
     * 83x38 piece at the top left, and a 26-px strip along the bottom made of two corners and
     * 77-px middle tiles.
     */
    private static void drawDialogFrame(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        // панель по центру области
        int panelX = offsetX + (areaWidth - 203 >> 1);
        // Level 17 places the panel at a fixed x of 100.
        if (currentLevel == 17) {
            panelX = 100;
        }
        int panelY = offsetY + (areaHeight - 112 >> 1);
        g.setClip(panelX, panelY, 203, 112);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        // Source origins on levelBackgroundImage are: the panel at (0,0), 203x112; the 83x38 piece at
        // (121,112); the 22x26 corners at (0,112) and (99,112); and the 77 px middle tile at
        // (22,112).
        GraphicsUtil.drawImage(g, levelBackgroundImage, panelX, offsetY + (areaHeight - 112 >> 1), 0);

        g.setClip(offsetX, offsetY + 73, 83, 38);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(g, levelBackgroundImage, offsetX - 121, offsetY + 73 - 112, 0);

        // левый угол нижней полосы
        int lowerOffset = 0;
        // Levels 3 and 13 raise the strip by 30 px, the same shift drawCountdownBar and
        // drawSegmentedBar apply to those levels.
        if (currentLevel == 3 || currentLevel == 13) {
            lowerOffset = 30;
        }
        g.setClip(offsetX, offsetY + areaHeight - 73 - 26 - lowerOffset, 22, 26);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(g, levelBackgroundImage, offsetX - 0, offsetY + areaHeight - 73 - 26 - 112 - lowerOffset, 0);

        // правый угол нижней полосы
        g.setClip(offsetX + areaWidth - 22, offsetY + areaHeight - 73 - 26 - lowerOffset, 22, 26);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.drawImage(g, levelBackgroundImage, offsetX + areaWidth - 22 - 99, offsetY + areaHeight - 73 - 26 - 112 - lowerOffset, 0);

        // The last tile is cut to fit: with areaWidth 240, tiles start at 22, 99 and 176, and the
        // last one is 42 px wide.
        for (int tileX = offsetX + 22; tileX < offsetX + areaWidth - 22; tileX += 77) {
            int tileW = 77;

            if (tileX + 77 > offsetX + areaWidth - 22) {
                tileW = offsetX + areaWidth - 22 - tileX;
            }

            g.setClip(tileX, offsetY + areaHeight - 73 - 26 - lowerOffset, tileW, 26);
            if (clipW > 0) {
                g.clipRect(clipX, clipY, clipW, clipH);
            }
            GraphicsUtil.drawImage(g, levelBackgroundImage, tileX - 22, offsetY + areaHeight - 73 - 26 - 112 - lowerOffset, 0);
        }
    }

    /**
     * Draws the play HUD: the SEC label, the background, GameScreen, the bottom text panel, and
     * the meter or timeline of the level. compact is the hint-page layout, which shrinks the play
     * area by 70 px to make room for the hint panel.
     */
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

        int playY = offsetY + 73;
        if (compact) {
            GameScreen.render(g, stateFlags, offsetX, playY, areaWidth, areaHeight - 40 - 73 - 30);
        }
        else {
            GameScreen.render(g, stateFlags, offsetX, playY, areaWidth, areaHeight - 146);
        }

        if (compact) {
            // Bit 8 makes drawBottomPanel draw the rounded hint panel.
            dirtyFlags |= 8L;
        }
        if (currentLevel == 0) {
            drawStatusLine(g, compact);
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

        // периодический сброс флагов
        if (flagResetTicks > 10) {
            // The counter runs 0..10 before each clear, so the response bits last at most 12 HUD
            // draws.
            dirtyFlags &= ~0x20L;
            dirtyFlags &= ~0x10L;
            dirtyFlags &= ~2L;
            dirtyFlags &= ~4L;
            flagResetTicks = 0;
        }
        else {
            flagResetTicks++;
        }
        if (GameScreen.hasTimingMeter()) {
            // Style-1 meter with a moving selector, 12 px above the bottom, or 40 px higher on
            // hint pages.
            int barY = offsetY + areaHeight - 12;
            if (!compact) {
                drawLevelMeter(g, 0, barY, 1, 30);
            }
            else {
                drawLevelMeter(g, 0, offsetY + areaHeight - 40 - 12, 1, 30);
            }
            // A new attempt puts the selector back at the left, moving right.
            if (GameScreen.bonusReady) {
                selectorX = 0;
                movingRight = true;
                GameScreen.bonusReady = false;
            }
            if (!compact) {
                drawSelector(g, 0, barY, 1, 30);
            }
            else {
                drawSelector(g, 0, offsetY + areaHeight - 40 - 12, 1, 30);
            }
        }
        else if (GameScreen.hasTimeline()) {
            // Timelines exist on levels 3 and 13; level 3 scrolls by GameScreen.frame and level 13
            // by frameCounter.
            if (!compact) {
                if (currentLevel == 3) {
                    drawTimeline(g, offsetX, offsetY + (areaHeight - 24), GameScreen.ballYs, GameScreen.frame, 30);
                }
                else if (currentLevel == 13) {
                    drawTimeline(g, offsetX, offsetY + (areaHeight - 24), GameScreen.ballYs, GameScreen.frameCounter, 30);
                }
            }
        }
        else if (GameScreen.hasProgressMeter()) {
            // Progress meter: just below the top band on level 0, at the bottom otherwise. Its
            // selector is a fill whose width is selectorX.
            int barY;
            if (currentLevel == 0) {
                barY = offsetY + 73 + 9;
            }
            else {
                barY = offsetY + areaHeight - 12;
            }
            if (!compact) {
                drawLevelMeter(g, 0, barY, 2, 30);
            }
            if (GameScreen.bonusReady) {
                selectorX = 0;
                movingRight = true;
                GameScreen.bonusReady = false;
            }
            if (!compact) {
                drawSelector(g, selectorX, barY, 2, 30);
            }
        }
    }

    /**
     * Level 0 status line. GameScreen.delay holds the grade drawSelector gave the stop: 16 early,
     * 8 in the zone, 4 late. Each grade shows its own in-game text and sets the matching response
     * sign and speech box bits; any other value shows the hint or an empty panel.
     */
    private static void drawStatusLine(Graphics g, boolean compact) {
        if (GameScreen.delay == 16) {
            dirtyFlags |= 0x20L;
            if (!compact) {
                dirtyFlags |= 4L;
                dirtyFlag = true;
            }
            drawBottomPanel(g, ingameTexts.getString(16), compact);
        }
        else if (GameScreen.delay == 4) {
            dirtyFlags |= 0x20L;
            if (!compact) {
                dirtyFlags |= 4L;
                dirtyFlag = true;
            }
            drawBottomPanel(g, ingameTexts.getString(18), compact);
        }
        else if (GameScreen.delay == 8) {
            dirtyFlags |= 0x10L;
            if (!compact) {
                dirtyFlags |= 2L;
                dirtyFlag = true;
            }
            drawBottomPanel(g, ingameTexts.getString(17), compact);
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

    /**
     * Draws a 12-px band of three colour stripes ending at y.
     */
    private static void drawCountdownBar(Graphics g, int y, int clipX, int clipY, int clipW, int clipH) {
        int top = y;
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        // Bit 24 of sceneFlags chooses which of two band orders is drawn upward from y. Levels
        // 3 and 13 shift up by 30 px only in the second order.
        if ((sceneFlags & 0x1000000L) != 0L) {
            GraphicsUtil.setColor(g, 0xCE5A18);
            GraphicsUtil.fillRect(g, offsetX, top - 9, areaWidth, 9);
            GraphicsUtil.setColor(g, 0xFFE7BD);
            GraphicsUtil.fillRect(g, offsetX, top - 9 - 2, areaWidth, 2);
            GraphicsUtil.setColor(g, 0xFF7B18);
            GraphicsUtil.fillRect(g, offsetX, top - 9 - 2 - 1, areaWidth, 1);
        }
        else {
            if (currentLevel == 3 || currentLevel == 13) {
                top -= 30;
            }
            GraphicsUtil.setColor(g, 0xFFE7BD);
            GraphicsUtil.fillRect(g, offsetX, top - 2, areaWidth, 2);
            GraphicsUtil.setColor(g, 0xF78C31);
            GraphicsUtil.fillRect(g, offsetX, top - 2 - 9, areaWidth, 9);
            GraphicsUtil.setColor(g, 0xFF7B18);
            GraphicsUtil.fillRect(g, offsetX, top - 2 - 9 - 1, areaWidth, 1);
        }
    }

    /**
     * Fills the area between the bands with nine stripes of 11, 1, 4, 16, 21, 24, 28, 43 and 43
     * 192nds of total, then fills down to a one-part line at the bottom. With areaHeight 320 and
     * no inset, total is 174 and the first stripe is 9 px.
     */
    private static void drawSegmentedBar(Graphics g, int inset, int clipX, int clipY, int clipW, int clipH) {
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        int total = areaHeight - 146 - inset;
        if (currentLevel == 3 || currentLevel == 13) {
            total -= 30;
        }
        int top = offsetY + 73;
        GraphicsUtil.setColor(g, 0xBD7B31);
        GraphicsUtil.fillRect(g, offsetX, top, areaWidth, total * 11 / 192);
        int y1 = top + (total * 11 / 192);
        GraphicsUtil.setColor(g, 0xD68439);
        GraphicsUtil.fillRect(g, offsetX, y1, areaWidth, total * 1 / 192);
        int y2 = y1 + (total * 1 / 192);
        GraphicsUtil.setColor(g, 0xF79C42);
        GraphicsUtil.fillRect(g, offsetX, y2, areaWidth, total * 4 / 192);
        int y3 = y2 + (total * 4 / 192);
        GraphicsUtil.setColor(g, 0xFFB54A);
        GraphicsUtil.fillRect(g, offsetX, y3, areaWidth, total * 16 / 192);
        int y4 = y3 + (total * 16 / 192);
        GraphicsUtil.setColor(g, 0xFFC64A);
        GraphicsUtil.fillRect(g, offsetX, y4, areaWidth, total * 21 / 192);
        int y5 = y4 + (total * 21 / 192);
        GraphicsUtil.setColor(g, 0xFFD64A);
        GraphicsUtil.fillRect(g, offsetX, y5, areaWidth, total * 24 / 192);
        int y6 = y5 + (total * 24 / 192);
        GraphicsUtil.setColor(g, 0xFFDE4A);
        GraphicsUtil.fillRect(g, offsetX, y6, areaWidth, total * 28 / 192);
        int y7 = y6 + (total * 28 / 192);
        GraphicsUtil.setColor(g, 0xFFE752);
        GraphicsUtil.fillRect(g, offsetX, y7, areaWidth, total * 43 / 192);
        int y8 = y7 + (total * 43 / 192);
        GraphicsUtil.setColor(g, 0xFFEF63);
        GraphicsUtil.fillRect(g, offsetX, y8, areaWidth, total * 43 / 192);
        int y9 = y8 + (total * 43 / 192);
        int bottom = offsetY + areaHeight - 73 - (total * 1 / 192);
        if (currentLevel == 3 || currentLevel == 13) {
            bottom -= 30;
        }
        GraphicsUtil.setColor(g, 0xFF7B18);
        GraphicsUtil.fillRect(g, offsetX, bottom, areaWidth, total * 1 / 192);
        GraphicsUtil.setColor(g, 0xFFEF63);
        GraphicsUtil.fillRect(g, offsetX, y9, screenWidth, bottom - y9);
    }

    /**
     * Three stripes from y down to 12 px above the lower band: 5/30 of the span, 10/30 of it, then
     * the rest.
     */
    private static void drawTripleBand(Graphics g, int y, int clipX, int clipY, int clipW, int clipH) {
        int top = y;
        int span = areaHeight - y - 9 - 2 - 1 - 73;
        g.setClip(offsetX, top, areaWidth, areaHeight);
        if (clipW > 0) {
            g.clipRect(clipX, clipY, clipW, clipH);
        }
        GraphicsUtil.setColor(g, 0xFFDE4A);
        GraphicsUtil.fillRect(g, offsetX, top, areaWidth, span * 5 / 30);
        int y1 = top + (span * 5 / 30);
        GraphicsUtil.setColor(g, 0xFFE752);
        GraphicsUtil.fillRect(g, offsetX, y1, areaWidth, span * 10 / 30);
        int y2 = y1 + (span * 10 / 30);
        int lastHeight = offsetY + areaHeight - 9 - 2 - 1 - 73 - y2;
        GraphicsUtil.setColor(g, 0xFFEF63);
        GraphicsUtil.fillRect(g, offsetX, y2, areaWidth, lastHeight);
    }

    /**
     * Level 0's background: four stripes of 4, 5, 5 and 7 twentieths of total, starting 19 px
     * below the top band, under the strip.
     */
    private static void drawGradientBars(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        int total = areaHeight - 146 - 1 - 15 - 19 - 9 - 2 - 1;
        if (clipW > 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        int y0 = offsetY + 73 + 19;
        GraphicsUtil.setColor(g, 0xD6A552);
        GraphicsUtil.fillRect(g, offsetX, y0, areaWidth, total * 4 / 20);
        GraphicsUtil.setColor(g, 0xEFAD52);
        int y1 = y0 + (total * 4 / 20);
        GraphicsUtil.fillRect(g, offsetX, y1, areaWidth, total * 5 / 20);
        GraphicsUtil.setColor(g, 0xFFB55A);
        int y2 = y1 + (total * 5 / 20);
        GraphicsUtil.fillRect(g, offsetX, y2, areaWidth, total * 5 / 20);
        GraphicsUtil.setColor(g, 0xFFC684);
        int y3 = y2 + (total * 5 / 20);
        GraphicsUtil.fillRect(g, offsetX, y3, areaWidth, total * 7 / 20);
    }

    /**
     * Draws a meter frame of height h above y from actionBarsImage: an 8-px left cap, 150-px
     * middle tiles and a 20-px right cap. The clip is left on the 14-px inner track for the caller
     * to draw into.
     */
    private static void drawScrollStrip(Graphics g, int x, int y, int h) {
        int startX = x;
        g.setClip(startX, y - h - 12, 8, 24);
        GraphicsUtil.drawImage(g, actionBarsImage, startX - 0, y - h - 40 - 12, 0);
        for (int tx = startX + 8; tx < startX + areaWidth - 20; tx += 150) {
            int w = tx + 150 - (offsetX + areaWidth - 8);
            if (w < 0) {
                g.setClip(tx, y - h - 12, 150, 24);
            }
            else {
                g.setClip(tx, y - h - 12, 150 - w, 24);
            }
            GraphicsUtil.drawImage(g, actionBarsImage, tx - 8, y - h - 40 - 12, 0);
        }
        g.setClip(startX + areaWidth - 20, y - h - 12, 20, 24);
        GraphicsUtil.drawImage(g, actionBarsImage, startX + areaWidth - 20 - 220, y - h - 40 - 12, 0);
        g.setClip(startX + 8, y - h + 5 - 12, areaWidth - 16, 14);
    }

    /**
     * Draws a meter. Style 1 is a coloured scale in 224ths of the inner width (20, 32, 48, 72, 24,
     * 8, 5, 5 and 5 parts, then red to the end), style 2 a black track and style 3 a blue one.
     * With areaWidth 240 one part is 1 px.
     */
    private static void drawLevelMeter(Graphics g, int x, int y, int style, int h) {
        drawScrollStrip(g, x, y, h);
        int startX = x;
        int innerX = startX + 8;
        g.setClip(innerX, y - h + 5 - 12, areaWidth - 16, 14);
        switch (style) {
            case 1: {
                int innerY = y - h + 5 - 12;
                GraphicsUtil.setColor(g, 0xCE3131);
                GraphicsUtil.fillRect(g, innerX, innerY, areaWidth - 16, 14);
                GraphicsUtil.setColor(g, 0xEF8C52);
                GraphicsUtil.fillRect(g, innerX, innerY, (areaWidth - 16) * 20 / 224, 14);
                int seg1 = innerX + ((areaWidth - 16) * 20 / 224);
                GraphicsUtil.setColor(g, 0xF7BD52);
                GraphicsUtil.fillRect(g, seg1, innerY, (areaWidth - 16) * 32 / 224, 14);
                int seg2 = seg1 + ((areaWidth - 16) * 32 / 224);
                GraphicsUtil.setColor(g, 0xF7F77B);
                GraphicsUtil.fillRect(g, seg2, innerY, (areaWidth - 16) * 48 / 224, 14);
                int seg3 = seg2 + ((areaWidth - 16) * 48 / 224);
                GraphicsUtil.setColor(g, 0x73F773);
                GraphicsUtil.fillRect(g, seg3, innerY, (areaWidth - 16) * 72 / 224, 14);
                int seg4 = seg3 + ((areaWidth - 16) * 72 / 224);
                GraphicsUtil.setColor(g, 0x21B542);
                GraphicsUtil.fillRect(g, seg4, innerY, (areaWidth - 16) * 24 / 224, 14);
                int seg5 = seg4 + ((areaWidth - 16) * 24 / 224);
                GraphicsUtil.setColor(g, 0xF7F77B);
                GraphicsUtil.fillRect(g, seg5, innerY, (areaWidth - 16) * 8 / 224, 14);
                int seg6 = seg5 + ((areaWidth - 16) * 8 / 224);
                GraphicsUtil.setColor(g, 0xF7BD52);
                GraphicsUtil.fillRect(g, seg6, innerY, (areaWidth - 16) * 5 / 224, 14);
                int seg7 = seg6 + ((areaWidth - 16) * 5 / 224);
                GraphicsUtil.setColor(g, 0xEF8C52);
                GraphicsUtil.fillRect(g, seg7, innerY, (areaWidth - 16) * 5 / 224, 14);
                int seg8 = seg7 + ((areaWidth - 16) * 5 / 224);
                GraphicsUtil.setColor(g, 0xEF5A52);
                GraphicsUtil.fillRect(g, seg8, innerY, (areaWidth - 16) * 5 / 224, 14);
                int seg9 = seg8 + ((areaWidth - 16) * 5 / 224);
                int lastWidth = areaWidth - 16 - seg9;
                GraphicsUtil.setColor(g, 0xCE3131);
                GraphicsUtil.fillRect(g, seg9, innerY, lastWidth, 14);
                break;
            }
            case 2:
                GraphicsUtil.setColor(g, 0);
                GraphicsUtil.fillRect(g, innerX, y - h + 5 - 12, areaWidth - 16, 14);
                break;
            case 3:
                GraphicsUtil.setColor(g, 0x60A0D0);
                GraphicsUtil.fillRect(g, innerX, y - h + 5 - 12, areaWidth - 16, 14);
                break;
        }
    }

    /**
     * Draws the scrolling timeline of levels 3 and 13: a blue track, one 32-px slot per entry of
     * marks from startIndex, labels above the slots and a pulsing pointer at markX. The kind of a
     * mark is bits 2..4 of its entry, and runs of kind 2 join into one long bar.
     */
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
        int[] pulse = new int[]{0, 10, 30, 50, 30, 10};
        g.setClip(innerX, innerY - scroll, areaWidth - 16, 14);
        GraphicsUtil.setColor(g, 0x60A0D0);
        GraphicsUtil.fillRect(g, innerX, innerY - scroll, areaWidth - 16, 14);
        // сдвиг первой метки в зависимости от времени с последнего тика
        markPos = -8 - 32000 / Math.max(1, (int) (GameScreen.delay * 1000 / Math.max(1L, System.currentTimeMillis() - GameScreen.lastTick)));
        for (int idx = startIndex; idx < marks.length && markPos <= innerX + (areaWidth - 16);
             markPos += 32, idx++) {
            switch (kind = marks[idx] >> 2 & 7) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    // A mark crossing markX is drawn from source x 128 instead of 16.
                    if (markPos <= markX && markPos + 32 >= markX) {
                        g.setClip(markPos, innerY - scroll, 32, 14);
                        GraphicsUtil.drawImage(g, actionBarsImage, markPos - 128, innerY - 64 - scroll, 0);
                    }
                    else {
                        g.setClip(markPos, innerY - scroll, 32, 14);
                        GraphicsUtil.drawImage(g, actionBarsImage, markPos - 16, innerY - 64 - scroll, 0);
                    }
                    // Each kind takes a label of its own width from the sheet, centred on the
                    // mark, with a 10x12 tick from source x 246 below it.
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
                    GraphicsUtil.drawImage(g, actionBarsImage, segX - iconX, labelY - iconY - scroll, 0);
                    segX += (segW - 10) / 2;
                    g.setClip(segX, labelY + 17 - scroll, 10, 12);
                    GraphicsUtil.drawImage(g, actionBarsImage, segX - 246, labelY + 17 - 0 - scroll, 0);
                    break;
                }
                case 2: {
                    // A kind-2 mark right after another kind-2 mark continues the bar and gets a
                    // 32-px label from source (156, 20).
                    if (idx > 0 && (marks[idx - 1] >> 2 & 7) == kind) {
                        if (markPos - 32 <= markX && markPos + 32 >= markX) {
                            g.setClip(markPos, innerY - scroll, 32, 14);
                            GraphicsUtil.drawImage(g, actionBarsImage, markPos - 160 - 32, innerY - 64 - scroll, 0);
                        }
                        else {
                            g.setClip(markPos, innerY - scroll, 32, 14);
                            GraphicsUtil.drawImage(g, actionBarsImage, markPos - 48 - 32, innerY - 64 - scroll, 0);
                        }
                        int labelX = markPos - 16;
                        segW = 32;
                        iconX = 156;
                        g.setClip(labelX, labelY - scroll, 32, 20);
                        GraphicsUtil.drawImage(g, actionBarsImage, labelX - 156, labelY - 20 - scroll, 0);
                        segX = labelX + 11;
                        g.setClip(segX, labelY + 17 - scroll, 10, 12);
                        GraphicsUtil.drawImage(g, actionBarsImage, segX - 246, labelY + 17 - 0 - scroll, 0);
                        break;
                    }
                    if (markPos <= markX && markPos + 64 >= markX) {
                        g.setClip(markPos, innerY - scroll, 32, 14);
                        GraphicsUtil.drawImage(g, actionBarsImage, markPos - 160, innerY - 64 - scroll, 0);
                        break;
                    }
                    g.setClip(markPos, innerY - scroll, 32, 14);
                    GraphicsUtil.drawImage(g, actionBarsImage, markPos - 48, innerY - 64 - scroll, 0);
                    break;
                }
                default:
                    break;
            }
        }
        drawScrollStrip(g, 0, y + 12, scroll);
        g.setClip(markX, innerY - scroll, 4, 14);
        GraphicsUtil.drawImage(g, actionBarsImage, markX - 242, innerY - 20 - scroll, 0);
        g.setClip(markX - 6, y - (15 + 15 * pulse[GameScreen.frameCounter % pulse.length] / 100) - scroll, 16, 15);
        GraphicsUtil.drawImage(g, actionBarsImage, markX - 6 - 226, y - (15 + 15 * pulse[GameScreen.frameCounter % pulse.length] / 100) - 20 - scroll, 0);
    }

    /**
     * Draws the meter selector. Style 1 is the animated 10x16 sprite at selectorX, which moves 15
     * px per draw while selectorMoving is set. When a confirm has set GameScreen.delay to 1, it
     * grades the stop and sets delay to 16, 8 or 4. Style 2 is a green fill.
     */
    private static void drawSelector(Graphics g, int x, int y, int style, int h) {
        switch (style) {
            case 1: {
                int innerX = offsetX + 8;
                int srcX = 0;
                int srcY = 0;
                switch (selectorFrame) {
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
                g.setClip(innerX - 5 + selectorX, y - h - 12 + 4, 10, 16);
                GraphicsUtil.drawImage(g, actionBarsImage, innerX - srcX - 5 + selectorX, y - h - 12 - srcY + 4, 0);
                ++cooldownFrames;
                if (cooldownFrames >= 2) {
                    ++selectorFrame;
                    if (selectorFrame == 3) {
                        selectorFrame = 0;
                    }
                    cooldownFrames = 0;
                }
                if (selectorMoving) {
                    if (movingRight) {
                        selectorX += 15;
                    }
                    else {
                        selectorX -= 15;
                    }
                    // The flip is tested after the 15 px step, so the cursor can overshoot a limit
                    // by up to 14 px. With areaWidth 240 the limit is 214, and the cursor runs 0,
                    // 15, …, 210, 225 before reversing. movingRight is true while it moves
                    // right.
                    if (selectorX >= areaWidth - 16 - 10 || selectorX <= 0) {
                        movingRight = !movingRight;
                    }
                }
                // Grading with areaWidth 240: the zone bounds are x 108 and 204 and the sprite's
                // left edge is at 3 + selectorX. So selectorX below 105 gives 16, 201 and above
                // gives 4, and anything between gives 8.
                if (GameScreen.delay == 1) {
                    int start = x + offsetX + 8;
                    int segA = start + (areaWidth - 16) * 20 / 224;
                    int segB = segA + ((areaWidth - 16) * 32 / 224);
                    int segC = segB + ((areaWidth - 16) * 48 / 224);
                    int boundA = segC;
                    int boundB = segC;
                    int boundC = segC + ((areaWidth - 16) * 72 / 224) + ((areaWidth - 16) * 24 / 224);
                    if (innerX - 5 + selectorX < boundA) {
                        GameScreen.delay = 16;
                    }
                    else if (innerX - 5 + selectorX >= boundC) {
                        GameScreen.delay = 4;
                    }
                    else {
                        GameScreen.delay = 8;
                    }
                    selectorMoving = false;
                }
                break;
            }
            case 2:
                GraphicsUtil.setColor(g, 0x21B542);
                // In style 2, selectorX is used as the width of the filled bar.
                GraphicsUtil.fillRect(g, offsetX + 8, y - h + 5 - 12, selectorX, 14);
                break;
        }
    }

    /**
     * Blacks out the 73-px top band of the play area.
     */
    private static void drawTopBar(Graphics g) {
        GraphicsUtil.setColor(g, 0);
        GraphicsUtil.fillRect(g, offsetX, offsetY, areaWidth, 73);
    }

    /**
     * Draws " SEC" right-aligned in the top band once per isStarted, except on the timeline levels
     * 3 and 13.
     */
    private static void drawSecLabel(Graphics graphics) {
        if (currentLevel == 3 || currentLevel == 13)  return;
        if (isStarted || GameScreen.ready) {
            GameScreen.ready = true;
            GraphicsUtil.drawString(graphics, " SEC",
                    offsetX + areaWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(graphics), " SEC"),
                    offsetY + 36 - 7, 0);
            isStarted = false;
        }
    }

    /**
     * Draws the bottom panel: the hint panel (dirtyFlags 8) or a speech box (2 or 4), then
     * mamaSmallImage, the response signs and one key icon for each set bit from 512 upward.
     * Placement follows the layout bits 0x1000000..0x8000000.
     */
    private static void drawBottomPanel(Graphics graphics, String text, boolean compact) {
        // While the hint panel is on, the panel is drawn only when forceRedraw asks for it.
        if ((dirtyFlags & 8L) != 0L && !forceRedraw) return;
        int panelTop;
        
        if ((dirtyFlags & 8L) != 0L) {
            graphics.setClip(offsetX, offsetY + areaHeight - 40 - 30, areaWidth, 70);
            GraphicsUtil.setColor(graphics, 16777215);
            GraphicsUtil.fillRoundRect(graphics, offsetX, offsetY + areaHeight - 40 - 30, 
                    areaWidth, 70, 8, 8);
            GraphicsUtil.setColor(graphics, 0);
            graphics.drawRoundRect(offsetX, offsetY + areaHeight - 40 - 30, 
                    areaWidth, 70, 8, 8);
        } else if ((dirtyFlags & 2L) != 0L) {
            int textTop = 0;
            // Bit 0x8000000 lifts the speech box by 54 px.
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

        boolean lowPanel = false;

        // panelTop is 30 px above the panel's bottom edge, which the layout bits place.
        if (compact) {
            panelTop = offsetY + areaHeight - 30;
        } else {
            int panelBottom;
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
            rightEdge = offsetX + areaWidth - 40;
            slotWidth = 32;
        }

        // key icons sit one slot to the left of the panel image
        int iconX = rightEdge - slotWidth - 2;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // mamaSmallImage is drawn after the clip is reset to the whole screen, because the text boxes
        // above leave a narrow clip behind.
        GraphicsUtil.drawImage(graphics, mamaSmallImage, rightEdge, panelTop - 40, 0);

        if (!compact) {
            // Bits 16 and 32 show two different frames from responseSignsImage, 6 pixels apart in the
            // source for the narrow part and 32 pixels apart for the wide part.
            if ((dirtyFlags & 16L) != 0L) {
                int centerX = iconX + 16 - 3;
                int centerY = panelTop - 14;
                graphics.setClip(centerX, centerY, 6, 14);
                GraphicsUtil.drawImage(graphics, responseSignsImage,
                        centerX - (0 + 0), centerY - 39, 0);
                graphics.setClip(iconX, panelTop - 39 - 14, 32, 39);
                GraphicsUtil.drawImage(graphics, responseSignsImage,
                        iconX - (0 + 0), panelTop - 39 - 14 - (0 + 0), 0);
            } else if ((dirtyFlags & 32L) != 0L) {
                int centerX = iconX + 16 - 3;
                int centerY = panelTop - 14;
                graphics.setClip(centerX, centerY, 6, 14);
                GraphicsUtil.drawImage(graphics, responseSignsImage,
                        centerX - (0 + 6), centerY - 39, 0);
                graphics.setClip(iconX, panelTop - 39 - 14, 32, 39);
                GraphicsUtil.drawImage(graphics, responseSignsImage,
                        iconX - (0 + 32), panelTop - 39 - 14 - (0 + 0), 0);
            }
        }

        if ((dirtyFlags & 64L) != 0L) {
            int centerX = iconX + 16 - 7;
            int centerY = panelTop - 19 - 14 - 7 + 3;
            graphics.setClip(centerX, centerY, 14, 14);
            GraphicsUtil.drawImage(graphics, responseSignsImage,
                    centerX - (0 + 12), centerY - 39, 0);
        } else if ((dirtyFlags & 128L) != 0L) {
            int centerX = iconX + 16 - 7;
            int centerY = panelTop - 19 - 14 - 7 + 3;
            graphics.setClip(centerX, centerY, 14, 14);
            GraphicsUtil.drawImage(graphics, responseSignsImage,
                    centerX - (0 + 26), centerY - 39, 0);
        } else if ((dirtyFlags & 256L) != 0L) {
            int centerX = iconX + 16 - 7;
            int centerY = panelTop - 19 - 14 - 7 + 3;
            graphics.setClip(centerX, centerY, 14, 14);
            GraphicsUtil.drawImage(graphics, responseSignsImage,
                    centerX - (0 + 40), centerY - 39, 0);
        }

        if ((dirtyFlags & 8L) != 0L) {
            GraphicsUtil.selectFont(smallFontId);
            drawText(graphics, text,
                    offsetX + 5, offsetY + areaHeight - 40 - 30 + 0,
                    offsetX + areaWidth - 40 - 40 - 7 - 5, offsetY + areaHeight - 0 - 30 - 0,
                    dirtyFlag, forceRedraw, false, 0, true, 0);
            GraphicsUtil.selectFont(fontId);
        }

        // Each set bit draws one icon whose source x is 14 × (bit number - 9): bit 19 (524288)
        // uses x 140 and bit 9 (512) uses x 0. Slots fill from the right, one per set bit.
        boolean largeIcons = (dirtyFlags & 8388608L) != 0L;
        int slotOffset = 0;
        if ((dirtyFlags & 524288L) != 0L) {
            drawIconButton(graphics, 140, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 1048576L) != 0L) {
            drawIconButton(graphics, 154, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 2097152L) != 0L) {
            drawIconButton(graphics, 168, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 4194304L) != 0L) {
            drawIconButton(graphics, 182, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 262144L) != 0L) {
            drawIconButton(graphics, 126, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 131072L) != 0L) {
            drawIconButton(graphics, 112, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 65536L) != 0L) {
            drawIconButton(graphics, 98, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 32768L) != 0L) {
            drawIconButton(graphics, 84, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 16384L) != 0L) {
            drawIconButton(graphics, 70, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 8192L) != 0L) {
            drawIconButton(graphics, 56, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 4096L) != 0L) {
            drawIconButton(graphics, 42, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 2048L) != 0L) {
            drawIconButton(graphics, 28, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        // Level 13 never shows the bit-10 icon.
        if (currentLevel != 13 && (dirtyFlags & 1024L) != 0L) {
            drawIconButton(graphics, 14, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
            slotOffset++;
        }
        if ((dirtyFlags & 512L) != 0L) {
            drawIconButton(graphics, 0, largeIcons, slotOffset,
                    lowPanel, 0, 0, compact);
        }
    }

    /**
     * Draws a white rounded box with a coloured border and bold text. When withTail is set, a small
     * tail image is added at the lower right.
     */
    public static void drawTextBox(Graphics graphics, String text,
            int x, int y, int w, int h,
            boolean highlight, boolean withTail) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, 16777215);
        GraphicsUtil.fillRoundRect(graphics, x, y, w, h, 8, 8);
        int borderColor;
        int tailOffset;
        if (highlight) {
            borderColor = 15210504;
            // This value is the source offset into responseSignsImage for the tail: 14 selects the
            // highlighted frame and 0 the plain one.
            tailOffset = 14;
        } else {
            borderColor = 3165372;
            tailOffset = 0;
        }
        GraphicsUtil.setColor(graphics, borderColor);
        graphics.drawRoundRect(x, y, w, h, 8, 7);
        if (withTail) {
            graphics.setClip(x + w - 6, y + h - 7, 14, 8);
            GraphicsUtil.drawImage(graphics, responseSignsImage,
                    x + w - 6 - tailOffset, y + h - 7 - 53, 0);
        }
        GraphicsUtil.selectFont(invertedFontId);
        GraphicsUtil.setBold(true);
        // Alignment 5 makes drawText use paintWithMargin, in the border colour.
        drawText(graphics, text,
                x, y, x + w, y + h,
                dirtyFlag, true, false, borderColor, true, 5);
        GraphicsUtil.setBold(false);
        GraphicsUtil.selectFont(fontId);
    }

    /**
     * Draws one key icon: 20-px icons from sheet row 0, or 14-px icons from row 20. x steps left
     * by size + 2 per slot, and the layout bits pick the row on screen. On hint pages the clip is
     * also limited to the shrunk play area.
     */
    private static void drawIconButton(Graphics graphics, int iconIndex,
            boolean large, int slot, boolean lowPanel,
            int fixedX, int fixedY, boolean clipToPlayArea) {
        int size;
        int rowOffset;
        if (large) {
            size = 20;
            rowOffset = 0;
        } else {
            size = 14;
            rowOffset = 20;
        }
        int x;
        int y;
        if ((dirtyFlags & 33554432L) != 0L) {
            x = offsetX + 32 - size - slot * (size + 2);
            y = offsetY + areaHeight - size - 24;
        } else {
            int rightX;
            if (lowPanel) {
                rightX = offsetX + 40 + 32 - size;
                x = rightX - slot * (size + 2);
                y = offsetY + areaHeight - size - 24;
            } else if ((dirtyFlags & 67108864L) != 0L) {
                rightX = offsetX + areaWidth - 40 - size;
                x = rightX - slot * (size + 2);
                y = offsetY + areaHeight - 73 - size;
            } else if ((dirtyFlags & 134217728L) != 0L) {
                rightX = offsetX + areaWidth - 40 - size;
                x = rightX - slot * (size + 2);
                y = offsetY + areaHeight - 24 - size;
            } else {
                rightX = offsetX + areaWidth - 40 - size;
                x = rightX - slot * (size + 2);
                y = offsetY + areaHeight - size;
            }
        }
        // A positive fixedX or fixedY replaces the computed position with an absolute one.
        if (fixedY <= 0 && fixedX <= 0) {
        } else {
            x = fixedX;
            y = fixedY;
        }
        graphics.setClip(x, y - 30, size, size);
        if (clipToPlayArea) {
            graphics.clipRect(offsetX, offsetY + 73, areaWidth, areaHeight - 40 - 73 - 30);
        }
        GraphicsUtil.drawImage(graphics, keyIconsImage,
                x - (0 + iconIndex), y - rowOffset - 30, 0);
    }

    /**
     * The index must be in the range 0 to 18, since both tables hold 19 entries. Each entry is the
     * top-left corner of a 32x32 cell in workstageIconsImage, and the icon is centred horizontally on x.
     */
    private static void drawWorkstageIcon(Graphics graphics, int index, int x, int y) {
        int[] xs = { 0, 32, 64, 96, 128, 160, 0, 32, 64, 96,
                64, 160, 0, 128, 32, 64, 96, 128, 160 };
        int[] ys = { 0, 0, 0, 0, 0, 0, 32, 32, 32, 32,
                0, 32, 64, 32, 64, 64, 64, 64, 64 };
        graphics.setClip(x - 16, y, 32, 32);
        GraphicsUtil.drawImage(graphics, workstageIconsImage,
                x - 16 - xs[index], y - ys[index], 0);
    }

    /**
     * Menu backdrop: a tiled pattern over the screen with a white band that leaves 32 px at the
     * top and bottom of the area.
     */
    private static void drawBackdrop(Graphics graphics) {
        tileBackground(graphics, 16, 16, menuTileImage);
        GraphicsUtil.setColor(graphics, 16777215);
        graphics.setClip(offsetX, offsetY, areaWidth, areaHeight);
        graphics.fillRect(offsetX, offsetY + 32, areaWidth, areaHeight - 64);
    }

    /**
     * Item page: the backdrop, the item's icon, its title at the top and its help text in the
     * small font.
     */
    private static void drawItemDetail(Graphics graphics, int index) {
        drawBackdrop(graphics);
        drawWorkstageIcon(graphics, index, screenWidth >> 1, offsetY + 32 + 8);
        GraphicsUtil.selectFont(smallFontId);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // titleIds and helpTextIds hold string ids per item here, used as the title and body
        // text for the item at that index.
        GraphicsUtil.drawString(graphics, submenuTexts.getString(titleIds[index]),
                screenWidth >> 1, offsetY + 16 - (GraphicsUtil.getFontHeight(MainCanvas.largeFont) >> 1), 1);
        drawText(graphics, itemStrings.getString(helpTextIds[index]),
                offsetX + 16, offsetY + 32 + 16 + 32,
                offsetX + areaWidth - 16, offsetY + areaHeight - 32 - 8,
                dirtyFlag, forceRedraw, true, 0, true, 0);
        GraphicsUtil.selectFont(fontId);
    }

    /**
     * Sets both soft-key prompts: main text 38 on the left and 39 on the right.
     */
    private static void showWelcome() {
        MainCanvas.setPrompt(MainCanvas.screen.getString(38), 0, null);
        MainCanvas.setPrompt(MainCanvas.screen.getString(39), 1, null);
        dirtyFlag = true;
        forceRedraw = true;
    }

    /**
     * Resets the input state and maps a key to an action code. An action key, or a select key
     * while lock bit 16 is the lowest one set, leaves the pause menu, clears lockFlags and returns 1.
     */
    private static int nextKeyAction(int key) {
        forceRedraw = true;
        enterPending = true;
        exitRequested = false;
        int state = classifyKey(key);
        if (state == 0) {
            inPauseMenu = false;
            handleAction(1, 2);
            lockFlags = 0;
            return 1;
        }
        if (state == 1) {
            // Right soft key: lock 1 or 4, and then lock 2 or 8, lead to the pause menu 68. Lock
            // 16 resumes the menus through code 1, lock 32 goes back to 122, and any other value
            // stays on 124.
            if ((lockFlags & 1) == 0 && (lockFlags & 4) == 0) {
                if ((lockFlags & 2) == 0 && (lockFlags & 8) == 0) {
                    if ((lockFlags & 16) != 0) {
                        inPauseMenu = false;
                        handleAction(1, 2);
                        lockFlags = 0;
                        return 1;
                    }
                    if ((lockFlags & 32) != 0) return 122;
                    return 124;
                }
                return 68;
            }
            return 68;
        }
        return 124;
    }

    private static int classifyKey(int key) {
        // isRightSoftKey is tested first, so a key that also passes isLeftSoftKey is classed as 1.
        if (isRightSoftKey(key)) return 1;
        if (isLeftSoftKey(key)) return 0;
        return 2;
    }

    private static void paintBothPrompts(Graphics graphics) {
        MainCanvas.paintPrompt(graphics, 0);
        MainCanvas.paintPrompt(graphics, 1);
    }

    /**
     * The right soft key shows in-game text 22 during play.
     */
    private static void showOptionsMenu() {
        clearPrompt(1);
        MainCanvas.setPrompt(ingameTexts.getString(22), 1, null);
    }

    private static void paintLeftPrompt(Graphics graphics) {
        MainCanvas.paintPrompt(graphics, 0);
    }

    private static void showPendingMessage() {
        MainCanvas.setPrompt(exitLabel, 0, null);
    }

    private static boolean isBackKey(int key) {
        return isLeftSoftKey(key);
    }

    private static void showHelp() {
        MainCanvas.setPrompt(MainCanvas.screen.getString(8), 1, null);
    }

    private static void paintRightPrompt(Graphics graphics) {
        MainCanvas.paintPrompt(graphics, 1);
    }

    private static void showPendingText() {
        clearPrompt(1);
        MainCanvas.setPrompt(currentLabel, 1, null);
    }

    private static String getHelpText() {
        return MainCanvas.screen.getString(42);
    }

    private static String getExitText() {
        return MainCanvas.screen.getString(15);
    }

    private static boolean isSelectKey(int key) {
        if (KeyMapper.isClearKey(key)) return true;
        return isRightSoftKey(key);
    }

    private static boolean isConfirmKey(int key) {
        if (KeyMapper.isClearKey(key)) return true;
        return isRightSoftKey(key);
    }

    private static void drawStatusBar(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        MainCanvas.paintPrompt(graphics, 1);
    }

    /**
     * Sets the prompt at index to in-game text 19, but only while hint bit 8 or 32 is set.
     */
    private static void showHintNotice(int index) {
        if ((stateFlags & 8) != 0 || (stateFlags & 32) != 0) {
            MainCanvas.setPrompt(ingameTexts.getString(19), index, null);
        }
    }

    /**
     * Draws a fixed 202x110 result box centred on screen as a nine-slice. resultBackgroundImage is treated as
     * a 3x3 grid of equal tiles: corners, edges and a white-filled centre.
     */
    private static void drawMenuBox(Graphics graphics) {
        int boxLeft = screenWidth - 202 >> 1;
        int boxTop = screenHeight - 110 >> 1;
        int status;
        if ((stateFlags & 256) != 0) {
            status = groupRank;
        } else {
            status = GameScreen.getProgress();
        }
        // A matched key sequence replaces the status with its stage duration mask.
        if (codeEntered == 1) status = GameScreen.getStageDuration(inputMask);
        if (vibratePending) {
            DisplayHelper.vibrate(200);
            vibratePending = false;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // Example: a 30x30 sheet gives 10-px tiles, and the edges are then tiled along 182 px
        // across and 90 px down between the corners.
        int tileWidth = resultBackgroundImage.getWidth() / 3;
        int tileHeight = resultBackgroundImage.getHeight() / 3;
        int fillWidth = 202 - tileWidth;
        int fillHeight = 110 - tileHeight;
        int right = boxLeft + fillWidth;
        int bottom = boxTop + fillHeight;
        GraphicsUtil.setColor(graphics, 16777215);
        GraphicsUtil.fillRect(graphics, boxLeft + tileWidth, boxTop + tileHeight,
                202 - (tileWidth << 1), 110 - (tileHeight << 1));

        for (int px = boxLeft + tileWidth; px < right; px += tileWidth) {
            graphics.setClip(boxLeft + tileWidth, boxTop, fillWidth - tileWidth, tileHeight);
            graphics.clipRect(px, boxTop, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, px - tileWidth, boxTop, 0);
            graphics.setClip(boxLeft + tileWidth, boxTop + fillHeight, fillWidth - tileWidth, tileHeight);
            graphics.clipRect(px, boxTop + fillHeight, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, px - tileWidth,
                    boxTop + fillHeight - (tileHeight << 1), 0);
        }

        for (int py = boxTop + tileHeight; py < bottom; py += tileHeight) {
            graphics.setClip(boxLeft, boxTop + tileHeight, tileWidth, fillHeight - tileHeight);
            graphics.clipRect(boxLeft, py, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, boxLeft, py - tileHeight, 0);
            graphics.setClip(boxLeft + fillWidth, boxTop + tileHeight, tileWidth, fillHeight - tileHeight);
            graphics.clipRect(boxLeft + fillWidth, py, tileWidth, tileHeight);
            GraphicsUtil.drawImage(graphics, resultBackgroundImage, boxLeft + fillWidth - (tileWidth << 1),
                    py - tileHeight, 0);
        }

        graphics.setClip(boxLeft, boxTop, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage, boxLeft, boxTop, 0);
        graphics.setClip(boxLeft + 202 - tileWidth, boxTop, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage,
                boxLeft + 202 - tileWidth - (tileWidth << 1), boxTop, 0);
        graphics.setClip(boxLeft, boxTop + 110 - tileHeight, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage, boxLeft,
                boxTop + 110 - tileHeight - (tileHeight << 1), 0);
        graphics.setClip(boxLeft + 202 - tileWidth, boxTop + 110 - tileHeight, tileWidth, tileHeight);
        GraphicsUtil.drawImage(graphics, resultBackgroundImage,
                boxLeft + 202 - tileWidth - (tileWidth << 1),
                boxTop + 110 - tileHeight - (tileHeight << 1), 0);

        graphics.setClip(0, 0, screenWidth, screenHeight);
        int iconRight = boxLeft + 202 - 4 - 64;
        GraphicsUtil.drawImage(graphics, mamaBigImage, iconRight, boxTop + 110 - 4 - 64, 0);

        // Cook results and the finish screen show one to three stars; practice results show the
        // attempt number and a pass or fail word.
        if ((modeFlags & 2) != 0 || (stateFlags & 256) != 0) {
            int starCount = 0;
            // Later tests overwrite earlier ones, so the highest of bits 16, 32 and 64 decides the
            // count: status 16|64 shows three stars.
            if ((status & 16) != 0) starCount = 1;
            if ((status & 32) != 0) starCount = 2;
            if ((status & 64) != 0) starCount = 3;
            for (int i = 0; i < starCount; i++) {
                graphics.setClip(boxLeft + 25 + i * 28, boxTop + 13, 28, 28);
                GraphicsUtil.drawImage(graphics, starImage, boxLeft + 25 + i * 28, boxTop + 13, 0);
            }
        } else if ((modeFlags & 16) != 0) {
            textBuffer.setLength(0);
            // Example: failCount 0 shows LV 1; after the third failure failCount is 3 and the line
            // stays LV 3.
            if (failCount <= 2) textBuffer.append("LV ").append(failCount + 1).append("  ");
            else textBuffer.append("LV ").append(failCount).append("  ");
            if ((status & 128) != 0) {
                textBuffer.append(ingameTexts.getString(14));
                // levelPassed is only ever set here; this method never clears it.
                levelPassed = true;
            } else if ((status & 256) != 0) {
                textBuffer.append(ingameTexts.getString(15));
            }
            GraphicsUtil.selectFont(smallFontId);
            GraphicsUtil.drawString(graphics, textBuffer.toString(), boxLeft + 25, boxTop + 27, 0);
            GraphicsUtil.selectFont(fontId);
        }

        // One opinion frame, chosen by the lowest set bit: 512 is 127x32 at source (0,0), 1024 is
        // 70x32 at (127,0), 2048 is 106x32 at (92,32) and 4096 is 92x32 at (0,32).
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

        // From 50 frames on, main text 59 blinks across the middle of the screen.
        if (cueFrames >= 50) {
            drawScrollingText(graphics, MainCanvas.screen.getString(59), true);
        }
    }

    /**
     * Works out the rank for the current stage group from the cook results of its stages. It stores
     * the rank in groupRank, keeps the best rank seen per group, and marks the screen for
     * redraw.
     */
    private static void recordGroupRank() {
        int[] ids = stageIdsForGroup();
        int count = miniGameCountForGroup();
        int total = 0;
        for (int i = 0; i < count; i++) {
            if ((cookResults[ids[i]] & 16) != 0) total++;
            else if ((cookResults[ids[i]] & 32) != 0) total += 2;
            else if ((cookResults[ids[i]] & 64) != 0) total += 3;
        }

        groupRank = 0;
        // Example: four stages with cook ranks 64, 64, 32 and 16 give 3 + 3 + 2 + 1 = 9 points,
        // and 9 / 4 = 2 sets rank 32 with opinion 1024.
        switch (total / count) {
            default:
                break;
            case 0:
                groupRank |= 8;
                groupRank |= 4096;
                break;
            case 1:
                groupRank |= 16;
                groupRank |= 2048;
                break;
            case 2:
                groupRank |= 32;
                groupRank |= 1024;
                break;
            case 3:
                groupRank |= 64;
                groupRank |= 512;
                break;
        }

        // Only bits 8, 16, 32 and 64 (mask 120) are compared, so a stored result is replaced only
        // by a higher rank. selectedGroup must be at least 1 because it indexes from zero after
        // subtracting one.
        if ((bestGroupRanks[selectedGroup - 1] & 120) < (groupRank & 120)) {
            bestGroupRanks[selectedGroup - 1] = groupRank;
        }
        // Settings are saved on every call, even when the stored rank did not change.
        MainCanvas.saveSettings();
        groupRankSaved = true;
    }


	private static int loadStep = 0;

	/**
	 * Stores the round's outcome bits for currentLevel in practiceResults, then saves settings. In
	 * practice mode (modeFlags 16) it adds the pass bit 2 and one opinion bit; otherwise one rank
	 * bit replaces the entry.
	 */
	private static void recordPracticeResult() {
		int keys = GameScreen.getProgress();

		if (codeEntered == 1) {
			// An entered code's result mask replaces the level's own for this one read and is
			// consumed, so it is applied exactly once.
			keys = GameScreen.getStageDuration(inputMask);
			codeEntered = 0;
		}

		if ((modeFlags & 16) == 0) {
			// Clearing bits 8, 16, 32 and 64 first means that, with no rank bit set, only the
			// previous rank is dropped and every other bit of the entry is kept.
			practiceResults[currentLevel] &= 0xfffffff7;
			practiceResults[currentLevel] &= 0xffffffef;
			practiceResults[currentLevel] &= 0xffffffdf;
			practiceResults[currentLevel] &= 0xffffffbf;

			if ((keys & 8) != 0) {
				// This assigns rather than ORs, so a rank replaces the whole entry
				// and only that one bit is left.
				practiceResults[currentLevel] = 8;
			} else if ((keys & 16) != 0) {
				practiceResults[currentLevel] = 16;
			} else if ((keys & 32) != 0) {
				practiceResults[currentLevel] = 32;
			} else if ((keys & 64) != 0) {
				practiceResults[currentLevel] = 64;
			}
		} else {
			// Result bits 128 and 256 both set bit 2. These bits are ORed in and build up until cleared
			// elsewhere.
			if ((keys & 128) != 0) {
				practiceResults[currentLevel] |= 2;
			} else if ((keys & 256) != 0) {
				practiceResults[currentLevel] |= 2;
			}

			// The lowest bit wins. For example, 512 and 2048 held together record only 512.
			if ((keys & 512) != 0) {
				practiceResults[currentLevel] |= 512;
			} else if ((keys & 1024) != 0) {
				practiceResults[currentLevel] |= 1024;
			} else if ((keys & 2048) != 0) {
				practiceResults[currentLevel] |= 2048;
			} else if ((keys & 4096) != 0) {
				practiceResults[currentLevel] |= 4096;
			}
		}

		MainCanvas.saveSettings();
	}

	/**
	 * Cook counterpart, called from the cook result path. modeFlags is 2 there, so the rank branch
	 * runs and one rank bit replaces the level's entry.
	 */
	private static void recordCookResult() {
		int keys = GameScreen.getProgress();

		if (codeEntered == 1) {
			keys = GameScreen.getStageDuration(inputMask);
			codeEntered = 0;
		}

		if ((modeFlags & 16) == 0) {
			// This mirrors recordPracticeResult bit for bit but writes to cookResults. Change both
			// together.
			cookResults[currentLevel] &= 0xfffffff7;
			cookResults[currentLevel] &= 0xffffffef;
			cookResults[currentLevel] &= 0xffffffdf;
			cookResults[currentLevel] &= 0xffffffbf;

			if ((keys & 8) != 0) {
				cookResults[currentLevel] = 8;
			} else if ((keys & 16) != 0) {
				cookResults[currentLevel] = 16;
			} else if ((keys & 32) != 0) {
				cookResults[currentLevel] = 32;
			} else if ((keys & 64) != 0) {
				cookResults[currentLevel] = 64;
			}
		} else {
			if ((keys & 128) != 0) {
				cookResults[currentLevel] |= 2;
			} else if ((keys & 256) != 0) {
				cookResults[currentLevel] |= 2;
			}

			if ((keys & 512) != 0) {
				cookResults[currentLevel] |= 512;
			} else if ((keys & 1024) != 0) {
				cookResults[currentLevel] |= 1024;
			} else if ((keys & 2048) != 0) {
				cookResults[currentLevel] |= 2048;
			} else if ((keys & 4096) != 0) {
				cookResults[currentLevel] |= 4096;
			}
		}

		MainCanvas.saveSettings();
	}

	/**
	 * Resets part of the meter state. Kind 1 stops the selector and points it right, 2 moves it
	 * back to the left, and 3 rebuilds the layout tables for currentLevel; 0 and any other value
	 * do nothing.
	 */
	public static void resetBar(int kind) {
		switch (kind) {
		case 0:
			return;
		case 1:
			movingRight = true;
			selectorMoving = false;
			return;
		case 2:
			selectorX = 0;
			return;
		case 3:
			if (layoutRows != null)
				layoutRows = null;
			if (layoutPositions != null)
				layoutPositions = null;
			if (currentLevel == 3) {
				// For minigame 3 both tables have 7 entries. layoutPositions values rise with each
				// step.
				layoutRows = new int[] { 1, 2, 2, 1, 2, 1, 2 };

				layoutPositions = new int[] { 210, 310, 510, 610, 710, 810, 1010 };
			} else {
				layoutRows = new int[] { 1, 1, 1, 1, 1 };

				layoutPositions = new int[] { 210, 270, 330, 390 };
			}

			movingRight = true;
			break;
		default:
			break;
		}
	}

	private static void markInitialized() {
		initialized = 1;
	}

	/**
	 * Builds the hint text for page step of minigame: item text step + 1, a space, then in-game
	 * text 21, or 20 on most levels' last page. Example: level 0 page 2 gives item text 3 followed
	 * by in-game text 20. Levels and steps without a case give an empty string.
	 */
	private static String buildLabel(int minigame, int step) {
		textBuffer.setLength(0);

		switch (minigame) {
		case 0:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(ingameTexts.getString(20));
				break;
			}

			break;
		case 1:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(20));
				break;
			}

			break;
		case 3:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(ingameTexts.getString(21));
				break;
			case 3:
				textBuffer.append(itemStrings.getString(4)).append(" ").append(ingameTexts.getString(20));
				break;
			}

			break;
		case 10:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(20));
			}

			break;
		case 11:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(20));
			}

			break;
		case 12:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(ingameTexts.getString(20));
				break;
			}

			break;
		case 13:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(ingameTexts.getString(20));
				break;
			}

			break;
		case 2:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(21));
			}

			break;
		case 18:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(ingameTexts.getString(21));
				break;
			default:
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(ingameTexts.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(ingameTexts.getString(21));
				break;
			case 3:
				textBuffer.append(itemStrings.getString(4)).append(" ").append(ingameTexts.getString(21));
				break;
			case 4:
				textBuffer.append(itemStrings.getString(5)).append(" ").append(ingameTexts.getString(20));
			}

			break;
		}

		return textBuffer.toString();
	}

	/**
	 * buttonMask is replaced, not merged, so bits from the previous menu are dropped. Menus 2..32
	 * select worlds 1..5, and 256..2048 start currentLevel at 0, 6, 12 and 18.
	 */
	private static void applyScreenFlag(int menu, boolean selectWorld) {
		switch (menu) {
		case 2:
			buttonMask = 2L;
			buttonMask |= 32768L;

			if (selectWorld) {
				selectedGroup = 1;
			}
			break;
		case 4:
			buttonMask = 4L;
			buttonMask |= 32768L;

			if (selectWorld) {
				selectedGroup = 2;
			}
			break;
		case 8:
			buttonMask = 8L;
			buttonMask |= 32768L;

			if (selectWorld) {
				selectedGroup = 3;
			}
			break;
		case 16:
			buttonMask = 16L;
			buttonMask |= 32768L;

			if (selectWorld) {
				selectedGroup = 4;
			}
			break;
		case 32:
			buttonMask = 32L;
			buttonMask |= 32768L;

			if (selectWorld) {
				selectedGroup = 5;
			}
			break;
		case 64:
			buttonMask = 64L;
			buttonMask |= 65536L;
			selectedIndex = 0;
			break;
		case 128:
			buttonMask = 128L;
			buttonMask |= 1048576L;
			break;
		case 256:
			currentLevel = 0;
			buttonMask = 256L;
			buttonMask |= 131072L;
			break;
		case 512:
			currentLevel = 6;
			buttonMask = 512L;
			buttonMask |= 131072L;
			break;
		case 1024:
			currentLevel = 12;
			buttonMask = 1024L;
			buttonMask |= 131072L;
			break;
		case 2048:
			currentLevel = 18;
			buttonMask = 2048L;
			buttonMask |= 131072L;
			break;
		case 4096:
			buttonMask = 4096L;
			buttonMask |= 262144L;
			break;
		}
	}

	/**
	 * Loads both tunes and keeps the returned handles in gameSound and menuSound.
	 */
	private static void loadMusic() {
		gameSound = MainCanvas.musicPlayer.load("/ingameMusic.mid");
		menuSound = MainCanvas.musicPlayer.load("/menuMusic.mid");
	}

	/**
	 * Loads only the menu images that are not loaded yet, so a repeated call just fills the gaps.
	 */
	private static void loadMainMenuImages() {
		if (tabsImage == null) {
			tabsImage = GraphicsUtil.loadImage("/submenuTabs.png");
		}
		if (mainMealsDivImage == null) {
			mainMealsDivImage = GraphicsUtil.loadImage("/mainmealsDiv.png");
		}
		if (cursorImage == null) {
			cursorImage = GraphicsUtil.loadImage("/cursor.png");
		}
		if (mainMealsSmallImage == null) {
			mainMealsSmallImage = GraphicsUtil.loadImage("/mainmealsSmall_.png");
		}
		if (mainMealIconsImage == null) {
			mainMealIconsImage = GraphicsUtil.loadImage("/mainmealIcons_.png");
		}
		if (workstageIconsImage == null) {
			workstageIconsImage = GraphicsUtil.loadImage("/workstageIcons_.png");
		}
		if (backImage == null) {
			backImage = GraphicsUtil.loadImage("/back.png");
		}
		if (logoImage == null) {
			logoImage = GraphicsUtil.loadImage("/menuLogo.png");
		}
	}

	private static void releaseMainMenuImages() {
		tabsImage = null;
		mainMealsDivImage = null;
		cursorImage = null;
		mainMealsSmallImage = null;
		mainMealIconsImage = null;
		backImage = null;
		logoImage = null;
	}

	/**
	 * Loads only the submenu images that are not loaded yet; backImage is shared with
	 * loadMainMenuImages and loads only once.
	 */
	private static void loadSubmenuImages() {
		if (submenuBackgroundImage == null) {
			submenuBackgroundImage = GraphicsUtil.loadImage("/submenuBackground1.png");
		}
		if (menuTileImage == null) {
			menuTileImage = GraphicsUtil.loadImage("/menuBackgroundTile.png");
		}
		if (selectedButtonImage == null) {
			selectedButtonImage = GraphicsUtil.loadImage("/buttonMiniGameSelected.png");
		}
		if (unselectedButtonImage == null) {
			unselectedButtonImage = GraphicsUtil.loadImage("/buttonMiniGameUnselected.png");
		}
		if (submenuIconsImage == null) {
			submenuIconsImage = GraphicsUtil.loadImage("/submenuIcons.png");
		}
		if (submenuArrowsImage == null) {
			submenuArrowsImage = GraphicsUtil.loadImage("/submenuArrows.png");
		}
		if (bigArrowsImage == null) {
			bigArrowsImage = GraphicsUtil.loadImage("/submenuArrowsBig.png");
		}
		if (backImage == null) {
			backImage = GraphicsUtil.loadImage("/back.png");
		}
	}

	/**
	 * Drops the submenu images before the exit screen; submenuIconsImage stays loaded.
	 */
	private static void unloadSubmenuImages() {
		submenuBackgroundImage = null;
		menuTileImage = null;
		selectedButtonImage = null;
		unselectedButtonImage = null;
		submenuArrowsImage = null;
		if (bigArrowsImage != null) {
			bigArrowsImage = null;
		}
		backImage = null;
	}

	// Picks the background matching the scene bit that is set.
	private static void loadLevelImages() {
		// Each later check needs levelBackgroundImage to still be null, so the first matching bit in
		// this order wins. A loaded background is kept until unloadBackgroundImage clears it.
		if ((sceneFlags & 0x400000L) != 0L && levelBackgroundImage == null) {
			levelBackgroundImage = GraphicsUtil.loadImage("/background01.png");
		}
		if ((sceneFlags & 0x800000L) != 0L && levelBackgroundImage == null) {
			levelBackgroundImage = GraphicsUtil.loadImage("/background02.png");
		}
		if ((sceneFlags & 0x1000000L) != 0L && levelBackgroundImage == null) {
			levelBackgroundImage = GraphicsUtil.loadImage("/background03.png");
		}
		if (((sceneFlags & 0x2000000L) != 0L || (sceneFlags & 0x4000000L) != 0L) && levelBackgroundImage == null) {
			levelBackgroundImage = GraphicsUtil.loadImage("/background04.png");
		}
		if ((sceneFlags & 0x8000000L) != 0L && levelBackgroundImage == null) {
			levelBackgroundImage = GraphicsUtil.loadImage("/background05.png");
		}
	}

	/**
	 * Drops the background so the next loadLevelImages loads the new level's image, then pauses
	 * for collection.
	 */
	private static void unloadBackgroundImage() {
		levelBackgroundImage = null;
		pauseBriefly();
	}

	/**
	 * Loads the result box, HUD, star, action bar and countdown images, each only if it is
	 * missing.
	 */
	private static void loadGameImages() {
		loadResultImages();
		loadHudImages();
		if (starImage == null) {
			starImage = GraphicsUtil.loadImage("/resultStar.png");
		}
		if (actionBarsImage == null) {
			actionBarsImage = GraphicsUtil.loadImage("/actionbars.png");
		}
		if (countdownImage == null) {
			countdownImage = GraphicsUtil.loadImage("/countdown.png");
		}
	}

	private static void loadResultImages() {
		if (mamaBigImage == null) {
			mamaBigImage = GraphicsUtil.loadImage("/mamaBig.png");
		}
		if (resultBackgroundImage == null) {
			resultBackgroundImage = GraphicsUtil.loadImage("/resultBackground_.png");
		}
		if (opinionsImage == null) {
			opinionsImage = GraphicsUtil.loadImage("/opinions.png");
		}
	}

	private static void loadHudImages() {
		if (mamaSmallImage == null) {
			mamaSmallImage = GraphicsUtil.loadImage("/mamaSmall.png");
		}
		if (responseSignsImage == null) {
			responseSignsImage = GraphicsUtil.loadImage("/responseSigns.png");
		}
		if (keyIconsImage == null) {
			keyIconsImage = GraphicsUtil.loadImage("/keyIcons.png");
		}
	}

	/**
	 * True for the fire key unless key state bit 0x20 is set. Bit 0x400 also blocks it unless
	 * ignoreLock is set, and every call in this class passes true.
	 */
	private static boolean isSelectable(int key, boolean ignoreLock) {
		if (KeyMapper.isFire(key) && (ignoreLock || (KeyMapper.keyState & 0x400) == 0) && (KeyMapper.keyState & 0x20) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Next page: page 0 goes to page 1 at its first level, 12, and page 1 goes back to page 0 at
	 * level 0.
	 */
	private static void wrapLevelForward() {
		if ((buttonMask & 0x100L) != 0L) {
			applyScreenFlag(512, true);
			// This moves from the group starting at 256 to the one at 512. The position comes from
			// levelColumns, overriding the 6 that applyScreenFlag just set.
			currentLevel = indexOfLevel(1);
			return;
		}
		if ((buttonMask & 0x200L) != 0L) {
			applyScreenFlag(256, true);
			currentLevel = indexOfLevel(0);
		}
	}

	/**
	 * Previous page: page 0 goes to page 1 at level 18, and page 1 goes to page 0 at level 11.
	 */
	private static void wrapLevelBackward() {
		if ((buttonMask & 0x100L) != 0L) {
			applyScreenFlag(512, true);
			currentLevel = 18;
			return;
		}
		if ((buttonMask & 0x200L) != 0L) {
			applyScreenFlag(256, true);
			// The "- 1" is the position just before where the later group starts in levelColumns.
			currentLevel = indexOfLevel(1) - 1;
			return;
		}
		if ((buttonMask & 0x400L) != 0L) {
			applyScreenFlag(512, true);
			currentLevel = indexOfLevel(2) - 1;
			return;
		}
		if ((buttonMask & 0x800L) != 0L) {
			applyScreenFlag(1024, true);
			currentLevel = indexOfLevel(3) - 1;
		}
	}

	/**
	 * Before initTables runs, the count is 0, so this returns false without touching the
	 * array.
	 */
	private static boolean isHiddenLevel(int minigame) {
		int i = 0;
		while (i < hiddenLevelCount) {
			if (hiddenLevels[i] == minigame)
				return true;

			i++;
		}
		return false;
	}

	/**
	 * This scans the first 19 entries of levelColumns, which must be set up with at least that
	 * many. It returns -1 when the value is absent.
	 */
	private static int indexOfLevel(int value) {
		int i = 0;
		while (i < 19) {
			if (levelColumns[i] == value)
				return i;

			i++;
		}
		return -1;
	}

	/**
	 * The ten hidden levels leave nine visible: 0..3, 10..13 and 18.
	 */
	private static void initTables() {
		hiddenLevels = new int[] { 4, 5, 6, 7, 8, 9, 14, 15, 16, 17 };

		hiddenLevelCount = 10;
	}

	/**
	 * Skips the hint pages. It drops the submenu and detail texts, puts both stateFlags and
	 * savedStateFlags in the countdown state 0x40 with 3 seconds, and starts the round in
	 * GameScreen.
	 */
	private static void startGame() {
		if (countdownImage == null) {
			countdownImage = GraphicsUtil.loadImage("/countdown.png");
		}
		unloadBundlesForScreen(2);
		unloadBundlesForScreen(3);
		stateFlags = 0;
		stateFlags |= 0x40;
		savedStateFlags = 0;
		savedStateFlags |= 0x40;
		countdownSeconds = 3;
		countdownStart = System.currentTimeMillis();
		dirtyFlags = 0L;
		// The round is reset and started, and the key state cleared so a press made in the menu
		// does not register in the first frame of play.
		GameScreen.resetState();
		vibratePending = true;
		GameScreen.startRound();
		// This clears the 0x400 and 0x20 bits that isSelectable checks.
		KeyMapper.keyState = 0;
	}

	private static void loadBundlesForScreen(int screen) {
		// Screen codes overlap. Screen 2 loads submenu and minigame texts, screen 4 loads ingame
		// and minigame texts, and screen 3 loads submenu texts plus those of currentLevel.
		if (((screen == 1) || (screen == 2) || (screen == 3))) {
			submenuTexts = null;
			submenuTexts = ScreenLoader.load("submenus");
		}

		if (((screen == 4) || (screen == 5) || (screen == 6))) {
			ingameTexts = null;
			ingameTexts = ScreenLoader.load("ingame");
		}

		if (((screen == 2) || (screen == 4))) {
			int count = miniGameCountForGroup();
			// This clamps selectedIndex before getSelectedMinigame indexes its 7-entry table. In world
			// 5 (count 1), any index becomes 0.
			if (selectedIndex >= count) {
				selectedIndex = (count - 1);
			}

			int minigame = getSelectedMinigame();
			// Example of a name: minigame index 1 loads "minigame02" and index 9 loads
			// "minigame10".
			String str = "minigame";
			if (minigame + 1 < 10) {
				str = new StringBuffer().append(str).append("0").toString();
			}

			String name = new StringBuffer().append(str).append(minigame + 1).toString();

			itemStrings = null;
			itemStrings = ScreenLoader.load(name);
		}

		if (((screen == 3) || (screen == 5))) {
			String str = "minigame";
			if (currentLevel + 1 < 10) {
				str = new StringBuffer().append(str).append("0").toString();
			}

			String name = new StringBuffer().append(str).append(currentLevel + 1).toString();

			itemStrings = null;
			itemStrings = ScreenLoader.load(name);
		}

		if (screen == 7) {
			itemStrings = null;
			itemStrings = ScreenLoader.load("help");
		}

		if (screen == 0) {
			// The main texts reload only when missing or loaded for another language, compared by
			// the name "main_" plus the language code.
			if (((MainCanvas.screen == null) || (!("main_".concat(ScreenLoader.getLanguageCode()).equals(MainCanvas.screen.name))))) {
				MainCanvas.screen = ScreenLoader.load("main");
			}
		}
	}

	/**
	 * This uses the same screen codes as loadBundlesForScreen and drops the same references.
	 */
	private static void unloadBundlesForScreen(int screen) {
		if (((screen == 1) || (screen == 2) || (screen == 3))) {
			submenuTexts = null;
		}

		if (((screen == 4) || (screen == 5) || (screen == 6))) {
			ingameTexts = null;
		}

		if (((screen == 2) || (screen == 4))) {
			itemStrings = null;
		}

		if (((screen == 3) || (screen == 5))) {
			itemStrings = null;
		}

		if (screen == 7) {
			itemStrings = null;
		}

		if (screen == 0) {
			MainCanvas.screen = null;
		}
	}

	/**
	 * Stage count of each group: 4, 7, 4, 4 and 1; -1 when no group is selected.
	 */
	private static int miniGameCountForGroup() {
		switch (selectedGroup) {
		case 1:
			return 4;

		case 2:
			return 7;

		case 3:
			return 4;

		case 4:
			return 4;

		case 5:
			return 1;
		}

		return -1;
	}

	/**
	 * Each table is padded with -1 to 7 entries, and the non-negative entries match
	 * miniGameCountForGroup. World 2 lists minigame 0 again.
	 */
	private static int[] stageIdsForGroup() {
		switch (selectedGroup) {
		case 1:
			return new int[] { 0, 1, 2, 3, -1, -1, -1 };

		case 2:
			return new int[] { 4, 5, 0, 6, 7, 8, 9 };

		case 3:
			return new int[] { 10, 11, 12, 13, -1, -1, -1 };

		case 4:
			return new int[] { 14, 15, 16, 17, -1, -1, -1 };

		case 5:
			return new int[] { 18, -1, -1, -1, -1, -1, -1 };
		}

		return null;
	}

	/**
	 * Level id at selectedIndex in the selected group, or -1 when no group is selected.
	 */
	private static int getSelectedMinigame() {
		int[] stageIds;
		// These tables duplicate stageIdsForGroup and must be kept in step with it.
		switch (selectedGroup) {
		case 1:
			stageIds = new int[] { 0, 1, 2, 3, -1, -1, -1 };

			break;
		case 2:
			stageIds = new int[] { 4, 5, 0, 6, 7, 8, 9 };

			break;
		case 3:
			stageIds = new int[] { 10, 11, 12, 13, -1, -1, -1 };

			break;
		case 4:
			stageIds = new int[] { 14, 15, 16, 17, -1, -1, -1 };

			break;
		case 5:
			stageIds = new int[] { 18, -1, -1, -1, -1, -1, -1 };

			break;
		default:
			return -1;
		}

		// selectedIndex must be within 0..6. Entries of -1 come back as -1.
		return stageIds[selectedIndex];
	}

	private static void toggleMusic() {
		// Muting arms menuRefresh only outside gameplay. Unmuting always restarts the menu music.
		if (MainCanvas.soundMuted == 0) {
			MainCanvas.soundMuted = 1;
			MainCanvas.musicPlayer.setMuted(true);
			// Forgetting the last tune lets the unmute below start it again.
			MainCanvas.stopSound();
			if (!inPauseMenu) {
				MainCanvas.menuRefresh = 1;
			}
		} else {
			MainCanvas.soundMuted = 0;
			MainCanvas.musicPlayer.setMuted(false);
			MainCanvas.playSound(menuSound, 0);
		}
	}

	// Maps menu commands 102..120 to minigame indices 0..18.
	private static int commandToMinigame(int command) {
		switch (command) {
		case 102:
			return 0;
		case 103:
			return 1;
		case 104:
			return 2;
		case 105:
			return 3;
		case 106:
			return 4;
		case 107:
			return 5;
		case 108:
			return 6;
		case 109:
			return 7;
		case 110:
			return 8;
		case 111:
			return 9;
		case 112:
			return 10;
		case 113:
			return 11;
		case 114:
			return 12;
		case 115:
			return 13;
		case 116:
			return 14;
		case 117:
			return 15;
		case 118:
			return 16;
		case 119:
			return 17;
		case 120:
			return 18;
		default:
			return -1;
		}
	}

	/**
	 * Draws the splash image at the screen centre, loading it first if enterScreen did not.
	 */
	private static void drawSplash(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);

		if (splashImage == null) {
			splashImage = GraphicsUtil.loadImage("/splash.png");
		}

		if (splashImage != null) {
			GraphicsUtil.drawImage(graphics, splashImage, screenWidth >> 1, screenHeight >> 1, 3);
		}
	}

	/**
	 * Blinking text band: on 7 of every 11 calls it draws the text, wrapped to three quarters of
	 * the width, on a black band, either centred or at two thirds of the height.
	 */
	private static void drawScrollingText(Graphics graphics, String text, boolean centered) {
		if (menuTicks > 3) {
			graphics.setClip(0, 0, screenWidth, screenHeight);
			GraphicsUtil.selectFont(fontId);
			int y;
			if (centered) {
				y = screenHeight >> 1;
			} else {
				y = screenHeight / 3 * 2;
			}
			// splitLines fills MainCanvas.cachedLines with one packed entry per line; its return
			// value is used as the line count.
			int lines = GraphicsUtil.splitLines(text, screenWidth * 3 / 4, MainCanvas.cachedLines, GraphicsUtil.getFont(graphics));
			GraphicsUtil.setColor(graphics, 0);
			GraphicsUtil.fillRect(graphics, offsetX, y - 14 * (lines >> 1), screenWidth, 14 * lines);
			// Rows run from -(lines / 2), so three lines are drawn at y - 14, y and y + 14.
			int row = -(lines / 2);
			int line = 0;
			// Each line entry packs the start offset in bits 18+ and the length in bits 10..17.
			while (row < lines - lines / 2) {
				GraphicsUtil.drawSubstring(graphics, text, MainCanvas.cachedLines[line] >> 18 & 0x3fff,
						MainCanvas.cachedLines[line] >> 10 & 0xff, screenWidth >> 1, y + row * 14, 17);
				row++;
				line++;
			}
			menuTicks++;
			if (menuTicks > 10) {
				menuTicks = 0;
			}
		} else {
			menuTicks++;
		}
	}

	/**
	 * This counts up once per call. At 50 it sets isStarted and then stays at 50.
	 */
	private static void advanceIntro() {
		if (cueFrames < 50)
			cueFrames += 1;
		else if (cueFrames == 50)
			isStarted = true;
	}






























	/**
	 * Screen 2 hands the point to GameScreen and returns its result unchanged. Every other path
	 * returns -1.
	 */
	public static int onPointerDragged(final int screenId, final int x, final int y)
	{
		if (screenId == 2)
		{
			return GameScreen.handleDrag(x, y);
		}
		switch (screenId)
		{
		// Menus 68 and 70 hit-test the centre half of the canvas and move the highlight to the
		// entry under the pointer.
		case 68:
		case 70:
			GameLogic.needsRedraw = true;
			final int idx = MainCanvas.hitTestMenu(MainCanvas.menuData, 0 + MainCanvas.menuOffsetX + MainCanvas.canvasWidth / 4, 64,
					MainCanvas.canvasWidth / 2, GameLogic.screenHeight - 64 - 64, MainCanvas.menuItemCount, 1, x, y);
			if (idx != -1)
			{
				MainCanvas.menuSelection = idx;
				MainCanvas.menuCursor = idx;
				GameLogic.needsRedraw = true;
			}
			MainCanvas.pointerHeld = true;
			break;
		case 75:
			final int startY = (GameLogic.screenHeight - 240) / 2;
			final int[] groupBits =
			{
					1, 2, 4, 8, 16, 32
			};
			for (int i = 0; i < 5; ++i)
			{
				// Group icons: with areaWidth 240 the centres are at x 53, 119, 185, 251 and 317,
				// and each hit box is 32 px wide, starting 16 px left of the centre.
				final int bx = GameLogic.offsetX + 20 + (i + 1) * ((GameLogic.areaWidth - 40) / 3) - (GameLogic.areaWidth - 40) / 3 / 2;
				final int by = startY + 56;
				if (isPointInRect(x, y, bx - 16, by, 32, 32))
				{
					// groupBits[i+1] yields 2,4,8,16,32, which then folds to 2,8,32,32,32. The 0x8000
					// bit is added after folding. For example, 4 becomes 8, then 0x8008. Only the
					// highlight moves; Fire on release sets selectedGroup from it.
					GameLogic.buttonMask = groupBits[i + 1];
					if (GameLogic.buttonMask == 4L)
					{
						GameLogic.buttonMask = 8L;
					}
					else if (GameLogic.buttonMask == 8L || GameLogic.buttonMask == 16L)
					{
						GameLogic.buttonMask = 32L;
					}
					GameLogic.buttonMask |= 0x8000L;
					GameLogic.needsRedraw = true;
				}
			}
			break;
		case 80:
			for (int j = 0; j < 6; ++j)
			{
				// Walks the six buttons of the current page; the only lasting effect is the
				// repaint request after the loop.
				final int index = j + 6 * (GameLogic.currentLevel / 6);
				if (index == 19)
				{
					break;
				}
				// A levelRows entry of -1 means that index has no button. Any other value is a row
				// index into buttonYs.
				if (GameLogic.levelRows[index] != -1)
				{
					final int fw = GameLogic.unselectedButtonImage.getWidth();
					final int fh = GameLogic.unselectedButtonImage.getHeight();
				}
			}
			GameLogic.needsRedraw = true;
			break;
		case 85:
			GameLogic.needsRedraw = true;
			final int idx2 = MainCanvas.hitTestMenu(MainCanvas.menuData, 0 + MainCanvas.menuOffsetX, 64, MainCanvas.canvasWidth,
					GameLogic.screenHeight - 64 - 64, MainCanvas.menuItemCount, 1, x, y);
			if (idx2 != -1)
			{
				MainCanvas.menuSelection = idx2;
				MainCanvas.menuCursor = idx2;
				GameLogic.needsRedraw = true;
			}
			else
			{
				MainCanvas.menuSelection = -1;
			}
			MainCanvas.pointerHeld = true;
			break;
		case 86:
		case 87:
			// Dragging only scrolls while the text has more lines than fit. lastDragY holds the
			// last y, which onPointerPressed records for screens 86/87.
			if (GameLogic.navigator.totalLines != GameLogic.navigator.visibleLines)
			{
				GameLogic.dragAccumulator += y - GameLogic.lastDragY;
				GameLogic.lastDragY = y;
				// Each full lineHeight of travel moves the navigator one step, and the remainder is
				// kept. With lineHeight 20, a drag of +45 moves by -1 twice and leaves 5. A drag of
				// exactly 20 does not move, because the comparison is strict.
				while (Math.abs(GameLogic.dragAccumulator) > GameLogic.navigator.lineHeight)
				{
					if (GameLogic.dragAccumulator > 0)
					{
						GameLogic.dragAccumulator -= GameLogic.navigator.lineHeight;
						GameLogic.navigator.scroll(-1);
					}
					else
					{
						GameLogic.dragAccumulator += GameLogic.navigator.lineHeight;
						GameLogic.navigator.scroll(1);
					}
				}
			}
			GameLogic.forceRedraw = true;
			break;

		case 101:
			GameLogic.needsRedraw = true;
			final int idx3 = MainCanvas.hitTestMenu(MainCanvas.menuData, 0 + MainCanvas.menuOffsetX, 64, MainCanvas.canvasWidth,
					GameLogic.screenHeight - 64 - 64, MainCanvas.menuItemCount, 1, x, y);
			if (idx3 != -1)
			{
				MainCanvas.menuSelection = idx3;
			}
			else
			{
				MainCanvas.menuSelection = -1;
			}
			MainCanvas.pointerHeld = true;
			break;
		case 122:
			// Dragging over a stage slot while dialogOpen is set selects slot + pageOffset, and
			// the stage texts are reloaded.
			final int miniGameCount = miniGameCountForGroup();
			final int visibleCount = (miniGameCount < 4) ? miniGameCount : 4;
			final int itemWidth = 32, itemHeight = 32;
			final int listY = (GameLogic.screenHeight - 240) / 2 + 176;
			for (int k = 0; k < visibleCount; ++k)
			{
				final int bx = (GameLogic.screenWidth - 240) / 2 + 40 + k * (itemWidth + 8);
				final int by = listY + 32;
				if (isPointInRect(x, y, bx, by - itemHeight / 2, itemWidth, itemHeight) && GameLogic.dialogOpen)
				{
					GameLogic.selectedIndex = k + GameLogic.pageOffset;
				}
			}
			GameLogic.needsRedraw = true;
			GameLogic.dirtyFlag = true;
			GameLogic.forceRedraw = true;
			if (GameLogic.dialogOpen)
			{
				unloadBundlesForScreen(2);
				loadBundlesForScreen(2);
			}
			GameLogic.forceRedraw = true;
			break;
		case 123:
			final int buttonX = (GameLogic.screenWidth - 240) / 2 + 120;
			// The two dialog buttons are 168x24 and centred 24 px above and 24 px below the block
			// centre. firstButtonY and secondButtonY differ by 48.
			final int firstButtonY = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 24;
			final int secondButtonY = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 72;
			final int bw = 168, bh = 24;
			if (isPointInRect(x, y, buttonX - bw / 2, firstButtonY - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = false;
			}
			else if (isPointInRect(x, y, buttonX - bw / 2, secondButtonY - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = true;
			}
			GameLogic.needsRedraw = true;
			break;
		}
		return -1;
	}

	/**
	 * Touch down. It moves highlights on menus, group icons, level rows, stage slots and the
	 * dialog buttons, and passes play touches to GameScreen. Returns -1 on every path.
	 */
	public static int onPointerPressed(final int screenId, final int x, final int y)
	{
		// On the drag screens 86/87 this only records the y origin for the next delta. Every other
		// screen is marked for a full redraw.
		if (screenId != 86 && screenId != 87)
		{
			GameLogic.needsRedraw = true;
			GameLogic.dirtyFlag = true;
			GameLogic.forceRedraw = true;
		}
		else
		{
			GameLogic.lastDragY = y;
		}
		switch (screenId)
		{
		case 2:
			if (GameScreen.finished)
			{
				return -1;
			}
			GameScreen.handlePress(x, y);
			break;
		case 68:
		case 70:
		case 85:
		case 101:
			GameLogic.needsRedraw = true;
			final int idx = MainCanvas.hitTestMenu(MainCanvas.menuData, 0 + MainCanvas.menuOffsetX + MainCanvas.canvasWidth / 4, 64,
					MainCanvas.canvasWidth / 2, GameLogic.screenHeight - 64 - 64, MainCanvas.menuItemCount, 1, x, y);
			if (idx != -1)
			{
				MainCanvas.menuSelection = idx;
			}
			MainCanvas.pointerHeld = true;
			break;
		case 75:
			final int startY = (GameLogic.screenHeight - 240) / 2;
			final int[] groupBits =
			{
					1, 2, 4, 8, 16, 32
			};
			for (int i = 0; i < 5; ++i)
			{
				final int bx = GameLogic.offsetX + 20 + (i + 1) * ((GameLogic.areaWidth - 40) / 3) - (GameLogic.areaWidth - 40) / 3 / 2;
				final int by = startY + 56;
				if (isPointInRect(x, y, bx - 16, by, 32, 32))
				{
					GameLogic.buttonMask = groupBits[i + 1];
					if (GameLogic.buttonMask == 4L)
					{
						GameLogic.buttonMask = 8L;
					}
					else if (GameLogic.buttonMask == 8L || GameLogic.buttonMask == 16L)
					{
						GameLogic.buttonMask = 32L;
					}
					GameLogic.buttonMask |= 0x8000L;
					return -1;
				}
			}
			break;
		case 80:
			// Levels 10, 11 and 18 are mapped to 4, 5 and 14 so that currentLevel / 6 gives the
			// first index of their page, 0 or 12.
			if (GameLogic.currentLevel == 10)
			{
				GameLogic.currentLevel = 4;
			}
			if (GameLogic.currentLevel == 11)
			{
				GameLogic.currentLevel = 5;
			}
			if (GameLogic.currentLevel == 18)
			{
				GameLogic.currentLevel = 14;
			}
			// Tests each level from the page start up to 18 against its row's box.
			for (int slot = 0; slot < 19; ++slot)
			{
				final int level = slot + 6 * (GameLogic.currentLevel / 6);
				if (level == 19)
				{
					break;
				}
				if (GameLogic.levelRows[level] != -1)
				{
					final int sy = GameLogic.buttonYs[GameLogic.levelRows[level]];
					// The row hit box starts 36 px into the 240-wide block. Its size is taken from
					// unselectedButtonImage.
					if (isPointInRect(x, y, (GameLogic.screenWidth - 240) / 2 + 120 - 84, sy - 12, GameLogic.unselectedButtonImage.getWidth(),
							GameLogic.unselectedButtonImage.getHeight()))
					{
						GameLogic.currentLevel = level;
						GameLogic.needsRedraw = true;
						return -1;
					}
				}
			}
			// A tap on no row puts a remapped level back, so the cursor stays on a listed level.
			if (GameLogic.currentLevel == 4 || GameLogic.currentLevel == 5)
			{
				GameLogic.currentLevel += 6;
			}
			if (GameLogic.currentLevel == 14)
			{
				GameLogic.currentLevel = 18;
			}
			GameLogic.needsRedraw = true;
			break;
		case 122:
			final int miniGameCount = miniGameCountForGroup();
			int firstSlot = 0;
			// Same window shift as drawItemPage, so slot k shows stage k + firstSlot.
			if (GameLogic.selectedIndex == 4)
			{
				firstSlot = 1;
			}
			else if (GameLogic.selectedIndex == 5)
			{
				firstSlot = 2;
			}
			else if (GameLogic.selectedIndex == 6)
			{
				firstSlot = 3;
			}
			final int visibleCount = (miniGameCount < 4) ? miniGameCount : 4;
			final int itemWidth = 32, itemHeight = 32;
			final int listY = (GameLogic.screenHeight - 240) / 2 + 176;
			for (int k = 0; k < visibleCount; ++k)
			{
				final int bx = (GameLogic.screenWidth - 240) / 2 + 40 + k * (itemWidth + 8);
				final int by = listY + 32;
				if (isPointInRect(x, y, bx, by - itemHeight / 2, itemWidth, itemHeight))
				{
					if (GameLogic.dialogOpen)
					{
						GameLogic.selectedIndex = k + firstSlot;
					}
					return -1;
				}
			}
			GameLogic.needsRedraw = true;
			GameLogic.forceRedraw = true;
			break;
		case 123:
			final int buttonX = (GameLogic.screenWidth - 240) / 2 + 120;
			final int firstButtonY = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 24;
			final int secondButtonY = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 72;
			final int bw = 168, bh = 24;
			if (isPointInRect(x, y, buttonX - bw / 2, firstButtonY - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = false;
			}
			else if (isPointInRect(x, y, buttonX - bw / 2, secondButtonY - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = true;
			}
			GameLogic.needsRedraw = true;
			break;
		}
		return -1;
	}

	/**
	 * Touch up. It turns a tap on a menu entry, icon, level row, arrow or button into a key code
	 * in MainCanvas.lastKey (fire, left or right), and a tap on a menu arrow into an up or down
	 * step. Returns 1 on the splash screen and -1 otherwise.
	 */
	public static int onPointerReleased(final int screenId, final int x, final int y)
	{
		// Any screen except a drag screen marks a full redraw before dispatch.
		if (screenId != 86 && screenId != 87)
		{
			GameLogic.needsRedraw = true;
			GameLogic.dirtyFlag = true;
			GameLogic.forceRedraw = true;
		}
		switch (screenId)
		{
		case 2:
			if (GameScreen.finished)
			{
				MainCanvas.lastKey = KeyMapper.getFireKey();
				return -1;
			}
			GameScreen.handleRelease(x, y);
			break;
		default:
			break;
		case 13:
			// Screen 13 is the only case that returns 1.
			return 1;
		case 68:
		case 70:
		case 85:
			GameLogic.needsRedraw = true;
			final int idx = MainCanvas.hitTestMenu(MainCanvas.menuData, 0 + MainCanvas.menuOffsetX + MainCanvas.canvasWidth / 4, 64,
					MainCanvas.canvasWidth / 2, GameLogic.screenHeight - 64 - 64, MainCanvas.menuItemCount, 1, x, y);
			// 5000 and 5001 are the menu's scroll arrows.
			if (idx == 5000)
			{
				MainCanvas.moveSelection(KeyMapper.getUpKey(), MainCanvas.menuData, (byte) 0);
			}
			else if (idx == 5001)
			{
				MainCanvas.moveSelection(KeyMapper.getDownKey(), MainCanvas.menuData, (byte) 0);
			}
			else if (idx > -1)
			{
				MainCanvas.lastKey = KeyMapper.getFireKey();
				MainCanvas.menuCursor = idx;
				MainCanvas.menuSelection = idx;
			}
			MainCanvas.pointerHeld = true;
			break;
		case 75:
			final int startY = (GameLogic.screenHeight - 240) / 2;
			for (int i = 0; i < 5; ++i)
			{
				final int bx = GameLogic.offsetX + 20 + (i + 1) * ((GameLogic.areaWidth - 40) / 3) - (GameLogic.areaWidth - 40) / 3 / 2;
				final int by = startY + 56;
				if (isPointInRect(x, y, bx - 16, by, 32, 32))
				{
					MainCanvas.lastKey = KeyMapper.getFireKey();
					return -1;
				}
			}
			break;
		case 80:
			for (int slot = 0; slot < 6; ++slot)
			{
				final int level = slot + 6 * (GameLogic.currentLevel / 6);
				if (level == 19)
				{
					break;
				}
				if (GameLogic.levelRows[level] != -1)
				{
					final int sy = GameLogic.buttonYs[GameLogic.levelRows[level]];
					if (isPointInRect(x, y, (GameLogic.screenWidth - 240) / 2 + 120 - 84, sy - 12, GameLogic.unselectedButtonImage.getWidth(),
							GameLogic.unselectedButtonImage.getHeight()))
					{
						GameLogic.currentLevel = level;
						MainCanvas.lastKey = KeyMapper.getFireKey();
						GameLogic.currentLevel = level;
						return -1;
					}
				}
			}
			// Page arrows: 40x40 boxes at the right and left edges of the block, level with the
			// middle of the list.
			if (isPointInRect(x, y, (GameLogic.screenWidth - 240) / 2 + 240 - 20 - 20, (GameLogic.screenHeight - 240) / 2 + 120 - 10, 40, 40))
			{
				MainCanvas.lastKey = KeyMapper.rightKey();
			}
			if (isPointInRect(x, y, (GameLogic.screenWidth - 240) / 2 + 0, (GameLogic.screenHeight - 240) / 2 + 120 - 10, 40, 40))
			{
				MainCanvas.lastKey = KeyMapper.leftKey();
			}
			GameLogic.needsRedraw = true;
			break;
		case 101:
			GameLogic.needsRedraw = true;
			final int idx2 = MainCanvas.hitTestMenu(MainCanvas.menuData, 0 + MainCanvas.menuOffsetX, 64, MainCanvas.canvasWidth,
					GameLogic.screenHeight - 64 - 64, MainCanvas.menuItemCount, 1, x, y);
			if (idx2 == 5000)
			{
				if (MainCanvas.menuCursor == 2)
				{
					MainCanvas.menuCursor = 1;
				}
				if (MainCanvas.menuCursor == MainCanvas.menuItemCount)
				{
					MainCanvas.menuCursor = MainCanvas.menuItemCount - 2;
				}
				MainCanvas.moveSelection(KeyMapper.getUpKey(), MainCanvas.menuData, (byte) 0);
				MainCanvas.menuSelection = -1;
			}
			else if (idx2 == 5001)
			{
				if (MainCanvas.menuCursor == MainCanvas.menuItemCount - 2)
				{
					MainCanvas.menuCursor += 2;
				}
				if (MainCanvas.menuCursor < 2)
				{
					MainCanvas.menuCursor = 2;
				}
				MainCanvas.moveSelection(KeyMapper.getDownKey(), MainCanvas.menuData, (byte) 0);
				MainCanvas.menuSelection = -1;
			}
			else if (idx2 > -1)
			{
				MainCanvas.lastKey = KeyMapper.getFireKey();
				MainCanvas.menuCursor = idx2;
				MainCanvas.menuSelection = idx2;
			}
			else
			{
				MainCanvas.menuSelection = -1;
			}
			MainCanvas.pointerHeld = true;
			break;

		case 121:
			MainCanvas.lastKey = KeyMapper.getFireKey();
			break;
		case 122:
			final int miniGameCount = miniGameCountForGroup();
			if (!GameLogic.dialogOpen)
			{
				MainCanvas.lastKey = KeyMapper.getFireKey();
				return -1;
			}
			final int visibleCount = (miniGameCount < 4) ? miniGameCount : 4;
			final int itemWidth = 32, itemHeight = 32;
			final int listY = (GameLogic.screenHeight - 240) / 2 + 176;
			for (int k = 0; k < visibleCount; ++k)
			{
				final int bx = (GameLogic.screenWidth - 240) / 2 + 40 + k * (itemWidth + 8);
				final int by = listY + 32;
				if (isPointInRect(x, y, bx, by - itemHeight / 2, itemWidth, itemHeight))
				{
					MainCanvas.lastKey = KeyMapper.getFireKey();
					return -1;
				}
			}
			final int rightX = (GameLogic.screenWidth - 240) / 2 + 240 - 30;
			// stripHeight is always 64 (240 - 176), whatever the screen height. It vertically centres the
			// arrows in the strip below the list.
			final int stripHeight = (GameLogic.screenHeight - 240) / 2 + 240 - (176 + (GameLogic.screenHeight - 240) / 2);
			// The right arrow's box is 30x60, starting 30 px above the middle of the strip.
			if (isPointInRect(x, y, rightX, 176 + (GameLogic.screenHeight - 240) / 2 + (stripHeight >> 1) - 30, 30, 30 << 1))
			{
				if (GameLogic.dialogOpen)
				{
					MainCanvas.lastKey = KeyMapper.rightKey();
					GameLogic.dirtyFlag = true;
					GameLogic.forceRedraw = true;
				}
				if (GameLogic.selectedIndex >= miniGameCount)
				{
					GameLogic.selectedIndex = 0;
				}
			}
			final int leftX = (GameLogic.screenWidth - 240) / 2 + 0;
			if (isPointInRect(x, y, leftX, 176 + (GameLogic.screenHeight - 240) / 2 + (stripHeight >> 1) - 10, 30, 30))
			{
				if (GameLogic.dialogOpen)
				{
					// Stepping left from 0 wraps to miniGameCount before the left key is issued.
					if (GameLogic.selectedIndex == 0)
					{
						GameLogic.selectedIndex = miniGameCount;
					}
					MainCanvas.lastKey = KeyMapper.leftKey();
					GameLogic.dirtyFlag = true;
					GameLogic.forceRedraw = true;
				}
				if (GameLogic.selectedIndex <= 0)
				{
					GameLogic.selectedIndex = (miniGameCount - 2);
				}
			}
			GameLogic.needsRedraw = true;
			GameLogic.forceRedraw = true;
			break;
		case 123:
			final int buttonX = (GameLogic.screenWidth - 240) / 2 + 120;
			final int firstButtonY = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 24;
			final int secondButtonY = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 72;
			final int bw = 168, bh = 24;
			if (isPointInRect(x, y, buttonX - bw / 2, firstButtonY - bh / 2, bw, bh))
			{
				GameLogic.pageOffset = 0;
				MainCanvas.lastKey = KeyMapper.getFireKey();
			}
			else if (isPointInRect(x, y, buttonX - bw / 2, secondButtonY - bh / 2, bw, bh))
			{
				GameLogic.pageOffset = 0;
				MainCanvas.lastKey = KeyMapper.getFireKey();
			}
			GameLogic.needsRedraw = true;
			break;
		}
		return -1;
	}

	/**
	 * Strict on every edge: for a 30x30 box at (10,10), x values 11..39 are inside, while 10 and
	 * 40 are not.
	 */
	public static boolean isPointInRect(final int sx, final int sy, final int rx, final int ry, final int rw,
			final int rh)
	{
		return sx > rx && sx < rx + rw && sy > ry && sy < ry + rh;
	}

	private static void openPauseMenu()
	{
		// quickMode sets lockFlags to 2, otherwise 1. It is set before saveState and the
		// change to screen 68.
		if (GameLogic.quickMode)
		{
			GameLogic.lockFlags = 2;
		}
		else
		{
			GameLogic.lockFlags = 1;
		}
		saveState();
		MainCanvas.changeScreen(68);
	}

	private static void clearPrompt(final int index)
	{
		MainCanvas.clearPrompt(index);
	}

	private static boolean isRightSoftKey(final int key)
	{
		return KeyMapper.isRightSoftKey(key);
	}

	private static boolean isLeftSoftKey(final int key)
	{
		return KeyMapper.isLeftSoftKey(key);
	}
}
