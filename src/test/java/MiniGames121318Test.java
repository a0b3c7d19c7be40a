/*
 * Plays mini-games 12, 13 and 18 from the practice list, sending key and pointer events straight
 * to MainCanvas and polling static GameLogic and GameScreen fields to time them. play walks the
 * list to a level and toPlay pages past the instructions until play starts; endWithRankD and leave
 * bring each test back to the list for the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mini-games 12 (roulade), 13 (soup) and 18 (ten cells), played from the practice list with keys and taps. */
public class MiniGames121318Test {
    @BeforeClass
    public static void toPracticeList() throws Exception {
        Emulator.toPracticeList();
    }

    /** From the practice list: picks the mini-game, starts it and pages through the instructions to play. */
    private static void play(int level) throws Exception {
        Emulator.waitFor(80, 8000);
        // Each Fire opens 121 for the highlighted entry; for the wrong level the right soft key
        // returns to 80 and Down moves on, at most 12 times.
        for (int i = 0; i < 12; i++) {
            Emulator.key(Emulator.FIRE);
            Emulator.waitFor(121, 5000);
            if (GameLogic.currentLevel == level) {
                break;
            }
            Emulator.key(Emulator.RIGHT_SOFT);
            Emulator.waitFor(80, 5000);
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(2, 5000);
        toPlay();
    }

    private static void toPlay() throws Exception {
        // Bit 32 of stateFlags stays set while instruction pages show; each left soft key turns
        // one, then bit 16 must appear within 8 s.
        while ((GameLogic.stateFlags & 32) != 0) {
            Emulator.key(Emulator.LEFT_SOFT);
        }
        until(16, 8000);
    }

    private static void until(int stateFlag, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while ((GameLogic.stateFlags & stateFlag) == 0) {
            assertTrue("state " + stateFlag + " not reached", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Holds the key 40 ms and waits 60 ms more, so each key takes about 100 ms.
     */
    private static void quick(int code) throws Exception {
        MainCanvas.instance.keyPressed(code);
        Thread.sleep(40);
        MainCanvas.instance.keyReleased(code);
        Thread.sleep(60);
    }

    /** Keypad 3 6 3 6 4 0 * ends the mini-game at once with rank D. */
    private static void endWithRankD() throws Exception {
        Emulator.resultCode(0);
        until(128, 5000);
    }

    /** Taps the result box away; an A result starts the next LV, which is ended with rank D to get back to the list. */
    private static void leave() throws Exception {
        Thread.sleep(1200);
        Emulator.tap(120, 160);
        Thread.sleep(1500);
        // Screen 2 again means an A result started the next LV; it is ended with D and left again,
        // recursing until the list is reached.
        if (MainCanvas.screenId == 2) {
            toPlay();
            endWithRankD();
            leave();
        }
    }

    @Test
    public void rouladeRoundFollowsTheDirectionsThenFireAndSwipes() throws Exception {
        play(12);
        assertEquals(3, GameScreen.frame);
        int[] keys = {Emulator.RIGHT, Emulator.UP, Emulator.DOWN, Emulator.RIGHT, Emulator.LEFT, Emulator.FIRE};
        for (int i = 0; i < keys.length; i++) {
            Emulator.key(keys[i]);
        }
        Thread.sleep(1500);
        assertEquals(2, GameScreen.frame);
        // The right prompt by touch: a drag whose press point lies right of it.
        MainCanvas.instance.pointerPressed(200, 160);
        MainCanvas.instance.pointerDragged(80, 160);
        Emulator.tap(80, 160);
        assertEquals(1, GameScreen.animCounter);
        endWithRankD();
        leave();
    }

    @Test
    public void soupStirsSetsTheFlameAndAddsOnTime() throws Exception {
        play(13);
        // Each row is a frameCounter value to wait for, then the keys to send; 49 is the keypad 1
        // code.
        int[][] steps = {{9, Emulator.UP, Emulator.RIGHT, Emulator.DOWN}, {15, 49}, {21, Emulator.RIGHT},
                {27, Emulator.LEFT, Emulator.UP, Emulator.DOWN}, {33, Emulator.RIGHT}};
        for (int s = 0; s < steps.length; s++) {
            while (GameScreen.frameCounter < steps[s][0]) {
                Thread.sleep(10);
            }
            for (int i = 1; i < steps[s].length; i++) {
                quick(steps[s][i]);
            }
        }
        until(128, 15000);
        assertEquals(512 | 256 | 64, GameScreen.getProgress());
        leave();
    }

    @Test(timeout = 120000)
    public void cellsGrowWhileHeldThenRaisedCellsAreWhacked() throws Exception {
        play(18);
        for (int cell = 0; cell < 10; cell++) {
            // RIGHT stays held until bit 8 of the cell's ballXs entry is set, then is released
            // with 300 ms before the next cell.
            MainCanvas.instance.keyPressed(Emulator.RIGHT);
            while ((GameScreen.ballXs[cell] & 8) == 0) {
                Thread.sleep(5);
            }
            MainCanvas.instance.keyReleased(Emulator.RIGHT);
            Thread.sleep(300);
        }
        assertEquals(0, GameScreen.frame);
        while (GameScreen.misses == 0) {
            if ((GameScreen.ballXs[GameScreen.hitCount] & 256) != 0) {
                int c = GameScreen.actionFlags, t = GameScreen.hitCount;
                // Cells 0-2 form row 0, 3-6 row 1 and 7-9 row 2; the cursor in actionFlags moves
                // by row first, then along it: from 2 to target 5 it presses Down, from 4 to 5
                // Right, and on the target Fire.
                int row = c < 3 ? 0 : c < 7 ? 1 : 2, trow = t < 3 ? 0 : t < 7 ? 1 : 2;
                quick(row < trow ? Emulator.DOWN : row > trow ? Emulator.UP : c < t ? Emulator.RIGHT : c > t ? Emulator.LEFT : Emulator.FIRE);
            }
            Thread.sleep(20);
        }
        // The loop ends at the first miss; the current target's entry must then be at least 512.
        assertTrue(GameScreen.ballXs[GameScreen.hitCount] >= 512);
        until(128, 60000);
        leave();
    }
}
