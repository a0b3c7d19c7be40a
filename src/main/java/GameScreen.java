/*
 * Runs the mini-games of the game screen from static fields. init loads the current level's
 * images, the angle table and the difficulty and speed tables, and resetState then sets the fields
 * up for GameLogic.currentLevel. After that, render draws the level and, depending on the flags
 * bits, steps it and the countdown; update routes key codes, and handlePress, handleDrag and
 * handleRelease route pointer events whenever isInputBlocked lets them through. Levels 0, 1, 2, 3,
 * 10, 11, 12, 13 and 18 each have their own group of methods, and all of them read and write the
 * same fields, so what a field means depends on the current level. updateTimer and drawCountdown
 * share secondsLeft and ready: the first takes one second off every 16 ticks, and the second
 * repaints the number and sets finished once it reaches zero. getProgress turns the outcome into a
 * drawFlags mask, while the smoke pool, the arrowsImage role table and the angle-offset lookup
 * serve several levels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared game-screen state and per-tick logic. All fields are static, so there is one board and
 * one ball set per process. Each mini-game gives the shared fields its own meaning: animCounter
 * serves as a bit set in update, a
 * 0..4 counter in drawArrows and a 1-based slot in handleInput.
 */
public final class GameScreen {
   // ============ Stage images ============
   private static Image spriteSheet;
   /**
    * Each image field is filled by loadLevel, and which file it holds depends on the level:
    * frameImage, for example, comes from mg1_handBowl.png on level 0 and from mg3_ingredients.png
    * on level 2. loadLevel only loads a field while it is null, so these fields must be cleared by
    * releaseAllImages before another level's pictures can take their place.
    */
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
   /**
    * arrowsImage is the sheet that drawFrame cuts its ROLE_* rectangles from and that paintHeader
    * uses for the lock cut; loadLevel loads it for levels 0, 1, 3, 12, 13 and 18.
    */
   private static Image arrowsImage;
   /**
    * 动画计数器
    */
   public static int animCounter;
   /**
    * Like animCounter, the fields from frameCounter down to angle carry a different meaning on
    * each level. On level 0, frameCounter and actionFlags are the hand's x and y in pixels. On
    * level 2, frameCounter counts right picks from 0 to 3, and actionFlags is a phase bit: 1
    * waiting, 2 showing icons, 4 hiding them, 8 playing. On level 13, frameCounter is the step
    * that advanceStep has reached.
    */
   public static int frameCounter;
   public static int actionFlags;
   /**
    * frame is the hand pose 0..7 on level 0 and the picture 0..2 on level 1. It counts fire
    * presses on levels 2 and 10 and wrong keys on level 11. It is the repetitions still to do on
    * level 12 (starting from difficultyTable[12]) and the board row on level 3. On level 18 it
    * counts the cells grown wrongly.
    */
   public static int frame;
   /**
    * delay is a bit state on levels 0 and 1; level 1 collects 2, 4 and 8 from the four gesture
    * steps. On levels 2 and 10 it is the slot number whose icon is shown after a wrong pick. On
    * levels 3 and 13 it is the row or step period in milliseconds: 800, 700 or 600 for failCount
    * 0, 1 or 2.
    */
   public static int delay;
   /**
    * effectMode is a y coordinate on level 0. On level 3 it is the picture stage: the low four
    * bits pick one of thirteen cuts in paintEffects and bit 16 picks the other column. It is the
    * swing count on level 11 and the direction bits 1, 2, 4 and 8 collected on level 13. On level
    * 18 it is the phase: 1 growing, 4 revealing, 3 hitting.
    */
   public static int effectMode;
   /**
    * arrowMode is the state entered through setState on level 3 (1 to 6) and the swing target of
    * 5, 10 or 20 on level 11. On level 13 it is a 0..12 drop counter for drawPhaseMarker, and on
    * level 18 a smoke timer counting to 50. On level 1 it counts gestures toward the next bonus.
    */
   public static int arrowMode;
   /**
    * angle is the spin of the level 1 pieces in degrees and the swing side, -1 or 1, on level 11.
    * It is the knob setting 0..2 on level 13 and a second smoke timer counting to 73 on level 18.
    */
   public static int angle;
   /**
    * 效果定时器
    */
   public static int effectTimer;
   /**
    * On level 3, misses and hitCount are not counts: resetState stores the board's x and y offsets
    * in them, (areaWidth - 240) / 2 and (areaHeight - 94) / 2 - 60, and every level 3 drawing adds
    * them. On level 18, misses counts successful hits and hitCount is the index of the cell raised
    * last.
    */
   public static int misses;
   public static int hitCount;
   /**
    * On level 3, extraCount keeps the last key code from handleKey so that handleHold can test it
    * for digit 1 on a later tick; it is set back to 0 once used.
    */
   public static int extraCount;
   /**
    * resetState rebuilds the four ball arrays per level. On levels 2 and 10, ballXs holds each
    * slot's radius from the ring centre, ballYs the shuffled icon numbers and ballSpeeds the slot
    * state bits. Level 12 puts key masks in ballXs. Level 13 keeps packed bubbles in ballXs and
    * its step table in ballYs. Level 18 keeps cell state bits in ballXs, with the cells' x and y
    * in ballYs and ballSpeeds.
    */
   public static int[] ballXs;
   public static int[] ballYs;
   public static int[] ballSpeeds;
   /**
    * Only level 18 uses ballAngles: one counter per cell that climbs while the cell is raised and
    * expires the cell at 40.
    */
   public static int[] ballAngles;
   /**
    * lastTick is the System.currentTimeMillis time of the last row or step advance on levels 3 and
    * 13; tickTimer and updateTick advance once delay milliseconds have passed since it.
    */
   public static long lastTick;
   /**
    * On level 13, flagBits is the value advanceTimers copies into GameLogic.dirtyFlags on every
    * call, so level 13 changes its dirty bits through flagBits rather than through dirtyFlags.
    */
   public static long flagBits;
   /**
    * bonusReady is a per-level switch. On level 1 it is the pending bonus; on levels 2 and 10, a
    * slot moving to or from the centre. On level 3 it is the held state of the hold key, and on
    * level 13 whether the panel image is drawn.
    */
   public static boolean bonusReady;
   /**
    * fastMode shows the tap window on level 3 (rows 2 to 9). On level 13 it runs the drop
    * animation, which advanceTimers ends once arrowMode reaches 12.
    */
   public static boolean fastMode;
   /**
    * isLocked is set on level 3 when a hold row is four rows ahead and cleared at cycle 4 of state
    * 2; while it is set, paintHeader draws the arrowsImage cut beside the board.
    */
   public static boolean isLocked;
   /**
    * 时间计数器
    */
   private static int tickCount;
   /**
    * phaseTicks is a short tick counter whose range depends on the level. It runs 0..2 while level
    * 0 plays its end frames and holds the gesture age on level 1. On levels 2 and 10 it counts
    * 0..15 while a slot waits at the centre, and on level 3 it holds the length of the current
    * hold.
    */
   private static int phaseTicks;
   /**
    * cycle times the current animation: the frame step on level 1, the length of the active state
    * in updateState on level 3, the flash length on level 12 and the 5-tick grow step on level 18.
    */
   private static int cycle;
   /**
    * blinkCount counts the ticks after level 1's last stage (finished at 10) and the 4-tick steps
    * of the hit animation on level 18.
    */
   private static int blinkCount;
   /**
    * waitTicks paces the level 1 pieces (every fourth call) and the 41-tick gap between raised
    * cells on level 18.
    */
   private static int waitTicks;
   /**
    * count is copied from difficultyTable for the current level. On level 0 it is the number of
    * rounds still to play: paintScene draws one icon per round, and updateMotion sets finished
    * once it reaches 0.
    */
   private static int count;
   /**
    * difficultyTable has one entry per level index 0..18 and is rebuilt for the current failCount
    * by loadDifficultyTable; only levels 0, 12, 15, 16 and 17 have non-zero entries.
    */
   private static int[] difficultyTable;
   private static int[] barKinds;
   /**
    * The smoke arrays are parallel and indexed by particle slot. smokeStates packs the frame in
    * bits 0-7, the sheet row in bits 8-15, the rise speed in bits 16-23 and an alive flag in bit
    * 24.
    */
   private static int[] smokeXs;
   private static int[] smokeYs;
   private static int[] smokeStates;
   /**
    * smokeFrameStarts holds the time in milliseconds at which each particle's current frame began,
    * and smokeFrameMillis how long each frame lasts (300 on levels 3 and 18).
    */
   private static long[] smokeFrameStarts;
   private static long smokeFrameMillis;
   private static int smokeCount;
   /**
    * isStarted is true once initSmoke has built the pool. spawnSmoke and drawSmoke do nothing
    * while it is false, and resetState, releaseLevelData and releaseBallData clear it.
    */
   private static boolean isStarted;
   /**
    * originX, originY and animTick belong to drawArrows(Graphics, Image, int, int): the four
    * arrows are placed around the point that resetOrigin stores, and animTick drives their frame
    * cycle.
    */
   private static int originX;
   private static int originY;
   private static int animTick;
   /**
    * drawFlags is the result mask that getProgress returns. resetState zeroes it. Levels 3 and 13
    * set it from their game code and fill in the top mask 512|64|256 only if it is still 0 when
    * read.
    */
   private static int drawFlags;
   // Seconds left on the round timer
   private static int secondsLeft;
   /**
    * timerTicks counts updateTimer calls from 0 to 16 between one-second steps; resetState sets it
    * back to 0.
    */
   private static long timerTicks;
   /**
    * paused hides the level 0 arrows while set. On level 1, update sets it while frameCounter is
    * above 0 and actionFlags is under 11.
    */
   public static boolean paused;
   // True when the round is over
   public static boolean finished;
   private static int[] angleTable = null;
   private static Image smokeImage;
   /**
    * loadSpeedTable builds speedTable on first use, and it is kept afterwards; releaseLevelData
    * leaves it in place.
    */
   private static int[] speedTable = null;
   /**
    * 剪切区域X坐标
    */
   private static int clipX;
   /**
    * 剪切区域Y坐标
    */
   private static int clipY;
   /**
    * 剪切区域宽度
    */
   private static int clipWidth;
   /**
    * 剪切区域高度
    */
   private static int clipHeight;
   // Set when the countdown needs to be redrawn
   public static boolean ready;
   private static int counter;
   public static int direction;
   // ============ Input ============
   /**
    * 触摸坐标
    */
   private static int touchX;
   private static int touchY;
   /**
    * ROLE_X, ROLE_Y, ROLE_W and ROLE_H give the source rectangle in arrowsImage for each role
    * index 0..11 that drawFrame accepts; role 3, for example, is the 64x16 cell at (48, 38).
    */
   private static final int[] ROLE_X = {0, 16, 32, 48, 48, 48, 48, 96, 16, 0, 16, 0};
   private static final int[] ROLE_Y = {0, 0, 0, 38, 0, 54, 16, 16, 80, 80, 64, 64};
   private static final int[] ROLE_W = {16, 16, 16, 64, 64, 48, 48, 14, 14, 14, 16, 16};
   private static final int[] ROLE_H = {64, 64, 64, 16, 16, 22, 22, 14, 14, 14, 16, 16};
   // ============ Smoke particle pool (max 16 particles) ============
   private static final int SMOKE_SIZE = 48;
   private static final int SMOKE_MAX = 16;

   /**
    * init builds barKinds, angleTable and difficultyTable, which resetState and the drawing code
    * index directly, so it has to run before them.
    */
   public static void init() {
      // The current level's images; loadLevel loads only those still null, so a restart keeps
      // what is loaded.
      loadLevel(GameLogic.currentLevel);
      // One entry per level index, 19 in all; hasTimingMeter, hasProgressMeter and hasTimeline
      // compare the entry for the current level against 1, 2 or 3.
      barKinds = new int[]{1, 0, 0, 3, 0, 0, 1, 0, 0, 0, 0, 2, 0, 3, 2, 0, 0, 0, 0};
      // angleTable feeds every angleOffsetX and angleOffsetY call, so drawRotatedSprite,
      // hitTestAtAngle, isInsideCenter and the level 18 smoke placement all depend on this load.
      loadGradient();
      finished = false;
      // true builds the difficultyTable row for the current failCount, and the same call sets
      // count from it.
      loadDifficultyTable(true);
      startRound();
      // The press point starts at (0, 0), so until the first press the direction tests compare
      // against that corner.
      touchX = 0;
      touchY = 0;
   }

   /**
    * Sets the round's seconds (secondsLeft) from the speed table for the current level and
    * failCount.
    */
   public static void startRound() {
      // Levels 2 and 10 never load the speed table, so secondsLeft keeps whatever value it had
      // before.
      if (GameLogic.currentLevel != 2 && GameLogic.currentLevel != 10) {
         loadSpeedTable();
      }
   }

   /**
    * count, smokeCount and difficultyTable are not touched here, so count survives every round reset
    * and can count down across rounds.
    */
   public static void resetState() {
      // The common fields are zeroed first, so each case below only sets what differs from 0 for
      // its level; a field a level does not touch keeps the 0 from here.
      tickCount = 0;
      phaseTicks = 0;
      cycle = 0;
      blinkCount = 0;
      waitTicks = 0;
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
      // isStarted is cleared so that initSmoke, called by cases 3 and 18, builds a new pool in
      // place of the one clearState drops next.
      isStarted = false;
      clearState();
      // Clearing KeyMapper.keyState drops any direction or hold key still set from the previous
      // round.
      KeyMapper.keyState = 0;
      switch (GameLogic.currentLevel) {
         case 0:
            // This is level 0's home position for the hand: x is 158 px right of offsetX, and y is
            // 271 px above the bottom of the area. updateMotion snaps back to exactly these values
            // when a return with delay 64 ends.
            frameCounter = GameLogic.offsetX + 240 - 117 + 35;
            actionFlags = GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 36 - 5 - 83;
            bonusReady = true;
            delay = 2;
            // effectMode starts 46 px below the hand's y.
            effectMode = actionFlags + 21 + 25;
            frame = 0;
            effectTimer = 0;
            // dirtyFlags is replaced rather than ORed, so dirty bits left from an earlier level
            // are dropped.
            GameLogic.dirtyFlags = 138412032L;
            GameLogic.resetBar(1);
            break;
         // Level 1 starts in stage 2 with actionFlags at 11, the slowest pace, at which update's
         // frame step never fires; each bonus then lowers actionFlags by 2.
         case 1:
            frame = 0;
            animCounter = 2;
            delay = 0;
            bonusReady = false;
            actionFlags = 11;
            arrowMode = 0;
            angle = 0;
            GameLogic.dirtyFlags = 2097152L;
            // Three pieces for paintPiece; ballSpeeds 0 makes each of them pick a fresh random
            // spot on its first draw.
            ballXs = new int[]{0, 0, 0};
            ballYs = new int[]{0, 0, 0};
            ballSpeeds = new int[]{0, 0, 0};
         // Case 1 runs on into this empty group and its break; the listed levels, and any other
         // index, need nothing more.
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
            // Each slot's resting radius is (min(areaWidth, areaHeight) - 122) / 4 + 61, e.g. 90
            // on a 240x320 area, since (240 - 122) >> 2 = 29. handleInput accepts keys only while
            // the selected slot is back at this radius.
            ballXs = new int[]{((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61};
            GameLogic.dirtyFlags = 2097152L;
            GameLogic.dirtyFlags |= 4194304L;
            // animCounter is the selected slot, 1-based, so the slot's array index is animCounter
            // - 1.
            animCounter = 1;
            bonusReady = false;
            ballYs = new int[]{1, 2, 3};
            ballSpeeds = new int[]{33, 33, 33};
            frameCounter = 0;
            // actionFlags 1 makes updatePieces wait for GameLogic.stateFlags. initLevel also runs
            // here, so icons exist for the first draw; updatePieces calls it again when it leaves
            // state 1, which reshuffles them.
            actionFlags = 1;
            frame = 0;
            delay = 0;
            initLevel();
            break;
         case 3:
            animCounter = 0;
            frameCounter = 0;
            frame = 0;
            // The dirty bit chosen depends on the area width, with 128 as the boundary; the same
            // choice recurs throughout the level 3 code.
            if (GameLogic.areaWidth <= 128) {
               GameLogic.dirtyFlags = 33554432L;
            } else {
               GameLogic.dirtyFlags = 16777216L;
            }

            // failCount sets the row period in milliseconds; a count of 3 or more leaves delay at
            // the 0 set above.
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
            // effectTimer 3 is the smoke sheet row that spawnEffect passes to spawnSmoke.
            effectTimer = 3;
            // lastTick starts now, so the first row advance comes one delay after this reset.
            lastTick = System.currentTimeMillis();
            // Board offsets: a 240-wide area gives misses 0 and a 176-wide one gives -32; a
            // 320-high area gives hitCount 113 - 60 = 53.
            misses = (GameLogic.areaWidth - 240) / 2;
            hitCount = (GameLogic.areaHeight - 94) / 2 - 60;
            initBoard();
            // paintHeader places the flame arrows around this point, 119 px right of and 103 px
            // below the board offset.
            resetOrigin((GameLogic.areaWidth - 240) / 2 + 119, (GameLogic.areaHeight - 94) / 2 - 60 + 103);
            // Five smoke slots whose frames last 300 ms each.
            initSmoke(5, 300L);
            GameLogic.resetBar(3);
            break;
         case 10:
            // Six slots; the last two rest 6 px further out than the first four.
            ballXs = new int[]{((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61 + 6, ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61 + 6};
            animCounter = 1;
            bonusReady = false;
            // ballYs holds 1..6 in order here; resetSectors shuffles them when updateSectors
            // leaves state 1.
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
            // angle -1 makes handleSwingKey expect digits 3 then 7 for the first swing; each
            // finished swing negates angle.
            angle = -1;
            tickCount = 0;
            // arrowMode is the number of swings needed to finish: 5, 10 or 20.
            if (GameLogic.failCount == 0) {
               arrowMode = 5;
            } else if (GameLogic.failCount == 1) {
               arrowMode = 10;
            } else {
               arrowMode = 20;
            }

            // Twelve values that randomizeSectors scales by 8/65536 and 2/65536, so 65536 adds 8
            // px and 32768 adds 4 px.
            ballSpeeds = new int[]{0, 32768, 56755, 65536, 56755, 32768, 0, -32768, -56755, -65536, -56755, -32768};
            ballXs = new int[12];
            ballYs = new int[12];
            // The point passed is the centre of the 128x128 bowl that drawScene draws, 64 px into
            // it on both axes.
            randomizeSectors(GameLogic.offsetX + (GameLogic.areaWidth - 128) / 2 + 64, GameLogic.offsetY + GameLogic.areaHeight - 184 + 64 - 50);
            GameLogic.resetBar(2);
            break;
         case 12:
            // resetRound puts the pose at step 0 with tickCount -1; drawPose turns that into 0,
            // the state in which checkHit accepts input.
            resetRound();
            // This reads 3, 4 or 5 depending on which difficulty table loadDifficultyTable built last.
            frame = difficultyTable[12];
            ballXs = new int[6];
            // One key mask per step 0..4 and a final value for step 5. checkHit ANDs them with
            // KeyMapper.keyState, and checkCombo compares them with 516, 8194, 129, 2056 and 1040
            // to choose a drag direction.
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
            // flagBits is what advanceTimers copies into GameLogic.dirtyFlags on every tick.
            flagBits = 16777216L;
            effectTimer = 0;
            bonusReady = false;
            fastMode = false;
            ballXs = new int[5];
            // Step period in milliseconds for updateTick; a failCount above 2 leaves it at 0.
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

            initCells();
            // The origin for drawLives' knob arrows is the centre of the area, since (areaHeight -
            // 146) / 2 + 73 is half the height.
            resetOrigin(GameLogic.offsetX + GameLogic.areaWidth / 2, GameLogic.offsetY + (GameLogic.areaHeight - 146) / 2 + 73);
            break;
         case 18:
            GameLogic.dirtyFlags = 2097152L;
            // All ten cells start at stage 1. ballYs and ballSpeeds are their x and y on the
            // three-four-three grid that drawCells draws.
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
            // Two smoke slots for the puffs that updateGame spawns.
            initSmoke(2, 300L);
      }

      // These run for every level after the switch: the countdown is unpaused, restarts its
      // 16-tick step and is painted on the next frame.
      paused = false;
      timerTicks = 0L;
      ready = true;
   }

   /**
    * Drops the smoke pool, which initSmoke builds again now that isStarted is false, and the
    * last touch point.
    */
   private static void clearState() {
      smokeXs = null;
      smokeYs = null;
      smokeStates = null;
      smokeFrameStarts = null;
      touchX = 0;
      touchY = 0;
   }

   /**
    * The index below stays inside its 19-entry row only while GameLogic.currentLevel is 0..18.
    */
   public static void loadSpeedTable() {
      if (speedTable == null) {
         // Level 3 at failCount 0 reads index 3 and gets 70 seconds; at failCount 2 it reads 19 *
         // 2 + 3 = 41 and gets 40.
         speedTable = new int[]{70, 70, 70, 70, 70, 22, 26, 70, 40, 70, 70, 70, 70, 70, 70, 70, 135, 100, 80, 55, 55, 55, 55, 55, 20, 24, 55, 30, 55, 55, 70, 55, 55, 55, 55, 125, 100, 75, 40, 40, 40, 40, 40, 17, 22, 40, 20, 40, 40, 70, 47, 40, 40, 40, 120, 100, 65};
      }

      // One row of 19 levels per difficulty
      if (GameLogic.failCount < 3) {
         // The table holds 57 entries, three rows of 19. Any failCount of 3 or more skips the
         // lookup and leaves secondsLeft unchanged; failCount 1 on level 0 reads index 19.
         secondsLeft = speedTable[19 * GameLogic.failCount + GameLogic.currentLevel];
      }

   }

   /**
    * Picks the difficultyTable row for GameLogic.failCount and copies the current level's entry
    * into count, e.g. count 4 for level 12 at failCount 1. With reload false the table already
    * built is reused, so the row only changes on a call with reload true.
    */
   public static void loadDifficultyTable(boolean reload) {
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
         // A failCount above 2 leaves both difficultyTable and count as they were.
         default:
      }
   }

   /**
    * barKinds value 1 marks levels 0 and 6.
    */
   public static boolean hasTimingMeter() {
      return barKinds[GameLogic.currentLevel] == 1;
   }

   /**
    * Value 2 marks levels 11 and 14.
    */
   public static boolean hasProgressMeter() {
      return barKinds[GameLogic.currentLevel] == 2;
   }

   /**
    * Value 3 marks levels 3 and 13.
    */
   public static boolean hasTimeline() {
      return barKinds[GameLogic.currentLevel] == 3;
   }

   public static void setPaused(boolean value) {
      paused = value;
   }

   public static boolean isPaused() {
      return paused;
   }

   /**
    * Routes a key code to the current level's key handler; level 0 and any level without a case
    * ignore the key here.
    */
   public static void update(int key) {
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
            handleSwingKey(key);
            return;
         case 12:
            checkHit(key);
            return;
         case 13:
            handleKeyInput(key);
            return;
         case 18:
            handleCellKey(key);
         default:
      }
   }

   /**
    * Records the caller's clip rectangle, which the drawing helpers intersect with their own clips
    * whenever clipWidth is above 0, then draws and steps the current level. Most level renderers
    * test the flags bits in the order 4, 2, 16, 32, 8, 64 and act on the first one set.
    */
   public static void render(Graphics graphics, int flags, int left, int top, int width, int height) {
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
            // Level 1 adds the arrowsImage cuts for roles 6 and 5, 39 px above and 28 px below the
            // screen centre; anchor 17 has bit 0x10, which centres them horizontally.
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
    * Every level builds one of four masks: 512|64|256 when its goal is fully met, then
    * 1024|32|128, 2048|16|128 and 4096|8|128 as less is achieved. On level 0, for instance, it is
    * the first once count reaches 0. Levels without a game return -1.
    */
   public static int getProgress() {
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
            return pickSectorFlags();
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
    * Every pointer handler returns -1 whatever it does, so callers only get state changes; levels
    * without a case here ignore drags.
    */
   public static int handleDrag(int x, int y) {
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
               handleCellDrag(x, y);
         }

         return -1;
      }
   }

   public static int handleRelease(int x, int y) {
      if (isInputBlocked()) {
         return -1;
      } else {
         switch (GameLogic.currentLevel) {
            case 1:
               handlePointer(x, y);
               break;
            case 2:
               selectSlot(x, y);
               break;
            case 3:
               handleTap(x, y);
               break;
            case 10:
               selectSector(x, y);
               break;
            case 13:
               handleTouchPress(x, y);
               break;
            case 18:
               handleCellTap(x, y);
         }

         return -1;
      }
   }

   /**
    * Levels 0, 1, 2 and 10 act on the press itself, level 3 stores it and may act on it, and
    * levels 11, 12, 13 and 18 only store the point for their drag and release tests.
    */
   public static int handlePress(int x, int y) {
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
               selectOrConfirmSlot(x, y);
               break;
            case 3:
               handleFastWindowTouch(x, y);
               break;
            case 10:
               selectOrConfirmSector(x, y);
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
               setCellTouchPosition(x, y);
         }

         return -1;
      }
   }

