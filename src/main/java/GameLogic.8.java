import javax.microedition.lcdui.Image;

/**
 * Static pointer handling for the menu and game screens. onPointerPressed, onPointerDragged and
 * onPointerReleased pick layout and behaviour by eventType, and apart from the noted cases they
 * return -1.
 */
public final class GameLogic
{
	public static ScreenLoader activeScreen = null;

	private static MenuList navigator;

	public static int screenWidth;

	public static int screenHeight;

	public static int areaWidth;

	public static int offsetX;

	private static int buttonXs[] = null;

	private static int keyRowMap[] = null;

	private static long buttonMask;

	private static boolean paused;

	private static Image buttonImage;

	private static Image backgroundImage;

	private static int selectedIndex;

	private static int selectedGroup;

	private static boolean dialogOpen;

	private static Image cursorImage2;

	public static int currentLevel;

	public static boolean dirtyFlag;

	private static int hitCounts[] = null;

	public static long dirtyFlags;

	public static boolean forceRedraw;

	public static boolean needsRedraw;

	private static int lockCounter;

	private static boolean quickMode;

	private static int hintFrames = 0;

	private static int dragAccumulator = 0;

	private static int pageOffset;

	private static String currentLabel = null;

	/**
	 * Event 2 hands the point to GameScreen and returns its result unchanged. Every other path
	 * returns -1.
	 */
	public static int onPointerDragged(final int eventType, final int x, final int y)
	{
		if (eventType == 2)
		{
			return GameScreen.handleRelease(x, y);
		}
		switch (eventType)
		{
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
			// The layout is a 240x240 block centred vertically. startY is its top edge, so on a
			// 320-high screen it is 40.
			final int startY = (GameLogic.screenHeight - 240) / 2;
			final int[] bo1 =
			{
					1, 2, 4, 8, 16, 32
			};
			for (int i = 0; i < 5; ++i)
			{
				// The buttons sit on columns of (areaWidth - 40) / 3, and bx is the centre of
				// column i+1. With areaWidth 240 and offsetX 0 the step is 66, so button 0 is
				// centred at 53 and its hit box spans 37..69.
				final int bx = GameLogic.offsetX + 20 + (i + 1) * ((GameLogic.areaWidth - 40) / 3) - (GameLogic.areaWidth - 40) / 3 / 2;
				final int by = startY + 56;
				if (isPointInRect(x, y, bx - 16, by, 32, 32))
				{
					// bo1[i+1] yields 2,4,8,16,32, which then folds to 2,8,32,32,32. The 0x8000
					// bit is added after folding. For example, 4 becomes 8, then 0x8008. Only the
					// highlight moves; Fire on release sets selectedGroup from it.
					GameLogic.buttonMask = bo1[i + 1];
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
				// Levels are paged in sixes. currentLevel 8 gives base 6, so this checks indices
				// 6..11. Index 19 ends the scan.
				final int index = j + 6 * (GameLogic.currentLevel / 6);
				if (index == 19)
				{
					break;
				}
				// A keyRowMap entry of -1 means that index has no button. Any other value is a row
				// index into buttonXs.
				if (GameLogic.keyRowMap[index] != -1)
				{
					final int fw = GameLogic.cursorImage2.getWidth();
					final int fh = GameLogic.cursorImage2.getHeight();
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
			// Dragging only scrolls while the text has more lines than fit. hintFrames holds the
			// last y, which onPointerPressed records for events 86/87.
			if (GameLogic.navigator.totalLines != GameLogic.navigator.visibleLines)
			{
				GameLogic.dragAccumulator += y - GameLogic.hintFrames;
				GameLogic.hintFrames = y;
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
			final int miniGameCount = miniGameCountForGroup();
			final int customGroup = 0;
			final int selectedCustom = 0;
			final int selectedBundleGroup = 0;
			final int[] ids = stageIdsForGroup();
			final int visibleCount = (miniGameCount < 4) ? miniGameCount : 4;
			final int itemWidth = 32, itemHeight = 32;
			final int listY = (GameLogic.screenHeight - 240) / 2 + 176;
			for (int k = 0; k < visibleCount; ++k)
			{
				final int bx2 = (GameLogic.screenWidth - 240) / 2 + 40 + k * (itemWidth + 8);
				final int by2 = listY + 32;
				if (isPointInRect(x, y, bx2, by2 - itemHeight / 2, itemWidth, itemHeight) && GameLogic.dialogOpen)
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
			final int tx0 = (GameLogic.screenWidth - 240) / 2 + 120;
			// The two dialog buttons are 168x24 and centred 24 px above and 24 px below the block
			// centre. ty0 and ty2 differ by 48.
			final int ty0 = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 24;
			final int ty2 = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 72;
			final int bw = 168, bh = 24;
			if (isPointInRect(x, y, tx0 - bw / 2, ty0 - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = false;
			}
			else if (isPointInRect(x, y, tx0 - bw / 2, ty2 - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = true;
			}
			GameLogic.needsRedraw = true;
			break;
		}
		return -1;
	}

	public static int onPointerPressed(final int eventType, final int x, final int y)
	{
		// Drag events 86/87 only record the y origin for the next delta. All other events mark the
		// screen for a full redraw.
		if (eventType != 86 && eventType != 87)
		{
			GameLogic.needsRedraw = true;
			GameLogic.dirtyFlag = true;
			GameLogic.forceRedraw = true;
		}
		else
		{
			GameLogic.hintFrames = y;
		}
		int j = 0;
		switch (eventType)
		{
		case 2:
			if (GameScreen.finished)
			{
				return -1;
			}
			GameScreen.handleDrag(x, y);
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
			final int[] bo1 =
			{
					1, 2, 4, 8, 16, 32
			};
			for (int i = 0; i < 5; ++i)
			{
				final int bx = GameLogic.offsetX + 20 + (i + 1) * ((GameLogic.areaWidth - 40) / 3) - (GameLogic.areaWidth - 40) / 3 / 2;
				final int by = startY + 56;
				if (isPointInRect(x, y, bx - 16, by, 32, 32))
				{
					GameLogic.buttonMask = bo1[i + 1];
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
			// Levels 10, 11 and 18 are remapped to 4, 5 and 14 before paging. A release then lands
			// on the page holding the remapped level.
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
			// This scan starts from the page base and stops at index 19. From base 0 it can test
			// indices 0..18, not just one page.
			for (int index7 = 0; index7 < 19; ++index7)
			{
				final int index8 = index7 + 6 * (GameLogic.currentLevel / 6);
				if (index8 == 19)
				{
					break;
				}
				if (GameLogic.keyRowMap[index8] != -1)
				{
					final int sy = GameLogic.buttonXs[GameLogic.keyRowMap[index8]];
					// The row hit box starts 36 px into the 240-wide block. Its size is taken from
					// cursorImage2.
					if (isPointInRect(x, y, (GameLogic.screenWidth - 240) / 2 + 120 - 84, sy - 12, GameLogic.cursorImage2.getWidth(),
							GameLogic.cursorImage2.getHeight()))
					{
						GameLogic.currentLevel = index8;
						GameLogic.needsRedraw = true;
						return -1;
					}
				}
			}
			GameLogic.needsRedraw = true;
			break;
		case 122:
			final int miniGameCount2 = miniGameCountForGroup();
			final int customGroup2 = 0;
			final int selectedCustom2 = 0;
			final int selectedBundleGroup2 = 0;
			final int[] ids2 = stageIdsForGroup();
			int maxStep = 0;
			// selectedIndex 4, 5 and 6 shift the tapped slot by 1, 2 and 3. Any other value leaves
			// the slot index unshifted.
			if (GameLogic.selectedIndex == 4)
			{
				maxStep = 1;
			}
			else if (GameLogic.selectedIndex == 5)
			{
				maxStep = 2;
			}
			else if (GameLogic.selectedIndex == 6)
			{
				maxStep = 3;
			}
			final int visibleCount = (miniGameCount2 < 4) ? miniGameCount2 : 4;
			final int itemWidth = 32, itemHeight = 32;
			final int listY = (GameLogic.screenHeight - 240) / 2 + 176;
			for (int k = 0; k < visibleCount; ++k)
			{
				final int bx2 = (GameLogic.screenWidth - 240) / 2 + 40 + k * (itemWidth + 8);
				final int by2 = listY + 32;
				if (isPointInRect(x, y, bx2, by2 - itemHeight / 2, itemWidth, itemHeight))
				{
					if (GameLogic.dialogOpen)
					{
						GameLogic.selectedIndex = k + maxStep;
					}
					// Returning here skips the redraw flags set below the loop.
					return -1;
				}
			}
			GameLogic.needsRedraw = true;
			GameLogic.forceRedraw = true;
			break;
		case 123:
			final int tx0 = (GameLogic.screenWidth - 240) / 2 + 120;
			final int ty0 = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 24;
			final int ty2 = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 72;
			final int bw = 168, bh = 24;
			if (isPointInRect(x, y, tx0 - bw / 2, ty0 - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = false;
			}
			else if (isPointInRect(x, y, tx0 - bw / 2, ty2 - bh / 2, bw, bh))
			{
				GameLogic.dialogOpen = true;
			}
			GameLogic.needsRedraw = true;
			break;
		}
		return -1;
	}

	public static int onPointerReleased(final int eventType, final int x, final int y)
	{
		// Any event except a drag marks a full redraw before dispatch.
		if (eventType != 86 && eventType != 87)
		{
			GameLogic.needsRedraw = true;
			GameLogic.dirtyFlag = true;
			GameLogic.forceRedraw = true;
		}
		switch (eventType)
		{
		case 2:
			if (GameScreen.finished)
			{
				MainCanvas.lastKey = KeyMapper.getFireKey();
				return -1;
			}
			GameScreen.handlePress(x, y);
			break;
		default:
			break;
		case 13:
			// Event 13 is the only case that returns 1.
			return 1;
		case 68:
		case 70:
		case 85:
			GameLogic.needsRedraw = true;
			final int idx = MainCanvas.hitTestMenu(MainCanvas.menuData, 0 + MainCanvas.menuOffsetX + MainCanvas.canvasWidth / 4, 64,
					MainCanvas.canvasWidth / 2, GameLogic.screenHeight - 64 - 64, MainCanvas.menuItemCount, 1, x, y);
			// hitTestMenu answers 5000 and 5001 for scroll hits rather than item indices. These
			// are turned into up and down moves.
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
			for (int index5 = 0; index5 < 6; ++index5)
			{
				final int index6 = index5 + 6 * (GameLogic.currentLevel / 6);
				if (index6 == 19)
				{
					break;
				}
				if (GameLogic.keyRowMap[index6] != -1)
				{
					final int sy = GameLogic.buttonXs[GameLogic.keyRowMap[index6]];
					if (isPointInRect(x, y, (GameLogic.screenWidth - 240) / 2 + 120 - 84, sy - 12, GameLogic.cursorImage2.getWidth(),
							GameLogic.cursorImage2.getHeight()))
					{
						GameLogic.currentLevel = index6;
						MainCanvas.lastKey = KeyMapper.getFireKey();
						GameLogic.currentLevel = index6;
						return -1;
					}
				}
			}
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
				// The cursor is nudged before the up move. Position 2 drops to 1, and
				// menuItemCount drops to menuItemCount - 2.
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
				// Before the down move, menuItemCount - 2 jumps by 2, and anything below 2 is
				// raised to 2.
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
			final int miniGameCount2 = miniGameCountForGroup();
			final int customGroup2 = 0;
			final int selectedCustom2 = 0;
			final int selectedBundleGroup2 = 0;
			final int[] ids2 = stageIdsForGroup();
			// With the dialog closed, any tap in this screen acts as fire.
			if (!GameLogic.dialogOpen)
			{
				MainCanvas.lastKey = KeyMapper.getFireKey();
				return -1;
			}
			final int visibleCount = (miniGameCount2 < 4) ? miniGameCount2 : 4;
			final int itemWidth = 32, itemHeight = 32;
			final int listY = (GameLogic.screenHeight - 240) / 2 + 176;
			for (int k = 0; k < visibleCount; ++k)
			{
				final int bx2 = (GameLogic.screenWidth - 240) / 2 + 40 + k * (itemWidth + 8);
				final int by2 = listY + 32;
				if (isPointInRect(x, y, bx2, by2 - itemHeight / 2, itemWidth, itemHeight))
				{
					MainCanvas.lastKey = KeyMapper.getFireKey();
					return -1;
				}
			}
			final int ny = (GameLogic.screenWidth - 240) / 2 + 240 - 30;
			// buy is always 64 (240 - 176), whatever the screen height. It vertically centres the
			// arrows in the strip below the list.
			final int buy = (GameLogic.screenHeight - 240) / 2 + 240 - (176 + (GameLogic.screenHeight - 240) / 2);
			// The right arrow box is 30x60, on the block's right edge. The left arrow below is
			// 30x30.
			if (isPointInRect(x, y, ny, 176 + (GameLogic.screenHeight - 240) / 2 + (buy >> 1) - 30, 30, 30 << 1))
			{
				if (GameLogic.dialogOpen)
				{
					MainCanvas.lastKey = KeyMapper.rightKey();
					GameLogic.dirtyFlag = true;
					GameLogic.forceRedraw = true;
				}
				// Stepping right past the last mini game wraps selectedIndex back to 0.
				if (GameLogic.selectedIndex >= miniGameCount2)
				{
					GameLogic.selectedIndex = 0;
				}
			}
			final int ny2 = (GameLogic.screenWidth - 240) / 2 + 0;
			if (isPointInRect(x, y, ny2, 176 + (GameLogic.screenHeight - 240) / 2 + (buy >> 1) - 10, 30, 30))
			{
				if (GameLogic.dialogOpen)
				{
					// Stepping left from 0 wraps to miniGameCount2 before the left key is issued.
					if (GameLogic.selectedIndex == 0)
					{
						GameLogic.selectedIndex = miniGameCount2;
					}
					MainCanvas.lastKey = KeyMapper.leftKey();
					GameLogic.dirtyFlag = true;
					GameLogic.forceRedraw = true;
				}
				if (GameLogic.selectedIndex <= 0)
				{
					GameLogic.selectedIndex = (miniGameCount2 - 2);
				}
			}
			GameLogic.needsRedraw = true;
			GameLogic.forceRedraw = true;
			break;
		case 123:
			final int tx0 = (GameLogic.screenWidth - 240) / 2 + 120;
			final int ty0 = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 24;
			final int ty2 = (GameLogic.screenHeight - 240) / 2 + 120 - 48 + 72;
			final int bw = 168, bh = 24;
			if (isPointInRect(x, y, tx0 - bw / 2, ty0 - bh / 2, bw, bh))
			{
				// Both dialog buttons reset pageOffset to 0 and send fire. Which one was hit is
				// not recorded here.
				GameLogic.pageOffset = 0;
				MainCanvas.lastKey = KeyMapper.getFireKey();
			}
			else if (isPointInRect(x, y, tx0 - bw / 2, ty2 - bh / 2, bw, bh))
			{
				GameLogic.pageOffset = 0;
				MainCanvas.lastKey = KeyMapper.getFireKey();
			}
			GameLogic.needsRedraw = true;
			break;
		}
		return -1;
	}

	public static boolean isPointInRect(final int sx, final int sy, final int rx, final int ry, final int rw,
			final int rh)
	{
		// Edges are excluded. A rect at rx 10 with rw 32 accepts x from 11 to 41 only.
		return sx > rx && sx < rx + rw && sy > ry && sy < ry + rh;
	}

	private static void handleAllowedKey()
	{
		// quickMode sets lockCounter to 2, otherwise 1. It is set before saveState and the
		// change to screen 68.
		if (GameLogic.quickMode)
		{
			GameLogic.lockCounter = 2;
		}
		else
		{
			GameLogic.lockCounter = 1;
		}
		saveState();
		MainCanvas.changeScreen(68);
	}

	private static void dispatchKey(final int key)
	{
		MainCanvas.clearPrompt(key);
	}

	private static boolean isKeyAllowed(final int key)
	{
		return KeyMapper.isRightSoftKey(key);
	}

	private static boolean isActionEnabled(final int key)
	{
		return KeyMapper.isLeftSoftKey(key);
	}
}
