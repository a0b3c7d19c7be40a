/*
 * Walks the help screens: three Downs and Fire from the main menu reach 85, a tap opens 101, and
 * Down and Fire open 103 with the help_en strings. Each right soft key then steps back one screen,
 * with 101 at cursor 2 and the main menu at cursor 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpListOpensAMiniGamePageAndBackReturnsStepByStep() throws Exception {
        Emulator.toMenu();
        for (int i = 0; i < 3; i++) {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(85, 3000);
        Emulator.tap(120, 160);
        Emulator.waitFor(101, 3000);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(103, 3000);
        assertEquals("help_en", GameLogic.itemStrings.name);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(101, 3000);
        assertEquals(2, MainCanvas.menuCursor);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(85, 3000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(1, 3000);
        assertEquals(5, MainCanvas.menuCursor);
    }
}