   private static boolean isInputBlocked() {
      // Input is let through only when the round is finished, or when GameLogic.stateFlags has at
      // least one of bits 2 and 16 (mask 18) or 8 and 32 (mask 40). With stateFlags 0 and the
      // round running, every pointer event is dropped.
      return !finished && (GameLogic.stateFlags & 18) == 0 && (GameLogic.stateFlags & 40) == 0;
   }

   /**
    * Level 0's renderer. Bits 4, 2 and 16 set a dirty bit and tick the countdown; bits 32 and 8
    * clear that bit and skip the countdown; bit 64 only draws. updateMotion runs for every bit
    * except 64.
    */
   private static void drawLayers(Graphics graphics, int flags) {
      if ((flags & 4) != 0) {
         GameLogic.dirtyFlags |= 134217728L;
         paintScene(graphics);
         drawCountdown(graphics);
         updateTimer();
         // The arrows show only while the hand is idle, that is while delay has none of the motion
         // bits 4, 8, 16, 64, 128 and 256, and the game is not paused.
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
    * Moves the level 0 hand through a sequence kept in delay. 16, 4 and 8 move it left and down at
    * rising speed toward the target corner, bit 32 marks arrival, and 64 brings it home at 12 px
    * right and 10 px up per call. 128, 256 and 512 play the longer endings. Each limit crossed
    * snaps the position to its exact target, so rounding in the step sizes never builds up.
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
            // Arrival is taken when x has dropped to 9 px left of offsetX + 75 or y has come
            // within 10 px of the lower limit; both are then set exactly to the target.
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

         // After arrival, the starting bit decides what happens. 16 counts in arrowMode. 8 adds a
         // frame and switches to 128 on the third arrival. 4 goes straight to 256 with the piece
         // 51 px lower and angle counted. Whenever frame is still below 3, the hand goes home with
         // delay 64.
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

         // Ending 256 steps the frames up to 7, then moves the piece down 20 px on every third
         // call until it passes the bottom of the area, and then reruns level 0's setup through
         // resetState; count is not changed on this path.
         if (delay == 256) {
            // phaseTicks runs 0, 1, 2, so the frame advances on every third call.
            if (phaseTicks >= 2) {
               phaseTicks = 0;
               if (frame < 7) {
                  ++frame;
               } else if (frame == 7) {
                  effectMode += 20;
                  if (effectMode > GameLogic.offsetY + GameLogic.areaHeight) {
                     delay = 64;
                     frame = 0;
                     resetState();
                  }
               }
            } else {
               ++phaseTicks;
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

         // Ending 512 waits five calls while effectTimer climbs to 5, then moves the piece down 5
         // px per call until it passes the panel top; only this path lowers count.
         if (delay == 512) {
            frame = 7;
            if (effectTimer < 5) {
               ++effectTimer;
            } else {
               effectMode += 5;
            }

            if (effectMode > GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) {
               paused = false;
               delay = 2;
               // No round is taken off while flags has bit 8 or 32, the bits under which
               // drawLayers skips the countdown.
               if ((flags & 40) == 0 && count > 0) {
                  --count;
               }

               // resetState clears finished, so finished must be set after it; a count already at
               // 0 also ends the level.
               resetState();
               if (count == 0) {
                  finished = true;
               }
            }
         }

      }
   }

   /**
    * Level 0 result: the top mask once count is 0, and the next three masks in turn for 1, 2, and
    * 3 or more rounds left.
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
    * Level 0 handles no keys in update. A press inside the rectangle from (0, 0) that is areaWidth
    * wide and areaHeight - 40 tall, or any press once finished, is handed on as the fire key
    * through MainCanvas.lastKey.
    */
   private static void checkTap(int x, int y) {
      if (finished) {
         MainCanvas.lastKey = KeyMapper.getFireKey();
      } else if (GameLogic.isPointInRect(x, y, 0, 0, GameLogic.areaWidth, GameLogic.areaHeight - 30 - 10)) {
         MainCanvas.lastKey = KeyMapper.getFireKey();
      }

   }

   /**
    * Draws level 0 in layers: the round icons in the black top-left box, the panel, the piece
    * while frame is 7, the hand pose for frame, the bowl front and then its top. Each layer sets
    * its clip first, because drawClipped with intersect true only narrows whatever clip is
    * current.
    */
   private static void paintScene(Graphics g)
   {
      g.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
      GraphicsUtil.setColor(g, 0);

      GraphicsUtil.fillRect(g, GameLogic.offsetX, GameLogic.offsetY, 72, 73);

      // One 16x16 icon per round left, 24 px apart (48 * i / 2), cut from spriteSheet at x 74.
      for(int i = 0; i < count; i++) {
         g.setClip(GameLogic.offsetX + (48 * i / 2), GameLogic.offsetY + 36 - 8, 16, 16);
         GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + (48 * i / 2) - 74, (GameLogic.offsetY + 36 - 8) - 0, 0);
      }

      int panelY = GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2;
      int panelX = GameLogic.offsetX;
      drawClipped(g, frameImage, panelX, panelY - 47, 96, 47, 117, 0, 0, false);

      // Frame 7 shows the piece at (frameCounter + 23, effectMode). In state 512 it is clipped to
      // above the panel; otherwise it is clipped to the area without its bottom 73 px.
      if (frame == 7) {
         if ((delay & 512) != 0) {
            g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - GameLogic.offsetY);
         } else {
            g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.areaHeight - 73);
         }
         if (clipWidth > 0) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         }
         drawClipped(g, spriteSheet, (19 + 4) + frameCounter, 0 + effectMode, 73, 136, 38, 102, 0, true);
      }

      int srcX = 0;
      int srcY = 0;
      int srcH = 0;
      int yShift = 0;

      // Frames 0..4 are 42-px cells stacked in column 0 of spriteSheet, and frames 5..7 are 51-px
      // cells in column 38. yShift 9 lifts the taller cells so that their bottoms line up, since
      // 51 - 42 = 9.
      switch(frame)
      {
      case 0:
         srcX = 0;
         srcY = 0;
         srcH = 42;
         break;

      case 1:
         srcX = 0;
         srcY = 42;
         srcH = 42;
         break;

      case 2:
         srcX = 0;
         srcY = 84;
         srcH = 42;
         break;

      case 3:
         srcX = 0;
         srcY = 126;
         srcH = 42;
         break;

      case 4:
         srcX = 0;
         srcY = 168;
         srcH = 42;
         break;

      case 5:
         srcX = 38;
         srcY = 51;
         srcH = 51;
         yShift = 9;
         break;

      case 6:
      case 7:
         srcX = 38;
         srcY = 0;
         srcH = 51;
         yShift = 9;
         break;
      }

      drawClipped(g, spriteSheet, 19 + frameCounter, (0 + 21) + actionFlags - yShift, 37, srcH, srcX, srcY, 0, false);
      g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.areaHeight);

      if (clipWidth > 0) {
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      }

      int lowerSrcY = 0;

      // effectTimer 0 or 1 shows the first 83-px band of frameImage and 2 to 5 the band below it;
      // values above 5 fall into the first band through default.
      switch(effectTimer)
      {
      default:
      case 0:
      case 1:
         lowerSrcY = 0;
         break;

      case 2:
      case 3:
         lowerSrcY = 41 + 42;
         break;

      case 4:
      case 5:
         lowerSrcY = 41 + 42;
         break;
      }

      drawClipped(g, frameImage, frameCounter, actionFlags, 117, 41 + 42, 0, lowerSrcY, 0, true);

      g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.areaHeight - 73);

      if (clipWidth > 0) {
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      }

      // The top part is drawn 82 px right (117 - 35) and 83 px below the hand position, clipped to
      // above the bottom 73 px of the area.
      drawClipped(g, frameImage, frameCounter + (117 - 35), actionFlags + (41 + 42), 73, 136, 117, 47, 0, true);
   }

   /**
    * Draws four arrows from the hand's home point toward the panel. animCounter runs 0..4 and
    * steps on every third call (tickCount 0..2). Arrow k is lit (role 9, or 11 for the last) while
    * animCounter is k or k + 1, so the light walks along the line.
    */
   private static void drawArrows(Graphics g)
   {
      int arrowX = GameLogic.offsetX + 240 - 117 + 35 + 19;
      int arrowY = GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47 - 36 - 5 - 83 + 21;

      if(tickCount >= 2)
      {
         animCounter++;
         if(animCounter == 5) {
            animCounter = 0;
         }
         tickCount = 0;
      } else {
         tickCount++;
      }

      if(animCounter == 0 || animCounter == 1)
      {
         drawFrame(g, 9, arrowX - 14, arrowY + 28, 17);
      } else {
         drawFrame(g, 8, arrowX - 14, arrowY + 28, 17);
      }

      if(animCounter == 1 || animCounter == 2)
      {
         // Each further arrow sits a quarter of the 62-px horizontal gap further left ((offsetX +
         // 158) - (offsetX + 96) = 62, and 62 / 4 = 15) and a sixth of the vertical gap further
         // down.
         drawFrame(g, 9, arrowX - 14 - ((GameLogic.offsetX + 240 - 117 + 35) - (GameLogic.offsetX + 96)) / 4, (arrowY + 28) + (((GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6), 17);
      } else {
         drawFrame(g, 8, arrowX - 14 - ((GameLogic.offsetX + 240 - 117 + 35) - (GameLogic.offsetX + 96)) / 4, (arrowY + 28) + (((GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6), 17);
      }

      if(animCounter == 2 || animCounter == 3)
      {
         drawFrame(g, 9, (arrowX - 14) - (((GameLogic.offsetX + 240 - 117 + 35) - (GameLogic.offsetX + 96)) / 4 << 1), (arrowY + 28) + ((((GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) << 1), 17);
      } else {
         drawFrame(g, 8, (arrowX - 14) - (((GameLogic.offsetX + 240 - 117 + 35) - (GameLogic.offsetX + 96)) / 4 << 1), (arrowY + 28) + ((((GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) << 1), 17);
      }

      if(animCounter == 3 || animCounter == 4)
      {
         drawFrame(g, 11, (arrowX - 14) - (((GameLogic.offsetX + 240 - 117 + 35) - (GameLogic.offsetX + 96)) / 4 * 3), (arrowY + 28) + (((((GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) * 3)), 17);
      } else {
         drawFrame(g, 10, (arrowX - 14) - (((GameLogic.offsetX + 240 - 117 + 35) - (GameLogic.offsetX + 96)) / 4 * 3), (arrowY + 28) + (((((GameLogic.offsetY + GameLogic.areaHeight - 73 - 1 - 15 - 9 - 2 - 47) - arrowY) / 6) * 3)), 17);
      }
   }

   // Four-step gesture: each direction only counts if the previous step was done.
   private static void handleKeyPress(int key)
   {
      // Each step sets its bit only if the previous step's bit is set, so Up, Right, Down, Left
      // takes delay from 0 to 2, 6 and 14 and then calls onHit. A direction out of order clears
      // delay. Up only starts from delay 0 and restarts phaseTicks, the clock that onHit checks.
      if(KeyMapper.isUp(key))
      {
         if(delay == 0)
         {
            delay |= 2;
            phaseTicks = 0;
         }
      } else
      if(KeyMapper.isRight(key))
      {
         if((delay & 2) != 0) {
            delay |= 4;
         } else {
            delay = 0;
         }
      } else
      if(KeyMapper.isDown(key))
      {
         if((delay & 4) != 0) {
            delay |= 8;
         } else {
            delay = 0;
         }
      } else
      if(KeyMapper.isLeft(key))
      {
         if((delay & 8) != 0)
         {
            onHit();
         } else {
            delay = 0;
         }
      }
   }

   /**
    * Level 1's renderer: update runs for every bit except 64, and the countdown ticks only for 4,
    * 2 and 16.
    */
   private static void paintByFlags(Graphics g, int flags)
   {
      if((flags & 4) != 0)
      {
         paintTarget(g);
         drawCountdown(g);
         updateTimer();
         update();
         return;
      }
      if((flags & 2) != 0)
      {
         paintTarget(g);
         drawCountdown(g);
         updateTimer();
         update();
         return;
      }
      if((flags & 16) != 0)
      {
         paintTarget(g);
         drawCountdown(g);
         updateTimer();
         update();
         return;
      }
      if((flags & 32) != 0)
      {
         paintTarget(g);
         drawCountdown(g);
         update();
         return;
      }
      if((flags & 8) != 0)
      {
         paintTarget(g);
         drawCountdown(g);
         update();
         return;
      }
      if((flags & 64) != 0)
      {
         paintTarget(g);
         drawCountdown(g);
      }
   }

   /**
    * Level 1's per-frame step. animCounter bit 2 is the first stage, bit 4 the second and bit 1
    * the end; bit 8 marks that actionFlags is at 2 or below, which is also when frameCounter
    * counts. Keeping that pace for 70 calls in a row moves to stage 4, and 150 more end the game
    * after a 10-call wait.
    */
   private static void update()
   {
      if(finished) {
         return;
      }

      // While frameCounter is counting and actionFlags is below 11, actionFlags creeps up by one
      // every 111 calls (tickCount 0..110), so the pace slows unless new bonuses pull it back
      // down.
      if(frameCounter > 0)
      {
         if(actionFlags < 11)
         {
            paused = true;
            if(tickCount >= 110)
            {
               actionFlags++;
               tickCount = 0;
            } else {
               tickCount++;
            }
         } else {
            paused = false;
         }
      }

      // A bonus from onHit lowers actionFlags by 2; from 1 the values run -1, -3 and then 0, since
      // -3 is not above -3. Without a bonus, phaseTicks keeps counting and clears an unfinished
      // gesture after 55 calls.
      if(bonusReady)
      {
         bonusReady = false;
         if(actionFlags > -3) {
            actionFlags -= 2;
         } else {
            actionFlags = 0;
         }

         cycle = 0;
         phaseTicks = 0;
      } else {
         phaseTicks++;

         if(phaseTicks > 55)
         {
            delay = 0;
         }
      }

      // frame advances when cycle reaches actionFlags, so actionFlags 2 steps the picture on every
      // third call and 0 or below steps it on every call. At 11, cycle never stops below 11 at a
      // matching value, and frame stays still.
      if(cycle < actionFlags || cycle >= 11)
      {
         cycle++;
      } else {
         frame++;
         if(frame > 2) {
            frame = 0;
         }
         cycle = 0;
      }

      if(actionFlags <= 2)
      {
         if((animCounter & 1) == 0) {
            frameCounter++;
         }
         animCounter |= 8;
      } else {
         frameCounter = 0;
         animCounter &= ~8;
      }

      // The stage changes after 70 counted calls; setting bit 4 and clearing bit 2 switches
      // paintTarget to the second sprite set.
      if(frameCounter >= 70 && (animCounter & 4) == 0)
      {
         frameCounter = 0;
         animCounter |= 4;
         animCounter &= ~2;
      }
      // After 150 counted calls in stage 4, animCounter becomes 1, which drops the stage bits;
      // blinkCount then counts to 10 before finished is set.
      if(frameCounter >= 150 && (animCounter & 4) != 0)
      {
         frameCounter = 0;
         blinkCount = 0;
         animCounter = 1;
      }

      if ((animCounter & 1) != 0)
      {
         blinkCount++;

         if (blinkCount >= 10) {
            finished = true;
         }
      }
   }

   /**
    * Level 1 result: 512 at the end and 4096 in stage 2; in stage 4 it is 1024 once frameCounter
    * has passed 75 and 2048 before. If no bit matches, the previous drawFlags is returned.
    */
   private static int stateMask()
   {
      if ((animCounter & 1) != 0) {
         drawFlags = 512;
         drawFlags |= 64;
         drawFlags |= 256;
      } else
      if ((animCounter & 2) != 0) {
         drawFlags = 4096;
         drawFlags |= 8;
         drawFlags |= 128;
      } else
      if ((animCounter & 4) != 0)
      {
         if(frameCounter > 75) {
            drawFlags = 1024;
            drawFlags |= 32;
            drawFlags |= 128;
         } else {
            drawFlags = 2048;
            drawFlags |= 16;
            drawFlags |= 128;
         }
      }

      return drawFlags;
   }

   /**
    * The press form of the gesture: the four screen quarters stand in for the keys, top-left for
    * Up, top-right for Right, bottom-right for Down and bottom-left for Left, so a clockwise
    * circle completes it. Once finished, any press is passed on as the fire key.
    */
   private static void handleTouch(int x, int y)
   {
      if(finished)
      {
         MainCanvas.lastKey = KeyMapper.getFireKey();
         return;
      }

      if(GameLogic.isPointInRect(x, y, 0, 0, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if(delay == 0)
         {
            delay |= 2;
            phaseTicks = 0;
         }
      } else
      if(GameLogic.isPointInRect(x, y, GameLogic.screenWidth >> 1, 0, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if((delay & 2) != 0) {
            delay |= 4;
         } else {
            delay = 0;
         }
      } else
      if(GameLogic.isPointInRect(x, y, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if((delay & 4) != 0) {
            delay |= 8;
         } else {
            delay = 0;
         }
      } else
      if(GameLogic.isPointInRect(x, y, 0, GameLogic.screenHeight >> 1, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if((delay & 8) != 0)
         {
            onHit();
         } else {
            delay = 0;
         }
      }
   }

   /**
    * Release form of handleTouch, using the same four quarters and the same delay bits; it has no
    * finished check.
    */
   private static void handlePointer(int x, int y)
   {
      if(GameLogic.isPointInRect(x, y, 0, 0, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if(delay == 0)
         {
            delay |= 2;
            phaseTicks = 0;
         }
      } else
      if(GameLogic.isPointInRect(x, y, GameLogic.screenWidth >> 1, 0, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if((delay & 2) != 0) {
            delay |= 4;
         } else {
            delay = 0;
         }
      } else
      if(GameLogic.isPointInRect(x, y, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if((delay & 4) != 0) {
            delay |= 8;
         } else {
            delay = 0;
         }
      } else
      if(GameLogic.isPointInRect(x, y, 0, GameLogic.screenHeight >> 1, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1))
      {
         if((delay & 8) != 0)
         {
            onHit();
         } else {
            delay = 0;
         }
      }
   }

   /**
    * Draws level 1: the 128x128 bowl centred on the screen, the 78x78 contents cell for frame,
    * four pieces turning 90 degrees apart in either stage, and, while animCounter bit 8 is set,
    * three small pieces.
    */
   private static void paintTarget(Graphics g)
   {
      if (clipWidth > 0) {
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      }

      drawClipped(g, spriteSheet, (GameLogic.screenWidth >> 1) - 64, (GameLogic.screenHeight >> 1) - 64, 128, 128, 0, 0, 0, false);

      int offX = 0;
      int offY = 0;

      switch(frame)
      {
      default:
      case 0:
         offX = 0;
         offY = 0;
         break;

      case 1:
         offX = 0;
         offY = 78;
         break;

      case 2:
         offX = 78;
         offY = 0;
         break;
      }

      // frame 0, 1 and 2 pick the 78x78 cell at (0, 0), (0, 78) or (78, 0) of frameImage by
      // shifting the image against this clip.
      g.setClip((GameLogic.screenWidth >> 1) - 39, (GameLogic.screenHeight >> 1) - 39, 78, 78);

      if (clipWidth > 0) {
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      }

      GraphicsUtil.drawImage(g, frameImage, (GameLogic.screenWidth >> 1) - 39 - offX, (GameLogic.screenHeight >> 1) - 39 - offY, 0);

      if((animCounter & 2) != 0)
      {
         // The spin in degrees per call is 22 - 2 * actionFlags: 0 at actionFlags 11, 22 at 0 and
         // 28 at -3. Reaching 359 or more resets the angle to 0 rather than wrapping it.
         angle += 22 - (actionFlags << 1);

         if(angle >= 359) {
            angle = 0;
         }

         for (int k = 0; k < 4; k++)
         {
            // Each piece is a 26x26 cut at (114, 78), 19 px from the centre; angles above 359 are
            // wrapped by drawRotatedSprite.
            drawRotatedSprite(g, angle + (k * 90), 19, frameImage, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1, 26, 26, 114, 78);
         }
      } else
      if((animCounter & 4) != 0)
      {
         angle += 22 - (actionFlags << 1);

         if(angle >= 359) {
            angle = 0;
         }

         for (int k = 0; k < 4; k++)
         {
            drawRotatedSprite(g, angle + (k * 90), 19, frameImage, GameLogic.screenWidth >> 1, GameLogic.screenHeight >> 1, 36, 31, 78, 78);
         }
      }

      if ((animCounter & 8) != 0)
      {
         paintPiece(g, 0);
         paintPiece(g, 1);
         paintPiece(g, 2);

         // Runs every 4th call (waitTicks counts 0..3). Slot 0 always steps, while slots 1 and 2
         // step only when slot 0 reaches 1 or 2, which keeps the three out of phase.
         if(waitTicks >= 3)
         {
            ballSpeeds[0]++;
            if(ballSpeeds[0] == 1) {
               ballSpeeds[1]++;
            }
            if(ballSpeeds[0] == 2) {
               ballSpeeds[2]++;
            }
            waitTicks = 0;
         } else {
            waitTicks++;
         }
      }
   }

   /**
    * ballSpeeds[index] is the piece's frame, 0..3. On frame 0 the piece takes a new random spot
    * inside the 39x39 square around the screen centre, and frames 1..3 play at that spot.
    */
   private static void paintPiece(Graphics g, int index)
   {
      if(ballSpeeds[index] > 3) {
         ballSpeeds[index] = 0;
      }

      if(ballSpeeds[index] == 0)
      {
         int startX = (GameLogic.screenWidth >> 1) - 19;
         int startY = (GameLogic.screenHeight >> 1) - 19;

         ballXs[index] = Math.abs(GameLogic.random.nextInt()) % 39 + startX;
         ballYs[index] = Math.abs(GameLogic.random.nextInt()) % 39 + startY;
      }

      int frameY = 0;

      switch(ballSpeeds[index])
      {
      default:
      case 0:
         frameY = 78;
         break;

      case 1:
         frameY = 86;
         break;

      case 2:
         frameY = 94;
         break;

      case 3:
         frameY = 102;
         break;
      }

      // The 8x8 cut starts at x 78, 86, 94 or 102 and y 109 of frameImage.
      drawClipped(g, frameImage, ballXs[index] - 4, ballYs[index] - 4, 8, 8, frameY, 109, 0, false);
   }

   private static void onHit()
   {
      // A gesture counts only if it ends within 55 calls of the Up/top-left step, since that
      // step resets phaseTicks. Every second counted gesture sets bonusReady: arrowMode goes
      // 0 → 1 with no bonus, then 1 → 2 sets the bonus and returns to 0.
      if(phaseTicks < 55)
      {
         arrowMode++;

         GameLogic.dirtyFlags |= 16L;

         if(arrowMode >= 2)
         {
            bonusReady = true;
            arrowMode = 0;
         }
         delay = 0;
      } else {
         delay = 0;
         phaseTicks = 0;
      }
   }

   /**
    * Level 2 keys. Nothing is accepted during the wait or show phases (actionFlags bits 1, 2 and
    * 16), while a slot moves (bonusReady) or while the selected slot is away from its resting
    * radius.
    */
   private static void handleInput(int key)
   {
      if((actionFlags & 1) != 0 || (actionFlags & 2) != 0 || bonusReady || (actionFlags & 16) != 0 || ballXs[animCounter - 1] != ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61) {
         return;
      }

      // Left and Right move the selection through slots 1..3 with wrap-around, and clear delay so
      // that the icon of a wrong pick disappears.
      if(KeyMapper.isLeft(key))
      {
         animCounter--;
         if(animCounter < 1) {
            animCounter = 3;
         }
         delay = 0;
         GameLogic.isStarted = true;
         return;
      }
      if(KeyMapper.isRight(key))
      {
         animCounter++;
         if(animCounter > 3) {
            animCounter = 1;
         }
         delay = 0;
         GameLogic.isStarted = true;
         return;
      }

      // A pick is right when the slot still holds its ingredient (ballSpeeds bit 1) and its icon
      // number is the next one wanted, frameCounter + 1; with icons 2, 3 and 1 in slots 1..3, the
      // first right pick is slot 3. A wrong pick stores the number of the slot that holds the
      // wanted icon in delay, which shows that icon. frame counts every pick.
      if(isPressed(key))
      {
         if((1 & ballSpeeds[animCounter - 1]) != 0 && ballYs[animCounter - 1] == frameCounter + 1)
         {
            bonusReady = true;
            frameCounter++;
            GameLogic.dirtyFlags |= 16L;
            frame++;
         } else {
            GameLogic.dirtyFlags |= 32L;
            frame++;

            for(int k = 0; k < 3; k++)
            {
               if(ballYs[k] == frameCounter + 1)
               {
                  delay = k + 1;
                  break;
               }
            }
         }
      }
   }

   /**
    * Level 2's renderer. Bits 4, 2 and 16 draw, tick the countdown, step the slots and show
    * ingameTexts string 0 below the ring; 32 and 8 clear two dirty bits and draw; 64 draws and
    * sets secondsLeft to 5, 4 or 3 by failCount.
    */
   private static void paintMenu(Graphics g, int flags)
   {
      if((flags & 4) != 0)
      {
         paintSlots(g);
         drawCountdown(g);
         updateTimer();

         updatePieces();
         int labelX;
         GameLogic.dirtyFlag = true;

         // screenWidth / 2 - 61 centres the 122-wide label, on small screens (both sides at 128
         // or less) too.
         if(GameLogic.areaWidth <= 128 && GameLogic.areaHeight <= 128)
         {
            labelX = (GameLogic.screenWidth >> 1) - 61;
         } else {
            labelX = (GameLogic.screenWidth >> 1) - 61;
         }

         // The label sits 36 px below the ring's reference y, offsetY + areaHeight * 37 / 59; on a
         // 320-high area that is offsetY + 200 + 36.
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(0), labelX, GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 36, 122, 20, false, false);
         return;
      }

      if((flags & 2) != 0)
      {
         paintSlots(g);
         drawCountdown(g);
         updateTimer();

         updatePieces();
         int labelX;
         GameLogic.dirtyFlag = true;

         if(GameLogic.areaWidth <= 128 && GameLogic.areaHeight <= 128)
         {
            labelX = (GameLogic.screenWidth >> 1) - 61;
         } else {
            labelX = (GameLogic.screenWidth >> 1) - 61;
         }

         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(0), labelX, GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 36, 122, 20, false, false);
         return;
      }

      if((flags & 16) != 0)
      {
         paintSlots(g);
         drawCountdown(g);
         updateTimer();

         updatePieces();
         int labelX;
         GameLogic.dirtyFlag = true;

         if(GameLogic.areaWidth <= 128 && GameLogic.areaHeight <= 128)
         {
            labelX = (GameLogic.screenWidth >> 1) - 61;
         } else {
            labelX = (GameLogic.screenWidth >> 1) - 61;
         }

         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(0), labelX, GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 36, 122, 20, false, false);
         return;
      }

      if((flags & 32) != 0)
      {
         GameLogic.dirtyFlags &= ~0x200000L;
         GameLogic.dirtyFlags &= ~0x400000L;
         paintSlots(g);

         drawCountdown(g);
         return;
      }

      if((flags & 8) != 0)
      {
         GameLogic.dirtyFlags &= ~0x200000L;
         GameLogic.dirtyFlags &= ~0x400000L;
         paintSlots(g);

         drawCountdown(g);
         return;
      }

      if((flags & 64) != 0)
      {
         paintSlots(g);

         // A failCount other than 0..2 leaves secondsLeft unchanged.
         switch(GameLogic.failCount)
         {
         case 0:
            secondsLeft = 5;
            break;

         case 1:
            secondsLeft = 4;
            break;

         case 2:
            secondsLeft = 3;
            break;
         }
      }
   }

   private static void updatePieces()
   {
      if(finished) {
         return;
      }

      // Bit 1 waits until GameLogic.stateFlags has bit 2 or 16, then sets up the level once and
      // moves on to state 2.
      if ((actionFlags & 1) != 0)
      {
         if ((GameLogic.stateFlags & 2) != 0 || (GameLogic.stateFlags & 16) != 0)
         {
            initLevel();
            actionFlags = 2;
         }
         return;
      }
      // State 4, which drawCountdown sets when the showing time runs out, hides the icons and
      // reloads the play time through resetSlots, then moves on to state 8.
      if ((actionFlags & 4) != 0)
      {
         resetSlots();
         actionFlags = 8;
         return;
      }

      boolean inPlace = false;

      // A picked slot slides inward 5 px per call and sets bit 8 while it moves. Once its rim
      // point falls inside the small window of isInsideCenter, it is held at the centre as value
      // 4.
      if (bonusReady)
      {
         ballSpeeds[animCounter - 1] |= 8;
         ballSpeeds[animCounter - 1] &= ~0x40;
         ballXs[animCounter - 1] -= 5;

         if (animCounter == 1) {
            // The angles 270, 0 and 90 must match the ones that paintSlots and selectOrConfirmSlot
            // use for slots 1, 2 and 3.
            inPlace = isInsideCenter(270, ballXs[animCounter - 1]);
         } else
         if (animCounter == 2) {
            inPlace = isInsideCenter(0, ballXs[animCounter - 1]);
         } else
         if (animCounter == 3) {
            inPlace = isInsideCenter(90, ballXs[animCounter - 1]);
         }
         if (inPlace)
         {
            bonusReady = false;
            ballSpeeds[animCounter - 1] = 4;
         }

         GameLogic.isStarted = true;
      }

      // Bit 4 holds the slot for 16 calls, while phaseTicks counts 0..15. The whole value is
      // then replaced by 2 | 16 = 18, which starts the slide back.
      if((ballSpeeds[animCounter - 1] & 4) != 0)
      {
         GameLogic.isStarted = true;

         if(phaseTicks > 15)
         {
            // 18 lacks bit 1, so paintSlots stops drawing this slot's ingredient, and handleInput
            // treats any later pick of the slot as wrong.
            ballSpeeds[animCounter - 1] = 2;
            ballSpeeds[animCounter - 1] |= 16;
            ballSpeeds[animCounter - 1] &= ~4;
            phaseTicks = 0;
         } else {
            phaseTicks++;
         }
      }

      // Bit 16 slides the slot back out 5 px per call. Reaching the resting radius snaps it there
      // and sets bit 64 again, and after the third right pick (frameCounter 3) the level ends.
      if((ballSpeeds[animCounter - 1] & 16) != 0)
      {
         ballXs[animCounter - 1] += 5;

         int k = ((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth : GameLogic.areaHeight) - 122 >> 2) + 61;

         if(ballXs[animCounter - 1] >= k)
         {
            ballXs[animCounter - 1] = k;
            ballSpeeds[animCounter - 1] |= 64;
            ballSpeeds[animCounter - 1] &= ~16;

            if(frameCounter == 3) {
               finished = true;
            }
         }
      }
   }

   /**
    * Level 2 result from frameCounter right picks. Three right picks give the top mask only if
    * frame is also 3, meaning no wrong pick; otherwise they give 1024.
    */
   private static int levelMask()
   {
      switch(frameCounter)
      {
      case 0:
         drawFlags = 4096;
         drawFlags |= 128;
         drawFlags |= 8;
         break;

      case 1:
         drawFlags = 2048;
         drawFlags |= 128;
         drawFlags |= 16;
         break;

      case 2:
         drawFlags = 1024;
         drawFlags |= 128;
         drawFlags |= 32;
         break;

      case 3:
         if(frame == 3)
         {
            drawFlags = 512;
            drawFlags |= 256;
            drawFlags |= 64;
         } else {
            drawFlags = 1024;
            drawFlags |= 128;
            drawFlags |= 32;
         }
         break;
      }

      return drawFlags;
   }

   /**
    * A press is accepted only while the selected slot rests (bit 64). A press in a slot's 50x48
    * box selects that slot, and a press in the box of the slot already selected is passed on as
    * the fire key. All three boxes use ballXs[0] as their radius.
    */
   private static void selectOrConfirmSlot(int x, int y) {
      if (finished) {
         MainCanvas.lastKey = KeyMapper.getFireKey();
         return;
      }
      int x0 = GameLogic.screenWidth >> 1;
      int y0 = GameLogic.offsetY + GameLogic.areaHeight * 37 / 59;
      if ((ballSpeeds[animCounter - 1] & 64) != 0) {
         // The boxes for slots 1 and 3 are centred 20 px above the ring's reference y and the box
         // for slot 2 at it, since + 24 - 0 - 24 cancels out.
         if (hitTestAtAngle(x, y, 270, ballXs[0], x0, y0 + 24 - 20
               - 24, 50, 48)) {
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
    * This mirrors selectOrConfirmSlot, except that a hit always selects the slot and never sends
    * fire.
    */
   private static void selectSlot(int x, int y) {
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

   /**
    * Draws level 2 back to front: the 122x110 bowl and the centre cut; then each slot's container
    * unless it is held at the centre (bit 4), and its ingredient while bit 1 is set. Next come the
    * icons while bit 32 is set or for the slot named by delay, the cursor on a resting selected
    * slot, the open slot at the centre and, during a move, the hint text.
    */
   private static void paintSlots(Graphics g) {
      drawClipped(g, spriteSheet, (GameLogic.screenWidth >> 1) - 61,
            GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122,
            110, 128, 0, 0, false);
      drawClipped(g, frameImage, (GameLogic.screenWidth >> 1) - 61 + 61 - 38,
            GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55 - 18
                  - 49, 77, 49, 0, 0, 0, false);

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

      // Each icon is the 20x20 cut at x 20 * value of iconImage, so icon 3 starts at x 60.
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

      // The cursor is placed at the selected slot's angle, but always with radius ballXs[0].
      if ((ballSpeeds[animCounter - 1] & 64) != 0) {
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

         drawRotatedSprite(g, angle, ballXs[0], cursorImage,
               GameLogic.screenWidth >> 1, GameLogic.offsetY
                     + GameLogic.areaHeight * 37 / 59 + 24 - offsetY
                     - 24, 50, 48, 0, 0);
      }

      // While it is held at the centre, the slot is drawn at its own current radius, with its
      // ingredient cut over the centre: 34x23 for slot 1 and 30x16 for slots 2 and 3.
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

   /**
    * Shows text 6, 3 or 2 of GameLogic.ingameTexts for slots 1, 2 and 3 across the top of the
    * bowl.
    */
   private static void paintHint(Graphics g) {
      GameLogic.dirtyFlag = true;
      if (animCounter == 1) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(6),
               (GameLogic.screenWidth >> 1) - 61,
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55,
               122, 20, true, false);
      } else if (animCounter == 2) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(3),
               (GameLogic.screenWidth >> 1) - 61,
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55,
               122, 20, true, false);
      } else if (animCounter == 3) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(2),
               (GameLogic.screenWidth >> 1) - 61,
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55,
               122, 20, true, false);
      }
   }

   /**
    * The point tested is the rim point at angle and radius from the centre. Since that centre is
    * added and then taken away again, the test only looks at the offset itself, which must be
    * under 7 px across and under 6 px up or down.
    */
   private static boolean isInsideCenter(int angle, int radius) {
      int x0 = angleOffsetX(angle, radius);
      int y0 = angleOffsetY(angle, radius);
      int centerX = (GameLogic.screenWidth >> 1) - 61 + 61;
      int centerY = GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55;
      int targetX = centerX + x0;
      int targetY = centerY + y0;
      if (targetX < centerX + 7 && targetX > centerX - 7 && targetY < centerY
            + 6 && targetY > centerY - 6) {
         return true;
      }
      return false;
   }

   /**
    * The same offset test with a window of under 30 px across and under 27 px up or down; level 10
    * uses it for slots 5 and 6.
    */
   private static boolean isNearCenter(int angle, int radius) {
      int x0 = angleOffsetX(angle, radius);
      int y0 = angleOffsetY(angle, radius);
      int centerX = (GameLogic.screenWidth >> 1) - 61 + 61;
      int centerY = GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55;
      int targetX = centerX + x0;
      int targetY = centerY + y0;
      if (targetX < centerX + 30 && targetX > centerX - 30 && targetY < centerY
            + 27 && targetY > centerY - 27) {
         return true;
      }
      return false;
   }

   /**
    * Rejection sampling: each draw of 1..3 is repeated until it hits an unused value, so
    * ballYs[0..2] end as a permutation of 1, 2 and 3.
    */
   private static void shuffleSlots() {
      boolean[] used = { false, false, false };
      for (int i = 0; i < 3; i++) {
         int slot;
         do {
            slot = Math.abs(GameLogic.random.nextInt()) % 3 + 1;
         } while (used[slot - 1]);
         used[slot - 1] = true;
         ballYs[i] = slot;
      }
   }

   /**
    * Show-phase setup for level 2: every slot gets 33, which is bit 1 (ingredient drawn) plus bit
    * 32 (icon shown).
    */
   private static void initLevel() {
      ballSpeeds[0] = 33;
      ballSpeeds[1] = 33;
      ballSpeeds[2] = 33;
      // A failCount outside 0..2 leaves secondsLeft at its previous value.
      switch (GameLogic.failCount) {
         case 0 :
            secondsLeft = 5;
            break;
         case 1 :
            secondsLeft = 4;
            break;
         case 2 :
            secondsLeft = 3;
            break;
      }
      shuffleSlots();
      ready = true;
   }

   /**
    * Play-phase setup: 65 keeps the ingredient bit and swaps the icon bit for bit 64, the resting
    * state that allows selection. loadSpeedTable then sets level 2's play time, 70 seconds at
    * failCount 0.
    */
   private static void resetSlots() {
      ballSpeeds[0] = 65;
      ballSpeeds[1] = 65;
      ballSpeeds[2] = 65;
      loadSpeedTable();
      frameCounter = 0;
   }

   /**
    * Level 3 keys. The code is kept in extraCount for handleHold's digit-1 test, and soft keys are
    * ignored. Left and Right move the knob (animCounter 0..2, no wrap) only while the next row,
    * frame + 1, is a heat row of type 3, 4 or 5.
    */
   private static void handleKey(int key) {
      extraCount = key;
      if (KeyMapper.isLeftSoftKey(extraCount)) {
         return;
      }
      if (KeyMapper.isRightSoftKey(extraCount)) {
         return;
      }
      if (KeyMapper.isLeft(extraCount)) {
         if (hasType(ballYs[frame + 1], 3)
               || hasType(ballYs[frame + 1], 4)
               || hasType(ballYs[frame + 1], 5)) {
            if (animCounter > 0) {
               animCounter--;
            }
            return;
         }
      } else if (KeyMapper.isRight(extraCount)) {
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

   /**
    * Level 3's renderer. tick runs first in every mode. Then come the header, the tap window while
    * fastMode is set, the picture stage while effectMode is above 0, the tap animation in state 1,
    * and the smoke. Bits 32 and 8 instead set a fixed display chosen by GameLogic.hintIndex.
    */
   private static void paint(Graphics g, int mode) {
      if (finished) {
         return;
      }
      tick(mode);
      if ((mode & 4) != 0) {
         paintHeader(g);
         if (fastMode) {
            // The tap window is the 47x37 cut at (0, 181) of spriteSheet, placed 180 px right of
            // and 15 px below the board offset; handleFastWindowTouch hit-tests the same
            // rectangle.
            g.setClip(GameLogic.offsetX + misses + 180, GameLogic.offsetY + hitCount + 15, 47,
                  37);
            if (clipWidth > 0) {
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            }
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
         if (GameLogic.areaWidth <= 128) {
            GameLogic.dirtyFlags &= ~0x2000000L;
         } else {
            GameLogic.dirtyFlags &= ~0x1000000L;
         }
         paintHeader(g);
         // hintIndex 0..4 picks a still: nothing extra, the tap window with its animation at cycle
         // 8, stage 1, stage 5, or stage 5 in the other column.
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
         drawFlags = 128 << 2;
         drawFlags |= 64;
         drawFlags |= 64 << 2;
      }
      return drawFlags;
   }

   /**
    * Level 3 press: the point is kept for the drag tests, and a press after the end is passed on
    * as fire. A press inside the tap window while fastMode is set flags the next row with flag 1
    * and starts state 1, as digit 1 does in handleHold.
    */
   private static void handleFastWindowTouch(int x, int y) {
      touchX = x;
      touchY = y;
      if (finished) {
         MainCanvas.lastKey = KeyMapper.getFireKey();
         return;
      }
      if (fastMode) {
         if (GameLogic.isPointInRect(x, y, GameLogic.offsetX + misses
               + 180, GameLogic.offsetY + hitCount + 15, 47, 37)) {
            extraCount = 0;
            markFlag(1);
            setState(1);
            return;
         }
      }
   }

   /**
    * isRightwardCloser is true when the press point lies right of the current point, that is after
    * a drag to the left, and that turns the knob down as Left does; a drag to the right turns it
    * up. keyState is cleared first so that a drag does not leave the hold key set.
    */
   private static void handleMoveTouch(int x, int y) {
      KeyMapper.keyState = 0;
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

   /**
    * On release, a point below the press point sets keyState to 2, the hold key that handleHold
    * reads, and a point above it sets 1.
    */
   private static void handleTap(int x, int y) {
      if (isUpwardCloser(x, y)) {
         KeyMapper.keyState = 2;
      } else if (isDownwardCloser(x, y)) {
         KeyMapper.keyState = 1;
      }
   }

   /**
    * tickCount counts every level 3 paint, and frameCounter steps once per three of them. Bits 4,
    * 2 and 16 run the hold check, the row timer, the active state and the smoke spawner; bit 32
    * runs only the smoke spawner.
    */
   private static void tick(int mode) {
      if (finished) {
         return;
      }
      tickCount++;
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

   /**
    * Draws the level 3 knob panel and the flames. The 58x16 dial comes from auxImage and the 12x18
    * knob from 60 px into it, shifted 23 or 48 px for settings 1 and 2. The flame size follows the
    * setting: markerImage at 24 px for 0, bannerImage at 16 for 1 and barImage at 8 for 2.
    */
   private static void paintHeader(Graphics g) {
      g.setClip(GameLogic.offsetX + misses + 64 + 82, GameLogic.offsetY
            + (GameLogic.areaHeight - 73 - 16 - 8) - 30, 64 - 6, 16);
      if (clipWidth > 0) {
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      }
      GraphicsUtil.drawImage(g, auxImage, GameLogic.offsetX + misses + 64 + 82, GameLogic.offsetY
                  + (GameLogic.areaHeight - 73 - 16 - 8) - 30, 0);
      int knobY = GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) + 7 - 30;
      int knobX = GameLogic.offsetX + misses + 64 + 82;
      switch (animCounter) {
         case 1 :
            knobX += 23;
            break;
         case 2 :
            knobX += 48;
            break;
         case 0 :
            break;
      }

      g.setClip(knobX, knobY, 12, 18);
      if (clipWidth > 0) g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, auxImage, knobX - 60, knobY - 0, 0);

      switch (animCounter) {
         case 0 :
            // Mask 9 draws the outer arrows 0 and 3 before the 86x181 spriteSheet cut, and mask 6
            // draws the inner arrows 1 and 2 after it. Each drawArrows call also advances
            // animTick.
            drawArrows(g, markerImage, 24, 9);
            break;
         case 1 :
            drawArrows(g, bannerImage, 16, 9);
            break;
         case 2 :
            drawArrows(g, barImage, 8, 9);
            break;
      }

      int spriteOffsetX = GameLogic.offsetX + misses + 64 + 11;
      int spriteOffsetY = GameLogic.offsetY + hitCount + 11;
      g.setClip(spriteOffsetX, spriteOffsetY, 86, 181);
      if (clipWidth > 0) g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, spriteSheet, spriteOffsetX - 0, spriteOffsetY - 0, 0);

      if (isLocked) {
         int lockX = GameLogic.offsetX + misses + 46 + 64;
         int lockY = GameLogic.offsetY + hitCount + 109;
         g.setClip(lockX, lockY, 16, 63);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, arrowsImage, lockX - 32,
               lockY - 1, 0);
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
      int frameX = GameLogic.offsetX + misses + 81;
      int frameY = GameLogic.offsetY + hitCount + 24;
      int sh = 0;
      int sx = 0;
      int sy = 0;
      int sw = 0;
      int overlayH = 0;
      int dx = 0;
      int dy = 0;
      Image si = null;
      // The low four bits pick stage 1..13. Each later stage shows less of frameImage (sh from 72
      // down to 13) plus an overlay cut of si. Stage 5, for example, shows the bottom 54 rows of
      // the frame and a 72x18 overlay from (2, 35) of cursorImage.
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
            overlayH = 6;
            dx = 2;
            dy = 0;
            break;
         case 3 :
            si = cursorImage;
            sh = 61;
            sx = GameLogic.offsetX + misses + 83;
            sy = GameLogic.offsetY + hitCount + 29;
            sw = 72;
            overlayH = 12;
            dx = 2;
            dy = 6;
            break;
         case 4 :
            si = cursorImage;
            sh = 59;
            sx = GameLogic.offsetX + misses + 83;
            sy = GameLogic.offsetY + hitCount + 29;
            sw = 72;
            overlayH = 17;
            dx = 2;
            dy = 18;
            break;
         case 5 :
            si = cursorImage;
            sh = 54;
            sx = GameLogic.offsetX + misses + 83;
            sy = GameLogic.offsetY + hitCount + 33;
            sw = 72;
            overlayH = 18;
            dx = 2;
            dy = 35;
            break;
         case 6 :
            si = iconImage;
            sh = 48;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 37;
            sw = 73;
            overlayH = 22;
            dx = 1;
            dy = 0;
            break;
         case 7 :
            si = iconImage;
            sh = 47;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 37;
            sw = 74;
            overlayH = 25;
            dx = 1;
            dy = 22;
            break;
         case 8 :
            si = iconImage;
            sh = 43;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 41;
            sw = 74;
            overlayH = 24;
            dx = 1;
            dy = 47;
            break;
         case 9 :
            si = iconImage;
            sh = 36;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 47;
            sw = 74;
            overlayH = 26;
            dx = 1;
            dy = 72;
            break;
         case 10 :
            si = labelImage;
            sh = 35;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 47;
            sw = 74;
            overlayH = 29;
            dx = 1;
            dy = 0;
            break;
         case 11 :
            si = labelImage;
            sh = 28;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 55;
            sw = 74;
            overlayH = 27;
            dx = 1;
            dy = 29;
            break;
         case 12 :
            si = labelImage;
            sh = 14;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 69;
            sw = 75;
            overlayH = 27;
            dx = 0;
            dy = 56;
            break;
         case 13 :
            si = labelImage;
            sh = 13;
            sx = GameLogic.offsetX + misses + 82;
            sy = GameLogic.offsetY + hitCount + 69;
            sw = 76;
            overlayH = 29;
            dx = 0;
            dy = 83;
            break;
      }
      // The clip keeps the bottom sh rows of the 72-row frame, so sh 54 starts the visible part 18
      // px down.
      g.setClip(frameX, frameY + (72 - sh), 76, sh);
      GraphicsUtil.drawImage(g, frameImage, frameX - 76 * column, frameY - 0, 0);
      if (si != null) {
         // The overlay shows the sw x overlayH region at source (dx, dy) of si, placed at (sx, sy).
         g.setClip(sx, sy, sw, overlayH);
         GraphicsUtil.drawImage(g, si, sx - dx, sy - dy, 0);
      }
   }

   /**
    * The tap animation of state 1: cycle 0..3 shows the first cut, 4..7 a taller one, and 8..15
    * the third, with an extra piece from cycle 12 on; updateState ends the state at cycle 16.
    */
   private static void drawFrame(Graphics g) {
      if (cycle < 4) {
         g.setClip(GameLogic.offsetX + misses + 120, GameLogic.offsetY + hitCount + 0, 64, 31);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 120 - 34 - 52,
               GameLogic.offsetY + hitCount + 0 - 0 - 0, 0);
      } else if (cycle < 8) {
         g.setClip(GameLogic.offsetX + misses + 120, GameLogic.offsetY + hitCount - 21, 56, 55);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 120 - 34 - 52,
               GameLogic.offsetY + hitCount - 21 - 31, 0);
      } else if (cycle < 16) {
         if (cycle >= 12) {
            g.setClip(GameLogic.offsetX + misses + 96 - 8, GameLogic.offsetY + hitCount + 62 - 3, 62, 29);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 96 - 8 - 59,
                  GameLogic.offsetY + hitCount + 62 - 3 - 181, 0);
         }
         g.setClip(GameLogic.offsetX + misses + 120, GameLogic.offsetY + hitCount - 28, 31, 64);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 120 - 119,
               GameLogic.offsetY + hitCount - 28 - 86, 0);
         g.setClip(GameLogic.offsetX + misses + 113, GameLogic.offsetY + hitCount + 41, 11, 32);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + misses + 113 - 48,
               GameLogic.offsetY + hitCount + 41 - 181, 0);
      }
   }

   /**
    * Advances one board row once delay milliseconds have passed since lastTick, e.g. every 700 ms
    * at failCount 1; lastTick is taken after advanceRow, so the next wait starts when it ends.
    */
   private static void tickTimer() {
      if (delay + lastTick < System.currentTimeMillis()) {
         advanceRow();
         lastTick = System.currentTimeMillis();
      }
   }

   /**
    * About 39 calls in 100 spawn a puff, since the remainder 0..99 must exceed 60. x falls within
    * 86 px of a fixed point on the board, the rise speed is 3..5 px per draw, and effectTimer
    * picks the sheet row.
    */
   private static void spawnEffect() {
      if (Math.abs(GameLogic.random.nextInt() % 100) > 60) {
         spawnSmoke(
               GameLogic.offsetX + misses + 66 - 15 + Math.abs(GameLogic.random.nextInt() % 86),
               GameLogic.offsetY + hitCount + 48, 3 + Math.abs(GameLogic.random.nextInt() % 3),
               effectTimer);
      }
   }

   /**
    * Bit 2 of keyState is the hold key. On the press edge it counts a hit if the next row is type
    * 2. phaseTicks then counts the ticks the key stays held.
    */
   private static void handleHold() {
      if (!bonusReady && (KeyMapper.keyState & 2) != 0) {
         if (hasType(ballYs[frame + 1], 2)) {
            actionFlags++;
         }
         bonusReady = true;
         phaseTicks = 0;
      } else if (bonusReady && (KeyMapper.keyState & 2) != 0) {
         phaseTicks++;
      } else if (bonusReady && (KeyMapper.keyState & 2) == 0) {
         bonusReady = false;
      }

      // Digit 1 in extraCount only acts while the next row is a tap row (type 1) without flag 1;
      // it flags that row, starts state 1 and clears extraCount, so one key press acts only once.
      if (hasType(ballYs[frame + 1], 1)) {
         if (!hasFlag(ballYs[frame + 1], 1)
               && KeyMapper.isDigitKey(1, extraCount)) {
            extraCount = 0;
            markFlag(1);
            setState(1);
         }
      }
   }

   /**
    * Runs the active level 3 state for one tick. 1 is the tap animation (16 ticks, then stage 1).
    * 2 is a finished hold (35 ticks, unlock at 4, next stage at 5). 3 ends at once. 4 is an early
    * hold that moves two stages, freezes the rows at 20 and finishes at 35. 5 is a miss that
    * finishes after 15. 6 is a passed heat row (30 ticks).
    */
   private static void updateState() {

      switch (arrowMode) {
      case 1:
         cycle++;
         if (cycle >= 16) {
            effectMode = 1;
            arrowMode = 0;
            GameLogic.dirtyFlags = 0x200000L;
            if (GameLogic.areaWidth <= 128)
               GameLogic.dirtyFlags |= 0x2000000L;
            else
               GameLogic.dirtyFlags |= 0x1000000L;
         }
         break;
      case 2:
         cycle++;

         // 2 * 16 + 3 = 35 ticks; the first dirty bit is set again only before row 45.
         if (cycle >= 2 * 16 + 3) {
            arrowMode = 0;
            if (frame < 45)
               GameLogic.dirtyFlags = 0x200000L;
            else
               GameLogic.dirtyFlags = 0;

            if (GameLogic.areaWidth <= 128)
               GameLogic.dirtyFlags |= 0x2000000L;
            else
               GameLogic.dirtyFlags |= 0x1000000L;
         } else if (cycle == 4) {
            isLocked = false;
         } else if (cycle == 5) {
            effectMode++;
            GameLogic.dirtyFlags = 16L;

            if (GameLogic.areaWidth <= 128)
               GameLogic.dirtyFlags |= 0x2000000L;
            else
               GameLogic.dirtyFlags |= 0x1000000L;
         }
         break;
      case 3:
         arrowMode = 0;
         return;
      case 4:
         cycle++;

         if (cycle >= 2 * 16 + 3) {
            arrowMode = 0;
            if (GameLogic.areaWidth <= 128)
               GameLogic.dirtyFlags |= 0x2000000L;
            else
               GameLogic.dirtyFlags |= 0x1000000L;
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
            GameLogic.dirtyFlags = 0x200000L;
            if (GameLogic.areaWidth <= 128)
               GameLogic.dirtyFlags |= 0x2000000L;
            else
               GameLogic.dirtyFlags |= 0x1000000L;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Moves level 3 one row down the 52-row board, judges the row just reached, then looks at the
    * next one. No advance happens while effectTimer is 4 (the freeze of state 4), and finished is
    * set once frame reaches 50.
    */
   private static void advanceRow() {
      if (finished)
         return;
      if (frame < 50) {
         if (effectTimer != 4) {
            frame++;
         }
         if (frame >= 10) {
            fastMode = false;
         } else if (frame == 2) {
            fastMode = true;
            if (GameLogic.areaWidth <= 128)
               GameLogic.dirtyFlags |= 0x2000000L;
            else
               GameLogic.dirtyFlags |= 0x1000000L;
         }

         // A hold row four rows ahead turns isLocked on as an early warning; hold spans start at
         // rows 14, 20, 32 and 46.
         if (frame + 4 < 50) {
            if (hasType(ballYs[frame + 4], 2)) {
               isLocked = true;
            }
         }

         // A tap row passed without flag 1 is a miss, so state 5 starts.
         if (hasType(ballYs[frame], 1)) {
            if (!hasFlag(ballYs[frame], 1)) {
               setState(5);
            }
         } else if (hasType(ballYs[frame], 2)) {
            // At the last row of a hold span, the row's flag decides. Flag 2 (pressed too early)
            // gives state 4. Flag 0 gives state 2 unless no press was counted and the hold lasted
            // fewer than (delay / 60) * 4 / 3 ticks, which is a miss; at delay 800 that limit is
            // 13 * 4 / 3 = 17 ticks.
            if (!hasType(ballYs[frame + 1], 2)) {
               if (hasFlag(ballYs[frame], 2)) {
                  setState(4);
               } else if (hasFlag(ballYs[frame], 0)) {
                  if ((actionFlags < 1)
                        && phaseTicks < (delay / 60) * 4 / 3) {
                     setState(5);
                  } else {
                     setState(2);
                  }
               }
            }
         } else if (hasType(ballYs[frame], 3)) {
            // Heat rows want the knob at 0, 1 or 2 for types 3, 4 and 5; a mismatch only sets the
            // 1024|32|128 result, and play goes on.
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

         // Looking ahead: entering a hold span while the key has already been held for more than
         // one tick marks the span's first row with flag 2. Inside a span, the current row with
         // its flags is copied onto the next, so the flag is carried to the span's last row.
         if (hasType(ballYs[frame + 1], 1)) {
            return;
         } else if (hasType(ballYs[frame + 1], 2)) {
            if (!hasType(ballYs[frame], 2)) {
               if (bonusReady && phaseTicks > 1) {
                  markFlag(2);

               }
            } else {
               ballYs[frame + 1] = ballYs[frame];
            }
         }
         return;
      }
      finished = true;
   }

   /**
    * 52 rows, all plain except: row 8 is a tap (type 1); rows 14-15, 20-21, 32-33 and 46-47 are
    * hold spans (type 2); row 26 is type 4 and row 40 type 3. Each type is stored shifted left by
    * 2, which is how hasType reads it.
    */
   private static void initBoard() {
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
   private static boolean hasType(int row, int type) {
      // Example: 2 << 2 = 8 gives (8 >> 2) & 7 = 2, and a row that also carries flag 2, 8 | 64 =
      // 72, still gives type 2.
      if (((row >> 2) & 0x07) == type) {
         return true;
      } else {
         return false;
      }
   }

   // the row flag is packed into bits 5-6
   private static boolean hasFlag(int row, int flag) {
      // markFlag writes flag 1 as 32 and flag 2 as 64, so row 72 reads back as flag 2.
      if (((row >> 5) & 0x03) == flag) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Enters a level 3 state with its side effects. 1 resets cycle and hides the tap window. 2 and
    * 4 reset the hold counters and move the picture stage from 1 to 2, or else by 2, with 4 also
    * setting the 2048 result. 5 sets the lowest result, 4096, and 6 resets cycle. Results set here
    * replace drawFlags, so the last one set wins.
    */
   private static void setState(int state) {
      arrowMode = state;
      switch (arrowMode) {
      case 1:
         cycle = 0;
         fastMode = false;
         GameLogic.dirtyFlags = 16L;
         if (GameLogic.areaWidth <= 128)
            GameLogic.dirtyFlags |= 0x2000000L;
         else
            GameLogic.dirtyFlags |= 0x1000000L;
         break;
      case 2:
      case 4:
         phaseTicks = 0;
         actionFlags = 0;
         cycle = 0;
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
         GameLogic.dirtyFlags = 16L;
         if (GameLogic.areaWidth <= 128)
            GameLogic.dirtyFlags |= 0x2000000L;
         else
            GameLogic.dirtyFlags |= 0x1000000L;
         break;
      default:
         break;
      }
   }

   /**
    * Flags go on the next row, frame + 1, the row that advanceRow judges on its next step.
    */
   private static void markFlag(int flag) {
      ballYs[frame + 1] |= flag << 5;
   }

   /**
    * Level 10's version of handleInput, with six slots. Keys are accepted only at a resting
    * radius, which for slots 5 and 6 is 6 px further out. Left and Right wrap through 1..6, and
    * fire checks the slot's icon against frameCounter + 1.
    */
   private static void handleMove(int keyStatus) {
      if ((actionFlags & 0x01) != 0 || (actionFlags & 0x02) != 0
            || bonusReady || (actionFlags & 0x10) != 0) {
         return;
      }

      if (!(ballXs[animCounter - 1] == 61 + (((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth
            : GameLogic.areaHeight) - 122) >> 2)
            || ballXs[animCounter - 1] == 61 + (((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth
                  : GameLogic.areaHeight) - 122) >> 2) + 6)) {
         return;
      }

      if (KeyMapper.isLeft(keyStatus)) {
         animCounter--;
         if (animCounter < 1)
            animCounter = 6;
         delay = 0;
         GameLogic.isStarted = true;
      } else if (KeyMapper.isRight(keyStatus)) {
         animCounter++;
         if (animCounter > 6)
            animCounter = 1;
         delay = 0;
         GameLogic.isStarted = true;
      } else if (isPressed(keyStatus)) {
         if ((ballSpeeds[animCounter - 1] & 0x01) != 0
               && ballYs[animCounter - 1] == frameCounter + 1) {
            bonusReady = true;
            frameCounter++;
            GameLogic.dirtyFlags |= 0x10L;
         } else {
            GameLogic.dirtyFlags |= 0x20L;

            for (int i = 0; i < 6; i++) {
               if (ballYs[i] == frameCounter + 1) {
                  delay = 1 + i;
                  break;
               }
            }
         }
         // frame counts every fire press, right or wrong; pickSectorFlags gives the top result
         // only when it equals 6.
         frame++;
      }
   }

   /**
    * Level 10's renderer, laid out like paintMenu, showing ingameTexts string 7 below the ring.
    */
   private static void drawPanel(Graphics g, int option) {
      if ((option & 0x04) != 0) {
         drawWheel(g);
         drawCountdown(g);
         updateTimer();
         updateSectors();
         GameLogic.dirtyFlag = true;
         int spaceX = 0;
         if (GameLogic.areaWidth <= 128 && GameLogic.areaHeight <= 128) {
            // Small screens (both sides at most 128) centre the 122-wide box as well.
            spaceX = (GameLogic.screenWidth >> 1) - 61;
         } else {
            spaceX = (GameLogic.screenWidth >> 1) - 61;
         }
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(7),
               spaceX, GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 + 12, 122,
               20, false, false);
      } else if ((option & 0x02) != 0) {
         drawWheel(g);
         drawCountdown(g);
         updateTimer();
         updateSectors();
         GameLogic.dirtyFlag = true;
         int spaceX = 0;
         if (GameLogic.areaWidth <= 128 && GameLogic.areaHeight <= 128) {
            spaceX = (GameLogic.screenWidth >> 1) - 122;
         } else {
            spaceX = (GameLogic.screenWidth >> 1) - 61;
         }

         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(7),
               spaceX, GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 + 12, 122,
               20, false, false);
      } else if ((option & 0x10) != 0) {
         drawWheel(g);
         drawCountdown(g);
         updateTimer();
         updateSectors();
         GameLogic.dirtyFlag = true;
         int spaceX = 0;
         if (GameLogic.areaWidth <= 128 && GameLogic.areaHeight <= 128) {
            spaceX = (GameLogic.screenWidth >> 1) - 122;
         } else {
            spaceX = (GameLogic.screenWidth >> 1) - 61;
         }
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(7),
               spaceX, GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 + 12, 122,
               20, false, false);

      } else if ((option & 0x20) != 0) {
         drawWheel(g);
         drawCountdown(g);
      } else if ((option & 0x08) != 0) {
         drawWheel(g);
         drawCountdown(g);
      } else if ((option & 0x40) != 0) {
         drawWheel(g);

         // Other fail counts leave secondsLeft unchanged.
         switch (GameLogic.failCount) {
         case 0:
            secondsLeft = 5;
            break;
         case 1:
            secondsLeft = 4;
            break;
         case 2:
            secondsLeft = 3;
         }
      }
      // option & 0x16 tests bits 2, 4 and 16, the modes that tick the countdown; these turn on
      // both dirty bits of 0x600000, and any other mode turns them off.
      if ((option & 0x16) > 0) {
         GameLogic.dirtyFlags |= 0x600000L;
      }else{
         GameLogic.dirtyFlags &= ~0x600000L;
      }
   }

   /**
    * Level 10's updatePieces. State 1 waits for GameLogic.stateFlags bit 2 or 16 and shuffles;
    * state 4 hides the icons. Then the selected slot slides in, waits 16 ticks and slides back, as
    * on level 2. The level ends when the sixth right pick is back at rest.
    */
   private static void updateSectors() {
      if (finished)
         return;
      if ((actionFlags & 0x01) != 0) {
         if ((GameLogic.stateFlags & 0x02) != 0 || (GameLogic.stateFlags & 0x10) != 0) {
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
         // These slot angles must match those in selectOrConfirmSector and selectSector.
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
            // Slots 5 and 6 use the larger isNearCenter window.
            collision = isNearCenter(60, ballXs[animCounter - 1]);
         } else if (animCounter == 6) {
            collision = isNearCenter(100, ballXs[animCounter - 1]);
         }

         if (collision) {
            bonusReady = false;
            ballSpeeds[animCounter - 1] = 4;
         }
         GameLogic.isStarted = true;
      }
      if ((ballSpeeds[animCounter - 1] & 0x04) != 0) {
         // phaseTicks starts at 0 and counts up to 16 before the release.
         if (phaseTicks > 15) {
            ballSpeeds[animCounter - 1] = 2;
            ballSpeeds[animCounter - 1] |= 0x10;
            ballSpeeds[animCounter - 1] &= ~0x04;
            phaseTicks = 0;
         } else {
            phaseTicks++;
         }
      }

      if ((ballSpeeds[animCounter - 1] & 0x10) != 0) {
         ballXs[animCounter - 1] += 5;
         if (ballXs[animCounter - 1] >= 61 + ((((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth
               : GameLogic.areaHeight) - 122) >> 2))) {
            ballXs[animCounter - 1] = 61 + ((((GameLogic.areaWidth < GameLogic.areaHeight ? GameLogic.areaWidth
                  : GameLogic.areaHeight) - 122) >> 2));
            ballSpeeds[animCounter - 1] |= 0x40;
            ballSpeeds[animCounter - 1] &= ~0x10;

            if (frameCounter == 6) {
               finished = true;
            }
         }
      }
   }

   /**
    * Level 10 result in steps of two right picks; all six give the top mask only together with
    * frame 6, that is with no wrong press.
    */
   private static int pickSectorFlags() {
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
    * Level 10 press: six 50x48 boxes at the slot angles 270, 306, 342, 23, 60 and 100, all with
    * radius ballXs[0]. Only slot 2's box is centred at the ring's reference y; the others sit 20
    * px above it. A press on the slot already selected is passed on as fire.
    */
   private static void selectOrConfirmSector(int ex, int ey) {
      if (finished) {
         MainCanvas.lastKey = KeyMapper.getFireKey();
         return;
      }
      if ((ballSpeeds[animCounter - 1] & 0x40) != 0) {
         if (hitTestAtAngle(
               ex,
               ey,
               270,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            if (animCounter != 1) {
               animCounter = 1;
            delay = 0;
            } else {
               MainCanvas.lastKey = KeyMapper.getFireKey();
            }
            return;

         } else if (hitTestAtAngle(
               ex,
               ey,
               306,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 0 - 24,
               50,
               48)) {
            if (animCounter != 2) {
               animCounter = 2;
            delay = 0;
            } else {
               MainCanvas.lastKey = KeyMapper.getFireKey();
            }
            return;
         } else if (hitTestAtAngle(
               ex,
               ey,
               342,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            if (animCounter != 3) {
               animCounter = 3;
            delay = 0;
            } else {
               MainCanvas.lastKey = KeyMapper.getFireKey();
            }
            return;
         } else if (hitTestAtAngle(
               ex,
               ey,
               23,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            if (animCounter != 4) {
               animCounter = 4;
            delay = 0;
            } else {
               MainCanvas.lastKey = KeyMapper.getFireKey();
            }
            return;
         } else if (hitTestAtAngle(
               ex,
               ey,
               60,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            if (animCounter != 5) {
               animCounter = 5;
            delay = 0;
            } else {
               MainCanvas.lastKey = KeyMapper.getFireKey();
            }
            return;
         } else if (hitTestAtAngle(
               ex,
               ey,
               100,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            if (animCounter != 6) {
               animCounter = 6;
            delay = 0;
            } else {
               MainCanvas.lastKey = KeyMapper.getFireKey();
            }
            return;
         }
      }
   }

   /**
    * Like selectOrConfirmSector, but it only selects and never confirms.
    */
   private static void selectSector(int ex, int ey) {
      if ((ballSpeeds[animCounter - 1] & 0x40) != 0) {
         if (hitTestAtAngle(
               ex,
               ey,
               270,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            animCounter = 1;
            delay = 0;
         } else if (hitTestAtAngle(
               ex,
               ey,
               306,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 0 - 24,
               50,
               48)) {
            animCounter = 2;
            delay = 0;

         } else if (hitTestAtAngle(
               ex,
               ey,
               342,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            animCounter = 3;
            delay = 0;
         } else if (hitTestAtAngle(
               ex,
               ey,
               23,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            animCounter = 4;
            delay = 0;
         } else if (hitTestAtAngle(
               ex,
               ey,
               60,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            animCounter = 5;
            delay = 0;
         } else if (hitTestAtAngle(
               ex,
               ey,
               100,
               ballXs[0],
               GameLogic.screenWidth >> 1,
               GameLogic.offsetY + (GameLogic.areaHeight * 37 / 59) + 24 - 20 - 24,
               50,
               48)) {
            animCounter = 6;
            delay = 0;
         }
         return;
      }
   }

   /**
    * Draws level 10 like paintSlots, with six slots. Slots 5 and 6 have no separate ingredient
    * cut: their container is dropped from view while held (bit 4), their icons sit 19 px higher
    * and their cursor 24 px higher than the others'.
    */
   private static void drawWheel(Graphics g) {
      drawClipped(g, spriteSheet, (GameLogic.screenWidth >> 1) - 61, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 110, 128, 0, 0, false);
      drawClipped(g, frameImage, ((GameLogic.screenWidth >> 1) - 61) + 61 - 45, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 55 - 18 - 52, 90, 52, 0, 0, 0, false);

      if ((ballSpeeds[0] & 4) == 0) {
         drawRotatedSprite(g, 270, ballXs[0], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
      }
      if ((ballSpeeds[0] & 1) != 0) {
         drawRotatedSprite(g, 270, ballXs[0], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 22, 28, 22, 174, 16);
      }
      if ((ballSpeeds[1] & 4) == 0) {
         drawRotatedSprite(g, 306, ballXs[1], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
      }
      if ((ballSpeeds[1] & 1) != 0) {
         drawRotatedSprite(g, 306, ballXs[1], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 34 + 8, 44, 34, 90, 0);
      }
      if ((ballSpeeds[2] & 4) == 0) {
         drawRotatedSprite(g, 342, ballXs[2], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
      }
      if ((ballSpeeds[2] & 1) != 0) {
         drawRotatedSprite(g, 342, ballXs[2], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 29 + 7, 40, 29, 134, 0);
      }
      if ((ballSpeeds[3] & 4) == 0) {
         drawRotatedSprite(g, 23, ballXs[3], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 42, 0, 128);
      }
      if ((ballSpeeds[3] & 1) != 0) {
         drawRotatedSprite(g, 23, ballXs[3], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 16, 30, 16, 174, 0);
      }
      if ((ballSpeeds[4] & 4) == 0) {
         drawRotatedSprite(g, 60, ballXs[4], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 24, 24, 48, 204, 0);
      }
      if ((ballSpeeds[5] & 4) == 0) {
         drawRotatedSprite(g, 100, ballXs[5], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 24, 24, 48, 228, 0);
      }
      if ((ballSpeeds[0] & 32) != 0 || delay == 1) { 
         drawRotatedSprite(g, 270, ballXs[0], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[0], 0);
      }
      if ((ballSpeeds[1] & 32) != 0 || delay == 2) {
         drawRotatedSprite(g, 306, ballXs[1], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[1], 0);
      }
      if ((ballSpeeds[2] & 32) != 0 || delay == 3) {
         drawRotatedSprite(g, 342, ballXs[2], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[2], 0);
      }
      if ((ballSpeeds[3] & 32) != 0 || delay == 4) {
         drawRotatedSprite(g, 23, ballXs[3], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 24 - 3, 20, 20, 20 * ballYs[3], 0);
      }
      if ((ballSpeeds[4] & 32) != 0 || delay == 5) {
         drawRotatedSprite(g, 60, ballXs[4], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 12 - 10, 20, 20, 20 * ballYs[4], 0);
      }
      if ((ballSpeeds[5] & 32) != 0 || delay == 6) {
         drawRotatedSprite(g, 100, ballXs[5], iconImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 12 - 10, 20, 20, 20 * ballYs[5], 0);
      }
      if ((ballSpeeds[animCounter - 1] & 64) != 0) {
         int angle = 0;
         int sector = 0;
         int upOffset = 0;
         if (animCounter == 1) {
            angle = 270;
            sector = 0;
         } else if (animCounter == 2) {
            angle = 306;
            sector = 1;
         } else if (animCounter == 3) {
            angle = 342;
            sector = 2;
         } else if (animCounter == 4) {
            angle = 23;
            sector = 3;
         } else if (animCounter == 5) {
            angle = 60;
            sector = 4;
            upOffset = 24;
         } else if (animCounter == 6) {
            angle = 100;
            sector = 5;
            upOffset = 24;
         }
         drawRotatedSprite(g, angle, ballXs[sector], cursorImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - upOffset + 24 - 24, 50, 48, 0, 0);
      }
      if ((ballSpeeds[animCounter - 1] & 4) != 0) {
         int angle = 0;
         int srcX = 0;
         int upOffset = 0;
         int frameWidth = 0;
         int frameHeight = 0;
         if (animCounter == 1) {
            angle = 270;
            srcX = 174;
            upOffset = 16;
            frameWidth = 28;
            frameHeight = 22;
         } else if (animCounter == 2) {
            angle = 306;
            srcX = 90;
            upOffset = 0;
            frameWidth = 44;
            frameHeight = 34;
         } else if (animCounter == 3) {
            angle = 342;
            srcX = 134;
            upOffset = 0;
            frameWidth = 40;
            frameHeight = 29;
         } else if (animCounter == 4) {
            angle = 23;
            srcX = 174;
            upOffset = 0;
            frameWidth = 30;
            frameHeight = 16;
         } else if (animCounter == 5) {
            angle = 60;
            srcX = 96;
            upOffset = 50;
            frameWidth = 22;
            frameHeight = 22;
         } else if (animCounter == 6) {
            angle = 100;
            srcX = 96;
            upOffset = 72;
            frameWidth = 24;
            frameHeight = 24;
         }

         if (animCounter == 5) {
            drawRotatedSprite(g, angle, ballXs[animCounter - 1], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 40, 0, 52);
         } else if (animCounter == 6) {
            drawRotatedSprite(g, angle, ballXs[animCounter - 1], frameImage, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 48, 40, 48, 52);
         } else {
            drawRotatedSprite(g, angle, ballXs[animCounter - 1], spriteSheet, GameLogic.screenWidth >> 1, GameLogic.offsetY + GameLogic.areaHeight * 37 / 59, 44, 44, 128, 110);
         }
         // The ingredient cut over the centre is centred on a point 27 px below the ring's
         // reference y, by taking off half its width and height.
         drawClipped(g, frameImage, ((GameLogic.screenWidth >> 1) - 61) + 61 - (frameWidth >> 1), GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 + 27 - (frameHeight >> 1), frameWidth, frameHeight, srcX,
               upOffset, 0, false);
      }

      if (bonusReady) {
         drawStageLabel(g);
      }

   }

   /**
    * Text for the moving slot: strings 10, 4, 11, 13, 6 and 12 for slots 1..6.
    */
   private static void drawStageLabel(Graphics g) {

      GameLogic.dirtyFlag = true;

      if (animCounter == 1) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(10),
               ((GameLogic.screenWidth >> 1) - 61),
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
      } else if (animCounter == 2) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(4),
               ((GameLogic.screenWidth >> 1) - 61),
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
      } else if (animCounter == 3) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(11),
               ((GameLogic.screenWidth >> 1) - 61),
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
      } else if (animCounter == 4) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(13),
               ((GameLogic.screenWidth >> 1) - 61),
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
      } else if (animCounter == 5) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(6),
               ((GameLogic.screenWidth >> 1) - 61),
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
      } else if (animCounter == 6) {
         GameLogic.drawTextBox(g, GameLogic.ingameTexts.getString(12),
               ((GameLogic.screenWidth >> 1) - 61),
               GameLogic.offsetY + GameLogic.areaHeight * 37 / 59 - 55, 122, 20, true, false);
      }
   }

   // Fills ballYs with a random permutation of 1..6
   private static void shuffleValues() {
      boolean[] used = {false, false, false, false, false, false};
      for (int sector = 0; sector < 6; sector++) {
         int value;
         do {
            value = Math.abs(GameLogic.random.nextInt()) % 6 + 1;
         } while (used[value - 1]);
         used[value - 1] = true;
         ballYs[sector] = value;
      }
   }

   private static void resetSectors()
   {
      // 33 is bit 1 (ingredient shown) plus bit 32 (icon shown), the show phase.
      ballSpeeds[0] = 32 + 1;
      ballSpeeds[1] = 32 + 1;
      ballSpeeds[2] = 32 + 1;
      ballSpeeds[3] = 32 + 1;
      ballSpeeds[4] = 32 + 1;
      ballSpeeds[5] = 32 + 1;

      // failCount 0, 1 and 2 give 5, 4 and 3; any other count leaves secondsLeft unchanged.
      switch (GameLogic.failCount) {
         case 0:
            secondsLeft = 5;
            break;

         case 1:
            secondsLeft = 4;
            break;

         case 2:
            secondsLeft = 3;
            break;
      }

      shuffleValues();
   }

   /**
    * 65 swaps the icon bit for the resting bit 64, which starts the play phase; loadSpeedTable
    * then loads level 10's play time, 70 seconds at failCount 0.
    */
   private static void resetAllFlags() {
      ballSpeeds[0] = 64 + 1;
      ballSpeeds[1] = 64 + 1;
      ballSpeeds[2] = 64 + 1;
      ballSpeeds[3] = 64 + 1;
      ballSpeeds[4] = 64 + 1;
      ballSpeeds[5] = 64 + 1;
      loadSpeedTable();
      frameCounter = 0;
   }

      /**
       * Level 11 keys, accepted only while idle (animCounter 0). With angle -1 the swing wants
       * digit 3 then digit 7, and with angle 1 digit 1 then 9; delay records that the first digit
       * came. A wrong key adds one to frame. A full pair starts the swing at phase 1 with
       * tickCount 0.
       */
      private static void handleSwingKey(int key) {
         if (animCounter == 0) {
            if (angle < 0) {
               if (delay == 0) {
                  if (KeyMapper.isDigitKey(3, key)) {
                     delay++;
                  } else {
                     frame++;
                  }
               } else {
                  if (KeyMapper.isDigitKey(7, key)) {
                     delay = 0;
                     animCounter = 1;
                     tickCount = 0;
                  } else {
                     frame++;
                  }
               }
            } else {
               if (delay == 0) {
                  if (KeyMapper.isDigitKey(1, key)) {
                     delay++;
                  } else {
                     frame++;
                  }
               } else {
                  if (KeyMapper.isDigitKey(9, key)) {
                     delay = 0;
                     animCounter = 1;
                     tickCount = 0;
                  } else {
                     frame++;
                  }
               }
            }
         }
      }

   /**
    * Level 11's renderer. drawScene draws and steps the swing on every call; stop, from bits 4, 8
    * or 32 (mask 44), returns a finished swing to idle instead of letting the count end the game.
    * Bits 4, 2 and 16 set a dirty bit and tick the countdown.
    */
   private static void updateAndPaint(Graphics g, int flags) {
      boolean stop = (flags & 44) > 0;

      drawScene(g, stop);

      if ((flags & 4) > 0) {
         GameLogic.dirtyFlags |= 0x8000000L;
         updateTimer();
      } else if ((flags & 2) > 0) {
         GameLogic.dirtyFlags |= 0x8000000L;
         updateTimer();
      } else if ((flags & 16) > 0) {
         GameLogic.dirtyFlags |= 0x8000000L;
         updateTimer();
      } else if ((flags & 32) > 0) {
         GameLogic.dirtyFlags &= ~0x8000000L;
      } else if ((flags & 8) > 0) {
         GameLogic.dirtyFlags &= ~0x8000000L;
      }else if ((flags & 64) > 0) {
         GameLogic.dirtyFlags |= 0x8000000L;
      }
      drawCountdown(g);
   }

   /**
    * Level 11 result from the swings made, effectMode, against the target, arrowMode. For a target
    * of 10 the bounds are 5 and 7 (3 * 10 / 4 in integer division), so 6 swings give 2048 and 10
    * give the top mask.
    */
   private static int computeFlags() {

      if (effectMode < 1 * arrowMode / 2) {
         drawFlags = 0x00001000;
         drawFlags |= 0x00000080;
         drawFlags |= 0x00000008;
      } else if (effectMode < 3 * arrowMode / 4) {
         drawFlags = 0x00000800;
         drawFlags |= 0x00000080;
         drawFlags |= 0x00000010;
      } else if (effectMode < arrowMode) {
         drawFlags = 0x00000400;
         drawFlags |= 0x00000080;
         drawFlags |= 0x00000020;
      } else {
         drawFlags = 0x00000200;
         drawFlags |= 0x00000100;
         drawFlags |= 0x00000040;
      }

      return drawFlags;
   }

   /**
    * Stores the press point for the level 11 drag tests, or passes the press on as fire once
    * finished.
    */
   private static void onTouchPress(int x, int y) {
      if (finished)
      {
         MainCanvas.lastKey = KeyMapper.getFireKey();
         return;
      }

      touchX = x;
      touchY = y;
   }

   /**
    * While idle, a long diagonal drag plays the whole digit pair at once: the press point must lie
    * far up and to the right of the current point when angle is negative, and far up and to the
    * left otherwise; any other drag while idle adds one to frame. keyState is then set from where
    * the press point lies: above gives 2, below 1, right 4, left 8.
    */
   private static void onTouchAt(int x, int y) {
      KeyMapper.keyState = 0;
      if (animCounter == 0) {
         if (angle < 0) {
            if (isUpRightFar(x, y)) {
               delay++;
               delay = 0;
               animCounter = 1;
               tickCount = 0;
            } else {
               frame++;
            }
         } else {
            if (isUpLeftFar(x, y)) {
               delay++;
               delay = 0;
               animCounter = 1;
               tickCount = 0;
            } else {
               frame++;
            }
         }
      }

      if (isUpwardCloser(x, y)) {
         KeyMapper.keyState = 1 << 1;
      } else if (isDownwardCloser(x, y)) {
         KeyMapper.keyState = 1 << 0;
      } else if (isRightwardCloser(x, y)) {
         KeyMapper.keyState = 1 << 2;
      } else if (isLeftwardCloser(x, y)) {
         KeyMapper.keyState = 1 << 3;
      }
   }

   /**
    * Draws level 11 and steps its swing. The bowl is a 128x128 cut. frameImage holds two pieces
    * side by side, each w = width / 2 wide, and each of the six even points gets the right half
    * first and the left half on top. The hand, one of three cursorImage frames, moves with the
    * phase, and the marker shows only while idle.
    */
   private static void drawScene(Graphics g, boolean stop) {		

      int sx = GameLogic.offsetX + (GameLogic.areaWidth - 128) / 2;
      int sy = GameLogic.offsetY + GameLogic.areaHeight - 184 - 50;

      g.setClip(sx, sy, 128, 128);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, spriteSheet, sx, sy, 0);

      int w = frameImage.getWidth() / 2;
      int h = frameImage.getHeight();
      int rx = sx + 64;
      int ry = sy + 64;

      // During phase 1 the pieces get new jittered positions on every call.
      if (animCounter == 1) {
         randomizeSectors(rx, ry);
      }

      for (int i = 0; i < 12; i += 2) {
         g.setClip(ballXs[i] - w / 2, ballYs[i] - h / 2, w, h);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, frameImage, ballXs[i] - w / 2 - w, ballYs[i] - h / 2, 0);
      }
      for (int i = 0; i < 12; i += 2) {
         g.setClip(ballXs[i] - w / 2, ballYs[i] - h / 2, w, h);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, frameImage, ballXs[i] - w / 2, ballYs[i] - h / 2, 0);
      }

      int mw = iconImage.getWidth();
      int mh = iconImage.getHeight();

      g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.areaHeight - 73);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, iconImage, sx - 49, GameLogic.offsetY + GameLogic.areaHeight - mh, 0);

      int lw = labelImage.getHeight();
      int lh = labelImage.getHeight();

      int cw = cursorImage.getWidth() / 3;
      int ch = cursorImage.getHeight();

      // Cursor position follows the current animation phase
      int cx;
      int cy;
      if (animCounter == 1) { 
         // In phase 1 the hand moves from (sx + 37, sy + 11) by tickCount / 8 of 21 px sideways
         // and 29 px down; with angle -1 and tickCount 8 it reaches (sx + 16, sy + 40). The sign
         // of angle picks the side, and phase 3 brings the hand back over 4 ticks.
         cx = tickCount * -21 / 8; 
         cx = sx + 37 - angle * cx;
         cy = 11 + tickCount * 29 / 8; 
         cy = sy + cy; }
      else if (animCounter == 2) { 
         cx = sx + 37 - angle * -21;
         cy = sy + 11 + 29; }
      else if (animCounter == 3) {
         cx = tickCount * -21 / 4; 
         cx = 37 - angle * (-21 - cx);
         cx = sx + cx;
         cy = 11 + 29 - tickCount * 29 / 4; 
         cy = sy + cy; }
      else { 
         cx = sx + 37; 
         cy = sy + 11; }

      int sxFrame = 0;
      if (animCounter == 1 || animCounter == 3) sxFrame = 1;
      else if (animCounter == 2) sxFrame = 2;

      g.setClip(cx, cy, cw, ch);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, cursorImage, cx - sxFrame * cw, cy, 0);

      g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, GameLogic.areaHeight - 73);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);

      GraphicsUtil.drawImage(g, labelImage, cx, cy + ch, 0);

      int markerW = markerImage.getWidth() / 2;
      int markerH = markerImage.getHeight();

      if (animCounter == 0) {
         int markerX = sx + (128 - markerW) / 2;
         int markerY = sy + (128 - markerH) / 2;

         g.setClip(markerX, markerY, markerW, markerH);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         // The marker sheet holds two frames, each markerW wide; angle -1 shows the first frame
         // and angle 1 the second.
         GraphicsUtil.drawImage(g, markerImage, markerX - markerW / 2 - angle * markerW / 2, markerY, 0);
      }

      if (finished) {
         return;
      }

      // tickCount must pass 8, 2 and 4, so phases 1, 2 and 3 last 9, 3 and 5 calls.
      tickCount++;

      if (animCounter == 1) {
         if (tickCount > 8) {
            tickCount = 0;
            animCounter = 2;
         }
      } else if (animCounter == 2) {
         if (tickCount > 2) {
            tickCount = 0;
            animCounter = 3;
         }
      } else if (animCounter == 3) {
         if (tickCount > 4) {
            tickCount = 0;
            effectMode++;
            angle *= -1;
            // A set stop flag always sends the cycle back to idle. Only without it does
            // reaching (or having passed) arrowMode end the game in phase 4. Negating angle
            // mirrors the next swing and flips the marker frame.
            if (stop || effectMode < arrowMode) {
               animCounter = 0;
            } else {
               finished = true;
               animCounter = 4;
            }

         }
      }

      // The progress marker's x is swings * (areaWidth - 16) / target, e.g. 4 * 160 / 10 = 64 on a
      // 176-wide area with a target of 10.
      GameLogic.selectorX = effectMode * (GameLogic.areaWidth - 16) / arrowMode;
   }

   /**
    * Places the six even-indexed pieces around (rx, ry) from the ballSpeeds table. x reads entry
    * (i + 3) % 12 and y reads entry i, both scaled by 8 / 65536, plus a random entry scaled by 2 /
    * 65536. For i = 0 that gives x + 8 and y + 0; for i = 2, x + 4 and y + 6 (56755 * 8 / 65536
    * rounds down to 6), before the jitter. j is drawn afresh on each pass.
    */
   private static void randomizeSectors(int rx, int ry) {
      for (int i = 0, j = 0; i < 12; i += 2, j++) {
         j = Math.abs(GameLogic.random.nextInt()) % 12;

         ballXs[i] = rx + ballSpeeds[(i + 3) % 12] * 8 / 65536 + ballSpeeds[(j + 3) % 12] * 2 / 65536;
         ballYs[i] = ry + ballSpeeds[i % 12] * 8 / 65536 + ballSpeeds[j % 12] * 2 / 65536;

      }
   }

   private static void checkHit(int key) {
      if (tickCount != 0 || animCounter >= 6)
         return;

      // ballXs[animCounter] serves as a key bit mask for the current step; a match, or
      // isPressed(key) in step 5, counts as a hit. Setting tickCount to 1 starts advanceStage's
      // stepping. actionFlags 16 then stays in dirtyFlags for the next 12 advanceStage calls.
      if ((KeyMapper.keyState & ballXs[animCounter]) > 0 || (animCounter == 5 && isPressed(key)))
      {
         tickCount = 1;
         actionFlags = 16;
         cycle = 12;
         return;
      }

      // A key from the mask 0x2A8F that does not match counts as a wrong press: actionFlags 32
      // then shows for 12 advanceStage calls. Step 5 has no wrong key.
      if (animCounter < 5 && (KeyMapper.keyState & 0x2A8F) > 0) {
         actionFlags = 32;
         cycle = 12;
      }
   }

   /**
    * Restarts a level 12 repetition at step 0. tickCount -1 makes drawPose show the still pose and
    * turn it into 0, the input state, on the next draw.
    */
   private static void resetRound() {
      animCounter = 0;
      frameCounter = 0;
      actionFlags = 0;
      tickCount = -1;
      cycle = 0;
      phaseTicks = 0;
   }

   /**
    * Level 12's renderer. stop comes from bits 4, 8, 32 or 64 (mask 108) and makes a finished
    * repetition restart instead of counting frame down. Bits 2 and 16 tick the countdown until the
    * end phase 7.
    */
   private static void paintAndTick(Graphics g, int flags) {
      boolean stop = (flags & 108) > 0;

      drawPanelFrame(g);


      if ((flags & 4) > 0) {
         drawPose(g);
         drawSelectionMarker(g);
      } else if ((flags & 2) > 0) {
         drawPose(g);
         drawSelectionMarker(g);
         if (animCounter < 7)
            updateTimer();
      } else if ((flags & 16) > 0) {
         drawPose(g);
         drawSelectionMarker(g);
         if (animCounter < 7)
            updateTimer();
      } else if ((flags & 32) > 0) {
         drawPose(g);
         drawSelectionMarker(g);
      } else if ((flags & 8) > 0) {
         drawPose(g);
         drawSelectionMarker(g);
      } else if ((flags & 64) > 0) {
         drawPose(g);
      }

      drawCountdown(g);
      drawHeader(g);

      advanceStage(stop);
   }

   /**
    * Plays the level 12 repetition after each hit. Steps 0..4 show their moving pose for 4 calls
    * (phaseTicks 0..3), then wait for the next input. Step 5 raises frameCounter from -18 by 8 up
    * to 23. Step 6 slides frameCounter by 12 up to 104 + (areaWidth - 112) / 2, then either
    * restarts, or goes to end phase 7 once frame reaches 0; phase 7 finishes after 24 more calls.
    */
   private static void advanceStage(boolean stop) {
      if (finished)
         return;

      if (tickCount > 0) {
         if (animCounter < 5) {
            if (phaseTicks++ == 3) {
               phaseTicks = 0;
               tickCount = -1;
               animCounter++;
               if (animCounter == 5)
                  frameCounter = -18;
            }
         } else if (animCounter == 5) {
            if (frameCounter < 23) {
               frameCounter += 8;
               if (frameCounter > 23) {
                  frameCounter = 23;
               }
            } else {
               frameCounter = 0;
               animCounter = 6;
            }
         } else if (animCounter == 6) {
            if (frameCounter < (104 + (GameLogic.areaWidth - 112) / 2)) {
               frameCounter += 12;
               if (frameCounter > (104 + (GameLogic.areaWidth - 112) / 2)) {
                  frameCounter = (104 + (GameLogic.areaWidth - 112) / 2);
               }
            } else {
               if (stop) {
                  resetRound();
               } else {
                  if (--frame == 0) {
                     GameLogic.dirtyFlags &= ~0x200000L;
                     GameLogic.dirtyFlags &= ~0x400000L;
                     animCounter = 7;
                  } else {
                     resetRound();
                  }
               }
            }
         } else if (animCounter == 7) {
            if (++tickCount > 24) {
               finished = true;
            }
         }
      }

      if (!stop && tickCount == 0) {
         if (animCounter < 5) {
            GameLogic.dirtyFlags |= 0x200000L;
            GameLogic.dirtyFlags &= ~0x400000L;
         } else if (animCounter == 5) {
            GameLogic.dirtyFlags &= ~0x200000L;
            GameLogic.dirtyFlags |= 0x400000L;
         }
      }

      if (actionFlags > 0) {
         GameLogic.dirtyFlags |= actionFlags;
         cycle--;
         if (cycle == 0) {
            actionFlags = 0;
            GameLogic.dirtyFlags &= ~0x30L;
         }
      }
   }

   private static int pickFlags() {
      if (frame == 0) {
         drawFlags = 512;
         drawFlags |= 0x100;
         drawFlags |= 64;
      } else if (frame == 1) {
         drawFlags = 1024;
         drawFlags |= 0x80;
         drawFlags |= 16;
      } else if (frame == difficultyTable[(4 * 3)]) {
         drawFlags = 4096;
         drawFlags |= 0x80;
         drawFlags |= 8;
      } else {
         drawFlags = 2048;
         drawFlags |= 0x80;
         drawFlags |= 16;
      }

      return drawFlags;
   }

   private static void onTouchMove(int x, int y) {
      if (finished)
      {
         MainCanvas.lastKey = KeyMapper.getFireKey();
         return;
      }

      touchX = x;
      touchY = y;
   }

   private static void checkCombo(int x, int y) {
      if (tickCount != 0 || animCounter >= 6)
         return;

      if ((ballXs[animCounter] == 516 && isRightwardCloser(x, y)) ||
         (ballXs[animCounter] == 2056 && isLeftwardCloser(x, y)) ||
         (ballXs[animCounter] == 129 && isDownwardCloser(x, y)) ||
         (ballXs[animCounter] == 8194 && isUpwardCloser(x, y)) ||
         (ballXs[animCounter] == 1040  ))
      {
         tickCount = 1;
         actionFlags = 16;
         cycle = 12;
         return;
      }

      if (animCounter < 5 ) {
         actionFlags = 32;
         cycle = 12;
      }
   }

   /**
    * 画游戏背景
    *
    * @param g      Graphics 对象
    */
   private static void drawPanelFrame(Graphics g) {
      g.setClip(GameLogic.offsetX, GameLogic.offsetY + 73, GameLogic.areaWidth, GameLogic.areaHeight - 146);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX, GameLogic.offsetY + 73, 0);
      g.setClip(GameLogic.offsetX + 16, GameLogic.offsetY + 73 + 18, 76, 76);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, barImage, GameLogic.offsetX + 16, GameLogic.offsetY + 73 + 18, 0);
      g.setClip(GameLogic.offsetX, GameLogic.offsetY + 73, GameLogic.areaWidth, GameLogic.areaHeight - 146);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, spriteSheet, GameLogic.offsetX + GameLogic.areaWidth - 112, GameLogic.offsetY + 73, 0);
      for (int i = 0; i < frame - 1; i++) {
         GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + GameLogic.areaWidth - 112 + 4 - i * 3, GameLogic.offsetY + 73 + 2, 0);
      }
   }

   /**
    * 按 animCounter 画当前姿势
    *
    * @param g Graphics 对象
    */
   private static void drawPose(Graphics g) {
      if (tickCount < 0) {
         tickCount = 0;
      }
      switch (animCounter) {
      case 0:
         if (tickCount == 0) {
            GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2, GameLogic.offsetY + 73 + 112, 0);
            GraphicsUtil.drawImage(g, auxImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 64, GameLogic.offsetY + 73 + 112 + 33, 0);
         } else {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 64, 106);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0 - 0, 0);
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 64, GameLogic.offsetY + 73 + 112 + 0, 24, 106);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, cursorImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 64 - 24, GameLogic.offsetY + 73 + 112 + 0 - 0, 0);
         }
         break;
      case 1:
         if (tickCount == 0) {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 48, 106);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0 - 0, 0);
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 48, GameLogic.offsetY + 73 + 112 + 0, 24, 106);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, cursorImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 48 - 0, GameLogic.offsetY + 73 + 112 + 0
                     - 0, 0);
         } else {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 48);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 72, GameLogic.offsetY + 73 + 112 + 0
                     - 0, 0);
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 48, 72, 58);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 48
                     - 48, 0);
         }
         break;
      case 2:
         if (tickCount == 0) {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 106);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0
                     - 0, 0);
         } else {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 48);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0
                     - 0, 0);
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 48, 72, 48);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 72, GameLogic.offsetY + 73 + 112 + 48
                     - 48, 0);
         }
         break;
      case 3:
         if (tickCount == 0) {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 0, 72, 54);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 0
                     - 0, 0);
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0, GameLogic.offsetY + 73 + 112 + 54, 72, 34);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 0 - 0, GameLogic.offsetY + 73 + 112 + 54
                     - 106, 0);
         } else {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6, GameLogic.offsetY + 73 + 112 + 20, 24, 68);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, labelImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6 - 0, GameLogic.offsetY + 73 + 112 + 20
                     - 0, 0);
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 30, GameLogic.offsetY + 73 + 112 + 20, 40, 68);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, labelImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 30 - 56, GameLogic.offsetY + 73 + 112 + 20
                     - 0, 0);
         }
         break;
      case 4:
         if (tickCount == 0) {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6, GameLogic.offsetY + 73 + 112 + 20, 56, 68);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, labelImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 6 - 0, GameLogic.offsetY + 73 + 112 + 20
                     - 0, 0);
         } else {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 22, GameLogic.offsetY + 73 + 112 + 20, 40, 68);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, markerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 22 - 35, GameLogic.offsetY + 73 + 112 + 20
                     - 0, 0);
         }
         break;
      case 5:
      case 6:
         int x, y;
         if (animCounter == 5) {
            x = 0;
            y = frameCounter;
         } else {
            x = frameCounter;
            y = 23;
         }
         g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 27 - x, GameLogic.offsetY + 73 + 112 + 20, 35, 68);
         if (clipWidth > 0)
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         GraphicsUtil.drawImage(g, markerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 27 - 0 - x, GameLogic.offsetY + 73 + 112 + 20
                  - 0, 0);
         if (tickCount > 0) {
            g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 45 - x, GameLogic.offsetY + 73 + 112 + y, 3, 56);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, bannerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 - 0 + 45 - x, GameLogic.offsetY + 73 + 112 - 0
                     + y, 0);
            if (y > -18) {
               g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 45 - x, GameLogic.offsetY + 73 + 112 + 35, 3, 30);
               if (clipWidth > 0)
                  g.clipRect(clipX, clipY, clipWidth, clipHeight);
               GraphicsUtil.drawImage(g, bannerImage, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 45 - 3 - x, GameLogic.offsetY + 73 + 112 + 35
                        - 0, 0);
            }
         }
         break;
      }
   }

   /**
    * 静止时按当前姿势画附加帧
    *
    * @param g Graphics 对象
    */
   private static void drawSelectionMarker(Graphics g) {
      if (tickCount == 0)
         switch (animCounter) {
         case 0:
            drawFrame(g, 3, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 48, GameLogic.offsetY + 73 + 112 + 45, 0);
            break;
         case 1:
            drawFrame(g, 2, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 53, GameLogic.offsetY + 73 + 112 - 7, 0);
            break;
         case 2:
            drawFrame(g, 0, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 52, GameLogic.offsetY + 73 + 112 + 50, 0);
            break;
         case 3:
            drawFrame(g, 3, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 16, GameLogic.offsetY + 73 + 112 + 45, 0);
            break;
         case 4:
            drawFrame(g, 4, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 - 9, GameLogic.offsetY + 73 + 112 + 46, 0);
            break;
         case 5:
            drawFrame(g, 7, GameLogic.offsetX + (GameLogic.areaWidth - 112) / 2 + 37, GameLogic.offsetY + 73 + 112 + 46, 0);
            break;
         }
   }

   /**
    * 画游戏顶部区域
    *
    * @param g Graphics 对象
    */
   private static void drawHeader(Graphics g) {
      g.setClip(GameLogic.offsetX, GameLogic.offsetY, GameLogic.areaWidth, 73);
      GraphicsUtil.setColor(g, 0);
      GraphicsUtil.fillRect(g, GameLogic.offsetX, GameLogic.offsetY, 128, 73);
      for (int i = 0; i < frame; i++) {
         GraphicsUtil.drawImage(g, extraImage, GameLogic.offsetX + 8 + i * 24, GameLogic.offsetY + 28, 0);
      }
   }

   /**
    * 响应键盘事件
    */
   private static void handleKeyInput(int keyCode) {
      if (KeyMapper.isUp(keyCode)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x01;
      } 
      else if (KeyMapper.isDown(keyCode)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x04;
      } 
      else if (KeyMapper.isLeft(keyCode)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x08;
         else if ((matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5)) && angle > 0)
            --angle;
      } 
      else if (KeyMapper.isRight(keyCode)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x02;
         else if ((matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5)) && angle < 2)
            ++angle;
      }
      // 类型 7 时按键开始 fastMode 动画
      if (matchesType(ballYs[frameCounter + 1], 7) && !fastMode && KeyMapper.isDigitKey(1, keyCode)) {
         fastMode = true;
         arrowMode = 0;
         bonusReady = false;
      }
   }

   /**
    * 按动作标志绘制并更新
    *
    * @param g Graphics 对象
    * @param action 动作标志
    */
   private static void updateAndDraw(Graphics g, int action) {
      if (!finished) tickCount++;
      if ((action & 0x04) != 0) {
         GameLogic.dirtyFlags |= 0x8000000L;
         drawHud(g);
         drawLives(g);
         if (bonusReady) drawPanel(g);
         updateCells();
         advanceTimers();
         return;
      }
      if ((action & 0x02) != 0) {                
         GameLogic.dirtyFlags |= 0x8000000L;
         drawHud(g);
         drawLives(g);
         if (bonusReady) drawPanel(g);
         updateTimer();
         updateTick();
         updateCells();
         advanceTimers();
         return;
      }
      if ((action & 0x10) != 0) {                
         GameLogic.dirtyFlags |= 0x8000000L;
         drawHud(g);
         drawLives(g);
         if (bonusReady) drawPanel(g);
         updateTimer();
         updateTick();
         updateCells();
         advanceTimers();
         return;
      }
      if ((action & 0x20) != 0 || (action & 0x08) != 0) {
         GameLogic.dirtyFlags &= ~0x8000000L;
         switch (GameLogic.hintIndex) {
         case 0:
            bonusReady = true;
            fastMode = false;
            arrowMode = 0;
            actionFlags = 0;
            angle = 0;
            animCounter = 0;
            break;
         case 1:
            fastMode = true;
            arrowMode = 9;
            bonusReady = true;
            actionFlags = 0;
            angle = 0;
            animCounter = 0;
            break;
         case 2:
            bonusReady = false;
            fastMode = false;
            arrowMode = 0;
            actionFlags = 1;
            angle = 1;
            animCounter = 4;
            break;
         case 3:
            bonusReady = false;
            fastMode = false;
            arrowMode = 0;
            actionFlags = 1;
            angle = 2;
            animCounter = 0;
            break;
         }
         drawHud(g);
         drawLives(g);
         if (bonusReady) drawPanel(g);
         updateCells();
         flagBits &= ~0x1000000L;
         return;
      }
      if ((action & 0x40) != 0) {
         drawHud(g);
         drawLives(g);     
         updateCells();
         return;
      }
   }

   /**
    * 推进计时器和动画状态
    */
   private static void advanceTimers() {
      GameLogic.dirtyFlags = flagBits;
      if (finished) return;
      if (tickCount % 3 == 0 && animCounter > 0) {
         animCounter--;
      }
      if (fastMode && tickCount % 2 == 0) {
         arrowMode++;
         if (arrowMode >= 12) {
            fastMode = false;
            actionFlags++;
         }
      }
      if (effectTimer > 1) {
         effectTimer--;
      } else if (effectTimer == 1) {
         flagBits &= ~0x10L;
         flagBits &= ~0x400L;
         effectTimer = 0;
      }
   }

   /**
    * 获取绘制标志，首次调用时初始化
    *
    * @return 标志
    */
   private static int getMenuFlags() {
      if (drawFlags == 0) {
         drawFlags = 0x200;
         drawFlags |= 0x100;
         drawFlags |= 0x40;
      }
      return drawFlags;
   }

   /**
    * 设置触摸坐标
    * @param x x坐标
    * @param y y坐标
    */
   private static void setTouchPosition(int x, int y) {
      if (finished) {
         MainCanvas.lastKey = KeyMapper.getFireKey();
         return;
      }
      touchX = x;
      touchY = y;
   }

   /**
    * 按触摸位置调整选择
    */
   private static void checkTouchPoints(int tapX, int tapY) {
      // 类型 7 时开始 fastMode 动画
      if (matchesType(ballYs[frameCounter + 1], 7) && !fastMode) {
         fastMode = true;
         arrowMode = 0;
         bonusReady = false;
      }
      if ((isRightwardCloser(tapX, tapY) && (matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5))) && angle > 0) {
         angle--;
      }
      if (isLeftwardCloser(tapX, tapY) && (matchesType(ballYs[frameCounter + 1], 3) || matchesType(ballYs[frameCounter + 1], 4) || matchesType(ballYs[frameCounter + 1], 5)) && angle < 2)
         angle++;
   }

   /**
    * 点击对话框
    */
   private static void handleTouchPress(int tapX, int tapY) {
      int tx = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45;
      int ty = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39;
      if (GameLogic.isPointInRect(tapX, tapY, tx - 0, ty - 0, 72, 24)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x01;
      } else  if (GameLogic.isPointInRect(tapX, tapY, tx - 0 + 72, ty - 0, 72, 24)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x04;
      } else  if (GameLogic.isPointInRect(tapX, tapY, tx - 0 + 72, ty - 0 + 24, 72, 24)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x08;
      } else  if (GameLogic.isPointInRect(tapX, tapY, tx - 0, ty - 0 + 24, 72, 24)) {
         if (matchesType(ballYs[frameCounter + 1], 6))
            effectMode |= 0x02;
      }
   }

   /**
    * 按 angle 画对应图像
    *
    * @param g Graphics 对象
    */
   private static void drawLives(Graphics g) {
      switch (angle) {
      case 0:
         drawArrows(g, barImage, 24, 6);
         break;
      case 1:
         drawArrows(g, auxImage, 16, 6);
         break;
      case 2:
         drawArrows(g, extraImage, 8, 6);
         break;
      }
   }

   /**
    * 画对话框
    *
    * @param g Graphics 对象
    */
   private static void drawHud(Graphics g) {
      int ty = GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) - 30;
      int tx = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 146;
      g.setClip(GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 146, GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) - 30, 58, 16);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, adjusterImage, GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 146, GameLogic.offsetY + (GameLogic.areaHeight - 73 - 16 - 8) - 30, 0);
      ty += 7;
      switch (angle) {
      case 0:
         break;
      case 1:
         tx += 23;
         break;
      case 2:
         tx += 48;
         break;
      }
      g.setClip(tx, ty, 12, 18);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, adjusterImage, tx - 60, ty - 0, 0);
      int bannerX = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45;
      int bannerY = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39;
      g.setClip(bannerX, bannerY, 144, 48);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, bannerImage, bannerX - 0, bannerY - 0, 0);
      drawLevelIndicator(g);
      drawSlots(g);
      if (fastMode) {
         drawPhaseMarker(g);
      }
      drawCounters(g);
      drawMarker(g);
      drawWarningMarks(g);
      bannerX = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 61;
      bannerY = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 71;
      g.setClip(bannerX, bannerY, 112, 64);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      // Drawing 48 px higher makes the 112x64 clip show bannerImage from row 48 down, which
      // continues the part drawn at the first bannerY.
      GraphicsUtil.drawImage(g, bannerImage, bannerX - 0, bannerY - 48, 0);
   }

   /**
    * 在 frameCounter 处于两个区间内时画提示帧
    *
    * @param g Graphics 对象
    */
   private static void drawWarningMarks(Graphics g) {
      if (frameCounter > 6 && frameCounter < 11 || frameCounter > 24 && frameCounter < 29) {
         drawFrame(g, 6, GameLogic.areaWidth / 2, GameLogic.screenHeight / 4 - 10, 0x11);
         drawFrame(g, 5, GameLogic.areaWidth / 2, GameLogic.screenHeight / 4 + 10, 0x11);
      }
   }

   /**
    * 按 actionFlags 画对应的一行
    *
    * @param g Graphics 对象
    */
   private static void drawLevelIndicator(Graphics g) {
      int tx = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45 + 22;
      int ty = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39 + 13;
      g.setClip(tx, ty, 100, 32);
      GraphicsUtil.drawImage(g, labelImage, tx, ty - 32 * actionFlags, 0);
   }

   /**
    * 按 arrowMode 画下移的标记
    *
    * @param g Graphics 对象
    */
   private static void drawPhaseMarker(Graphics g) {
      g.setClip(0, GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2, GameLogic.areaWidth, 68);
      if (clipWidth > 0)
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(g, frameImage, GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 105, GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2
               + 0
               + 5
               * arrowMode, 0);
   }

   /**
    * 画 ballXs 中的图标，每项高 4 位为图标序号，其后各 14 位为 x、y
    *
    * @param g Graphics 对象
    */
   private static void drawSlots(Graphics g) {
      for (int i = 0; i < 5; i++) {
         if (ballXs[i] > 0) {
            int color = (ballXs[i] >> 28) & 0x0f;
            int tx = (ballXs[i] >> 14) & 0x3fff;
            tx += GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45 + 22;
            int ty = ballXs[i] & 0x3fff;
            ty += GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39 + 13;
            int xs = 40 * actionFlags;
            xs += 10 * color;
            g.setClip(tx, ty, 10, 9);
            if (clipWidth > 0)
               g.clipRect(clipX, clipY, clipWidth, clipHeight);
            GraphicsUtil.drawImage(g, iconImage, tx - xs, ty - 0, 0);
         }
      }
   }

   private static void drawCounters(Graphics graphics)
   {
      int x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45 + 27;
      int y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39 + 21;
      int digit = 3 + animCounter % 7;
      graphics.setClip(x, y, 30, 14);
      if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(graphics, spriteSheet, x - 30 * digit, y, 0);
      x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45 + 54;
      y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39 + 29;
      digit = 0 + animCounter % 7;
      graphics.setClip(x, y, 30, 14);
      if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(graphics, spriteSheet, x - 30 * digit, y, 0);
      x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 45 + 82;
      y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 39 + 21;
      digit = 5 + animCounter % 7;
      graphics.setClip(x, y, 30, 14);
      if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
      GraphicsUtil.drawImage(graphics, spriteSheet, x - 30 * digit, y, 0);
   }

   private static void drawPanel(Graphics graphics)
   {
      graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
      GraphicsUtil.drawImage(graphics, cursorImage, GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 184, GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 31, 0);
   }

   private static void drawMarker(Graphics graphics)
   {
      int x = 0;
      int y = 0;
      graphics.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
      if(clipWidth > 0) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
      switch(animCounter)
      {
         case 0:
         case 8:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 152;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 25;
            break;
         case 1:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 136;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 7;
            break;
         case 2:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 112;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 5;
            break;
         case 3:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 88;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 7;
            break;
         case 4:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 72;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 25;
            break;
         case 5:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 88;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 31;
            break;
         case 6:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 112;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 33;
            break;
         case 7:
            x = GameLogic.offsetX + (GameLogic.areaWidth - 240) / 2 + 136;
            y = GameLogic.offsetY + (GameLogic.areaHeight - 240) / 2 + 31;
      }

      GraphicsUtil.drawImage(graphics, markerImage, x, y, 0);
   }

   private static void updateTick()
   {
      // advanceStep runs at most once per delay milliseconds. lastTick is read after advanceStep,
      // so the next wait starts when advanceStep ends.
      if(delay + lastTick < System.currentTimeMillis())
      {
         advanceStep();
         lastTick = System.currentTimeMillis();
      }
   }

   private static void advanceStep()
   {
      if(!finished)
      {
         if(frameCounter < 38)
         {
            frameCounter++;
            if(frameCounter == 6 || frameCounter == 18 || frameCounter == 24 || frameCounter == 30) flagBits |= 2097152L;
            if(frameCounter == 12) flagBits |= 1024L;
            if(frameCounter == 11) bonusReady = true;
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
               for(int bit = 0; bit < 4; ++bit)
                  if((effectMode & 1 << bit) != 0) ++setBits;

               if(setBits >= 3)
               {
                  animCounter = 8;
                  effectMode = 0;
                  flagBits = 16L;
                  flagBits |= 16777216L;
                  effectTimer = 12;
               }
               else
               {
                  drawFlags = 2048;
                  drawFlags |= 16;
                  drawFlags |= 128;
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

      if(Math.abs(GameLogic.random.nextInt()) % 100 < 40)
         for(int slot = 0; slot < 5; ++slot)
            if(ballXs[slot] == 0)
            {
               for(int range = 100; range > 32; --range)
               {
                  int spawnX = Math.abs(GameLogic.random.nextInt()) % range;
                  int spawnY = Math.abs(GameLogic.random.nextInt()) % 32;
                  if(isInsideSpawnArea(spawnX, spawnY))
                  {
                     spawnX -= 5;
                     if(spawnX < 0) spawnX = 0;
                     spawnY -= 4;
                     if(spawnY < 0) spawnY = 0;
                     ballXs[slot] = spawnY;
                     ballXs[slot] |= spawnX << 14;
                     break;
                  }
               }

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
      return (distance = dx / 2500 + (dy * dy) / 256) > 0 && distance < 100;
   }

   // bits 2 to 4 of a step hold its type
   private static boolean matchesType(int value, int type)
   {
      return ((value >> 2) & 7) == type;
   }

   private static void initCells()
   {
      ballYs = new int[40];

      for(int index = 0; index < ballYs.length; ++index)
         ballYs[index] = 0;

      ballYs[10] = 24;
      ballYs[16] = 28;
      ballYs[22] = 16;
      ballYs[28] = 24;
      ballYs[34] = 20;
   }

   private static void handleCellKey(int key)
   {
      if(!finished)
      {
         if(effectMode == 3 && ((ballXs[actionFlags] & 512) != 0 || (ballXs[actionFlags] & 1024) != 0 || (ballXs[actionFlags] & 2048) != 0)) return;
         if(effectMode == 4)
         {
            KeyMapper.keyState = 0;
            return;
         }

         if(effectMode == 3)
            if(KeyMapper.isUp(key))
            {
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
               ballXs[actionFlags] &= -65;
               ballXs[actionFlags] |= 512;
               ++misses;
            }
      }
   }

   private static void drawByFlags(Graphics graphics, int flags)
   {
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
            ++arrowMode;
            ++angle;
            if(arrowMode == 50)
            {
               int distance = Math.abs(GameLogic.random.nextInt()) % 45;
               int direction = Math.abs(GameLogic.random.nextInt()) % 359;
               int offsetX = angleOffsetX(direction, distance);
               int offsetY = angleOffsetY(direction, distance);
               spawnSmoke(GameLogic.offsetX + 136 + offsetX - 24, (GameLogic.screenHeight - 128 >> 1) + 56 + offsetY - 24, 1, effectTimer);
               arrowMode = 0;
            }

            if(angle == 73)
            {
               int distance = Math.abs(GameLogic.random.nextInt()) % 45;
               int direction = Math.abs(GameLogic.random.nextInt()) % 359;
               int offsetX = angleOffsetX(direction, distance);
               int offsetY = angleOffsetY(direction, distance);
               spawnSmoke(GameLogic.offsetX + 136 + offsetX - 24, (GameLogic.screenHeight - 128 >> 1) + 56 + offsetY - 24, 1, effectTimer);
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
                  if((ballXs[actionFlags] & 1) == 0) ++actionFlags;
                  if(actionFlags == 10)
                  {
                     effectMode = 4;

                     for(int cell = 0; cell < 10; ++cell)
                        if((ballXs[cell] & 8) == 0)
                        {
                           ballXs[cell] |= 8192;
                           ++frame;
                        }

                     frameCounter = findCell(frameCounter, 8);
                     animCounter = 66;
                     return;
                  }
               }
            }
            else if(effectMode == 4)
            {
               GameLogic.dirtyFlags = 0L;
               if(animCounter >= 5)
               {
                  animCounter -= 5;
                  return;
               }

               animCounter = 0;
               ballXs[frameCounter] &= -9;
               ballXs[frameCounter] |= 32;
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
               GameLogic.dirtyFlags = 2097152L;
               GameLogic.dirtyFlags |= 4194304L;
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
                  if(waitTicks == 40)
                  {
                     waitTicks = 0;

                     int cell;
                     do
                     {
                        cell = Math.abs(GameLogic.random.nextInt()) % 10;
                     }
                     while((ballXs[cell] & 32) == 0);

                     ballXs[cell] &= -33;
                     ballXs[cell] |= 64;
                     ballXs[cell] |= 256;
                     hitCount = cell;
                  }
                  else
                  {
                     ++waitTicks;
                  }

               for(int cell = 0; cell < 10; ++cell)
               {
                  if((ballXs[cell] & 64) != 0) ++ballAngles[cell];
                  if(ballAngles[cell] == 40)
                  {
                     ballXs[cell] &= -65;
                     ballXs[cell] |= 128;
                     ballXs[cell] |= 8192;
                     ballXs[cell] &= -257;
                  }
               }

               // The game finishes only when no cell is waiting or raised and waitTicks has
               // counted to 40 again.
               if(findCell(0, 32) == -1 && findCell(0, 64) == -1)
               {
                  if(waitTicks == 40)
                  {
                     finished = true;
                     return;
                  }

                  ++waitTicks;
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
         ballXs[actionFlags] = 1;
      }
   }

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
         if(frame == 0 && misses < 10 && secondsLeft > 0)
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

   private static void setCellTouchPosition(int x, int y)
   {
      if(finished)
      {
         MainCanvas.lastKey = KeyMapper.getFireKey();
      }
      else
      {
         touchX = x;
         touchY = y;
      }
   }

   private static void handleCellDrag(int x, int y)
   {
      // A drag to x below 5 releases the key state.
      if(x < 5)
      {
         KeyMapper.keyState = 0;
      }
      else if(isRightwardCloser(x, y))
      {
         KeyMapper.keyState = 4;
      }
   }

   private static void handleCellTap(int x, int y)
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
         int hitLeft = ballYs[hitCount] - 26;
         int hitTop = ballSpeeds[hitCount] - 18;

         if(GameLogic.isPointInRect(x, y, GameLogic.offsetX + hitLeft, (GameLogic.screenHeight - 128 >> 1) + hitTop, 78, 54)) actionFlags = hitCount;
         if((ballXs[actionFlags] & 256) != 0)
         {
            ballXs[actionFlags] &= -65;
            ballXs[actionFlags] |= 512;
            ++misses;
         }
      }

      KeyMapper.keyState = 0;
   }

   private static void drawCells(Graphics graphics)
   {
      int left = GameLogic.offsetX;
      drawClipped(graphics, spriteSheet, left, GameLogic.screenHeight - 128 >> 1, 229, 128, 0, 0, 0, false);
      int top = GameLogic.screenHeight - 128 >> 1;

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

      drawSmoke(graphics);
   }

   private static void drawBubble(Graphics graphics, int x, int y, int size)
   {
      if(size == 0)
         drawClipped(graphics, spriteSheet, x + 12, y - 66, 53, 38, 64, 128, 0, false);
      else
      {
         drawClipped(graphics, spriteSheet, x + 12, y - 66, 64, 60, 0, 128, 0, false);
         drawClipped(graphics, spriteSheet, x + 12, y - 66 + 60, 7, 18, 116, 182, 0, false);
      }
   }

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
         if(clipWidth > 0 && GameLogic.currentLevel != 15) graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
      }

      GraphicsUtil.drawImage(graphics, image, x - srcX, y - srcY, anchor);
   }

   private static void drawFrame(Graphics g, int role, int x, int y, int anchor) {
      // Resolve source + size; unknown roles draw nothing
      int sx = 0;
      int sy = 0;
      int sw = 0;
      int sh = 0;
      if (role >= 0 && role < ROLE_X.length) {
         sx = ROLE_X[role];
         sy = ROLE_Y[role];
         sw = ROLE_W[role];
         sh = ROLE_H[role];
      }

      // Anchor pixel offset from (x,y)
      int ax = 0;
      int ay = 0;
      // Anchor bits: 0x10 centres horizontally and 0x20 right-aligns. 2 centres vertically and 4
      // bottom-aligns. For role 3 (64x16) with anchor 0x12, the offsets are ax=32 and ay=8.
      if ((anchor & 0x10) > 0) ax = sw / 2;
      else if ((anchor & 0x20) > 0) ax = sw;
      if ((anchor & 2) > 0) ay = sh / 2;
      else if ((anchor & 4) > 0) ay = sh;

      g.setClip(x - ax, y - ay, sw, sh);
      if (clipWidth > 0) {
         g.clipRect(clipX, clipY, clipWidth, clipHeight);
      }
      GraphicsUtil.drawImage(g, arrowsImage, x - ax - sx,
            y - ay - sy, 0);
   }

   private static void drawCountdown(Graphics g) {
      if (!ready) return;
      g.setClip(0, 0, GameLogic.screenWidth, GameLogic.screenHeight);
      GraphicsUtil.setColor(g, 0);
      GraphicsUtil.fillRect(g, GameLogic.offsetX + GameLogic.areaWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), "123 SEC"), GameLogic.offsetY,
            GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), "123"), 73);
      GraphicsUtil.drawString(g, String.valueOf(secondsLeft),
            GameLogic.offsetX + GameLogic.areaWidth - GraphicsUtil.stringWidth(GraphicsUtil.getFont(g), String.valueOf(secondsLeft) + " SEC"),
            GameLogic.offsetY + 36 - 7, 0);
      if (GameLogic.currentLevel == 2) {
         if (secondsLeft <= 0) {
            if ((actionFlags & 2) != 0) { actionFlags = 4; }
            else { finished = true; }
         }
      } else if (GameLogic.currentLevel == 10) {
         if (secondsLeft <= 0) {
            if ((actionFlags & 2) != 0) { actionFlags = 4; }
            else if (!finished) { finished = true; DisplayHelper.vibrate(200); }
         }
      } else {
         if (secondsLeft <= 0) finished = true;
      }
      ready = false;
   }

   private static void updateTimer() {
      if (finished) return;
      // The seconds counter drops once every 16 calls, so 48 calls take 3 off secondsLeft.
      // Nothing counts down after finished is set.
      if (++timerTicks == 16) {
         timerTicks = 0;
         secondsLeft--;
         ready = true;
      }
   }

   /** Store the arrow anchor coords, restart the arrow animation. */
   private static void resetOrigin(int x, int y) {
      originX = x;
      originY = y;
      animTick = 0;
   }

   private static void drawArrows(Graphics g, Image img, int size, int mask) {
      // Frame cycles 0,1,2,1; each frame holds for 2 ticks.
      animTick++;
      int phase = (animTick / 2) % 4;
      if (phase > 2) phase = 6 - phase - 2;
      int offX = 0, offY = 0;
      for (int i = 0; i < 4; i++) {
         // Bits 0-3 of mask each turn on one of four arrows placed around (originX, originY).
         if ((mask & (1 << i)) > 0) {
            switch (i) {
               case 0: offX = -34 - size; offY = 1 - size; break;
               case 1: offX = -13 - size; offY = 20 - size; break;
               case 2: offX = 11; offY = 20 - size; break;
               case 3: offX = 33; offY = 1 - size; break;
            }
            g.setClip(originX + offX, originY + offY, size, size);
            // Shift the sheet so the chosen frame lines up with the clip.
            GraphicsUtil.drawImage(g, img,
                  originX + offX - phase * size,
                  originY + offY - (i < 2 ? size : 0),
                  0);
         }
      }
   }

   private static void initSmoke(int count, long holdDuration) {
      if (isStarted) return;
      smokeXs = new int[SMOKE_MAX];
      smokeYs = new int[SMOKE_MAX];
      smokeStates = new int[SMOKE_MAX];
      smokeFrameStarts = new long[SMOKE_MAX];
      smokeFrameMillis = holdDuration;
      // The arrays always have 16 slots, but only the first smokeCount slots are used. A count above
      // 16 is capped, and a count of zero or less leaves the pool with no usable slots.
      smokeCount = Math.min(SMOKE_MAX, count);
      if (smokeImage == null) smokeImage = GraphicsUtil.loadImage("/smoke.png");
      for (int i = 0; i < smokeCount; i++) {
         smokeXs[i] = 0;
         smokeYs[i] = 0;
         smokeStates[i] = 0;
         smokeFrameStarts[i] = 0;
      }
      isStarted = true;
   }

   /** Spawn a smoke particle from the pool; does nothing when every slot is busy. */
   private static void spawnSmoke(int x, int y, int speed, int row) {
      if (!isStarted) return;
      for (int i = 0; i < smokeCount; i++) {
         if ((smokeStates[i] & (1 << 24)) == 0) {
            smokeXs[i] = x;
            smokeYs[i] = y;
            smokeStates[i] = ((speed & 0xFF) << 16) | ((row & 0xFF) << 8);
            smokeFrameStarts[i] = System.currentTimeMillis();
            smokeStates[i] |= (1 << 24);  // isAlive flag
            return;
         }
      }
   }

   /** Draw and advance all live particles. */
   private static void drawSmoke(Graphics g) {
      if (!isStarted) return;
      for (int i = 0; i < smokeCount; i++) {
         if ((smokeStates[i] & (1 << 24)) > 0) {
            int frame = (smokeStates[i] >> 0) & 0xFF;
            int row = (smokeStates[i] >> 8) & 0xFF;
            int speed = (smokeStates[i] >> 16) & 0xFF;
            int sx = smokeXs[i];
            int sy = smokeYs[i];
            g.setClip(GameLogic.offsetX, GameLogic.offsetY + 73,
                    GameLogic.areaWidth, GameLogic.areaHeight - 73 * 2);
            g.clipRect(sx, sy, SMOKE_SIZE, SMOKE_SIZE);
            GraphicsUtil.drawImage(g, smokeImage,
                  sx - SMOKE_SIZE * frame, sy - SMOKE_SIZE * row, 0);
            smokeYs[i] -= speed;
            // Each frame is held for smokeFrameMillis milliseconds. After frame 5 has been held that
            // long, the whole word is zeroed, which clears the alive bit and frees the slot.
            if ((System.currentTimeMillis() - smokeFrameStarts[i]) > smokeFrameMillis) {
               if (frame == 5) {
                  smokeStates[i] = 0;  // free the slot
               } else {
                  smokeStates[i] &= ~(0xFF);
                  smokeStates[i] |= (++frame & 0xFF);
                  smokeFrameStarts[i] = System.currentTimeMillis();
               }
            }
         }
      }
   }

   // ============ Angle offset lookup ============

   private static void loadGradient() {
      angleTable = GraphicsUtil.loadIntArray("/gradient.bin");
   }

   private static int angleOffsetX(int angle, int radius) {
      if ((angle >= 0) && (angle <= 89)) {
         // angleTable holds two 90-entry tables: indices 0-89 feed X and 90-179 feed Y.
         // Entries are scaled by radius/32 with integer division, e.g. entry 16 at radius 40
         // gives 16*40/32 = 20. angleTable must be loaded by loadGradient first;
         // releaseLevelData sets it back to null.
         return +1 * ((angleTable[0 + angle] * radius) / 32);
      }
      if ((angle >= 90) && (angle <= 179)) {
         return +1 * ((angleTable[0 + (90 - (angle - 90))] * radius) / 32);
      }
      if ((angle >= 180) && (angle <= 269)) {
         return -1 * ((angleTable[0 + (angle - 180)] * radius) / 32);
      }
      if ((angle >= 270) && (angle <= 359)) {
         return -1 * ((angleTable[0 + (90 - (angle - (180 + 90)))] * radius) / 32);
      }
      return 0;
   }

   private static int angleOffsetY(int angle, int radius) {
      if ((angle >= 0) && (angle <= 89)) {
         return -1 * ((angleTable[90 + angle] * radius) / 32);
      }
      if ((angle >= 90) && (angle <= 179)) {
         return +1 * ((angleTable[90 + (90 - (angle - 90))] * radius) / 32);
      }
      if ((angle >= 180) && (angle <= 269)) {
         return +1 * ((angleTable[90 + (angle - 180)] * radius) / 32);
      }
      if ((angle >= 270) && (angle <= 359)) {
         return -1 * ((angleTable[90 + (90 - (angle - (180 + 90)))] * radius) / 32);
      }
      return 0;
   }

   private static void drawRotatedSprite(Graphics g, int angle, int radius, Image img,
                                int cx, int cy, int w, int h, int srcX, int srcY) {
      int a = angle;
      if (a > 359) a -= 360;
      int dx = angleOffsetX(a, radius);
      int dy = angleOffsetY(a, radius);
      // The clip is w wide and h tall, centred on the rotated point. srcX and srcY shift the sheet
      // so the wanted cell lands inside that clip.
      g.setClip(cx + dx - (w >> 1), cy + dy - (h >> 1), w, h);
      if (((GameLogic.stateFlags & 8) != 0) || ((GameLogic.stateFlags & 32) != 0)) {
         if (clipWidth > 0) {
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
         }
      }
      GraphicsUtil.drawImage(g, img, cx + dx - (w >> 1) - srcX,
            cy + dy - (h >> 1) - srcY, 0);
   }

   private static boolean isPressed(int key) {
      if (!KeyMapper.isFire(key)) return false;
      // While bit 5 of KeyMapper.keyState is set, every key reads as not pressed.
      if ((KeyMapper.keyState & (1 << 5)) != 0) return false;
      return true;
   }

   public static int getStageDuration(int difficulty) {
      int duration = 0;
      switch (difficulty) {
         case 0:
            duration = 4232;
            break;
         case 1:
            duration = 2192;
            break;
         case 2:
            duration = 1184;
            break;
         case 3:
            duration = 832;
            break;
      }
      return duration;
   }

   public static void loadLevel(int stage) {
      switch (stage) {
         case 0:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg1_eggs.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg1_handBowl.png");
            if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
            break;
         case 1:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg2_beatEggs.png");
            if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
            break;
         case 2:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg3_ingredients.png");
            if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/cursorBig.png");
            if (iconImage == null) iconImage = GraphicsUtil.loadImage("/keyIcons.png");
            break;
         case 3:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg4_pan.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg4_egg.png");
            if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg4_roll1.png");
            if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg4_roll2.png");
            if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg4_roll3.png");
            if (auxImage == null) auxImage = GraphicsUtil.loadImage("/adjuster.png");
            if (markerImage == null) markerImage = GraphicsUtil.loadImage("/flame2.png");
            if (bannerImage == null) bannerImage = GraphicsUtil.loadImage("/flame1.png");
            if (barImage == null) barImage = GraphicsUtil.loadImage("/flame0.png");
            if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
            break;
         case 10:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg11_ingredients.png");
            if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/cursorBig.png");
            if (iconImage == null) iconImage = GraphicsUtil.loadImage("/keyIcons.png");
            break;
         case 11:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/bowl.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg12_meat.png");
            if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg12_hands.png");
            if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg12_arm0.png");
            if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg12_arm1.png");
            if (markerImage == null) markerImage = GraphicsUtil.loadImage("/mg12_arrows.png");
            break;
         case 12:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/plate0.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg13_roulade0.png");
            if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg13_roulade1.png");
            if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg13_roulade2.png");
            if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg13_roulade3.png");
            if (markerImage == null) markerImage = GraphicsUtil.loadImage("/mg13_roulade4.png");
            if (bannerImage == null) bannerImage = GraphicsUtil.loadImage("/mg13_spit.png");
            if (barImage == null) barImage = GraphicsUtil.loadImage("/mg13_meat0.png");
            if (auxImage == null) auxImage = GraphicsUtil.loadImage("/mg13_meat1.png");
            if (extraImage == null) extraImage = GraphicsUtil.loadImage("/mg13_icon.png");
            if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
            break;
         case 13:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg14_potatos.png");
            if (frameImage == null) frameImage = GraphicsUtil.loadImage("/mg14_cabbage.png");
            if (cursorImage == null) cursorImage = GraphicsUtil.loadImage("/mg14_instruction.png");
            if (iconImage == null) iconImage = GraphicsUtil.loadImage("/mg14_bubble.png");
            if (labelImage == null) labelImage = GraphicsUtil.loadImage("/mg14_soup.png");
            if (markerImage == null) markerImage = GraphicsUtil.loadImage("/mg14_spoon.png");
            if (bannerImage == null) bannerImage = GraphicsUtil.loadImage("/nabe.png");
            if (adjusterImage == null) adjusterImage = GraphicsUtil.loadImage("/adjuster.png");
            if (barImage == null) barImage = GraphicsUtil.loadImage("/flame2.png");
            if (auxImage == null) auxImage = GraphicsUtil.loadImage("/flame1.png");
            if (extraImage == null) extraImage = GraphicsUtil.loadImage("/flame0.png");
            if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
            break;
         case 18:
            if (spriteSheet == null) spriteSheet = GraphicsUtil.loadImage("/mg19_div.png");
            if (arrowsImage == null) arrowsImage = GraphicsUtil.loadImage("/mgArrows.png");
            break;
      }
   }

   /**
    * After this, the next loadLevel or initSmoke call loads the images again.
    */
   public static void releaseAllImages() {
      spriteSheet = null;
      frameImage = null;
      cursorImage = null;
      iconImage = null;
      labelImage = null;
      markerImage = null;
      bannerImage = null;
      barImage = null;
      auxImage = null;
      extraImage = null;
      adjusterImage = null;
      arrowsImage = null;
      smokeImage = null;
      GameLogic.pauseBriefly();
   }

   public static void releaseLevelData() {
      difficultyTable = null;
      barKinds = null;
      angleTable = null;
      smokeXs = null;
      smokeYs = null;
      smokeStates = null;
      smokeFrameStarts = null;
      isStarted = false;
      ballXs = null;
      ballYs = null;
      ballSpeeds = null;
      ballAngles = null;
      GameLogic.pauseBriefly();
   }

   /**
    * Unlike releaseLevelData, this keeps difficultyTable, barKinds and angleTable, so angle
    * lookups still work afterwards.
    */
   public static void releaseBallData() {
      smokeXs = null;
      smokeYs = null;
      smokeStates = null;
      smokeFrameStarts = null;
      isStarted = false;
      ballXs = null;
      ballYs = null;
      ballSpeeds = null;
      ballAngles = null;
      GameLogic.pauseBriefly();
   }

   private static boolean isLeftwardCloser(int x, int y) {
      // True when the touch is left of (x, y) and more horizontal than vertical from it. A tie
      // on both distances matches none of the four direction tests.
      if (touchX < x && Math.abs(touchY - y) < Math.abs(touchX - x)) return true;
      return false;
   }

   private static boolean isRightwardCloser(int x, int y) {
      if (touchX > x && Math.abs(touchY - y) < Math.abs(touchX - x)) return true;
      return false;
   }

   private static boolean isUpwardCloser(int x, int y) {
      if (touchY < y && Math.abs(touchY - y) > Math.abs(touchX - x)) return true;
      return false;
   }

   private static boolean isDownwardCloser(int x, int y) {
      if (touchY > y && Math.abs(touchY - y) > Math.abs(touchX - x)) return true;
      return false;
   }

   private static boolean isUpLeftFar(int x, int y) {
      if (touchX < x && touchY < y && Math.abs(touchY - y) > GameLogic.screenWidth >> 3 && Math.abs(touchX - x) > GameLogic.screenHeight >> 3)
         return true;
      return false;
   }

   private static boolean isUpRightFar(int x, int y) {
      if (touchX > x && touchY < y && Math.abs(touchY - y) > GameLogic.screenWidth >> 3 && Math.abs(touchX - x) > GameLogic.screenHeight >> 3)
         return true;
      return false;
   }

   private static boolean hitTestAtAngle(int tx, int ty, int angle,
                                int radius, int basePX, int basePY, int hw, int hh) {
      int a = angle;
      if (a > 359) a -= 360;
      return GameLogic.isPointInRect(tx, ty,
            basePX + angleOffsetX(a, radius) - (hw >> 1),
            basePY + angleOffsetY(a, radius) - (hh >> 1),
            hw, hh);
   }
}
