import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLogic {

	public static ScreenLoader currentMenu = null;
	public static ScreenLoader itemStrings = null;
	public static ScreenLoader activeScreen = null;
	public static int screenWidth;
	public static int screenHeight;
	private static StringBuffer textBuffer;
	private static int menuSound;
	private static int gameSound;
	private static byte initialized = 0;
	private static Image splashImage;
	private static int fontId;
	public static int offsetX;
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
	private static Image headerImage;
	private static Image backImage2;
	private static Image backgroundImage2;
	private static Image cursorImage2;
	private static Image arrowImage2;
	private static Image arrowImage3;
	private static int scrollOffset;
	public static int currentLevel;
	private static int[] leftPanelFlags = null;
	private static int[] itemFlags = null;
	private static int[] bonusCounts = null;
	private static int levelTicks;
	public static boolean countdownActive;
	private static Image backgroundImage3;
	private static Image frameImage2;
	private static Image arrowImage4;
	private static Image footerImage;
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
	private static int animFrame;
	private static int animLength;
	private static Image leftImage;
	private static Image opinionsImage;
	private static int hintTimer;
	private static int[] allowedIds = null;
	private static int allowedCount;
	public static boolean isStarted;
	private static int cueFrames;
	private static int lockCounter;
	public static boolean inEditMode;
	private static int inputMask;
	private static int loadStep = 0;
	private static Image bgImage = null;
	private static String currentLabel = null;
	private static byte codeEntered;

	private static void applyLeftPanelState() {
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
			leftPanelFlags[currentLevel] &= 0xfffffff7;
			leftPanelFlags[currentLevel] &= 0xffffffef;
			leftPanelFlags[currentLevel] &= 0xffffffdf;
			leftPanelFlags[currentLevel] &= 0xffffffbf;

			if ((keys & 8) != 0) {
				// This assigns rather than ORs, so a rank replaces the whole entry
				// and only that one bit is left.
				leftPanelFlags[currentLevel] = 8;
			} else if ((keys & 16) != 0) {
				leftPanelFlags[currentLevel] = 16;
			} else if ((keys & 32) != 0) {
				leftPanelFlags[currentLevel] = 32;
			} else if ((keys & 64) != 0) {
				leftPanelFlags[currentLevel] = 64;
			}
		} else {
			// Result bits 128 and 256 both set bit 2. These bits are ORed in and build up until cleared
			// elsewhere.
			if ((keys & 128) != 0) {
				leftPanelFlags[currentLevel] |= 2;
			} else if ((keys & 256) != 0) {
				leftPanelFlags[currentLevel] |= 2;
			}

			// The lowest bit wins. For example, 512 and 2048 held together record only 512.
			if ((keys & 512) != 0) {
				leftPanelFlags[currentLevel] |= 512;
			} else if ((keys & 1024) != 0) {
				leftPanelFlags[currentLevel] |= 1024;
			} else if ((keys & 2048) != 0) {
				leftPanelFlags[currentLevel] |= 2048;
			} else if ((keys & 4096) != 0) {
				leftPanelFlags[currentLevel] |= 4096;
			}
		}

		MainCanvas.saveSettings();
	}

	private static void applyRightPanelState() {
		int keys = GameScreen.getProgress();

		if (codeEntered == 1) {
			keys = GameScreen.getStageDuration(inputMask);
			codeEntered = 0;
		}

		if ((modeFlags & 16) == 0) {
			// This mirrors applyLeftPanelState bit for bit but writes to itemFlags. Change both
			// together.
			itemFlags[currentLevel] &= 0xfffffff7;
			itemFlags[currentLevel] &= 0xffffffef;
			itemFlags[currentLevel] &= 0xffffffdf;
			itemFlags[currentLevel] &= 0xffffffbf;

			if ((keys & 8) != 0) {
				itemFlags[currentLevel] = 8;
			} else if ((keys & 16) != 0) {
				itemFlags[currentLevel] = 16;
			} else if ((keys & 32) != 0) {
				itemFlags[currentLevel] = 32;
			} else if ((keys & 64) != 0) {
				itemFlags[currentLevel] = 64;
			}
		} else {
			if ((keys & 128) != 0) {
				itemFlags[currentLevel] |= 2;
			} else if ((keys & 256) != 0) {
				itemFlags[currentLevel] |= 2;
			}

			if ((keys & 512) != 0) {
				itemFlags[currentLevel] |= 512;
			} else if ((keys & 1024) != 0) {
				itemFlags[currentLevel] |= 1024;
			} else if ((keys & 2048) != 0) {
				itemFlags[currentLevel] |= 2048;
			} else if ((keys & 4096) != 0) {
				itemFlags[currentLevel] |= 4096;
			}
		}

		MainCanvas.saveSettings();
	}

	public static void setLayoutMode(int step) {
		switch (step) {
		case 0:
			return;
		case 1:
			inputLocked = true;
			helpShown = false;
			return;
		case 2:
			layoutMode = 0;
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

				int[] stageItems = { 3, 8, 8, 1, 8, 0, 8 };
			} else {
				layoutRows = new int[] { 1, 1, 1, 1, 1 };

				layoutPositions = new int[] { 210, 270, 330, 390 };

				int[] stageItems = { 5, 3, 1, 5, 2 };
			}

			inputLocked = true;
			break;
		default:
			break;
		}
	}

	private static void setRequestFlag() {
		initialized = 1;
	}

	private static String buildLabel(int minigame, int step) {
		// The shared buffer is emptied each call. A minigame or step that is not listed returns an
		// empty string.
		textBuffer.setLength(0);

		switch (minigame) {
		case 0:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(currentMenu.getString(20));
				break;
			}

			break;
		case 1:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(20));
				break;
			}

			break;
		case 3:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(currentMenu.getString(21));
				break;
			case 3:
				textBuffer.append(itemStrings.getString(4)).append(" ").append(currentMenu.getString(20));
				break;
			}

			break;
		case 10:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(20));
			}

			break;
		case 11:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(20));
			}

			break;
		case 12:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(currentMenu.getString(20));
				break;
			}

			break;
		case 13:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(currentMenu.getString(20));
				break;
			}

			break;
		case 2:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(21));
			}

			break;
		case 18:
			switch (step) {
			case 0:
				textBuffer.append(itemStrings.getString(1)).append(" ").append(currentMenu.getString(21));
				break;
			default:
				break;
			case 1:
				textBuffer.append(itemStrings.getString(2)).append(" ").append(currentMenu.getString(21));
				break;
			case 2:
				textBuffer.append(itemStrings.getString(3)).append(" ").append(currentMenu.getString(21));
				break;
			case 3:
				textBuffer.append(itemStrings.getString(4)).append(" ").append(currentMenu.getString(21));
				break;
			case 4:
				textBuffer.append(itemStrings.getString(5)).append(" ").append(currentMenu.getString(20));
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
			// Entering menu 64 always restarts its list at the first item.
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

	private static void loadMusic() {
		gameSound = MainCanvas.musicPlayer.load("/ingameMusic.mid");
		menuSound = MainCanvas.musicPlayer.load("/menuMusic.mid");
	}

	private static void resetMenuImages() {
		if (arrowImage == null) {
			arrowImage = GraphicsUtil.loadImage("/submenuTabs.png");
		}
		if (cursorImage == null) {
			cursorImage = GraphicsUtil.loadImage("/mainmealsDiv.png");
		}
		if (bannerImage == null) {
			bannerImage = GraphicsUtil.loadImage("/cursor.png");
		}
		if (buttonImage == null) {
			buttonImage = GraphicsUtil.loadImage("/mainmealsSmall_.png");
		}
		if (backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/mainmealIcons_.png");
		}
		if (frameImage == null) {
			frameImage = GraphicsUtil.loadImage("/workstageIcons_.png");
		}
		if (backImage == null) {
			backImage = GraphicsUtil.loadImage("/back.png");
		}
		if (footerImage == null) {
			footerImage = GraphicsUtil.loadImage("/menuLogo.png");
		}
	}

	private static void releaseMainMenuImages() {
		arrowImage = null;
		cursorImage = null;
		bannerImage = null;
		buttonImage = null;
		backgroundImage = null;
		backImage = null;
		footerImage = null;
	}

	private static void resetPanelImages() {
		if (headerImage == null) {
			headerImage = GraphicsUtil.loadImage("/submenuBackground1.png");
		}
		if (backImage2 == null) {
			backImage2 = GraphicsUtil.loadImage("/menuBackgroundTile.png");
		}
		if (backgroundImage2 == null) {
			backgroundImage2 = GraphicsUtil.loadImage("/buttonMiniGameSelected.png");
		}
		if (cursorImage2 == null) {
			cursorImage2 = GraphicsUtil.loadImage("/buttonMiniGameUnselected.png");
		}
		if (arrowImage2 == null) {
			arrowImage2 = GraphicsUtil.loadImage("/submenuIcons.png");
		}
		if (arrowImage3 == null) {
			arrowImage3 = GraphicsUtil.loadImage("/submenuArrows.png");
		}
		if (bgImage == null) {
			bgImage = GraphicsUtil.loadImage("/submenuArrowsBig.png");
		}
		// backImage is shared with the main menu loader, so either one may load it first.
		if (backImage == null) {
			backImage = GraphicsUtil.loadImage("/back.png");
		}
	}

	private static void unloadSubmenuImages() {
		headerImage = null;
		backImage2 = null;
		backgroundImage2 = null;
		cursorImage2 = null;
		arrowImage3 = null;
		if (bgImage != null) {
			bgImage = null;
		}
		backImage = null;
	}

	// Picks the background matching the scene bit that is set.
	private static void loadLevelImages() {
		// Each later check needs backgroundImage3 to still be null, so the first matching bit in
		// this order wins. A loaded background is kept until unloadBackgroundImage clears it.
		if ((animStartTime & 0x400000L) != 0L && backgroundImage3 == null) {
			backgroundImage3 = GraphicsUtil.loadImage("/background01.png");
		}
		if ((animStartTime & 0x800000L) != 0L && backgroundImage3 == null) {
			backgroundImage3 = GraphicsUtil.loadImage("/background02.png");
		}
		if ((animStartTime & 0x1000000L) != 0L && backgroundImage3 == null) {
			backgroundImage3 = GraphicsUtil.loadImage("/background03.png");
		}
		if (((animStartTime & 0x2000000L) != 0L || (animStartTime & 0x4000000L) != 0L) && backgroundImage3 == null) {
			backgroundImage3 = GraphicsUtil.loadImage("/background04.png");
		}
		if ((animStartTime & 0x8000000L) != 0L && backgroundImage3 == null) {
			backgroundImage3 = GraphicsUtil.loadImage("/background05.png");
		}
	}

	private static void unloadBackgroundImage() {
		backgroundImage3 = null;
		pauseBriefly();
	}

	private static void loadGameImages() {
		// Result and HUD images load before the rest, and every load is skipped if the image is
		// already present.
		loadResultImages();
		loadHudImages();
		if (bubbleImage == null) {
			bubbleImage = GraphicsUtil.loadImage("/resultStar.png");
		}
		if (actionBarsImage == null) {
			actionBarsImage = GraphicsUtil.loadImage("/actionbars.png");
		}
		if (countdownImage == null) {
			countdownImage = GraphicsUtil.loadImage("/countdown.png");
		}
	}

	private static void loadResultImages() {
		if (frameImage2 == null) {
			frameImage2 = GraphicsUtil.loadImage("/mamaBig.png");
		}
		if (leftImage == null) {
			leftImage = GraphicsUtil.loadImage("/resultBackground_.png");
		}
		if (opinionsImage == null) {
			opinionsImage = GraphicsUtil.loadImage("/opinions.png");
		}
	}

	private static void loadHudImages() {
		if (arrowImage4 == null) {
			arrowImage4 = GraphicsUtil.loadImage("/mamaSmall.png");
		}
		if (pauseImage == null) {
			pauseImage = GraphicsUtil.loadImage("/responseSigns.png");
		}
		if (keyIconsImage == null) {
			keyIconsImage = GraphicsUtil.loadImage("/keyIcons.png");
		}
	}

	private static boolean isSelectable(int key, boolean ignoreLock) {
		// Lock bit 0x400 can be bypassed with ignoreLock, but bit 0x20 always blocks the key.
		if (KeyMapper.isFire(key) && (ignoreLock || (KeyMapper.keyState & 0x400) == 0) && (KeyMapper.keyState & 0x20) == 0) {
			return true;
		}
		return false;
	}

	private static void wrapLevelForward() {
		if ((buttonMask & 0x100L) != 0L) {
			applyScreenFlag(512, true);
			// This moves from the group starting at 256 to the one at 512. The position comes from
			// keyColMap, overriding the 6 that applyScreenFlag just set.
			currentLevel = indexOfLevel(1);
			return;
		}
		if ((buttonMask & 0x200L) != 0L) {
			applyScreenFlag(256, true);
			currentLevel = indexOfLevel(0);
		}
	}

	private static void wrapLevelBackward() {
		if ((buttonMask & 0x100L) != 0L) {
			applyScreenFlag(512, true);
			currentLevel = 18;
			return;
		}
		if ((buttonMask & 0x200L) != 0L) {
			applyScreenFlag(256, true);
			// The "- 1" is the position just before where the later group starts in keyColMap.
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
	private static boolean containsAllowedId(int minigame) {
		int i = 0;
		while (i < allowedCount) {
			if (allowedIds[i] == minigame)
				return true;

			i++;
		}
		return false;
	}

	/**
	 * This scans the first 19 entries of keyColMap, which must be set up with at least that
	 * many. It returns -1 when the value is absent.
	 */
	private static int indexOfLevel(int value) {
		int i = 0;
		while (i < 19) {
			if (keyColMap[i] == value)
				return i;

			i++;
		}
		return -1;
	}

	private static void initTables() {
		allowedIds = new int[] { 4, 5, 6, 7, 8, 9, 14, 15, 16, 17 };

		allowedCount = 10;
	}

	private static void startGame() {
		if (countdownImage == null) {
			countdownImage = GraphicsUtil.loadImage("/countdown.png");
		}
		// Minigame and submenu texts are freed before play starts.
		unloadBundlesForScreen(2);
		unloadBundlesForScreen(3);
		// The flags are reset to the single countdown bit, so nothing from the menu carries into
		// play.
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
		countdownActive = true;
		GameScreen.startRound();
		// This clears the 0x400 and 0x20 bits that isSelectable checks.
		KeyMapper.keyState = 0;
	}

	private static void loadBundlesForScreen(int screen) {
		// Screen codes overlap. Screen 2 loads submenu and minigame texts, screen 4 loads ingame
		// and minigame texts, and screen 3 loads submenu texts plus those of currentLevel.
		if (((screen == 1) || (screen == 2) || (screen == 3))) {
			activeScreen = null;
			activeScreen = ScreenLoader.load("submenus");
		}

		if (((screen == 4) || (screen == 5) || (screen == 6))) {
			currentMenu = null;
			currentMenu = ScreenLoader.load("ingame");
		}

		if (((screen == 2) || (screen == 4))) {
			int count = miniGameCountForGroup();
			// This clamps selectedIndex before getSelectedMinigame indexes its 7-entry table. In world
			// 5 (count 1), any index becomes 0.
			if (selectedIndex >= count) {
				selectedIndex = (count - 1);
			}

			int minigame = getSelectedMinigame();
			String str = "minigame";
			// This pads to two digits: minigame index 8 loads "minigame09" and index 9 loads
			// "minigame10".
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
			// The main texts are reloaded only when missing or when their name no longer matches
			// "main_" plus the current language.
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
			activeScreen = null;
		}

		if (((screen == 4) || (screen == 5) || (screen == 6))) {
			currentMenu = null;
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

		return (int[]) null;
	}

	private static int getSelectedMinigame() {
		int[] arrayOfInt;
		// These tables duplicate stageIdsForGroup and must be kept in step with it.
		switch (selectedGroup) {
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

		// selectedIndex must be within 0..6. Entries of -1 come back as -1.
		return arrayOfInt[selectedIndex];
	}

	private static void toggleMusic() {
		// Muting arms menuRefresh only outside gameplay. Unmuting always restarts the menu music.
		if (MainCanvas.soundMuted == 0) {
			MainCanvas.soundMuted = 1;
			MainCanvas.musicPlayer.setMuted(true);
			if (!inEditMode) {
				MainCanvas.menuRefresh = 1;
			}
		} else {
			MainCanvas.soundMuted = 0;
			MainCanvas.musicPlayer.setMuted(false);
			MainCanvas.playSound(menuSound, 0);
		}
	}

	// Maps menu commands 102..120 to minigame indices 0..18.
	private static int keyCodeToIndex(int command) {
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

	private static void drawScrollingText(Graphics paramGraphics, String text, boolean centered) {
		// This makes a blink cycle. Calls with timer 0..3 only count up, calls with 4..10 draw,
		// and the call at 10 wraps the timer to 0, so the text shows on 7 of every 11 calls.
		if (menuTicks > 3) {
			paramGraphics.setClip(0, 0, screenWidth, screenHeight);
			GraphicsUtil.selectFont(fontId);
			int y;
			if (centered) {
				y = screenHeight >> 1;
			} else {
				// The division runs first, so for a height of 320 this is 106 * 2 = 212, not 213.
				y = screenHeight / 3 * 2;
			}
			int lines = GraphicsUtil.splitLines(text, screenWidth * 3 / 4, MainCanvas.cachedLines, GraphicsUtil.getFont(paramGraphics));
			GraphicsUtil.setColor(paramGraphics, 0);
			// The box is centred on y. For 3 lines the top is y - 14 and the height 42, with rows
			// -1, 0 and 1 drawn at 14-pixel steps.
			GraphicsUtil.fillRect(paramGraphics, offsetX, y - 14 * (lines >> 1), screenWidth, 14 * lines);
			int row = -(lines / 2);
			int line = 0;
			// Each line entry packs the start offset in bits 18+ and the length in bits 10..17.
			while (row < lines - lines / 2) {
				GraphicsUtil.drawSubstring(paramGraphics, text, MainCanvas.cachedLines[line] >> 18 & 0x3fff,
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
}
