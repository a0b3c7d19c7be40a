import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {

	public static ScreenLoader ingameTexts = null;
	public static ScreenLoader minigameTexts = null;
	public static ScreenLoader submenuTexts = null;
	public static int screenWidth;
	public static int screenHeight;
	private static StringBuffer textBuffer;
	private static int menuMusic;
	private static int ingameMusic;
	private static byte requestFlag = 0;
	private static Image splashImage;
	private static int messageFont;
	public static int messageBoxX;
	private static int[] minigameOrder = null;
	private static long menuFlags;
	private static long lastMenuFlags;
	private static boolean menuChanged;
	private static int messageTimer;
	public static int gameFlags;
	private static int controlFlags;
	private static int screenFlags;
	private static long sceneFlags;
	private static Image backImage;
	private static Image submenuTabsImage;
	private static Image mainmealsDivImage;
	private static Image cursorImage;
	private static Image resultStarImage;
	private static Image mainmealsSmallImage;
	private static Image mainmealIconsImage;
	private static Image workstageIconsImage;
	private static int menuIndex;
	private static int currentWorld;
	private static Image submenuBackgroundImage;
	private static Image menuBackgroundTileImage;
	private static Image miniGameSelectedImage;
	private static Image miniGameUnselectedImage;
	private static Image submenuIconsImage;
	private static Image submenuArrowsImage;
	private static int selectionOffset;
	public static int currentMinigame;
	private static int[] primaryInput = null;
	private static int[] secondaryInput = null;
	private static int[] minigameResults = null;
	private static int resultScore;
	public static boolean gameStarted;
	private static Image backgroundImage;
	private static Image mamaBigImage;
	private static Image mamaSmallImage;
	private static Image menuLogoImage;
	public static Image actionbarsImage;
	private static int resultTimer;
	private static int resultStep;
	public static int stageProgress;
	private static boolean stageReady;
	private static boolean stageFinished;
	private static int[] stageCounts = null;
	private static int[] stageTimes = null;
	private static Image countdownImage;
	private static int countdownValue;
	private static long countdownStart;
	private static int countdownFrame;
	public static long elapsedTime;
	private static Image responseSignsImage;
	private static Image keyIconsImage;
	private static int responseIndex;
	private static int responseTimer;
	private static Image resultBackgroundImage;
	private static Image opinionsImage;
	private static int opinionIndex;
	private static int[] specialMinigames = null;
	private static int specialMinigameCount;
	public static boolean introFinished;
	private static int introCounter;
	private static int introStep;
	public static boolean inGameplay;
	private static int queuedKey;
	private static int loadStep = 0;
	private static Image submenuArrowsBigImage = null;
	private static String pendingText = null;
	private static byte keyQueued;

	private static void readPrimaryInput() {
		int keys = KeyMapper.getPressedKeys();

		if (keyQueued == 1) {
			// A queued key code replaces the polled state for this one read and is consumed, so it
			// is applied exactly once.
			keys = KeyMapper.keyCodeToState(queuedKey);
			keyQueued = 0;
		}

		if ((controlFlags & 16) == 0) {
			// Clearing bits 8, 16, 32 and 64 first means that, with no direction pressed, only the
			// previous direction is dropped and every other bit of the entry is kept.
			primaryInput[currentMinigame] &= 0xfffffff7;
			primaryInput[currentMinigame] &= 0xffffffef;
			primaryInput[currentMinigame] &= 0xffffffdf;
			primaryInput[currentMinigame] &= 0xffffffbf;

			if ((keys & 8) != 0) {
				// This assigns rather than ORs, so a pressed direction replaces the whole entry
				// and only that one bit is left.
				primaryInput[currentMinigame] = 8;
			} else if ((keys & 16) != 0) {
				primaryInput[currentMinigame] = 16;
			} else if ((keys & 32) != 0) {
				primaryInput[currentMinigame] = 32;
			} else if ((keys & 64) != 0) {
				primaryInput[currentMinigame] = 64;
			}
		} else {
			// Keys 128 and 256 both set bit 2. These bits are ORed in and build up until cleared
			// elsewhere.
			if ((keys & 128) != 0) {
				primaryInput[currentMinigame] |= 2;
			} else if ((keys & 256) != 0) {
				primaryInput[currentMinigame] |= 2;
			}

			// The lowest key bit wins. For example, 512 and 2048 held together record only 512.
			if ((keys & 512) != 0) {
				primaryInput[currentMinigame] |= 512;
			} else if ((keys & 1024) != 0) {
				primaryInput[currentMinigame] |= 1024;
			} else if ((keys & 2048) != 0) {
				primaryInput[currentMinigame] |= 2048;
			} else if ((keys & 4096) != 0) {
				primaryInput[currentMinigame] |= 4096;
			}
		}

		MainCanvas.resetInput();
	}

	private static void readSecondaryInput() {
		int keys = KeyMapper.getPressedKeys();

		if (keyQueued == 1) {
			keys = KeyMapper.keyCodeToState(queuedKey);
			keyQueued = 0;
		}

		if ((controlFlags & 16) == 0) {
			// This mirrors readPrimaryInput bit for bit but writes to secondaryInput. Change both
			// together.
			secondaryInput[currentMinigame] &= 0xfffffff7;
			secondaryInput[currentMinigame] &= 0xffffffef;
			secondaryInput[currentMinigame] &= 0xffffffdf;
			secondaryInput[currentMinigame] &= 0xffffffbf;

			if ((keys & 8) != 0) {
				secondaryInput[currentMinigame] = 8;
			} else if ((keys & 16) != 0) {
				secondaryInput[currentMinigame] = 16;
			} else if ((keys & 32) != 0) {
				secondaryInput[currentMinigame] = 32;
			} else if ((keys & 64) != 0) {
				secondaryInput[currentMinigame] = 64;
			}
		} else {
			if ((keys & 128) != 0) {
				secondaryInput[currentMinigame] |= 2;
			} else if ((keys & 256) != 0) {
				secondaryInput[currentMinigame] |= 2;
			}

			if ((keys & 512) != 0) {
				secondaryInput[currentMinigame] |= 512;
			} else if ((keys & 1024) != 0) {
				secondaryInput[currentMinigame] |= 1024;
			} else if ((keys & 2048) != 0) {
				secondaryInput[currentMinigame] |= 2048;
			} else if ((keys & 4096) != 0) {
				secondaryInput[currentMinigame] |= 4096;
			}
		}

		MainCanvas.resetInput();
	}

	public static void setupStage(int step) {
		switch (step) {
		case 0:
			return;
		case 1:
			stageReady = true;
			stageFinished = false;
			return;
		case 2:
			stageProgress = 0;
			return;
		case 3:
			if (stageCounts != null)
				stageCounts = null;
			if (stageTimes != null)
				stageTimes = null;
			if (currentMinigame == 3) {
				// For minigame 3 both tables have 7 entries. stageTimes values rise with each
				// step.
				stageCounts = new int[] { 1, 2, 2, 1, 2, 1, 2 };

				stageTimes = new int[] { 210, 310, 510, 610, 710, 810, 1010 };

				int[] stageItems = { 3, 8, 8, 1, 8, 0, 8 };
			} else {
				stageCounts = new int[] { 1, 1, 1, 1, 1 };

				stageTimes = new int[] { 210, 270, 330, 390 };

				int[] stageItems = { 5, 3, 1, 5, 2 };
			}

			stageReady = true;
			break;
		default:
			break;
		}
	}

	private static void setRequestFlag() {
		requestFlag = 1;
	}

	private static String getStepText(int minigame, int step) {
		// The shared buffer is emptied each call. A minigame or step that is not listed returns an
		// empty string.
		textBuffer.setLength(0);

		switch (minigame) {
		case 0:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(21));
				break;
			case 2:
				textBuffer.append(minigameTexts.getText(3)).append(" ").append(ingameTexts.getText(20));
				break;
			}

			break;
		case 1:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(20));
				break;
			}

			break;
		case 3:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(21));
				break;
			case 2:
				textBuffer.append(minigameTexts.getText(3)).append(" ").append(ingameTexts.getText(21));
				break;
			case 3:
				textBuffer.append(minigameTexts.getText(4)).append(" ").append(ingameTexts.getText(20));
				break;
			}

			break;
		case 10:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(20));
			}

			break;
		case 11:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(20));
			}

			break;
		case 12:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(21));
				break;
			case 2:
				textBuffer.append(minigameTexts.getText(3)).append(" ").append(ingameTexts.getText(20));
				break;
			}

			break;
		case 13:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(21));
				break;
			case 2:
				textBuffer.append(minigameTexts.getText(3)).append(" ").append(ingameTexts.getText(20));
				break;
			}

			break;
		case 2:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(21));
			}

			break;
		case 18:
			switch (step) {
			case 0:
				textBuffer.append(minigameTexts.getText(1)).append(" ").append(ingameTexts.getText(21));
				break;
			default:
				break;
			case 1:
				textBuffer.append(minigameTexts.getText(2)).append(" ").append(ingameTexts.getText(21));
				break;
			case 2:
				textBuffer.append(minigameTexts.getText(3)).append(" ").append(ingameTexts.getText(21));
				break;
			case 3:
				textBuffer.append(minigameTexts.getText(4)).append(" ").append(ingameTexts.getText(21));
				break;
			case 4:
				textBuffer.append(minigameTexts.getText(5)).append(" ").append(ingameTexts.getText(20));
			}

			break;
		}

		return textBuffer.toString();
	}

	/**
	 * menuFlags is replaced, not merged, so bits from the previous menu are dropped. Menus 2..32
	 * select worlds 1..5, and 256..2048 start currentMinigame at 0, 6, 12 and 18.
	 */
	private static void setMenuState(int menu, boolean selectWorld) {
		switch (menu) {
		case 2:
			menuFlags = 2L;
			menuFlags |= 32768L;

			if (selectWorld) {
				currentWorld = 1;
			}
			break;
		case 4:
			menuFlags = 4L;
			menuFlags |= 32768L;

			if (selectWorld) {
				currentWorld = 2;
			}
			break;
		case 8:
			menuFlags = 8L;
			menuFlags |= 32768L;

			if (selectWorld) {
				currentWorld = 3;
			}
			break;
		case 16:
			menuFlags = 16L;
			menuFlags |= 32768L;

			if (selectWorld) {
				currentWorld = 4;
			}
			break;
		case 32:
			menuFlags = 32L;
			menuFlags |= 32768L;

			if (selectWorld) {
				currentWorld = 5;
			}
			break;
		case 64:
			menuFlags = 64L;
			menuFlags |= 65536L;
			// Entering menu 64 always restarts its list at the first item.
			menuIndex = 0;
			break;
		case 128:
			menuFlags = 128L;
			menuFlags |= 1048576L;
			break;
		case 256:
			currentMinigame = 0;
			menuFlags = 256L;
			menuFlags |= 131072L;
			break;
		case 512:
			currentMinigame = 6;
			menuFlags = 512L;
			menuFlags |= 131072L;
			break;
		case 1024:
			currentMinigame = 12;
			menuFlags = 1024L;
			menuFlags |= 131072L;
			break;
		case 2048:
			currentMinigame = 18;
			menuFlags = 2048L;
			menuFlags |= 131072L;
			break;
		case 4096:
			menuFlags = 4096L;
			menuFlags |= 262144L;
			break;
		}
	}

	private static void loadMusic() {
		ingameMusic = MainCanvas.soundPlayer.load("/ingameMusic.mid");
		menuMusic = MainCanvas.soundPlayer.load("/menuMusic.mid");
	}

	private static void loadMainMenuImages() {
		if (submenuTabsImage == null) {
			submenuTabsImage = GraphicsUtil.loadImage("/submenuTabs.png");
		}
		if (mainmealsDivImage == null) {
			mainmealsDivImage = GraphicsUtil.loadImage("/mainmealsDiv.png");
		}
		if (cursorImage == null) {
			cursorImage = GraphicsUtil.loadImage("/cursor.png");
		}
		if (mainmealsSmallImage == null) {
			mainmealsSmallImage = GraphicsUtil.loadImage("/mainmealsSmall_.png");
		}
		if (mainmealIconsImage == null) {
			mainmealIconsImage = GraphicsUtil.loadImage("/mainmealIcons_.png");
		}
		if (workstageIconsImage == null) {
			workstageIconsImage = GraphicsUtil.loadImage("/workstageIcons_.png");
		}
		if (backImage == null) {
			backImage = GraphicsUtil.loadImage("/back.png");
		}
		if (menuLogoImage == null) {
			menuLogoImage = GraphicsUtil.loadImage("/menuLogo.png");
		}
	}

	private static void releaseMainMenuImages() {
		submenuTabsImage = null;
		mainmealsDivImage = null;
		cursorImage = null;
		mainmealsSmallImage = null;
		mainmealIconsImage = null;
		backImage = null;
		menuLogoImage = null;
	}

	private static void loadSubmenuImages() {
		if (submenuBackgroundImage == null) {
			submenuBackgroundImage = GraphicsUtil.loadImage("/submenuBackground1.png");
		}
		if (menuBackgroundTileImage == null) {
			menuBackgroundTileImage = GraphicsUtil.loadImage("/menuBackgroundTile.png");
		}
		if (miniGameSelectedImage == null) {
			miniGameSelectedImage = GraphicsUtil.loadImage("/buttonMiniGameSelected.png");
		}
		if (miniGameUnselectedImage == null) {
			miniGameUnselectedImage = GraphicsUtil.loadImage("/buttonMiniGameUnselected.png");
		}
		if (submenuIconsImage == null) {
			submenuIconsImage = GraphicsUtil.loadImage("/submenuIcons.png");
		}
		if (submenuArrowsImage == null) {
			submenuArrowsImage = GraphicsUtil.loadImage("/submenuArrows.png");
		}
		if (submenuArrowsBigImage == null) {
			submenuArrowsBigImage = GraphicsUtil.loadImage("/submenuArrowsBig.png");
		}
		// backImage is shared with the main menu loader, so either one may load it first.
		if (backImage == null) {
			backImage = GraphicsUtil.loadImage("/back.png");
		}
	}

	private static void releaseSubmenuImages() {
		submenuBackgroundImage = null;
		menuBackgroundTileImage = null;
		miniGameSelectedImage = null;
		miniGameUnselectedImage = null;
		submenuArrowsImage = null;
		if (submenuArrowsBigImage != null) {
			submenuArrowsBigImage = null;
		}
		backImage = null;
	}

	// Picks the background matching the scene bit that is set.
	private static void loadBackground() {
		// Each later check needs backgroundImage to still be null, so the first matching bit in
		// this order wins. A loaded background is kept until releaseBackground clears it.
		if ((sceneFlags & 0x400000L) != 0L && backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/background01.png");
		}
		if ((sceneFlags & 0x800000L) != 0L && backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/background02.png");
		}
		if ((sceneFlags & 0x1000000L) != 0L && backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/background03.png");
		}
		if (((sceneFlags & 0x2000000L) != 0L || (sceneFlags & 0x4000000L) != 0L) && backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/background04.png");
		}
		if ((sceneFlags & 0x8000000L) != 0L && backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/background05.png");
		}
	}

	private static void releaseBackground() {
		backgroundImage = null;
		cleanUp();
	}

	private static void loadGameImages() {
		// Result and HUD images load before the rest, and every load is skipped if the image is
		// already present.
		loadResultImages();
		loadHudImages();
		if (resultStarImage == null) {
			resultStarImage = GraphicsUtil.loadImage("/resultStar.png");
		}
		if (actionbarsImage == null) {
			actionbarsImage = GraphicsUtil.loadImage("/actionbars.png");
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

	private static boolean isKeyTriggered(int key, boolean ignoreLock) {
		// Lock bit 0x400 can be bypassed with ignoreLock, but bit 0x20 always blocks the key.
		if (GameScreen.isKeyDown(key) && (ignoreLock || (GameScreen.flags & 0x400) == 0) && (GameScreen.flags & 0x20) == 0) {
			return true;
		}
		return false;
	}

	private static void toggleMinigameGroup() {
		if ((menuFlags & 0x100L) != 0L) {
			setMenuState(512, true);
			// This moves from the group starting at 256 to the one at 512. The position comes from
			// minigameOrder, overriding the 6 that setMenuState just set.
			currentMinigame = findMinigameIndex(1);
			return;
		}
		if ((menuFlags & 0x200L) != 0L) {
			setMenuState(256, true);
			currentMinigame = findMinigameIndex(0);
		}
	}

	private static void previousMinigameGroup() {
		if ((menuFlags & 0x100L) != 0L) {
			setMenuState(512, true);
			currentMinigame = 18;
			return;
		}
		if ((menuFlags & 0x200L) != 0L) {
			setMenuState(256, true);
			// The "- 1" is the position just before where the later group starts in minigameOrder.
			currentMinigame = findMinigameIndex(1) - 1;
			return;
		}
		if ((menuFlags & 0x400L) != 0L) {
			setMenuState(512, true);
			currentMinigame = findMinigameIndex(2) - 1;
			return;
		}
		if ((menuFlags & 0x800L) != 0L) {
			setMenuState(1024, true);
			currentMinigame = findMinigameIndex(3) - 1;
		}
	}

	/**
	 * Before initSpecialMinigames runs, the count is 0, so this returns false without touching the
	 * array.
	 */
	private static boolean isSpecialMinigame(int minigame) {
		int i = 0;
		while (i < specialMinigameCount) {
			if (specialMinigames[i] == minigame)
				return true;

			i++;
		}
		return false;
	}

	/**
	 * This scans the first 19 entries of minigameOrder, which must be set up with at least that
	 * many. It returns -1 when the value is absent.
	 */
	private static int findMinigameIndex(int value) {
		int i = 0;
		while (i < 19) {
			if (minigameOrder[i] == value)
				return i;

			i++;
		}
		return -1;
	}

	private static void initSpecialMinigames() {
		specialMinigames = new int[] { 4, 5, 6, 7, 8, 9, 14, 15, 16, 17 };

		specialMinigameCount = 10;
	}

	private static void startCountdown() {
		if (countdownImage == null) {
			countdownImage = GraphicsUtil.loadImage("/countdown.png");
		}
		// Minigame and submenu texts are freed before play starts.
		releaseTexts(2);
		releaseTexts(3);
		// The flags are reset to the single countdown bit, so nothing from the menu carries into
		// play.
		gameFlags = 0;
		gameFlags |= 0x40;
		screenFlags = 0;
		screenFlags |= 0x40;
		countdownValue = 3;
		countdownStart = System.currentTimeMillis();
		elapsedTime = 0L;
		// The keys are reset and cleared so a press made in the menu does not register in the
		// first frame of play.
		KeyMapper.resetKeys();
		gameStarted = true;
		KeyMapper.clearKeys();
		// This clears the 0x400 and 0x20 bits that isKeyTriggered checks.
		GameScreen.flags = 0;
	}

	private static void loadTexts(int screen) {
		// Screen codes overlap. Screen 2 loads submenu and minigame texts, screen 4 loads ingame
		// and minigame texts, and screen 3 loads submenu texts plus those of currentMinigame.
		if (((screen == 1) || (screen == 2) || (screen == 3))) {
			submenuTexts = null;
			submenuTexts = ScreenLoader.load("submenus");
		}

		if (((screen == 4) || (screen == 5) || (screen == 6))) {
			ingameTexts = null;
			ingameTexts = ScreenLoader.load("ingame");
		}

		if (((screen == 2) || (screen == 4))) {
			int count = getWorldMinigameCount();
			// This clamps menuIndex before getSelectedMinigame indexes its 7-entry table. In world
			// 5 (count 1), any index becomes 0.
			if (menuIndex >= count) {
				menuIndex = (count - 1);
			}

			int minigame = getSelectedMinigame();
			String str = "minigame";
			// This pads to two digits: minigame index 8 loads "minigame09" and index 9 loads
			// "minigame10".
			if (minigame + 1 < 10) {
				str = new StringBuffer().append(str).append("0").toString();
			}

			String name = new StringBuffer().append(str).append(minigame + 1).toString();

			minigameTexts = null;
			minigameTexts = ScreenLoader.load(name);
		}

		if (((screen == 3) || (screen == 5))) {
			String str = "minigame";
			if (currentMinigame + 1 < 10) {
				str = new StringBuffer().append(str).append("0").toString();
			}

			String name = new StringBuffer().append(str).append(currentMinigame + 1).toString();

			minigameTexts = null;
			minigameTexts = ScreenLoader.load(name);
		}

		if (screen == 7) {
			minigameTexts = null;
			minigameTexts = ScreenLoader.load("help");
		}

		if (screen == 0) {
			// The main texts are reloaded only when missing or when their name no longer matches
			// "main_" plus the current language.
			if (((MainCanvas.mainTexts == null) || (!("main_".concat(ScreenLoader.getLanguage()).equals(MainCanvas.mainTexts.name))))) {
				MainCanvas.mainTexts = ScreenLoader.load("main");
			}
		}
	}

	/**
	 * This uses the same screen codes as loadTexts and drops the same references.
	 */
	private static void releaseTexts(int screen) {
		if (((screen == 1) || (screen == 2) || (screen == 3))) {
			submenuTexts = null;
		}

		if (((screen == 4) || (screen == 5) || (screen == 6))) {
			ingameTexts = null;
		}

		if (((screen == 2) || (screen == 4))) {
			minigameTexts = null;
		}

		if (((screen == 3) || (screen == 5))) {
			minigameTexts = null;
		}

		if (screen == 7) {
			minigameTexts = null;
		}

		if (screen == 0) {
			MainCanvas.mainTexts = null;
		}
	}

	private static int getWorldMinigameCount() {
		switch (currentWorld) {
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
	 * getWorldMinigameCount. World 2 lists minigame 0 again.
	 */
	private static int[] getWorldMinigames() {
		switch (currentWorld) {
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

		return (int[]) null;
	}

	private static int getSelectedMinigame() {
		int[] arrayOfInt;
		// These tables duplicate getWorldMinigames and must be kept in step with it.
		switch (currentWorld) {
		case 1:
			arrayOfInt = new int[] { 0, 1, 2, 3, -1, -1, -1 };

			break;
		case 2:
			arrayOfInt = new int[] { 4, 5, 0, 6, 7, 8, 9 };

			break;
		case 3:
			arrayOfInt = new int[] { 10, 11, 12, 13, -1, -1, -1 };

			break;
		case 4:
			arrayOfInt = new int[] { 14, 15, 16, 17, -1, -1, -1 };

			break;
		case 5:
			arrayOfInt = new int[] { 18, -1, -1, -1, -1, -1, -1 };

			break;
		default:
			return -1;
		}

		// menuIndex must be within 0..6. Entries of -1 come back as -1.
		return arrayOfInt[menuIndex];
	}

	private static void toggleSound() {
		// Muting sets soundChanged only outside gameplay. Unmuting always restarts the music.
		if (MainCanvas.soundState == 1) {
			MainCanvas.soundState = 0;
			MainCanvas.soundPlayer.setEnabled(false);
			if (!inGameplay) {
				MainCanvas.soundChanged = 1;
			}
		} else {
			MainCanvas.soundState = 1;
			MainCanvas.soundPlayer.setEnabled(true);
			MainCanvas.playMusic();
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

	private static void drawSplash(Graphics paramGraphics) {
		paramGraphics.setClip(0, 0, screenWidth, screenHeight);

		// The splash is loaded lazily on first draw. Nothing is drawn if loading returned null.
		if (splashImage == null) {
			splashImage = GraphicsUtil.loadImage("/splash.png");
		}

		if (splashImage != null) {
			GraphicsUtil.drawImage(paramGraphics, splashImage, screenWidth >> 1, screenHeight >> 1, 3);
		}
	}

	private static void drawMessage(Graphics paramGraphics, String text, boolean centered) {
		// This makes a blink cycle. Calls with timer 0..3 only count up, calls with 4..10 draw,
		// and the call at 10 wraps the timer to 0, so the text shows on 7 of every 11 calls.
		if (messageTimer > 3) {
			paramGraphics.setClip(0, 0, screenWidth, screenHeight);
			GraphicsUtil.selectFont(messageFont);
			int y;
			if (centered) {
				y = screenHeight >> 1;
			} else {
				// The division runs first, so for a height of 320 this is 106 * 2 = 212, not 213.
				y = screenHeight / 3 * 2;
			}
			int lines = GraphicsUtil.wrapText(text, screenWidth * 3 / 4, MainCanvas.lineInfo, GraphicsUtil.getFont(paramGraphics));
			GraphicsUtil.setColor(paramGraphics, 0);
			// The box is centred on y. For 3 lines the top is y - 14 and the height 42, with rows
			// -1, 0 and 1 drawn at 14-pixel steps.
			GraphicsUtil.fillRect(paramGraphics, messageBoxX, y - 14 * (lines >> 1), screenWidth, 14 * lines);
			int row = -(lines / 2);
			int line = 0;
			// Each line entry packs the start offset in bits 18+ and the length in bits 10..17.
			while (row < lines - lines / 2) {
				GraphicsUtil.drawSubstring(paramGraphics, text, MainCanvas.lineInfo[line] >> 18 & 0x3fff,
						MainCanvas.lineInfo[line] >> 10 & 0xff, screenWidth >> 1, y + row * 14, 17);
				row++;
				line++;
			}
			messageTimer++;
			if (messageTimer > 10) {
				messageTimer = 0;
			}
		} else {
			messageTimer++;
		}
	}

	/**
	 * This counts up once per call. At 50 it sets introFinished and then stays at 50.
	 */
	private static void updateIntro() {
		if (introCounter < 50)
			introCounter += 1;
		else if (introCounter == 50)
			introFinished = true;
	}
}
