import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	private static Image spriteSheet;
	private static Image frameImage;
	private static Image cursorImage;
	private static Image iconImage;
	private static Image labelImage;
	private static Image markerImage;

	private static Image bannerImage;
	private static Image barImage;
	private static Image auxImage;
	private static Image adjusterImage;

	private static Image arrowsImage;

	public static int animCounter;
	public static int frameCounter;
	public static int frame;
	public static int delay;

	public static int effectMode;
	public static int arrowMode;
	public static int misses;
	public static int hitCount;
	public static int extraCount;

	public static int[] ballXs;
	public static int[] ballYs;

	public static int[] ballSpeeds;

	public static boolean bonusReady;
	public static boolean fastMode;
	public static boolean isLocked;

	private static int tickCount;
	private static int frameCounter2;
	private static int cycle;

	private static int blinkCount;
	private static int lives;

	private static int[] hitXs;
	private static int[] hitYs;
	private static int[] hitRightKeys;
	private static int[] hitDownKeys;

	private static long lastFlags;

	private static int drawFlags;

	private static int bonusCount;

	public static boolean finished;

	private static int[] buttonFrames = null;

	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;

	public static boolean ready;

	private static int touchX;
	private static int touchY;

	private static void applyCodeHandle2(int x, int y) {
		if (finished) {
			MainCanvas.lastKey = KeyMapper.getFireKey();
			return;
		}
		int x0 = GameLogic.screenWidth >> 1;
		// This is the vertical anchor shared by all slot drawing. Multiplying before dividing
		// keeps precision: with areaHeight 236, 236 * 37 / 59 = 148.
		int y0 = GameLogic.offsetY + GameLogic.areaHeight * 37 / 59;
		// Every read of ballSpeeds[animCounter - 1] needs animCounter in 1..3; 0 or 4 would index
		// outside the three slots.
		if ((ballSpeeds[animCounter - 1] & 64) != 0) {
			// The three slots are tested in the order 270, 0, 90 degrees, so where their areas
			// overlap the first match wins. The side targets sit 20 pixels higher than the centre
			// one, the same lift the cursor gets in paintSlots.
			if (hitTestAtAngle(x, y, 270, ballXs[0], x0, y0 + 24 - 20
					- 24, 50, 48)) {
				// Tapping a different slot only selects it and clears delay. Tapping the slot that
				// is already selected acts as the fire key.
				if (animCounter != 1) {
					animCounter = 1;
					delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.getFireKey();
				}
			} else if (hitTestAtAngle(x, y, 0, ballXs[0], x0, y0
					+ 24 - 0 - 24, 50, 48)) {
				if (animCounter != 2) {
					animCounter = 2;
					delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.getFireKey();
				}
			} else if (hitTestAtAngle(x, y, 90, ballXs[0], x0, y0 + 24
					- 20 - 24, 50, 48)) {
				if (animCounter != 3) {
					animCounter = 3;
					delay = 0;
				} else {
					MainCanvas.lastKey = KeyMapper.getFireKey();
				}
			}
		}
	}

	/**
	 * This mirrors applyCodeHandle2, except that a hit always selects the slot and never sends
	 * fire.
	 */
	private static void applyCode2(int x, int y) {
		if ((ballSpeeds[animCounter - 1] & 64) != 0) {
			if (hitTestAtAngle(x, y, 270, ballXs[0],
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 + 24 - 20 - 24,
					50, 48)) {
				animCounter = 1;
				delay = 0;
			} else if (hitTestAtAngle(x, y, 0, ballXs[0],
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 + 24 - 0 - 24,
					50, 48)) {
				animCounter = 2;
				delay = 0;
			} else if (hitTestAtAngle(x, y, 90, ballXs[0],
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 + 24 - 20 - 24,
					50, 48)) {
				animCounter = 3;
				delay = 0;
			}

		}
	}

	private static void paintSlots(Graphics g) {
		// The 122x110 board comes from source (128, 0) of the sprite sheet. It is centred
		// horizontally and spans anchor - 55 to anchor + 55.
		drawClipped(g, spriteSheet, (GameLogic.screenWidth >> 1) - 61,
				GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122,
				110, 128, 0, 0, false);
		drawClipped(g, frameImage, (GameLogic.screenWidth >> 1) - 61 + 61 - 38,
				GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55 - 18
						- 49, 77, 49, 0, 0, 0, false);

		// Per-slot bits: 4 hides the slot body, 1 adds the frame overlay, 32 shows the icon and 64
		// shows the cursor.
		if ((ballSpeeds[0] & 4) == 0) {
			drawRotatedSprite(g, 270, ballXs[0], spriteSheet,
					GameLogic.screenWidth >> 1,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 20,
					48, 42, 0, 128);
		}
		if ((ballSpeeds[0] & 1) != 0) {
			drawRotatedSprite(g, 270, ballXs[0], frameImage,
					GameLogic.screenWidth >> 1,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24
							- 23 - 20, 34, 23, 77, 0);
		}

		if ((ballSpeeds[1] & 4) == 0) {
			drawRotatedSprite(g, 0, ballXs[1], spriteSheet,
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
		}
		if ((ballSpeeds[1] & 1) != 0) {
			drawRotatedSprite(g, 0, ballXs[1], frameImage,
					GameLogic.screenWidth >> 1,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24
							- 16, 30, 16, 77, 23);
		}

		if ((ballSpeeds[2] & 4) == 0) {
			drawRotatedSprite(g, 90, ballXs[2], spriteSheet,
					GameLogic.screenWidth >> 1,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 20,
					48, 42, 0, 128);
		}
		if ((ballSpeeds[2] & 1) != 0) {
			drawRotatedSprite(g, 90, ballXs[2], frameImage,
					GameLogic.screenWidth >> 1,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24
							- 16 - 20, 30, 16, 77, 39);
		}

		// The icon source x is 20 * ballYs[i]. shuffleSlots puts 1..3 in ballYs, so x is 20, 40 or
		// 60. When delay equals the slot number, the icon is shown even without bit 32.
		if ((ballSpeeds[0] & 32) != 0 || delay == 1) {
			drawRotatedSprite(g, 270, ballXs[0], iconImage,
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 + 24 - 20, 20, 20,
					20 * ballYs[0], 0);
		}
		if ((ballSpeeds[1] & 32) != 0 || delay == 2) {
			drawRotatedSprite(g, 0, ballXs[1], iconImage,
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 + 24, 20, 20,
					20 * ballYs[1], 0);
		}
		if ((ballSpeeds[2] & 32) != 0 || delay == 3) {
			drawRotatedSprite(g, 90, ballXs[2], iconImage,
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 + 24 - 20, 20, 20,
					20 * ballYs[2], 0);

		}

		if ((ballSpeeds[animCounter - 1] & 64) != 0) {
			int angle = 0;
			int offsetY = 0, offsetX = 0;
			if (animCounter == 1) {
				offsetY = 20;
				angle = 270;
			} else if (animCounter == 2) {
				angle = 0;
			} else if (animCounter == 3) {
				offsetY = 20;
				angle = 90;
			}

			drawRotatedSprite(g, angle, ballXs[0], cursorImage,
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 + 24 - offsetY
							- 24, 50, 48, 0, 0);
		}

		// Bit 4 on the selected slot swaps in a 44x44 sprite from (128, 110) and redraws that
		// slot's frame piece flat instead of rotated.
		if ((ballSpeeds[animCounter - 1] & 4) != 0) {
			int angle = 0;
			int offsetY = 0;
			if (animCounter == 1) {
				offsetY = 20;
				angle = 270;
			} else if (animCounter == 2) {
				angle = 0;
			} else if (animCounter == 3) {
				offsetY = 20;
				angle = 90;
			}
			drawRotatedSprite(g, angle, ballXs[animCounter - 1], spriteSheet,
					GameLogic.screenWidth >> 1, GameLogic.offsetY
							+ GameLogic.areaHeight * 37 / 59 - offsetY, 44, 44,
					128, 110);

			if (animCounter == 1) {
				drawClipped(g, frameImage,
						(GameLogic.screenWidth >> 1) - 61 + 61 - 17,
						GameLogic.offsetY + GameLogic.areaHeight * 37 / 59
								+ 27 - 11, 34, 23, 77, 0, 0, false);
			} else if (animCounter == 2) {
				drawClipped(g, frameImage,
						(GameLogic.screenWidth >> 1) - 61 + 61 - 15,
						GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 27
								- 8, 30, 16, 77, 23, 0, false);
			} else if (animCounter == 3) {
				drawClipped(g, frameImage,
						(GameLogic.screenWidth >> 1) - 61 + 61 - 15,
						GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 27
								- 8, 30, 16, 77, 39, 0, false);
			}
		}

		if (bonusReady) {
			paintHint(g);
		}
	}

	private static void paintHint(Graphics g) {
		// A visible hint marks the frame dirty, so it is redrawn on the next pass.
		GameLogic.dirtyFlag = true;
		if (animCounter == 1) {
			GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(6),
					(GameLogic.screenWidth >> 1) - 61,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55,
					122, 20, true, false);
		} else if (animCounter == 2) {
			GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(3),
					(GameLogic.screenWidth >> 1) - 61,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55,
					122, 20, true, false);
		} else if (animCounter == 3) {
			GameLogic.drawTextBox(g, GameLogic.currentMenu.getString(2),
					(GameLogic.screenWidth >> 1) - 61,
					GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55,
					122, 20, true, false);
		}
	}

	private static boolean isInsideCenter(int touchX, int touchY) {
		int x0 = angleOffsetX(touchX, touchY);
		int y0 = angleOffsetY(touchX, touchY);
		int centerX = (GameLogic.screenWidth >> 1) - 61 + 61;
		int centerY = GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55;
		int targetX = centerX + x0;
		int targetY = centerY + y0;
		// Both comparisons are strict, so this accepts offsets of at most 6 horizontally and 5
		// vertically, an area of 13x11 pixels. The centre is the board's bottom edge.
		if (targetX < centerX + 7 && targetX > centerX - 7 && targetY < centerY
				+ 6 && targetY > centerY - 6) {
			return true;
		}
		return false;
	}

	private static boolean isNearCenter(int touchX, int touchY) {
		int x0 = angleOffsetX(touchX, touchY);
		int y0 = angleOffsetY(touchX, touchY);
		int centerX = (GameLogic.screenWidth >> 1) - 61 + 61;
		int centerY = GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55;
		int targetX = centerX + x0;
		int targetY = centerY + y0;
		// Strict bounds: offsets up to 29 across and 26 down or up, 59x53 pixels.
		if (targetX < centerX + 30 && targetX > centerX - 30 && targetY < centerY
				+ 27 && targetY > centerY - 27) {
			return true;
		}
		return false;
	}

	private static void shuffleSlots() {
		boolean[] used = { false, false, false };
		for (int i = 0; i < 3; i++) {
			int slot;
			// Rejection sampling fills ballYs[0..2] with a permutation of 1..3. At least one value
			// is still unused on every pass, so each loop ends.
			do {
				slot = Math.abs(GameLogic.random.nextInt()) % 3 + 1;
			} while (used[slot - 1]);
			used[slot - 1] = true;
			ballYs[i] = slot;
		}
	}

	private static void initLevel() {
		// 33 is bits 32|1: icons shown with frame overlays and no cursor.
		ballSpeeds[0] = 33;
		ballSpeeds[1] = 33;
		ballSpeeds[2] = 33;
		// A failCount outside 0..2 leaves bonusCount at its previous value.
		switch (GameLogic.failCount) {
			case 0 :
				bonusCount = 5;
				break;
			case 1 :
				bonusCount = 4;
				break;
			case 2 :
				bonusCount = 3;
				break;
		}
		shuffleSlots();
		// ready is set only after the shuffle, so readers never see a half-filled ballYs.
		ready = true;
	}

	private static void resetSlots() {
		// 65 is bits 64|1: cursor and frame overlay, with icons hidden.
		ballSpeeds[0] = 65;
		ballSpeeds[1] = 65;
		ballSpeeds[2] = 65;
		loadSpeedTable();
		frameCounter = 0;
	}

	private static void handleKey(int index) {
		// The raw key is kept in extraCount even when it is a soft key and otherwise ignored.
		extraCount = index;
		if (KeyMapper.isLeftSoftKey(extraCount)) {
			return;
		}
		if (KeyMapper.isRightSoftKey(extraCount)) {
			return;
		}
		// Left and right only move the selection when ballYs[frame + 1] has type 3, 4 or 5. They
		// clamp animCounter to 0..2.
		if (KeyMapper.isLeftKey(extraCount)) {
			if (hasType(ballYs[frame + 1], 3)
					|| hasType(ballYs[frame + 1], 4)
					|| hasType(ballYs[frame + 1], 5)) {
				if (animCounter > 0) {
					animCounter--;
				}
				return;
			}
		} else if (KeyMapper.isRightKey(extraCount)) {
			if (hasType(ballYs[frame + 1], 3)
					|| hasType(ballYs[frame + 1], 4)
					|| hasType(ballYs[frame + 1], 5)) {
				if (animCounter < 2) {
					animCounter++;
				}
				return;
			}
		}
	}

	private static void paint(Graphics g, int mode) {
		if (finished) {
			return;
		}
		// Game state advances once per paint call, so animation speed follows the paint rate.
		tick(mode);
		// Mode bits are tested in the order 4, 2, 16, 32 or 8, then 64. Only the first match runs,
		// so combined bits act as the earliest one.
		if ((mode & 4) != 0) {
			paintHeader(g);
			if (fastMode) {
				g.setClip(GameLogic.offsetX + 180, GameLogic.offsetY + 15, 47,
						37);
				if (clipWidth > 0) {
					// clipRect intersects, so a set outer clip rectangle always narrows the area
					// just chosen.
					g.clipRect(clipX, clipY, clipWidth, clipHeight);
				}
				// Drawing the sheet 181 pixels up shows its row-181 region through the 47x37
				// window.
				GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses
						+ 180 - 0, GameLogic.offsetY + hitCount + 15 - 181, 0);
			}
			if (effectMode > 0) {
				paintEffects(g);
			}
			if (arrowMode == 1) {
				drawFrame(g);
			}
			drawSmoke(g);
		} else if ((mode & 2) != 0) {
			paintHeader(g);
			if (fastMode) {
				g.setClip(GameLogic.offsetX + misses + 180, GameLogic.offsetY
						+ hitCount + 15, 47, 37);
				if (clipWidth > 0) {
					g.clipRect(clipX, clipY, clipWidth, clipHeight);
				}
				GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 180
						- 0, GameLogic.offsetY + hitCount + 15 - 181, 0);
			}
			if (effectMode > 0) {
				paintEffects(g);
			}
			if (arrowMode == 1) {
				drawFrame(g);
			}
			drawSmoke(g);
		} else if ((mode & 16) != 0) {
			paintHeader(g);
			if (fastMode) {
				g.setClip(GameLogic.offsetX + misses + 180, GameLogic.offsetY
						+ hitCount + 15, 47, 37);
				if (clipWidth > 0) {
					g.clipRect(clipX, clipY, clipWidth, clipHeight);
				}
				GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 180
						- 0, GameLogic.offsetY + hitCount + 15 - 181, 0);
			}
			if (effectMode > 0) {
				paintEffects(g);
			}
			if (arrowMode == 1) {
				drawFrame(g);
			}
			drawSmoke(g);
		} else if ((mode & 32) != 0 || (mode & 8) != 0) {
			// Only one of the two dirty bits is cleared, 1<<25 on areas up to 128 wide and 1<<24
			// otherwise.
			if (GameLogic.areaWidth <= 128) {
				GameLogic.dirtyFlags &= ~0x2000000L;
			} else {
				GameLogic.dirtyFlags &= ~0x1000000L;
			}
			paintHeader(g);
			// Only this branch reads hintIndex. The other modes reuse whatever settings it last
			// left. A hintIndex outside 0..4 leaves them unchanged.
			switch (GameLogic.hintIndex) {
				case 0 :
					fastMode = false;
					effectMode = 0;
					arrowMode = 0;
					break;
				case 1 :
					fastMode = true;
					effectMode = 0;
					arrowMode = 1;
					cycle = 8;
					break;
				case 2 :
					fastMode = false;
					effectMode = 1;
					arrowMode = 0;
					break;
				case 3 :
					fastMode = false;
					effectMode = 5;
					arrowMode = 0;
					break;
				case 4 :
					fastMode = false;
					effectMode = 5;
					// This gives 21: the low nibble 5 picks the stage and bit 16 picks the frame
					// image's first column.
					effectMode |= 16;
					arrowMode = 0;
					break;
			}
			if (fastMode) {
				g.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
				g.setClip(GameLogic.offsetX + misses + 180, GameLogic.offsetY
						+ hitCount + 15, 47, 37);
				if (clipWidth > 0) {
					g.clipRect(clipX, clipY, clipWidth, clipHeight);
				}
				GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 180
						- 0, GameLogic.offsetY + hitCount + 15 - 181, 0);
			}
			if (effectMode > 0) {
				paintEffects(g);
			}
			if (arrowMode == 1) {
				drawFrame(g);
			}
			drawSmoke(g);
		} else if ((mode & 64) != 0) {
			paintHeader(g);
			if (fastMode) {
				g.setClip(GameLogic.offsetX + misses + 180, GameLogic.offsetY
						+ hitCount + 15, 47, 37);
				if (clipWidth > 0) {
					g.clipRect(clipX, clipY, clipWidth, clipHeight);
				}
				GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 180
						- 0, GameLogic.offsetY + hitCount + 15 - 181, 0);
			}
			if (effectMode > 0) {
				paintEffects(g);
			}
			if (arrowMode == 1) {
				drawFrame(g);
			}
			drawSmoke(g);
		}
	}

	// Builds the option flag mask once and caches it.
	private static int getOptionFlags() {
		if (drawFlags == 0) {
			// This yields 512 | 64 | 256 = 832. Being nonzero, it is computed only on the first
			// call.
			drawFlags = 128 << 2;
			drawFlags |= 64;
			drawFlags |= 64 << 2;
		}
		return drawFlags;
	}

	private static void handleTouch2(int x, int y) {
		// The touch point is stored even when the game has finished.
		touchX = x;
		touchY = y;
		if (finished) {
			MainCanvas.lastKey = KeyMapper.getFireKey();
			return;
		}
		if (fastMode) {
			// This is the same 47x37 box the fast-mode window is painted in.
			if (GameLogic.isPointInRect(x, y, GameLogic.offsetX + misses
					+ 180, GameLogic.offsetY + hitCount + 15, 47, 37)) {
				extraCount = 0;
				markFlag(1);
				setState(1);
				return;
			}
		}
	}

	private static void handleMoveTouch(int x, int y) {
		KeyMapper.touchDirection = 0;
		// A touch closer to the rightward direction decrements animCounter, like the left key, and
		// leftward increments it.
		if (isRightwardCloser(x, y)) {
			if (hasType(ballYs[frame + 1], 3)
					|| hasType(ballYs[frame + 1], 4)
					|| hasType(ballYs[frame + 1], 5)) {
				if (animCounter > 0) {
					animCounter--;
				}
				return;
			}
		} else if (isLeftwardCloser(x, y)) {
			if (hasType(ballYs[frame + 1], 3)
					|| hasType(ballYs[frame + 1], 4)
					|| hasType(ballYs[frame + 1], 5)) {
				if (animCounter < 2) {
					animCounter++;
				}
				return;
			}
		}
	}

	private static void handleTap(int x, int y) {
		// When neither test matches, touchDirection keeps its previous value.
		if (isUpwardCloser(x, y)) {
			KeyMapper.touchDirection = 2;
		} else if (isDownwardCloser(x, y)) {
			KeyMapper.touchDirection = 1;
		}
	}

	private static void tick(int mode) {
		if (finished) {
			return;
		}
		tickCount++;
		// frameCounter advances on every third tick, at tickCount 3, 6, 9 and so on.
		if (tickCount % 3 == 0) {
			frameCounter++;
		}
		if ((mode & 4) != 0) {
			handleHold();
			tickTimer();
			if (arrowMode > 0) {
				updateState();
			}
			if (effectMode > 0) {
				spawnEffect();
			}
		} else if ((mode & 2) != 0) {
			handleHold();
			tickTimer();
			if (arrowMode > 0) {
				updateState();
			}
			if (effectMode > 0) {
				spawnEffect();
			}
		} else if ((mode & 16) != 0) {
			handleHold();
			tickTimer();
			if (arrowMode > 0) {
				updateState();
			}
			if (effectMode > 0) {
				spawnEffect();
			}
		} else if ((mode & 32) != 0) {
			if (effectMode > 0) {
				spawnEffect();
			}
		}
	}

	private static void paintHeader(Graphics g) {
		int px = 0;
		int py = 0;
		g.setClip(GameLogic.offsetX + misses + 64 + 82, GameLogic.offsetY
				+ (GameLogic.areaHeight - 73 - 16 - 8) - 30, 64 - 6, 16);
		if (clipWidth > 0) {
			g.clipRect(clipX, clipY, clipWidth, clipHeight);
		}
		GraphicsUtil.drawImage(g, auxImage, GameLogic.offsetX + misses + 64 + 82, GameLogic.offsetY
						+ (GameLogic.areaHeight - 73 - 16 - 8) - 30, 0);
		int py2 = GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) + 7 - 30;
		int px2 = GameLogic.offsetX + misses + 64 + 82;
		// The 12x18 indicator moves 0, 23 or 48 pixels for selection 0, 1 or 2. It is cut from
		// source x 60 of auxImage.
		switch (animCounter) {
			case 1 :
				px2 += 23;
				break;
			case 2 :
				px2 += 48;
				break;
			case 0 :
				break;
		}

		g.setClip(px2, py2, 12, 18);
		if (clipWidth > 0) g.clipRect(clipX, clipY, clipWidth, clipHeight);
		GraphicsUtil.drawImage(g, auxImage, px2 - 60, py2 - 0, 0);

		// Arrows are drawn twice, with 9 before the sprite sheet and 6 after it, so the two layers
		// sit on either side of it. A selection of 3 draws no arrows.
		switch (animCounter) {
			case 0 :
				drawArrows(g, markerImage, 24, 9);
				break;
			case 1 :
				drawArrows(g, bannerImage, 16, 9);
				break;
			case 2 :
				drawArrows(g, barImage, 8, 9);
				break;
		}

		int spriteOffsetX = GameLogic.offsetX + misses + 64 + 11 - px;
		int spriteOffsetY = GameLogic.offsetY + hitCount + 11 - py;
		g.setClip(spriteOffsetX, spriteOffsetY, 86, 181);
		if (clipWidth > 0) g.clipRect(clipX, clipY, clipWidth, clipHeight);
		GraphicsUtil.drawImage(g, spriteSheet, spriteOffsetX - 0, spriteOffsetY - 0, 0);

		if (isLocked) {
			int spriteOffsetX2 = GameLogic.offsetX + misses + 46 + 64;
			int spriteOffsetY2 = GameLogic.offsetY + hitCount + 109;
			g.setClip(spriteOffsetX2, spriteOffsetY2, 16, 63);
			if (clipWidth > 0)
				g.clipRect(clipX, clipY, clipWidth, clipHeight);
			// The lock glyph is the 16x63 region at source (32, 1) of arrowsImage.
			GraphicsUtil.drawImage(g, arrowsImage, spriteOffsetX2 - 32,
					spriteOffsetY2 - 1, 0);
		}
		switch (animCounter) {
			case 0 :
				drawArrows(g, markerImage, 24, 6);
				break;
			case 1 :
				drawArrows(g, bannerImage, 16, 6);
				break;
			case 2 :
				drawArrows(g, barImage, 8, 6);
				break;
		}
	}

	private static void paintEffects(Graphics g) {
		// Flag 16 selects the first 76-pixel column of the frame image.
		int column = (effectMode & 16) != 0 ? 0 : 1;
		int ex3 = GameLogic.offsetX + misses + 81;
		int ey3 = GameLogic.offsetY + hitCount + 24;
		int sh = 0;
		int sx = 0;
		int sy = 0;
		int sw = 0;
		int sh3 = 0;
		int dx = 0;
		int dy = 0;
		Image si = null;
		// The low nibble picks stage 1..13, and sh is the visible frame height, aligned to the
		// bottom of a 72-row box. For stage 5, sh is 54, so the clip starts 18 rows down. Stage 1
		// shows all 72 rows with no overlay. Values 0, 14 and 15 leave sh at 0, so nothing shows.
		switch (effectMode & 0X0F) {
			case 1 :
				sh = 72;
				break;
			case 2 :
				si = cursorImage;
				sh = 68;
				sx = GameLogic.offsetX + misses + 83;
				sy = GameLogic.offsetY + hitCount + 25;
				sw = 72;
				sh3 = 6;
				dx = 2;
				dy = 0;
				break;
			case 3 :
				si = cursorImage;
				sh = 61;
				sx = GameLogic.offsetX + misses + 83;
				sy = GameLogic.offsetY + hitCount + 29;
				sw = 72;
				sh3 = 12;
				dx = 2;
				dy = 6;
				break;
			case 4 :
				si = cursorImage;
				sh = 59;
				sx = GameLogic.offsetX + misses + 83;
				sy = GameLogic.offsetY + hitCount + 29;
				sw = 72;
				sh3 = 17;
				dx = 2;
				dy = 18;
				break;
			case 5 :
				si = cursorImage;
				sh = 54;
				sx = GameLogic.offsetX + misses + 83;
				sy = GameLogic.offsetY + hitCount + 33;
				sw = 72;
				sh3 = 18;
				dx = 2;
				dy = 35;
				break;
			case 6 :
				si = iconImage;
				sh = 48;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 37;
				sw = 73;
				sh3 = 22;
				dx = 1;
				dy = 0;
				break;
			case 7 :
				si = iconImage;
				sh = 47;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 37;
				sw = 74;
				sh3 = 25;
				dx = 1;
				dy = 22;
				break;
			case 8 :
				si = iconImage;
				sh = 43;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 41;
				sw = 74;
				sh3 = 24;
				dx = 1;
				dy = 47;
				break;
			case 9 :
				si = iconImage;
				sh = 36;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 47;
				sw = 74;
				sh3 = 26;
				dx = 1;
				dy = 72;
				break;
			case 10 :
				si = labelImage;
				sh = 35;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 47;
				sw = 74;
				sh3 = 29;
				dx = 1;
				dy = 0;
				break;
			case 11 :
				si = labelImage;
				sh = 28;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 55;
				sw = 74;
				sh3 = 27;
				dx = 1;
				dy = 29;
				break;
			case 12 :
				si = labelImage;
				sh = 14;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 69;
				sw = 75;
				sh3 = 27;
				dx = 0;
				dy = 56;
				break;
			case 13 :
				si = labelImage;
				sh = 13;
				sx = GameLogic.offsetX + misses + 82;
				sy = GameLogic.offsetY + hitCount + 69;
				sw = 76;
				sh3 = 29;
				dx = 0;
				dy = 83;
				break;
		}
		g.setClip(ex3, ey3 + (72 - sh), 76, sh);
		GraphicsUtil.drawImage(g, frameImage, ex3 - 76 * column, ey3 - 0, 0);
		if (si != null) {
			// The overlay shows the sw x sh3 region at source (dx, dy) of si, placed at (sx, sy).
			g.setClip(sx, sy, sw, sh3);
			GraphicsUtil.drawImage(g, si, sx - dx, sy - dy, 0);
		}
	}

}
