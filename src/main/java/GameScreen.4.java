import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared game-screen state and per-tick logic. All fields are static, so there is one board and
 * one ball set per process.
 */
public final class GameScreen {
	private static int frameCounter2;
	private static Image spriteSheet;
	public static int animCounter;
	private static int cycle;
	public static int frameCounter;
	private static Image markerImage;
	private static Image bannerImage;
	private static Image barImage;
	private static Image auxImage;
	private static int blinkCount;
	private static int lives;
	private static int count;
	private static long[] keyMasks;
	private static long lastFlags;
	private static int score;
	private static int originX;
	private static int animTick;
	private static int drawFlags;
	private static int bonusCount;
	public static int actionFlags;
	public static int frame;
	public static int delay;
	public static int effectMode;
	public static int arrowMode;
	public static int effectTimer;
	public static int misses;
	public static int hitCount;
	public static int extraCount;
	public static int[] ballXs;
	public static int[] ballYs;
	public static int[] ballSpeeds;
	public static int[] ballAngles;
	public static long lastTick;
	public static boolean finished;
	public static boolean bonusReady;
	public static boolean fastMode;
	public static boolean isLocked;
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;

	/**
	 * Draws one cropped region of the sprite sheet for the current cycle. The sheet is drawn
	 * shifted left and up by the region's sheet origin, so only that region shows through the
	 * clip. Cycles 0-3 and 4-7 each show one pose. Cycles 8-15 show two pieces, plus a third from
	 * cycle 12. Cycle 16 and above draws nothing.
	 */
	private static void drawFrame(Graphics g) {
		if (cycle < 4) {
			g.setClip(Engine.offsetX + misses + 120, Engine.offsetY + hitCount + 0, 64, 31);
			// A positive clipWidth narrows the sprite clip further. Zero or negative width leaves
			// the sprite clip as set.
			if (clipWidth > 0)
				g.clipRect(clipX, clipY, clipWidth, clipHeight);
			// For example, the clip starts at x+120 and the sheet at x+120-86, so sheet columns
			// 86-149 and rows 0-30 are visible.
			GraphicsUtil.drawImage(g, spriteSheet, Engine.offsetX + misses + 120 - 34 - 52,
					Engine.offsetY + hitCount + 0 - 0 - 0, 0);
		} else if (cycle < 8) {
			g.setClip(Engine.offsetX + misses + 120, Engine.offsetY + hitCount - 21, 56, 55);
			if (clipWidth > 0)
				g.clipRect(clipX, clipY, clipWidth, clipHeight);
			GraphicsUtil.drawImage(g, spriteSheet, Engine.offsetX + misses + 120 - 34 - 52,
					Engine.offsetY + hitCount - 21 - 31, 0);
		} else if (cycle < 16) {
			if (cycle >= 12) {
				g.setClip(Engine.offsetX + misses + 96 - 8, Engine.offsetY + hitCount + 62 - 3, 62, 29);
				if (clipWidth > 0)
					g.clipRect(clipX, clipY, clipWidth, clipHeight);
				GraphicsUtil.drawImage(g, spriteSheet, Engine.offsetX + misses + 96 - 8 - 59,
						Engine.offsetY + hitCount + 62 - 3 - 181, 0);
			}
			g.setClip(Engine.offsetX + misses + 120, Engine.offsetY + hitCount - 28, 31, 64);
			if (clipWidth > 0)
				g.clipRect(clipX, clipY, clipWidth, clipHeight);
			GraphicsUtil.drawImage(g, spriteSheet, Engine.offsetX + misses + 120 - 119,
					Engine.offsetY + hitCount - 28 - 86, 0);
			g.setClip(Engine.offsetX + misses + 113, Engine.offsetY + hitCount + 41, 11, 32);
			if (clipWidth > 0)
				g.clipRect(clipX, clipY, clipWidth, clipHeight);
			GraphicsUtil.drawImage(g, spriteSheet, Engine.offsetX + misses + 113 - 48,
					Engine.offsetY + hitCount + 41 - 181, 0);
		}
	}

	private static void tickTimer() {
		// The interval runs from the end of the previous step, because lastTick is re-read after
		// advanceRow.
		if (delay + lastTick < System.currentTimeMillis()) {
			advanceRow();
			lastTick = System.currentTimeMillis();
		}
	}

