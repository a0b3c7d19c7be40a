import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mini-games 0, 1 and 2 in practice mode, played with game keys to their rank (GameScreen.getProgress). */
public class MiniGames012Test {
    private static final int RANK_A = 512 | 256 | 64;

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.toMenu();
    }

    /** From wherever the last test left off: main menu, Practice, the list entry at y, Fire on 121, the instruction pages, the countdown. */
    private static void open(int listY, int pages) throws Exception {
        if (MainCanvas.screenId == 2) {
            Emulator.key(Emulator.RIGHT_SOFT);
            Emulator.waitFor(68, 5000);
            Emulator.key(Emulator.LEFT_SOFT);
            Emulator.waitFor(124, 5000);
            Emulator.key(Emulator.LEFT_SOFT);
        }
        if (MainCanvas.screenId != 80) {
            Emulator.waitFor(1, 5000);
            Emulator.tap(120, 177);
            Emulator.waitFor(80, 5000);
        }
        Emulator.tap(120, listY);
        Emulator.waitFor(121, 5000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(2, 5000);
        for (int i = 0; i < pages; i++) {
            Emulator.key(Emulator.LEFT_SOFT);
        }
        long end = System.currentTimeMillis() + 6000;
        while ((GameLogic.stateFlags & 16) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    /** One key a frame (a faster second key would overwrite the first before processInput reads it). */
    private static void press(int code) throws InterruptedException {
        MainCanvas.instance.keyPressed(code);
        MainCanvas.instance.keyReleased(code);
        Thread.sleep(90);
    }

    private static void waitFinished(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!GameScreen.finished) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("mini-game not finished");
            }
            Thread.sleep(50);
        }
    }

    /** Eggs: Fire starts the power cursor, Fire in the green zone is a good tap; three good taps crack an egg, three eggs give A. */
    @Test
    public void crackingThreeEggsWithGoodTapsGivesRankA() throws Exception {
        open(60, 3);
        for (int tap = 0; tap < 9 && !GameScreen.finished; tap++) {
            while (GameScreen.delay != 2 || GameScreen.paused) {
                Thread.sleep(20);
            }
            press(Emulator.FIRE);
            while (GameLogic.selectorX < 135 || GameLogic.selectorX > 165) {
                Thread.sleep(5);
            }
            press(Emulator.FIRE);
            Thread.sleep(500);
        }
        waitFinished(8000);
        assertEquals(RANK_A, GameScreen.getProgress());
    }

    /** Beat eggs: Up, Right, Down, Left circled fast enough keeps the whisk speed up until the bowl is done. */
    @Test
    public void circlingTheArrowsFastGivesRankA() throws Exception {
        open(100, 2);
        assertEquals(4096 | 128 | 8, GameScreen.getProgress());
        long end = System.currentTimeMillis() + 40000;
        while (!GameScreen.finished && System.currentTimeMillis() < end) {
            press(Emulator.UP);
            press(Emulator.RIGHT);
            press(Emulator.DOWN);
            press(Emulator.LEFT);
        }
        waitFinished(1000);
        assertEquals(RANK_A, GameScreen.getProgress());
    }

    /** Three ingredients: after the numbers hide, Left/Right pick the slot numbered 1, 2, 3 in turn and Fire adds it. */
    @Test
    public void addingTheSlotsInTheirOrderGivesRankA() throws Exception {
        open(140, 2);
        while ((GameScreen.actionFlags & 8) == 0) {
            Thread.sleep(50);
        }
        for (int n = 1; n <= 3; n++) {
            while ((GameScreen.ballSpeeds[GameScreen.animCounter - 1] & 64) == 0) {
                Thread.sleep(50);
            }
            while (GameScreen.ballYs[GameScreen.animCounter - 1] != n) {
                Emulator.key(Emulator.RIGHT);
            }
            Emulator.key(Emulator.FIRE);
        }
        waitFinished(6000);
        assertEquals(RANK_A, GameScreen.getProgress());
    }
}
