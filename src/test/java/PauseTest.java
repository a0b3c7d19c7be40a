import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    /** Practice mode (menu entry 80) → first mini-game; pause, resume, pause by tapping its prompt, quit to the menu. */
    @Test
    public void pausesResumesAndQuitsAMiniGameToTheMenu() throws Exception {
        Emulator.toPracticeList();
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(121, 5000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(2, 5000);
        int state = GameLogic.stateFlags;
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(68, 5000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(2, 5000);
        // The resumed game keeps its state and shows the pause prompt again (tap on the right prompt box).
        assertEquals(state, GameLogic.stateFlags);
        Emulator.tap(200, 305);
        Emulator.waitFor(68, 5000);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor(124, 5000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(68, 5000);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor(124, 5000);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor(1, 5000);
        assertEquals(0, MainCanvas.gameStarted);
    }
}