	private static void spawnEffect() {
		int luck = 0;
		// abs(nextInt() % 100) is 0-99, so values 61-99 trigger: 39 in 100.
		if ((luck = Math.abs(Engine.rand.nextInt() % 100)) > 60) {
			effectProject(
					Engine.offsetX + misses + 66 - 15 + Math.abs(Engine.rand.nextInt() % 86),
					Engine.offsetY + hitCount + 48, 3 + Math.abs(Engine.rand.nextInt() % 3),
					effectTimer);
		}
	}

	/**
	 * Bit 2 of keyState is the hold key. On the press edge it counts a hit if the next row is type
	 * 2. frameCounter2 then counts the ticks the key stays held.
	 */
	private static void handleHold() {
		if (!bonusReady && (KeyMapper.keyState & 2) != 0) {
			if (hasType(ballYs[frame + 1], 2)) {
				actionFlags++;
			}
			bonusReady = true;
			frameCounter2 = 0;
		} else if (bonusReady && (KeyMapper.keyState & 2) != 0) {
			frameCounter2++;
		} else if (bonusReady && (KeyMapper.keyState & 2) == 0) {
			bonusReady = false;
		}

		if (hasType(ballYs[frame + 1], 1)) {
			if (!hasFlag(ballYs[frame + 1], 1)
					&& KeyMapper.isHeld(1, extraCount)) {
				extraCount = 0;
				markFlag(1);
				setState(1);
			}
		}
	}

