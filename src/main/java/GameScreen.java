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
   private static Image extraImage;
   private static Image adjusterImage;
   private static Image arrowsImage;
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
   public static int extraCount;
   public static int[] ballXs;
   public static int[] ballYs;
   public static int[] ballSpeeds;
   public static int[] ballAngles;
   public static long lastTick;
   public static long flagBits;
   public static boolean bonusReady;
   public static boolean fastMode;
   public static boolean isLocked;
   private static int tickCount;
   private static int frameCounter2;
   private static int cycle;
   private static int blinkCount;
   private static int lives;
   private static int count;
   private static int[] difficultyTable;
   private static int[] hitXs;
   private static int[] hitYs;
   private static int[] hitRightKeys;
   private static int[] hitDownKeys;
   private static long[] keyMasks;
   private static long lastFlags;
   private static int score;
   private static boolean isStarted;
   private static int originX;
   private static int hold;
   private static int animTick;
   private static int drawFlags;
   private static int bonusCount;
   private static long lastActionTime;
   public static boolean paused;
   public static boolean finished;
   private static int[] buttonFrames = null;
   private static Image bufferImage;
   private static int[] speedTable = null;
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;
   public static boolean ready;
   private static int touchX;
   private static int touchY;

   public static void init() {
      loadResources();
      // One entry per level index, 19 in all; the isLevelType methods compare the entry for the
      // current level against 1, 2 or 3.
      hitXs = new int[]{1, 0, 0, 3, 0, 0, 1, 0, 0, 0, 0, 2, 0, 3, 2, 0, 0, 0, 0};
      initTables();
      finished = false;
      loadDifficulty(true);
      // Levels 2 and 10 never load the speed table, so bonusCount keeps whatever value it had
      // before.
      if (GameLogic.currentLevel != 2 && GameLogic.currentLevel != 10) {
         loadSpeedTable();
      }

      touchX = 0;
      touchY = 0;
   }

   /**
    * count, score and difficultyTable are not touched here, so count survives every round reset
    * and can count down across rounds.
    */
   public static void resetLevel() {
      tickCount = 0;
      frameCounter2 = 0;
      cycle = 0;
      blinkCount = 0;
      lives = 0;
      animCounter = 0;
      frameCounter = 0;
      actionFlags = 0;
      frame = 0;
      delay = 0;
      effectMode = 0;
      arrowMode = 0;
      angle = 0;
      effectTimer = 0;
      misses = 0;
      hitCount = 0;
      extraCount = 0;
      bonusReady = false;
      fastMode = false;
      isLocked = false;
      drawFlags = 0;
      lastTick = 0L;
      flagBits = 0L;
      finished = false;
      isStarted = false;
      clearState();
      KeyMapper.keyState = 0;
      switch (GameLogic.currentLevel) {
         case 0:
            frameCounter = GameLogic.offsetX + 240 - 117 + 35;
            // The constants sum to 271, so the start point is (offsetX + 158, offsetY + areaHeight
            // - 271). updateMotion snaps back to exactly these values. With offsetY 0 and
            // areaHeight 320, this gives y = 49 and effectMode = 95.
            actionFlags = GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 36 - 5 - 83;
            bonusReady = true;
            delay = 2;
            effectMode = actionFlags + 21 + 25;
            frame = 0;
            effectTimer = 0;
            GameLogic.dirtyFlags = 138412032L;
            GameLogic.setLayoutMode(1);
            break;
         case 1:
            frame = 0;
            animCounter = 2;
            delay = 0;
            bonusReady = false;
            actionFlags = 11;
            arrowMode = 0;
            angle = 0;
            GameLogic.dirtyFlags = 2097152L;
            ballXs = new int[]{0, 0, 0};
            ballYs = new int[]{0, 0, 0};
            ballSpeeds = new int[]{0, 0, 0};
         // Case 1 has no break of its own and falls through to the shared break below.
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 14:
         case 15:
         case 16:
         case 17:
         case 19:
         case 20:
         case 21:
         case 22:
         case 23:
         default:
            break;
         case 2:
            // Subtraction binds before the shift, so this is ((min side - 122) >> 2) + 61. For a
            // min side of 240 that is 29 + 61 = 90. Below 122 the shift is arithmetic, so a min
            // side of 118 gives -1 + 61 = 60.
            ballXs = new int[]{((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61};
            GameLogic.dirtyFlags = 2097152L;
            GameLogic.dirtyFlags |= 4194304L;
            animCounter = 1;
            bonusReady = false;
            ballYs = new int[]{1, 2, 3};
            ballSpeeds = new int[]{33, 33, 33};
            frameCounter = 0;
            actionFlags = 1;
            frame = 0;
            delay = 0;
            initLevel();
            break;
         case 3:
            animCounter = 0;
            frameCounter = 0;
            frame = 0;
            if (GameLogic.areaWidth <= 128) {
               GameLogic.dirtyFlags = 33554432L;
            } else {
               GameLogic.dirtyFlags = 16777216L;
            }

            // There is no default; for failCount 3 or more, delay keeps the 0 set above.
            switch (GameLogic.failCount) {
               case 0:
                  delay = 800;
                  break;
               case 1:
                  delay = 700;
                  break;
               case 2:
                  delay = 600;
            }

            effectMode = 0;
            fastMode = false;
            isLocked = false;
            effectTimer = 3;
            lastTick = System.currentTimeMillis();
            // This is the left edge of a 240-wide block centred in the area, and hitCount is the
            // top of a 94-high block raised by 60. With areaWidth 320 this gives misses = 40 and
            // an origin x of 159.
            misses = (GameLogic.areaWidth - 240) / 2;
            hitCount = (GameLogic.areaHeight - 94) / 2 - 60;
            layoutBoard();
            resetOrigin((GameLogic.areaWidth - 240) / 2 + 119, (GameLogic.areaHeight - 94) / 2 - 60 + 103);
            startTimer(5, 300L);
            GameLogic.setLayoutMode(3);
            break;
         case 10:
            // Same formula as level 2, for six balls; the last two sit 6 further along.
            ballXs = new int[]{((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61 + 6, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61 + 6};
            animCounter = 1;
            bonusReady = false;
            ballYs = new int[]{1, 2, 3, 4, 5, 6};
            ballSpeeds = new int[]{33, 33, 33, 33, 33, 33};
            frameCounter = 0;
            actionFlags = 1;
            frame = 0;
            delay = 0;
            ready = true;
            break;
         case 11:
            animCounter = 0;
            frame = 0;
            delay = 0;
            effectMode = 0;
            angle = -1;
            tickCount = 0;
            // Any failCount of 2 or more gets 20.
            if (GameLogic.failCount == 0) {
               arrowMode = 5;
            } else if (GameLogic.failCount == 1) {
               arrowMode = 10;
            } else {
               arrowMode = 20;
            }

            ballSpeeds = new int[]{0, 32768, 56755, 65536, 56755, 32768, 0, -32768, -56755, -65536, -56755, -32768};
            ballXs = new int[12];
            ballYs = new int[12];
            setCenter(GameLogic.offsetX + (GameLogic.areaWidth - 128) / 2 + 64, GameLogic.offsetY + GameLogic.areaHeight - 184 + 64 - 50);
            GameLogic.setLayoutMode(2);
            break;
         case 12:
            initSequence();
            // This reads 3, 4 or 5 depending on which difficulty table loadDifficulty built last.
            frame = difficultyTable[12];
            ballXs = new int[6];
            ballXs[0] = 516;
            ballXs[1] = 8194;
            ballXs[2] = 129;
            ballXs[3] = 516;
            ballXs[4] = 2056;
            ballXs[5] = 1040;
            break;
         case 13:
            animCounter = 0;
            arrowMode = 0;
            angle = 0;
            flagBits = 16777216L;
            effectTimer = 0;
            bonusReady = false;
            fastMode = false;
            ballXs = new int[5];
            switch (GameLogic.failCount) {
               case 0:
                  delay = 800;
                  break;
               case 1:
                  delay = 700;
                  break;
               case 2:
                  delay = 600;
            }

            initTargets();
            resetOrigin(GameLogic.offsetX + GameLogic.areaWidth / 2, GameLogic.offsetY + (GameLogic.areaHeight - 146) / 2 + 73);
            break;
         case 18:
            GameLogic.dirtyFlags = 2097152L;
            ballXs = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
            ballYs = new int[]{92, 124, 156, 76, 108, 140, 172, 92, 124, 156};
            ballSpeeds = new int[]{24, 24, 24, 48, 48, 48, 48, 72, 72, 72};
            ballAngles = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            effectMode = 1;
            actionFlags = 0;
            frame = 0;
            misses = 0;
            frameCounter = 0;
            animCounter = 66;
            arrowMode = 0;
            angle = 0;
            effectTimer = 3;
            hitCount = 0;
            startTimer(2, 300L);
      }

      // These run for every level after the switch and override anything a case set, including
      // ready on level 10.
      paused = false;
      lastActionTime = 0L;
      ready = true;
   }

   public static void loadSpeedTable() {
      if (speedTable == null) {
         speedTable = new int[]{70, 70, 70, 70, 70, 22, 26, 70, 40, 70, 70, 70, 70, 70, 70, 70, 135, 100, 80, 55, 55, 55, 55, 55, 20, 24, 55, 30, 55, 55, 70, 55, 55, 55, 55, 125, 100, 75, 40, 40, 40, 40, 40, 17, 22, 40, 20, 40, 40, 70, 47, 40, 40, 40, 120, 100, 65};
      }

      // One row of 19 levels per difficulty
      if (GameLogic.failCount < 3) {
         // The table holds 57 entries, three rows of 19. Any failCount of 3 or more skips the
         // lookup and leaves bonusCount unchanged; failCount 1 on level 0 reads index 19.
         bonusCount = speedTable[19 * GameLogic.failCount + GameLogic.currentLevel];
      }

   }

   /**
    * With reload false the table built by the last reloading call is reused, so init must run
    * first. Only failCount 0 to 2 set count; any other value leaves it unchanged. The three tables
    * differ only at levels 12 and 17, which get 3, 4 or 5.
    */
   public static void loadDifficulty(boolean reload) {
      switch (GameLogic.failCount) {
         case 0:
            if (reload) {
               difficultyTable = new int[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 3, 3, 3, 0};
            }

            count = difficultyTable[GameLogic.currentLevel];
            return;
         case 1:
            if (reload) {
               difficultyTable = new int[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 3, 3, 4, 0};
            }

            count = difficultyTable[GameLogic.currentLevel];
            return;
         case 2:
            if (reload) {
               difficultyTable = new int[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 3, 3, 5, 0};
            }

            count = difficultyTable[GameLogic.currentLevel];
         default:
      }
   }

   public static boolean isLevelType1() {
      return hitXs[GameLogic.currentLevel] == 1;
   }

   public static boolean isLevelType2() {
      return hitXs[GameLogic.currentLevel] == 2;
   }

   public static boolean isLevelType3() {
      return hitXs[GameLogic.currentLevel] == 3;
   }

   public static void setPaused(boolean value) {
      paused = value;
   }

   public static boolean isPaused() {
      return paused;
   }

   public static void onKey(int key) {
      switch (GameLogic.currentLevel) {
         case 0:
            return;
         case 1:
            handleKeyPress(key);
            return;
         case 2:
            handleInput(key);
            return;
         case 3:
            handleKey(key);
            return;
         case 10:
            handleMove(key);
            return;
         case 11:
            handleKey2(key);
            return;
         case 12:
            checkHit(key);
            return;
         case 13:
            handleKeyInput(key);
            return;
         case 18:
            handleKey3(key);
         default:
      }
   }

   /**
    * The clip rectangle is kept in statics for the level painters to use after this call returns.
    */
   public static void draw(Graphics graphics, int flags, int left, int top, int width, int height) {
      clipX = left;
      clipY = top;
      clipWidth = width;
      clipHeight = height;
      switch (GameLogic.currentLevel) {
         case 0:
            drawLayers(graphics, flags);
            return;
         case 1:
            paintByFlags(graphics, flags);
            // An anchor of 17 is Graphics.HCENTER | Graphics.TOP; the two frames sit 39 px above
            // and 28 px below the screen centre.
            drawFrame(graphics, 6, GameLogic.screenWidth >> 1, (GameLogic.screenHeight >> 1) - 39, 17);
            drawFrame(graphics, 5, GameLogic.screenWidth >> 1, (GameLogic.screenHeight >> 1) + 39 - 11, 17);
            return;
         case 2:
            paintMenu(graphics, flags);
            return;
         case 3:
            paint(graphics, flags);
            return;
         case 10:
            drawPanel(graphics, flags);
            return;
         case 11:
            updateAndPaint(graphics, flags);
            return;
         case 12:
            paintAndTick(graphics, flags);
            return;
         case 13:
            updateAndDraw(graphics, flags);
            return;
         case 18:
            drawByFlags(graphics, flags);
         default:
      }
   }

   /**
    * Levels without a case report -1.
    */
   public static int getMask() {
      switch (GameLogic.currentLevel) {
         case 0:
            return computeMask();
         case 1:
            return stateMask();
         case 2:
            return levelMask();
         case 3:
            return getOptionFlags();
         case 10:
            return pickWidth();
         case 11:
            return computeFlags();
         case 12:
            return pickFlags();
         case 13:
            return getMenuFlags();
         case 18:
            return currentStatus();
         default:
            return -1;
      }
   }

   /**
    * Every pointer handler returns -1 whatever the level does with the event.
    */
   public static int onPointerDragged(int x, int y) {
      if (isInputBlocked()) {
         return -1;
      } else {
         switch (GameLogic.currentLevel) {
            case 3:
               handleMoveTouch(x, y);
               break;
            case 11:
               onTouchAt(x, y);
               break;
            case 12:
               checkCombo(x, y);
               break;
            case 13:
               checkTouchPoints(x, y);
               break;
            case 18:
               handleTap2(x, y);
         }

         return -1;
      }
   }

   public static int onPointerReleased(int x, int y) {
      if (isInputBlocked()) {
         return -1;
      } else {
         switch (GameLogic.currentLevel) {
            case 1:
               handlePointer(x, y);
               break;
            case 2:
               handleRelease2(x, y);
               break;
            case 3:
               handleTap(x, y);
               break;
            case 10:
               moveMenu(x, y);
               break;
            case 13:
               handleTouchPress(x, y);
               break;
            case 18:
               handlePointer2(x, y);
         }

         return -1;
      }
   }

   public static int onPointerPressed(int x, int y) {
      if (isInputBlocked()) {
         return -1;
      } else {
         switch (GameLogic.currentLevel) {
            case 0:
               checkTap(x, y);
               break;
            case 1:
               handleTouch(x, y);
               break;
            case 2:
               handlePress2(x, y);
               break;
            case 3:
               handleTouch2(x, y);
               break;
            case 10:
               selectMenu(x, y);
               break;
            case 11:
               onTouchPress(x, y);
               break;
            case 12:
               onTouchMove(x, y);
               break;
            case 13:
               setTouchPosition(x, y);
               break;
            case 18:
               setTouchPosition2(x, y);
         }

         return -1;
      }
   }

   /**
    * True while the level is not finished and stateFlags has none of bits 2, 8, 16 or 32 set.
    * Pointer events pass only after the level finishes or while one of those bits is set.
    */
   private static boolean isInputBlocked() {
      return !finished && (GameLogic.stateFlags & 18) == 0 && (GameLogic.stateFlags & 40) == 0;
   }

   /**
    * The flags are tested in the order 4, 2, 16, 32, 8, 64 and only the first match runs. The
    * first three set bit 27 of dirtyFlags and advance the timer; 32 and 8 clear that bit and leave
    * the timer alone; 64 paints without moving anything.
    */
   private static void drawLayers(Graphics graphics, int flags) {
      if ((flags & 4) != 0) {
         GameLogic.dirtyFlags |= 134217728L;
         paintScene(graphics);
         drawCountdown(graphics);
         updateTimer();
         // The arrows show only while delay has none of bits 4, 8, 16, 64, 128 or 256 set and the
         // game is not paused.
         if ((delay & 16) == 0 && (delay & 8) == 0 && (delay & 4) == 0 && (delay & 64) == 0 && (delay & 128) == 0 && (delay & 256) == 0 && !paused) {
            drawArrows(graphics);
         }

         updateMotion(flags);
      } else if ((flags & 2) != 0) {
         GameLogic.dirtyFlags |= 134217728L;
         paintScene(graphics);
         drawCountdown(graphics);
         updateTimer();
         if ((delay & 16) == 0 && (delay & 8) == 0 && (delay & 4) == 0 && (delay & 64) == 0 && (delay & 128) == 0 && (delay & 256) == 0 && !paused) {
            drawArrows(graphics);
         }

         updateMotion(flags);
      } else if ((flags & 16) != 0) {
         GameLogic.dirtyFlags |= 134217728L;
         paintScene(graphics);
         drawCountdown(graphics);
         updateTimer();
         if ((delay & 16) == 0 && (delay & 8) == 0 && (delay & 4) == 0 && (delay & 64) == 0 && (delay & 128) == 0 && (delay & 256) == 0 && !paused) {
            drawArrows(graphics);
         }

         updateMotion(flags);
      } else if ((flags & 32) != 0) {
         GameLogic.dirtyFlags &= -134217729L;
         paintScene(graphics);
         drawCountdown(graphics);
         if ((delay & 16) == 0 && (delay & 8) == 0 && (delay & 4) == 0 && (delay & 64) == 0 && (delay & 128) == 0 && (delay & 256) == 0 && !paused) {
            drawArrows(graphics);
         }

         updateMotion(flags);
      } else if ((flags & 8) != 0) {
         GameLogic.dirtyFlags &= -134217729L;
         paintScene(graphics);
         drawCountdown(graphics);
         if ((delay & 16) == 0 && (delay & 8) == 0 && (delay & 4) == 0 && (delay & 64) == 0 && (delay & 128) == 0 && (delay & 256) == 0 && !paused) {
            drawArrows(graphics);
         }

         updateMotion(flags);
      } else if ((flags & 64) != 0) {
         paintScene(graphics);
         drawCountdown(graphics);
      }

   }

   /**
    * delay acts as the motion state. 16, 4 and 8 move outward at 12/10, 17/15 and 22/20 px per
    * call, and 64 moves back at 12/10. 128, 256 and 512 are the later stages.
    */
   private static void updateMotion(int flags) {
      if (!finished) {
         if (delay == 16) {
            frameCounter -= 12;
            actionFlags += 10;
         } else if (delay == 4) {
            frameCounter -= 17;
            actionFlags += 15;
         } else if (delay == 8) {
            frameCounter -= 22;
            actionFlags += 20;
         } else if (delay == 64) {
            frameCounter += 12;
            actionFlags -= 10;
         }

         if (delay == 16 || delay == 8 || delay == 4) {
            // The target point is (offsetX + 75, offsetY + areaHeight - 207). Reaching either
            // coordinate clamps both coordinates to it and adds bit 32.
            if (frameCounter + 9 <= GameLogic.offsetX + 96 - 21 || actionFlags + 10 >= GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 60) {
               delay |= 32;
               frameCounter = GameLogic.offsetX + 96 - 21;
               actionFlags = GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 60;
            }
         } else if (delay == 64 && (frameCounter >= GameLogic.offsetX + 240 - 117 + 35 || actionFlags <= GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 36 - 5 - 83)) {
            delay = 2;
            frameCounter = GameLogic.offsetX + 240 - 117 + 35;
            actionFlags = GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 36 - 5 - 83;
            bonusReady = true;
            paused = false;
         }

         // The bit-4 path sets frame to 3 and the bit-8 path can reach 3, so only those outcomes
         // escape the switch back to 64 below.
         if ((delay & 32) != 0) {
            if ((delay & 16) != 0) {
               ++arrowMode;
            } else if ((delay & 8) != 0) {
               ++frame;
               if (frame == 3) {
                  delay = 128;
               }
            } else if ((delay & 4) != 0) {
               delay = 256;
               effectMode += 51;
               frame = 3;
               ++angle;
            }

            if (frame < 3) {
               delay = 64;
            }
         }

         if (delay == 256) {
            // frameCounter2 runs 0, 1, 2, so the frame advances on every third call.
            if (frameCounter2 >= 2) {
               frameCounter2 = 0;
               if (frame < 7) {
                  ++frame;
               } else if (frame == 7) {
                  effectMode += 20;
                  if (effectMode > GameLogic.offsetY + GameLogic.areaHeight) {
                     delay = 64;
                     frame = 0;
                     resetLevel();
                  }
               }
            } else {
               ++frameCounter2;
            }

            bonusReady = true;
         } else if (delay == 128) {
            frame = 3;
            frameCounter -= 5;
            actionFlags -= 7;
            if (frameCounter <= GameLogic.offsetX + 32) {
               delay = 512;
            }
         }

         if (delay == 512) {
            frame = 7;
            // The first five calls only count effectTimer up; after that effectMode grows 5 px per
            // call until it passes offsetY + areaHeight - 147.
            if (effectTimer < 5) {
               ++effectTimer;
            } else {
               effectMode += 5;
            }

            if (effectMode > GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) {
               paused = false;
               delay = 2;
               // count is not decremented while bit 8 or bit 32 is set in flags, and it never goes
               // below zero.
               if ((flags & 40) == 0 && count > 0) {
                  --count;
               }

               // resetLevel clears finished, so finished must be set after it; a count already at
               // 0 also ends the level.
               resetLevel();
               if (count == 0) {
                  finished = true;
               }
            }
         }

      }
   }

   /**
    * Each count maps to one of 512, 1024, 2048 or 4096 combined with lower bits. Any count of 3 or
    * more shares the last mask.
    */
   private static int computeMask() {
      if (count == 0) {
         drawFlags = 512;
         drawFlags |= 64;
         drawFlags |= 256;
      } else if (count == 1) {
         drawFlags = 1024;
         drawFlags |= 32;
         drawFlags |= 128;
      } else if (count == 2) {
         drawFlags = 2048;
         drawFlags |= 16;
         drawFlags |= 128;
      } else {
         drawFlags = 4096;
         drawFlags |= 8;
         drawFlags |= 128;
      }

      return drawFlags;
   }

   /**
    * Once finished, a tap anywhere registers. Before that, only taps above the bottom 40 px of the
    * area, measured from (0, 0) without the offsets, count.
    */
   private static void checkTap(int x, int y) {
      if (finished) {
         MainCanvas.lastKey = KeyMapper.getKey();
      } else if (GameLogic.isPointInRect(x, y, 0, 0, GameLogic.areaWidth, GameLogic.areaHeight - 30 - 10)) {
         MainCanvas.lastKey = KeyMapper.getKey();
      }

   }

}
