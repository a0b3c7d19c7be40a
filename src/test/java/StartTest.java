/*
 * Launches the app, answers the sound question with the left soft key, expects sound to stay
 * unmuted, then fires past the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughSplashLogosSoundQuestionAndTitleToTheMainMenu() throws Exception {
        Emulator.start();
        Emulator.key(Emulator.LEFT_SOFT);
        Emulator.waitFor(13, 5000);
        assertEquals(0, MainCanvas.soundMuted);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(1, 5000);
    }
}
