import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Mini-games 3, 10 and 11 played with keys from the practice list (80) to their result. */
public class MiniGames31011Test {
    private static final int RANK_A = 512 | 256 | 64;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.toPracticeList();
    }

    /** Back on the list: a won round restarts at the next LV, so it is ended with the rank-D code (then 121, Back). */
    @Before
    public void toList() throws Exception {
        for (int i = 0; i < 100 && MainCanvas.screenId != 80; i++) {
            if (MainCanvas.screenId == 121) {
                Emulator.key(Emulator.RIGHT_SOFT);
            } else if (GameScreen.finished || GameLogic.stateFlags == 128) {
                // The result takes a confirm only at its next tick: wait for it, so no second Fire reaches the list.
                Emulator.key(Emulator.FIRE);
                for (int t = 0; t < 60 && MainCanvas.screenId == 2 && GameLogic.stateFlags == 128; t++) Thread.sleep(50);
            } else if (GameLogic.stateFlags == 32) {
                Emulator.key(Emulator.LEFT_SOFT);
            } else if (GameLogic.stateFlags == 16) {
                Emulator.resultCode(0);
            } else {
                Thread.sleep(300);
            }
        }
        Emulator.waitFor(80, 1000);
        Thread.sleep(1000);
    }

    /** Picks the mini-game, leafs through its instruction pages and waits out the countdown. */
    private static void play(int level) throws Exception {
        for (int i = 0; i < 12 && GameLogic.currentLevel != level; i++) Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(121, 3000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(2, 5000);
        while (GameLogic.stateFlags == 32) Emulator.key(Emulator.LEFT_SOFT);
        waitUntilPlaying(6000);
    }

    private static void waitUntilPlaying(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (GameLogic.stateFlags != 16 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(16, GameLogic.stateFlags);
    }

    private static int result() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (GameLogic.stateFlags != 128 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(128, GameLogic.stateFlags);
        return GameScreen.getProgress();
    }

    @Test
    public void rollTheOmeletteAlongTheTrackOfRows() throws Exception {
        play(3);
        // Row 8 pours (key 1), rows 14-15, 20-21, 32-33, 46-47 roll (Up held), row 26 wants flame 1, row 40 flame 0.
        int last = -1;
        while (!GameScreen.finished) {
            int row = GameScreen.frame;
            if (row != last) {
                last = row;
                if (row == 7) Emulator.key('1');
                if (row == 25) Emulator.key(Emulator.RIGHT);
                if (row == 39) Emulator.key(Emulator.LEFT);
                if (row == 13 || row == 19 || row == 31 || row == 45) MainCanvas.instance.keyPressed(Emulator.UP);
                if (row == 16 || row == 22 || row == 34 || row == 48) MainCanvas.instance.keyReleased(Emulator.UP);
            }
            Thread.sleep(20);
        }
        assertEquals(50, GameScreen.frame);
        assertEquals(RANK_A, result());
    }

    @Test
    public void addTheSixIngredientsInTheOrderShown() throws Exception {
        play(10);
        while (GameScreen.actionFlags != 8) Thread.sleep(50);
        for (int next = 1; next <= 6; next++) {
            int slot = 0;
            while (GameScreen.ballYs[slot] != next) slot++;
            while (GameScreen.animCounter != slot + 1) Emulator.key(Emulator.RIGHT);
            Emulator.key(Emulator.FIRE);
            while (!GameScreen.finished && (GameScreen.ballSpeeds[slot] & 64) == 0) Thread.sleep(50);
        }
        assertEquals(RANK_A, result());
    }

    @Test
    public void kneadWithTheKeyPairsTheSideAsksFor() throws Exception {
        play(11);
        while (!GameScreen.finished) {
            if (GameScreen.animCounter == 0) {
                // A wrong pair is counted and starts no swing.
                Emulator.key(GameScreen.angle < 0 ? '1' : '3');
                Emulator.key(GameScreen.angle < 0 ? '7' : '9');
                assertEquals(0, GameScreen.animCounter);
                Emulator.key(GameScreen.angle < 0 ? '3' : '1');
                Emulator.key(GameScreen.angle < 0 ? '7' : '9');
            }
            Thread.sleep(50);
        }
        assertEquals(5, GameScreen.effectMode);
        assertEquals(RANK_A, result());
    }
}
