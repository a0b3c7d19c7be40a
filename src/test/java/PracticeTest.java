import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PracticeTest {
    @Test
    public void practiceListMovesAndARankDResultMarksTheMiniGame() throws Exception {
        Emulator.toPracticeList();
        // Down and Up move along the list with wrap, Right and Left switch the page.
        Emulator.key(Emulator.DOWN);
        assertEquals(1, GameLogic.currentLevel);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        assertEquals(18, GameLogic.currentLevel);
        Emulator.key(Emulator.RIGHT);
        assertEquals(0, GameLogic.currentLevel);
        Emulator.key(Emulator.LEFT);
        assertEquals(18, GameLogic.currentLevel);
        // A tap on no row keeps the cursor on a listed level.
        Emulator.tap(120, 300);
        assertEquals(18, GameLogic.currentLevel);
        Emulator.key(Emulator.RIGHT);

        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(121, 3000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(2, 3000);
        for (int i = 0; i < 4; i++) {
            Emulator.key(Emulator.LEFT_SOFT); // instruction pages, then the countdown
        }
        Thread.sleep(3500);
        Emulator.resultCode(0); // rank D
        Thread.sleep(1500);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(80, 3000);
        assertEquals(2, ((int[]) Emulator.logicField("practiceResults"))[0] & 6);
        assertEquals(0, GameLogic.currentLevel);
    }
}
