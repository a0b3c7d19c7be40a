/*
 * Checks that play does nothing while the player is muted but starts the same id once unmuted, and
 * that an id from a file that is not found is ignored by play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPlayerTest {
    @Test
    public void mutedPlayerStartsNothing() {
        SoundPlayer sound = new SoundPlayer(6);
        int id = sound.load("/menuMusic.mid");
        sound.setMuted(true);
        sound.play(id, 0);
        assertTrue(sound.players[id].getState() != Player.STARTED);
        sound.setMuted(false);
        sound.play(id, 0);
        assertEquals(Player.STARTED, sound.players[id].getState());
        // Stops the started music so it does not carry into the next test.
        sound.stop();
    }

    @Test
    public void missingFileGivesAnIdThatPlayIgnores() {
        SoundPlayer sound = new SoundPlayer(6);
        int music = sound.load("/menuMusic.mid");
        int missing = sound.load("/noSuchMusic.mid");
        sound.play(missing, 0);
        // The music player staying unstarted shows that the missing id did not play it.
        assertTrue(sound.players[music].getState() != Player.STARTED);
    }
}
