/*
 * Drives the main menu, Options, the saved Cfg record and exit in one session whose state the
 * tests share, so the name-sorted order matters. menu starts the game only once and each test
 * begins by waiting for screen 1; a to e leave the cursor on Options (4) for the next, and z,
 * which ends the game, runs last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu, Options, saved settings and exit, played in one game (the exit test runs last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static boolean started;

    private static void menu() throws Exception {
        if (!started) {
            started = true;
            Emulator.toMenu();
        }
        Emulator.waitFor(1, 3000);
    }

    /**
     * The array is the game's own, so writes into it change the game state, as c relies on.
     */
    private static int[] field(String name) throws Exception {
        return (int[]) Emulator.logicField(name);
    }

    private static boolean musicPlaying() {
        return MainCanvas.musicPlayer.players[MainCanvas.musicId].getState() == Player.STARTED;
    }

    @Test
    public void a_menuWrapsAndOpensByKeyAndByTap() throws Exception {
        menu();
        Emulator.key(Emulator.UP);
        assertEquals(7, MainCanvas.menuCursor); // from Cook up past the top to Exit
        Emulator.key(Emulator.DOWN);
        assertEquals(2, MainCanvas.menuCursor); // and down past the end back to Cook
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(80, 3000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(1, 3000);
        // Besides opening 70 the tap moves the cursor to that row, so b opens Options with Fire
        // alone.
        Emulator.tap(120, 219); // the Options row, fourth of five
        Emulator.waitFor(70, 3000);
        Emulator.key(Emulator.RIGHT_SOFT);
    }

    @Test
    public void b_optionsToggleInstructionsAndSoundThenBackToOptions() throws Exception {
        menu();
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(70, 3000);
        // Fire on the first row turns the instructions off; a tap on it turns them back on.
        Emulator.key(Emulator.FIRE);
        assertFalse(GameLogic.hasText);
        Emulator.tap(120, 78); // the instructions row
        assertTrue(GameLogic.hasText);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // The row below mutes: soundMuted becomes 1 and the music player leaves STARTED; a second
        // Fire restores both.
        assertEquals(1, MainCanvas.soundMuted);
        assertFalse(musicPlaying());
        Emulator.key(Emulator.FIRE);
        assertEquals(0, MainCanvas.soundMuted);
        assertTrue(musicPlaying());
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(1, 3000);
        assertEquals(4, MainCanvas.menuCursor);
    }

    @Test
    public void c_savedSettingsAreReadBackAtStart() throws Exception {
        menu();
        // loadSettings is private, so it is called by reflection; it returns the byte 1 once the
        // record exists.
        Method load = MainCanvas.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        assertNull(GraphicsUtil.loadRecord("Cfg")); // nothing saved yet: the start kept the defaults
        assertEquals(0, field("practiceResults")[3]);
        field("practiceResults")[3] = 4;
        field("bestGroupRanks")[2] = 3;
        GameLogic.hasText = false;
        MainCanvas.saveSettings();
        // Zeroed after the save, so only a working load can bring back 4, 3 and the false flag.
        field("practiceResults")[3] = 0;
        field("bestGroupRanks")[2] = 0;
        GameLogic.hasText = true;
        assertEquals((byte) 1, load.invoke(null));
        assertEquals(4, field("practiceResults")[3]);
        assertEquals(3, field("bestGroupRanks")[2]);
        assertFalse(GameLogic.hasText);
    }

    @Test
    public void d_landscapeDropsKeysUntilPortraitAgain() throws Exception {
        menu();
        int cursor = MainCanvas.menuCursor;
        // In landscape the Down changes nothing; back at 240×320 it moves the cursor, and the
        // closing Up restores it for e.
        MainCanvas.instance.sizeChanged(320, 240);
        Emulator.key(Emulator.DOWN);
        assertEquals(cursor, MainCanvas.menuCursor);
        MainCanvas.instance.sizeChanged(240, 320);
        Emulator.key(Emulator.DOWN);
        assertEquals(cursor + 1, MainCanvas.menuCursor);
        Emulator.key(Emulator.UP);
    }

    @Test
    public void e_aTapOnTheOnlyShownRowOpensThatRow() throws Exception {
        menu();
        assertEquals(4, MainCanvas.menuCursor); // Options
        MainCanvas.instance.sizeChanged(240, 170); // 34 px of menu area: one 24 px row
        Emulator.tap(120, 143);
        Emulator.waitFor(70, 3000);
        MainCanvas.instance.sizeChanged(240, 320);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(1, 3000);
    }

    @Test
    public void z_exitSavesTheSettingsAndEnds() throws Exception {
        menu();
        // c saved the flag as false, so a last byte of 1 can come only from a save made at exit.
        GameLogic.hasText = true;
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        assertEquals(7, MainCanvas.menuCursor);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(17, 3000);
        Emulator.key(Emulator.RIGHT_SOFT);
        Emulator.waitFor(1, 3000);
        Emulator.key(Emulator.FIRE); // the highlight stayed on Exit
        Emulator.waitFor(17, 3000);
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor(5, 3000);
        byte[] record = GraphicsUtil.loadRecord("Cfg");
        // The save can lag the screen change, so the record is read again every 50 ms, up to 40
        // times (2 s), until the flag byte is 1.
        for (int i = 0; i < 40 && record[record.length - 1] != 1; i++) {
            Thread.sleep(50);
            record = GraphicsUtil.loadRecord("Cfg");
        }
        assertEquals(180, record.length);
        assertEquals(1, record[record.length - 1]); // the instructions flag as it was at exit
    }
}
