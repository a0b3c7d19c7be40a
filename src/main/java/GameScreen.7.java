import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
{
	private static Image spriteSheet;
	private static Image cursorImage;
	private static Image markerImage;
	private static Image bannerImage;

	private static int counter;

	public static int animCounter;
	public static int frameCounter;
	public static int actionFlags;
	public static int frame;
	public static int delay;
	public static int effectMode;
	public static int arrowMode;
	public static int angle;

	public static int effectTimer;
	public static int misses;
	public static int hitCount;

	public static int[] ballXs;
	public static int[] ballYs;
	public static int[] ballSpeeds;
	public static int[] ballAngles;

	public static long lastTick;
	public static long flagBits;

	public static boolean bonusReady;
	public static boolean fastMode;

	private static int cycle;
	private static int blinkCount;
	private static int lives;

	private static int[] difficultyTable;
	private static int[] hitXs;
	private static int[] hitRightKeys;
	private static long[] keyMasks;

	private static int score;

	private static int originX;
	private static int hold;
	private static int animTick;
	private static int drawFlags;
	private static int bonusCount;

	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;
	private static int touchX;
	private static int touchY;

	private static long lastActionTime;

	public static boolean paused;
	public static boolean finished;

	private static void drawCounters(Graphics graphics)
	{
		// (areaWidth - 240) / 2 centres a 240-wide layout; an areaWidth of 320 adds 40.
		int x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 45 + 27;
		int y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 39 + 21;
		// Shifting the sheet left by 30 * digit shows the digit-th 30-wide frame in the clip.
		// animCounter 10 gives 3 + 3 = 6, an offset of 180. The three counters use frames 3-9, 0-6
		// and 5-11.
		int digit = 3 + animCounter % 7;
		graphics.setClip(x, y, 30, 14);
		if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
		GraphicsUtil.drawImage(graphics, spriteSheet, x - 30 * digit, y, 0);
		x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 45 + 54;
		y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 39 + 29;
		digit = 0 + animCounter % 7;
		graphics.setClip(x, y, 30, 14);
		if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
		GraphicsUtil.drawImage(graphics, spriteSheet, x - 30 * digit, y, 0);
		x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 45 + 82;
		y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 39 + 21;
		digit = 5 + animCounter % 7;
		graphics.setClip(x, y, 30, 14);
		if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
		GraphicsUtil.drawImage(graphics, spriteSheet, x - 30 * digit, y, 0);
	}

	private static void drawPanel(Graphics graphics)
	{
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		GraphicsUtil.drawImage(graphics, cursorImage, GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 184, GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 31, 0);
	}

	private static void drawMarker(Graphics graphics)
	{
		int x = 0;
		int y = 0;
		graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
		// Values 0 and 8 share a position. Any other value leaves x and y at 0.
		switch(animCounter)
		{
			case 0:
			case 8:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 152;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 25;
				break;
			case 1:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 136;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 7;
				break;
			case 2:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 112;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 5;
				break;
			case 3:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 88;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 7;
				break;
			case 4:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 72;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 25;
				break;
			case 5:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 88;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 31;
				break;
			case 6:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 112;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 33;
				break;
			case 7:
				x = GameCanvas.offsetX + (GameCanvas.areaWidth - 240) / 2 + 136;
				y = GameCanvas.offsetY + (GameCanvas.areaHeight - 240) / 2 + 31;
		}

		GraphicsUtil.drawImage(graphics, markerImage, x, y, 0);
	}

	private static void updateTick()
	{
		// diff runs at most once per delay milliseconds. lastTick is read after diff, so the next
		// wait starts when diff ends.
		if(delay + lastTick < System.currentTimeMillis())
		{
			diff();
			lastTick = System.currentTimeMillis();
		}
	}

	private static void diff()
	{
		if(!finished)
		{
			if(frameCounter < 38)
			{
				frameCounter++;
				if(frameCounter == 6 || frameCounter == 18 || frameCounter == 24 || frameCounter == 30) flagBits |= 2097152L;
				if(frameCounter == 12) flagBits |= 1024L;
				if(frameCounter == 11) bonusReady = true;
				// frameCounter is at most 38 here, so the 40-entry ballYs is indexed in range.
				if(matchesType(ballYs[frameCounter], 7))
				{
					if(!fastMode)
					{
						drawFlags = 4096;
						drawFlags |= 8;
						drawFlags |= 128;
						finished = true;
					}

					effectTimer = 12;
				}
				else if(matchesType(ballYs[frameCounter], 6))
				{
					int setBits = 0;
					// Counts the set bits among bits 0 to 3 of effectMode.
					for(int bit = 0; bit < 4; ++bit)
						if((effectMode & 1 << bit) != 0) ++setBits;

					if(setBits >= 3)
					{
						animCounter = 8;
						effectMode = 0;
						// Plain assignment drops every flag bit set earlier.
						flagBits = 16L;
						flagBits |= 16777216L;
						effectTimer = 12;
					}
					else
					{
						drawFlags = 2048;
						drawFlags |= 16;
						drawFlags |= 128;
						// -2097153 is ~2097152, so this clears only bit 21.
						flagBits &= -2097153L;
					}
				}
				else if(matchesType(ballYs[frameCounter], 4))
				{
					if(angle != 1 && drawFlags == 0)
					{
						drawFlags = 1024;
						drawFlags |= 32;
						drawFlags |= 128;
						flagBits &= -2097153L;
					}
					else if(angle == 1)
					{
						flagBits = 16L;
						flagBits |= 16777216L;
						effectTimer = 12;
					}
				}
				else if(matchesType(ballYs[frameCounter], 5))
				{
					if(angle != 2 && drawFlags == 0)
					{
						drawFlags = 1024;
						drawFlags |= 32;
						drawFlags |= 128;
						flagBits &= -2097153L;
					}
					else if(angle == 2)
					{
						flagBits = 16L;
						flagBits |= 16777216L;
						effectTimer = 12;
					}
				}
			}
			else
			{
				finished = true;
			}
		}
	}

	private static void updateCells()
	{
		for(int slot = 0; slot < 5; ++slot)
			if(ballXs[slot] > 0)
			{
				// the top four bits count ticks until the slot is freed
				int age = (ballXs[slot] >> 28 & 15) + 1;
				if(age == 4)
					ballXs[slot] = 0;
				else
				{
					ballXs[slot] &= 268435455;
					ballXs[slot] |= age << 28;
				}
			}

		if(Math.abs(GameCanvas.random.nextInt()) % 100 < 40)
			for(int slot = 0; slot < 5; ++slot)
				if(ballXs[slot] == 0)
				{
					// The range shrinks from 100 to 33, giving up to 68 tries.
					for(int range = 100; range > 32; --range)
					{
						int spawnX = Math.abs(GameCanvas.random.nextInt()) % range;
						int spawnY = Math.abs(GameCanvas.random.nextInt()) % 32;
						if(isInsideSpawnArea(spawnX, spawnY))
						{
							spawnX -= 5;
							if(spawnX < 0) spawnX = 0;
							spawnY -= 4;
							if(spawnY < 0) spawnY = 0;
							// The layout is spawnY in the low bits, spawnX from bit 14 up and the
							// age on top. A spawn at (0, 0) stores 0, which reads as a free slot.
							ballXs[slot] = spawnY;
							ballXs[slot] |= spawnX << 14;
							break;
						}
					}

					// Only the first free slot is tried per call, even when every try misses. So
					// each call adds at most one point, with a 40 percent chance.
					return;
				}
	}

	// true for points inside the ellipse around (50, 16), excluding its centre
	private static boolean isInsideSpawnArea(int x, int y)
	{
		int dx = (x - 50) * 10;
		dx *= dx;
		int dy = (y - 16) * 10;
		int distance;
		// The dx term is (x - 50)^2 / 25 and the dy term is (y - 16)^2 * 100 / 256, so distance <
		// 100 is an ellipse with half-axes 50 and 16. Integer division also rejects points near
		// the centre: (52, 16) gives 400 / 2500 = 0.
		return (distance = dx / 2500 + (dy * dy) / 256) > 0 && distance < 100;
	}

	// bits 2 to 4 of a step hold its type
	private static boolean matchesType(int value, int type)
	{
		// Example: 24 >> 2 = 6, so 24 is type 6, 28 is type 7, 16 is type 4 and 20 is type 5.
		return ((value >> 2) & 7) == type;
	}

	private static void initCells()
	{
		ballYs = new int[40];

		for(int index = 0; index < ballYs.length; ++index)
			ballYs[index] = 0;

		// Only steps 10, 16, 22, 28 and 34 carry a type: 6, 7, 4, 6 and 5. Every other step is 0.
		ballYs[10] = 24;
		ballYs[16] = 28;
		ballYs[22] = 16;
		ballYs[28] = 24;
		ballYs[34] = 20;
	}

	private static void handleKey3(int key)
	{
		if(!finished)
		{
			// Input is ignored while the selected cell runs its 512, 1024, 2048 sequence.
			if(effectMode == 3 && ((ballXs[actionFlags] & 512) != 0 || (ballXs[actionFlags] & 1024) != 0 || (ballXs[actionFlags] & 2048) != 0)) return;
			if(effectMode == 4)
			{
				KeyMapper.keyState = 0;
				return;
			}

			if(effectMode == 3)
				if(KeyMapper.isUp(key))
				{
					// The cells form rows 0-2, 3-6 and 7-9, as the Left and Right edge checks
					// show. Up moves 3 to 0, 4-6 to 0-2 and 7-9 to 3-5.
					if(actionFlags == 3)
					{
						actionFlags = 0;
						return;
					}

					if(actionFlags > 2 && actionFlags < 7)
					{
						actionFlags -= 4;
						return;
					}

					if(actionFlags > 6) actionFlags -= 4;
				}
				else if(KeyMapper.isDown(key))
				{
					if(actionFlags == 6)
					{
						actionFlags = 9;
						return;
					}

					// Down moves 0-2 to 4-6, 3-5 to 7-9 and 6 to 9. The return is needed: without
					// it 0 would become 4 and then 8 in the next test.
					if(actionFlags < 3)
					{
						actionFlags += 4;
						return;
					}

					if(actionFlags < 7) actionFlags += 4;
				}
				else if(KeyMapper.isLeft(key))
				{
					if(actionFlags != 0 && actionFlags != 3 && actionFlags != 7) actionFlags--;
				}
				else if(KeyMapper.isRight(key))
				{
					if(actionFlags != 2 && actionFlags != 6 && actionFlags != 9) actionFlags++;
				}
				else if(isPressed(key) && (ballXs[actionFlags] & 256) != 0)
				{
					// -65 is ~64, so the raised state ends as the 512 sequence starts.
					ballXs[actionFlags] &= -65;
					ballXs[actionFlags] |= 512;
					++misses;
				}
		}
	}

	private static void drawByFlags(Graphics graphics, int flags)
	{
		// The first matching bit wins. Only 4, 2 and 16 also call updateTimer, and 64 only draws.
		if((flags & 4) != 0)
		{
			drawCells(graphics);
			drawCountdown(graphics);
			updateTimer();
			updateGame();
		}
		else if((flags & 2) != 0)
		{
			drawCells(graphics);
			drawCountdown(graphics);
			updateTimer();
			updateGame();
		}
		else if((flags & 16) != 0)
		{
			drawCells(graphics);
			drawCountdown(graphics);
			updateTimer();
			updateGame();
		}
		else if((flags & 32) != 0)
		{
			drawCells(graphics);
			drawCountdown(graphics);
			updateGame();
		}
		else if((flags & 8) != 0)
		{
			drawCells(graphics);
			drawCountdown(graphics);
			updateGame();
		}
		else if((flags & 64) != 0)
		{
			drawCells(graphics);
			drawCountdown(graphics);
		}
	}

	private static void updateGame()
	{
		if(!finished)
			if(frame == 10)
				finished = true;
			else
			{
				// arrowMode and angle are separate timers that add a bubble every 50 and every 73
				// calls. The direction is 0 to 358.
				++arrowMode;
				++angle;
				if(arrowMode == 50)
				{
					int distance = Math.abs(GameCanvas.random.nextInt()) % 45;
					int direction = Math.abs(GameCanvas.random.nextInt()) % 359;
					int offsetX = angleOffsetX(direction, distance);
					int offsetY = angleOffsetY(direction, distance);
					drawBubbleSpawn(GameCanvas.offsetX + 136 + offsetX - 24, (GameCanvas.screenHeight - 128 >> 1) + 56 + offsetY - 24, 1, effectTimer);
					arrowMode = 0;
				}

				if(angle == 73)
				{
					int distance = Math.abs(GameCanvas.random.nextInt()) % 45;
					int direction = Math.abs(GameCanvas.random.nextInt()) % 359;
					int offsetX = angleOffsetX(direction, distance);
					int offsetY = angleOffsetY(direction, distance);
					drawBubbleSpawn(GameCanvas.offsetX + 136 + offsetX - 24, (GameCanvas.screenHeight - 128 >> 1) + 56 + offsetY - 24, 1, effectTimer);
					angle = 0;
				}

				if(effectMode == 1)
				{
					if((KeyMapper.keyState & 4) != 0)
					{
						++cycle;
						if(cycle == 5)
						{
							cycle = 0;
							// The first 5-tick step only sets delay to 1, which switches
							// drawBubble to its large form. Later steps move the cell one stage
							// through 1, 2, 4, 8, 16 and stop at 16.
							if(delay == 0)
							{
								++delay;
								return;
							}

							if((ballXs[actionFlags] & 1) != 0)
							{
								ballXs[actionFlags] &= -2;
								ballXs[actionFlags] |= 2;
							}
							else if((ballXs[actionFlags] & 2) != 0)
							{
								ballXs[actionFlags] &= -3;
								ballXs[actionFlags] |= 4;
							}
							else if((ballXs[actionFlags] & 4) != 0)
							{
								ballXs[actionFlags] &= -5;
								ballXs[actionFlags] |= 8;
							}
							else if((ballXs[actionFlags] & 8) != 0)
							{
								ballXs[actionFlags] &= -9;
								ballXs[actionFlags] |= 16;
							}
						}
					}
					else
					{
						delay = 0;
						// The selection moves on only once the cell has left stage 1.
						if((ballXs[actionFlags] & 1) == 0) ++actionFlags;
						if(actionFlags == 10)
						{
							effectMode = 4;

							// Cells that never reached stage 8 are marked 8192 and counted in
							// frame.
							for(int cell = 0; cell < 10; ++cell)
								if((ballXs[cell] & 8) == 0)
								{
									ballXs[cell] |= 8192;
									++frame;
								}

							// The drop starts at the first cell at or after frameCounter with bit
							// 8. animCounter 66 is the pixel lift that drawCells subtracts from
							// the cell's y.
							frameCounter = findCell(frameCounter, 8);
							animCounter = 66;
							return;
						}
					}
				}
				else if(effectMode == 4)
				{
					GameCanvas.dirtyFlags = 0L;
					// 66 falls by 5 per tick (66, 61, ..., 1), so a drop ends on the fourteenth
					// tick.
					if(animCounter >= 5)
					{
						animCounter -= 5;
						return;
					}

					animCounter = 0;
					ballXs[frameCounter] &= -9;
					ballXs[frameCounter] |= 32;
					// Bit 8 was just cleared at this index, so searching from it finds the next
					// cell.
					frameCounter = findCell(frameCounter, 8);
					animCounter = 66;
					if(frameCounter == -1)
					{
						effectMode = 3;
						actionFlags = findCell(0, 32);
					}
				}
				else if(effectMode == 3)
				{
					GameCanvas.dirtyFlags = 2097152L;
					GameCanvas.dirtyFlags |= 4194304L;
					// The 512, 1024, 2048, 4096 sequence moves one stage every fourth call.
					// Reaching 4096 also clears the 256 highlight.
					if(blinkCount == 3)
					{
						blinkCount = 0;
						if((ballXs[actionFlags] & 512) != 0)
						{
							ballXs[actionFlags] &= -513;
							ballXs[actionFlags] |= 1024;
						}
						else if((ballXs[actionFlags] & 1024) != 0)
						{
							ballXs[actionFlags] &= -1025;
							ballXs[actionFlags] |= 2048;
						}
						else if((ballXs[actionFlags] & 2048) != 0)
						{
							ballXs[actionFlags] &= -2049;
							ballXs[actionFlags] |= 4096;
							ballXs[actionFlags] &= -257;
						}
					}
					else
					{
						++blinkCount;
					}

					if(findCell(0, 32) >= 0)
						if(lives == 40)
						{
							lives = 0;

							int cell;
							// This loop ends because findCell above proved that a cell with bit 32
							// exists.
							do
							{
								cell = Math.abs(GameCanvas.random.nextInt()) % 10;
							}
							while((ballXs[cell] & 32) == 0);

							ballXs[cell] &= -33;
							ballXs[cell] |= 64;
							ballXs[cell] |= 256;
							hitCount = cell;
						}
						else
						{
							++lives;
						}

					for(int cell = 0; cell < 10; ++cell)
					{
						if((ballXs[cell] & 64) != 0) ++ballAngles[cell];
						// A cell raised for 40 ticks becomes 128 and 8192. ballAngles stays at 40,
						// so these writes repeat on later ticks with the same result.
						if(ballAngles[cell] == 40)
						{
							ballXs[cell] &= -65;
							ballXs[cell] |= 128;
							ballXs[cell] |= 8192;
							ballXs[cell] &= -257;
						}
					}

					// The game finishes only when no cell is waiting or raised and lives has
					// counted to 40 again.
					if(findCell(0, 32) == -1 && findCell(0, 64) == -1)
					{
						if(lives == 40)
						{
							finished = true;
							return;
						}

						++lives;
					}
				}
			}
	}

	public static void resetSelection()
	{
		if(effectMode == 1)
		{
			cycle = 0;
			delay = 0;
			KeyMapper.keyState = 0;
			// This overwrites every bit, so the cell restarts at stage 1.
			ballXs[actionFlags] = 1;
		}
	}

	/**
	 * Stores and returns drawFlags chosen from frame and misses. For example, frame 0 with misses
	 * 10 gives 512 | 64 | 256.
	 */
	private static int currentStatus()
	{
		if(frame == 0 && misses == 10)
		{
			drawFlags = 512;
			drawFlags |= 64;
			drawFlags |= 256;
		}
		else if(misses != 0)
		{
			if(frame == 0 && misses < 10 && bonusCount > 0)
			{
				drawFlags = 1024;
				drawFlags |= 32;
				drawFlags |= 128;
			}
			else if(frame < 3)
			{
				drawFlags = 1024;
				drawFlags |= 32;
				drawFlags |= 128;
			}
			else if(frame < 7)
			{
				drawFlags = 2048;
				drawFlags |= 16;
				drawFlags |= 128;
			}
			else
			{
				drawFlags = 4096;
				drawFlags |= 8;
				drawFlags |= 128;
			}
		}
		else
		{
			drawFlags = 4096;
			drawFlags |= 8;
			drawFlags |= 128;
		}

		return drawFlags;
	}

	private static void setTouchPosition2(int x, int y)
	{
		if(finished)
		{
			Controller.lastKey = KeyMapper.readKey();
		}
		else
		{
			touchX = x;
			touchY = y;
		}
	}

	private static void handlePointer2(int x, int y)
	{
		// A press with x below 5 releases the key state.
		if(x < 5)
		{
			KeyMapper.keyState = 0;
		}
		else if(isRightwardCloser(x, y))
		{
			KeyMapper.keyState = 4;
		}
	}

	private static void handleTap2(int x, int y)
	{
		if(effectMode == 3 && ((ballXs[actionFlags] & 512) != 0 || 
			(ballXs[actionFlags] & 1024) != 0 || 
			(ballXs[actionFlags] & 2048) != 0)) return;
		if(effectMode == 4)
		{
			KeyMapper.keyState = 0;
		}
		else if(effectMode == 3)
		{
			int unusedX = 0;
			int unusedY = 0;
			int hitLeft = ballYs[hitCount] - 26;
			int hitTop = ballSpeeds[hitCount] - 18;

			// The hit box is 78 x 54, starting 26 left of and 18 above the raised cell. A tap
			// outside it keeps the current selection, which is still checked below.
			if(GameCanvas.isPointInRect(x, y, GameCanvas.offsetX + hitLeft, (GameCanvas.screenHeight - 128 >> 1) + hitTop, 78, 54)) actionFlags = hitCount;
			if((ballXs[actionFlags] & 256) != 0)
			{
				ballXs[actionFlags] &= -65;
				ballXs[actionFlags] |= 512;
				++misses;
			}
		}

		// Every path except the early return clears the key state.
		KeyMapper.keyState = 0;
	}

	private static void drawCells(Graphics graphics)
	{
		int left = GameCanvas.offsetX;
		// Precedence makes this (screenHeight - 128) >> 1, centring the 128-high board; a 320
		// screen gives 96.
		drawClipped(graphics, spriteSheet, left, GameCanvas.screenHeight - 128 >> 1, 229, 128, 0, 0, 0, false);
		int unusedX = 0;
		int unusedY = 0;
		int top = GameCanvas.screenHeight - 128 >> 1;

		// Later layers cover earlier ones: stage, then the 32/64/128 state, the 256 highlight, the
		// 512-4096 sequence, 8192, and last the cursor or bubble.
		for(int cell = 0; cell < 10; ++cell)
		{
			int cellX = ballYs[cell];
			int cellY = ballSpeeds[cell];
			if((ballXs[cell] & 2) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX + 2, top + cellY + 16 - 6, 20, 6, 165, 138, 0, false);
			}
			else if((ballXs[cell] & 4) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX + 2, top + cellY + 16 - 10, 20, 10, 165, 128, 0, false);
			}
			else if((ballXs[cell] & 8) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY, 24, 16, 141, 128, 0, false);
			}
			else if((ballXs[cell] & 16) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX - 4, top + cellY - 3, 32, 22, 64, 166, 0, false);
			}

			if((ballXs[cell] & 32) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY, 26, 18, 0, 188, 0, false);
			}
			else if((ballXs[cell] & 64) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY, 26, 18, 26, 188, 0, false);
			}
			else if((ballXs[cell] & 128) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY, 26, 18, 52, 188, 0, false);
			}

			if((ballXs[cell] & 256) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX - 1, top + cellY - 1, 26, 18, 141, 144, 0, false);
			}

			if((ballXs[cell] & 512) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY, 24, 16, 185, 128, 0, false);
			}
			else if((ballXs[cell] & 1024) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY, 20, 18, 209, 128, 0, false);
			}
			else if((ballXs[cell] & 2048) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY - 1, 18, 18, 96, 166, 0, false);
			}
			else if((ballXs[cell] & 4096) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX + 1, top + cellY - 1, 22, 18, 78, 188, 0, false);
			}

			if((ballXs[cell] & 8192) != 0)
			{
				drawClipped(graphics, spriteSheet, left + cellX, top + cellY - 4, 24, 24, 117, 128, 0, false);
			}

			if(actionFlags == cell)
			{
				if(effectMode == 3)
				{
					drawClipped(graphics, spriteSheet, left + cellX + 4, top + cellY - 16, 16, 16, 100, 184, 0, false);
				}
				else if(effectMode == 1)
				{
					drawBubble(graphics, left + cellX, top + cellY, delay);
				}
			}

			if(effectMode == 4 && frameCounter == cell)
			{
				drawClipped(graphics, spriteSheet, left + cellX + 6, top + cellY - animCounter, 12, 8, 117, 152, 0, false);
			}
		}

		drawOverlay(graphics);
	}

	private static void drawBubble(Graphics graphics, int x, int y, int size)
	{
		// Size 0 draws the small bubble. Any other size draws the large one plus a 7 x 18 piece 60
		// pixels lower.
		if(size == 0)
			drawClipped(graphics, spriteSheet, x + 12, y - 66, 53, 38, 64, 128, 0, false);
		else
		{
			drawClipped(graphics, spriteSheet, x + 12, y - 66, 64, 60, 0, 128, 0, false);
			drawClipped(graphics, spriteSheet, x + 12, y - 66 + 60, 7, 18, 116, 182, 0, false);
		}
	}

	/**
	 * The search starts at start inclusive and returns -1 when no cell up to 9 has a bit of mask.
	 */
	private static int findCell(int start, int mask)
	{
		for(int cell = start; cell < 10; ++cell)
			if((ballXs[cell] & mask) != 0) return cell;

		return -1;
	}

	// draws the region at (srcX, srcY) of the image at (x, y), clipped to width x height
	private static void drawClipped(Graphics graphics, Image image, int x, int y, int width, int height, int srcX, int srcY, int anchor, boolean intersect)
	{
		if(intersect)
			graphics.clipRect(x, y, width, height);
		else
		{
			graphics.setClip(x, y, width, height);
			// Without intersect the clip is replaced, then narrowed to the clip rectangle when one
			// is set, except on level 15.
			if(clipWidth > 0 && GameCanvas.currentLevel != 15) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
		}

		// The sheet is drawn shifted by (srcX, srcY) so its pixel at (srcX, srcY) lands at (x, y),
		// and the clip above shows only the width x height window. For example, srcX 165 with x 10
		// draws the sheet at -155.
		GraphicsUtil.drawImage(graphics, image, x - srcX, y - srcY, anchor);
	}
}
