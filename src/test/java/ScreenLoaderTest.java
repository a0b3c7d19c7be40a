/*
 * Checks that bundles are named by base name plus a language suffix and read by line index, and
 * that missing bundles or indices give empty strings. Each test first loads the config and selects
 * language 0, which gives the "_en" suffix.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScreenLoaderTest {
    @Before
    public void english() {
        ScreenLoader.loadConfig("config_cfg");
        ScreenLoader.setLanguage(0);
    }

    @Test
    public void bundleIsNamedByLanguageAndReadsLinesAsIndices() {
        ScreenLoader main = ScreenLoader.load("main");
        assertEquals("main_en", main.name);
        assertEquals("Yes", main.getString(38));
        assertEquals("No", main.getString(39));
        String help = ScreenLoader.load("help").getString(0);
        // Expects the escaped line breaks in the help text to come back as real newlines.
        assertTrue(help.indexOf('\n') > 0 && help.indexOf("\\n") < 0);
    }

    @Test
    public void indexPastTheEndGivesEmptyString() {
        assertEquals("", ScreenLoader.load("ingame").getString(1000));
    }

    @Test
    public void missingBundleIsEmptyButNamed() {
        // An unknown bundle still gets its suffixed name instead of failing.
        ScreenLoader none = ScreenLoader.load("nosuch");
        assertEquals("nosuch_en", none.name);
        assertEquals("", none.getString(0));
    }
}