	/**
	 * Advances the timed sequence chosen by setState. cycle counts ticks since the state began.
	 * Each finishing branch clears arrowMode, and then ORs in one of two size-dependent dirty
	 * bits, chosen by whether the area is 128 pixels wide or less.
	 */
	private static void updateState() {

		switch (arrowMode) {
		case 1:
			cycle++;
			if (cycle >= 16) {
				effectMode = 1;
				arrowMode = 0;
				Engine.dirtyFlags = 0x200000L;
				if (Engine.areaWidth <= 128)
					Engine.dirtyFlags |= 0x2000000L;
				else
					Engine.dirtyFlags |= 0x1000000L;
			}
			break;
		case 2:
			cycle++;

			// 2 * 16 + 3 is 35 ticks.
			if (cycle >= 2 * 16 + 3) {
				arrowMode = 0;
				// This assigns rather than ORs, so earlier dirty bits are dropped.
				if (frame < 45)
					Engine.dirtyFlags = 0x200000L;
				else
					Engine.dirtyFlags = 0;

				if (Engine.areaWidth <= 128)
					Engine.dirtyFlags |= 0x2000000L;
				else
					Engine.dirtyFlags |= 0x1000000L;
			} else if (cycle == 4) {
				isLocked = false;
			} else if (cycle == 5) {
				effectMode++;
				Engine.dirtyFlags = 16L;

				if (Engine.areaWidth <= 128)
					Engine.dirtyFlags |= 0x2000000L;
				else
					Engine.dirtyFlags |= 0x1000000L;
			}
			break;
		case 3:
			arrowMode = 0;
			return;
		case 4:
			cycle++;

			if (cycle >= 2 * 16 + 3) {
				arrowMode = 0;
				if (Engine.areaWidth <= 128)
					Engine.dirtyFlags |= 0x2000000L;
				else
					Engine.dirtyFlags |= 0x1000000L;
				finished = true;
			} else if (cycle == 5) {
				effectMode += 2;
			} else if (cycle == 20) {
				effectTimer = 4;
			}
			break;
		case 5:
			cycle++;
			if (cycle >= 15) {
				arrowMode = 0;
				finished = true;
			}
			break;
		case 6:
			cycle++;
			if (cycle >= 2 * 15) {
				arrowMode = 0;
				Engine.dirtyFlags = 0x200000L;
				if (Engine.areaWidth <= 128)
					Engine.dirtyFlags |= 0x2000000L;
				else
					Engine.dirtyFlags |= 0x1000000L;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Steps the board one row. ballYs has 52 entries because frame can reach 50 here and index
	 * frame + 1 is then read.
	 */
	private static void advanceRow() {
		if (finished)
			return;
		if (frame < 50) {
			// effectTimer is set to 4 at cycle 20 of state 4. After that the row stays put.
			if (effectTimer != 4) {
				frame++;
			}
			if (frame >= 10) {
				fastMode = false;
			} else if (frame == 2) {
				fastMode = true;
				if (Engine.areaWidth <= 128)
					Engine.dirtyFlags |= 0x2000000L;
				else
					Engine.dirtyFlags |= 0x1000000L;
			}

			// Looks four rows ahead and locks input before a type-2 row arrives.
			if (frame + 4 < 50) {
				if (hasType(ballYs[frame + 4], 2)) {
					isLocked = true;
				}
			}

			if (hasType(ballYs[frame], 1)) {
				if (!hasFlag(ballYs[frame], 1)) {
					setState(5);
				}
			} else if (hasType(ballYs[frame], 2)) {
				// Only the last row of a type-2 run is judged. Earlier rows hand their flags
				// forward at the end of this method.
				if (!hasType(ballYs[frame + 1], 2)) {
					if (hasFlag(ballYs[frame], 2)) {
						setState(4);
					} else if (hasFlag(ballYs[frame], 0)) {
						if ((actionFlags < 1)
								&& frameCounter2 < (delay / 60) * 4 / 3) {
							setState(5);
						} else {
							setState(2);
						}
					}
				}
			} else if (hasType(ballYs[frame], 3)) {
				if (animCounter == 0) {
					setState(6);
				} else {
					drawFlags = 0x400;
					drawFlags |= 0x20;
					drawFlags |= 0x80;
				}
			} else if (hasType(ballYs[frame], 4)) {
				if (animCounter == 1) {
					setState(6);
					effectMode |= 0x0010;
				} else {
					drawFlags = 0x400;
					drawFlags |= 0x20;
					drawFlags |= 0x80;
				}
			} else if (hasType(ballYs[frame], 5)) {
				if (animCounter == 2) {
					setState(6);
				} else {
					drawFlags = 0x400;
					drawFlags |= 0x20;
					drawFlags |= 0x80;
				}
			}

			if (hasType(ballYs[frame + 1], 1)) {
				return;
			} else if (hasType(ballYs[frame + 1], 2)) {
				if (!hasType(ballYs[frame], 2)) {
					if (bonusReady && frameCounter2 > 1) {
						markFlag(2);

					}
				} else {
					// Copies the row, flag bits included, into the next type-2 row so the run is
					// judged as one.
					ballYs[frame + 1] = ballYs[frame];
				}
			}
			return;
		}
		finished = true;
	}

	private static void initBoard() {
		// Row types sit in bits 2-4, hence the << 2. For example, 2 << 2 = 8 reads back as type 2.
		// Adjacent type-2 rows form one run.
		ballYs = new int[52];
		for (int i = 0; i < ballYs.length; i++)
			ballYs[i] = 0;
		ballYs[8] = 1 << 2;
		ballYs[14] = 2 << 2;
		ballYs[15] = 2 << 2;
		ballYs[20] = 2 << 2;
		ballYs[21] = 2 << 2;
		ballYs[26] = 4 << 2;
		ballYs[32] = 2 << 2;
		ballYs[33] = 2 << 2;
		ballYs[40] = 3 << 2;
		ballYs[46] = 2 << 2;
		ballYs[47] = 2 << 2;
	}

	// the row type is packed into bits 2-4
	private static boolean hasType(int data, int lower) {
		if (((data >> 2) & 0x07) == lower) {
			return true;
		} else {
			return false;
		}
	}

	// the row flag is packed into bits 5-6
	private static boolean hasFlag(int data, int lower) {
		if (((data >> 5) & 0x03) == lower) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Enters a sequence state and resets its tick count. State 3 is cleared again on the next
	 * updateState.
	 */
	private static void setState(int state) {
		arrowMode = state;
		switch (arrowMode) {
		case 1:
			cycle = 0;
			fastMode = false;
			Engine.dirtyFlags = 16L;
			if (Engine.areaWidth <= 128)
				Engine.dirtyFlags |= 0x2000000L;
			else
				Engine.dirtyFlags |= 0x1000000L;
			break;
		case 2:
		case 4:
			frameCounter2 = 0;
			actionFlags = 0;
			cycle = 0;
			// Going from 1 jumps to 2. Any other value advances by 2.
			if (effectMode == 1) {
				effectMode = 2;
			} else {
				effectMode += 2;
			}
			if (arrowMode == 4) {
				drawFlags = 0x0800;
				drawFlags |= 0x10;
				drawFlags |= 0x80;
			}
			break;
		case 3:
			break;
		case 5:
			cycle = 0;
			drawFlags = 0x1000;
			drawFlags |= 0x08;
			drawFlags |= 0x80;
			break;
		case 6:
			cycle = 0;
			Engine.dirtyFlags = 16L;
			if (Engine.areaWidth <= 128)
				Engine.dirtyFlags |= 0x2000000L;
			else
				Engine.dirtyFlags |= 0x1000000L;
			break;
		default:
			break;
		}
	}

	private static void markFlag(int data) {
		// Flags go into bits 5-6. For example, markFlag(2) sets 0x40 on the next row.
		ballYs[frame + 1] |= data << 5;
	}

	/**
	 * animCounter is a 1-based slot number, 1 to 6. Input is ignored while a ball is in flight or
	 * held, or unless the current ball is at rest.
	 */
	private static void handleMove(int keyStatus) {
		if ((actionFlags & 0x01) != 0 || (actionFlags & 0x02) != 0
				|| bonusReady || (actionFlags & 0x10) != 0) {
			return;
		}

		// The rest position is 61 + ((min(width, height) - 122) >> 2). For example, min 240 gives
		// 61 + 29 = 90. That value or 6 more is accepted.
		if (!(ballXs[animCounter - 1] == 61 + (((Engine.areaWidth < Engine.areaHeight ? Engine.areaWidth
				: Engine.areaHeight) - 122) >> 2)
                || ballXs[animCounter - 1] == 61 + (((Engine.areaWidth < Engine.areaHeight ? Engine.areaWidth
                        : Engine.areaHeight) - 122) >> 2) + 6)) {
			return;
		}

		if (KeyMapper.isPrevKey(keyStatus)) {
			animCounter--;
			// Wraps from 1 to 6.
			if (animCounter < 1)
				animCounter = 6;
			delay = 0;
			Engine.pendingSecHint = true;
		} else if (KeyMapper.isNextKey(keyStatus)) {
			animCounter++;
			// Wraps from 6 to 1.
			if (animCounter > 6)
				animCounter = 1;
			delay = 0;
			Engine.pendingSecHint = true;
		} else if (isPressed(keyStatus)) {
			if ((ballSpeeds[animCounter - 1] & 0x01) != 0
					&& ballYs[animCounter - 1] == frameCounter + 1) {
				bonusReady = true;
				frameCounter++;
				Engine.dirtyFlags |= 0x10L;
			} else {
				Engine.dirtyFlags |= 0x20L;

				for (int i = 0; i < 6; i++) {
					if (ballYs[i] == frameCounter + 1) {
						delay = 1 + i;
						break;
					}
				}
			}
			frame++;
		}
	}

	/**
	 * Only the first matching bit acts, tested in the order 0x04, 0x02, 0x10, 0x20, 0x08, 0x40.
	 */
	private static void drawPanel(Graphics g, int option) {
		if ((option & 0x04) != 0) {
			drawWheel(g);
			drawCountdown(g);
			updateTimer();
			updateCells2();
			Engine.dirtyFlag = true;
			int spaceX = 0;
			if (Engine.areaWidth <= 128 && Engine.areaHeight <= 128) {
				// Small screens (both sides at most 128) shift the box a full 122 left instead of
				// half.
				spaceX = (Engine.screenWidth >> 1) - 122;
			} else {
				spaceX = (Engine.screenWidth >> 1) - 61;
			}
			Engine.drawTextBox(g, Engine.currentMenu.getText(7),
					spaceX, Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 + 12, 122,
					20, false, false);
		} else if ((option & 0x02) != 0) {
			drawWheel(g);
			drawCountdown(g);
			updateTimer();
			updateCells2();
			Engine.dirtyFlag = true;
			int spaceX = 0;
			if (Engine.areaWidth <= 128 && Engine.areaHeight <= 128) {
				spaceX = (Engine.screenWidth >> 1) - 122;
			} else {
				spaceX = (Engine.screenWidth >> 1) - 61;
			}

			Engine.drawTextBox(g, Engine.currentMenu.getText(7),
					spaceX, Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 + 12, 122,
					20, false, false);
		} else if ((option & 0x10) != 0) {
			drawWheel(g);
			drawCountdown(g);
			updateTimer();
			updateCells2();
			Engine.dirtyFlag = true;
			int spaceX = 0;
			if (Engine.areaWidth <= 128 && Engine.areaHeight <= 128) {
				spaceX = (Engine.screenWidth >> 1) - 122;
			} else {
				spaceX = (Engine.screenWidth >> 1) - 61;
			}
			Engine.drawTextBox(g, Engine.currentMenu.getText(7),
					spaceX, Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 + 12, 122,
					20, false, false);

		} else if ((option & 0x20) != 0) {
			drawWheel(g);
			drawCountdown(g);
		} else if ((option & 0x08) != 0) {
			drawWheel(g);
			drawCountdown(g);
		} else if ((option & 0x40) != 0) {
			drawWheel(g);

			// Other fail counts leave bonusCount unchanged.
			switch (Engine.failCount) {
			case 0:
				bonusCount = 5;
				break;
			case 1:
				bonusCount = 4;
				break;
			case 2:
				bonusCount = 3;
			}
		}
		// 0x16 is 0x02 | 0x04 | 0x10, the three branches that also run the timer and cell update.
		if ((option & 0x16) > 0) {
			Engine.dirtyFlags |= 0x600000L;
		}else{
			Engine.dirtyFlags &= ~0x600000L;
		}
	}

	/**
	 * Per-tick ball motion for the current slot. It is pulled back 5 per tick until its angle test
	 * hits, waits with bit 0x04, then returns 5 per tick. At rest it gets bit 0x40.
	 */
	private static void updateCells2() {
		if (finished)
			return;
		if ((actionFlags & 0x01) != 0) {
			if ((Engine.stateFlags & 0x02) != 0 || (Engine.stateFlags & 0x10) != 0) {
				resetSectors();
				actionFlags = 0x02;
			}
			return;
		} else if ((actionFlags & 0x04) != 0) {
			resetAllFlags();
			actionFlags = 0x08;
			return;
		}

		if (bonusReady) {
			// These slot angles must match those in selectMenu and moveMenu.
			ballSpeeds[animCounter - 1] |= 8;
			ballSpeeds[animCounter - 1] &= ~0x40;
			ballXs[animCounter - 1] -= 5;
			boolean collision = false;
			if (animCounter == 1) {
				collision = isInsideCenter(270, ballXs[animCounter - 1]);
			} else if (animCounter == 2) {
				collision = isInsideCenter(306, ballXs[animCounter - 1]);
			} else if (animCounter == 3) {
				collision = isInsideCenter(342, ballXs[animCounter - 1]);
			} else if (animCounter == 4) {
				collision = isInsideCenter(23, ballXs[animCounter - 1]);
			} else if (animCounter == 5) {
				collision = isNearCenter(60, ballXs[animCounter - 1]);
			} else if (animCounter == 6) {
				collision = isNearCenter(100, ballXs[animCounter - 1]);
			}

			if (collision) {
				bonusReady = false;
				ballSpeeds[animCounter - 1] = 4;
			}
			Engine.pendingSecHint = true;
		}
		if ((ballSpeeds[animCounter - 1] & 0x04) != 0) {
			// frameCounter2 starts at 0 and counts up to 16 before the release.
			if (frameCounter2 > 15) {
				ballSpeeds[animCounter - 1] = 2;
				ballSpeeds[animCounter - 1] |= 0x10;
				ballSpeeds[animCounter - 1] &= ~0x04;
				frameCounter2 = 0;
			} else {
				frameCounter2++;
			}
		}

		if ((ballSpeeds[animCounter - 1] & 0x10) != 0) {
			ballXs[animCounter - 1] += 5;
			// Clamped to the same rest position handleMove checks, so overshoot from the step of 5
			// is removed.
			if (ballXs[animCounter - 1] >= 61 + ((((Engine.areaWidth < Engine.areaHeight ? Engine.areaWidth
                    : Engine.areaHeight) - 122) >> 2))) {
				ballXs[animCounter - 1] = 61 + ((((Engine.areaWidth < Engine.areaHeight ? Engine.areaWidth
                        : Engine.areaHeight) - 122) >> 2));
				ballSpeeds[animCounter - 1] |= 0x40;
				ballSpeeds[animCounter - 1] &= ~0x10;

				if (frameCounter == 6) {
					finished = true;
				}
			}
		}
	}

	/**
	 * Maps frameCounter in pairs to draw flags. Values outside 0-6 return the previous drawFlags.
	 */
	private static int pickWidth() {
		switch (frameCounter) {
		case 0:
		case 1:
			drawFlags = 0x1000;
			drawFlags |= 0x80;
			drawFlags |= 0x08;
			break;
		case 2:
		case 3:
			drawFlags = 0x0800;
			drawFlags |= 0x80;
			drawFlags |= 0x10;
			break;
		case 4:
		case 5:
			drawFlags = 0x0400;
			drawFlags |= 0x80;
			drawFlags |= 0x20;
			break;
		case 6:
			if (frame == 6) {
				drawFlags = 0x0200;
				drawFlags |= 0x100;
				drawFlags |= 0x40;
			} else {
				drawFlags = 0x0400;
				drawFlags |= 0x80;
				drawFlags |= 0x20;
			}
			break;
		}
		return drawFlags;
	}

	/**
	 * Taps only count while the current ball is at rest. A first tap on a slot selects it, and a
	 * tap on the already selected slot confirms. Once finished, any tap confirms.
	 */
	private static void selectMenu(int ex, int ey) {
		if (finished) {
			MainCanvas.lastKey = KeyMapper.confirmKey();
			return;
		}
		if ((ballSpeeds[animCounter - 1] & 0x40) != 0) {
			if (hitTestAtAngle(
					ex,
					ey,
					270,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				if (animCounter != 1) {
					animCounter = 1;
				delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.confirmKey();
				}
				return;

			} else if (hitTestAtAngle(
					ex,
					ey,
					306,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 0 - 24,
					50,
					48)) {
				if (animCounter != 2) {
					animCounter = 2;
				delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.confirmKey();
				}
				return;
			} else if (hitTestAtAngle(
					ex,
					ey,
					342,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				if (animCounter != 3) {
					animCounter = 3;
				delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.confirmKey();
				}
				return;
			} else if (hitTestAtAngle(
					ex,
					ey,
					23,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				if (animCounter != 4) {
					animCounter = 4;
				delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.confirmKey();
				}
				return;
			} else if (hitTestAtAngle(
					ex,
					ey,
					60,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				if (animCounter != 5) {
					animCounter = 5;
				delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.confirmKey();
				}
				return;
			} else if (hitTestAtAngle(
					ex,
					ey,
					100,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				if (animCounter != 6) {
					animCounter = 6;
				delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.confirmKey();
				}
				return;
			}
		}
	}

	/**
	 * Like selectMenu, but it only selects and never confirms.
	 */
	private static void moveMenu(int ex, int ey) {
		if ((ballSpeeds[animCounter - 1] & 0x40) != 0) {
			if (hitTestAtAngle(
					ex,
					ey,
					270,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				animCounter = 1;
				delay = 0;
			} else if (hitTestAtAngle(
					ex,
					ey,
					306,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 0 - 24,
					50,
					48)) {
				animCounter = 2;
				delay = 0;

			} else if (hitTestAtAngle(
					ex,
					ey,
					342,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				animCounter = 3;
				delay = 0;
			} else if (hitTestAtAngle(
					ex,
					ey,
					23,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				animCounter = 4;
				delay = 0;
			} else if (hitTestAtAngle(
					ex,
					ey,
					60,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				animCounter = 5;
				delay = 0;
			} else if (hitTestAtAngle(
					ex,
					ey,
					100,
					ballXs[0],
					Engine.screenWidth >> 1,
					Engine.offsetY + (Engine.areaHeight * 37 / 59) + 24 - 20 - 24,
					50,
					48)) {
				animCounter = 6;
				delay = 0;
			}
			return;
		}
	}

}
