import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RecipeTest {
    /** Plays recipe 1 (four steps) as a whole; each step is ended by the code with ranks B, A, C, A. */
    @Test
    public void wholeRecipeIsPlayedStepByStepToTheAverageRatingWhichIsSaved() throws Exception {
        Emulator.toMenu();
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(75, 5000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(123, 5000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(122, 5000);
        int[] ranks = {2, 3, 1, 3};
        int[] pages = {3, 2, 2, 4};
        for (int step = 0; step < ranks.length; step++) {
            Emulator.key(Emulator.FIRE);
            Emulator.waitFor(2, 5000);
            for (int page = 0; page < pages[step]; page++) {
                Emulator.key(Emulator.LEFT_SOFT);
            }
            Thread.sleep(3500);
            Emulator.resultCode(ranks[step]);
            Thread.sleep(1500);
            Emulator.key(Emulator.FIRE);
            if (step < ranks.length - 1) {
                Emulator.waitFor(122, 5000);
            }
        }
        Thread.sleep(3000);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(75, 5000);
        // (2 + 3 + 1 + 3) / 4 = 2: rank B, bits 32 and 1024, saved as the first recipe's best rating.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GraphicsUtil.loadRecord("Cfg")));
        in.skipBytes(1 + 4 + 1 + 1 + 19 * 4 + 19 * 4);
        assertEquals(32 | 1024, in.readInt());
    }
}
