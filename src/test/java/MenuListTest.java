/*
 * Checks MenuList's wrapping, line counts and scroll limits on the emulated device from
 * GraphicsUtilTest, in the bitmap font.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuListTest {
    @BeforeClass
    public static void installDevice() {
        GraphicsUtilTest.installDevice();
    }

    /** Six lines of "aaa" in a box whose text width fits "aaa bb" and whose height fits the given lines. */
    static MenuList list(String text, int fit) {
        MenuList list = new MenuList();
        list.appendText(text);
        int h = GraphicsUtil.getFontHeight(null);
        // 4 pixels wider than "aaa bb" and half a line taller than fit lines, so exactly fit lines
        // show.
        list.setArea(0, 0, GraphicsUtil.stringWidth(null, "aaa bb") + 4, fit * h + h / 2, 0);
        return list;
    }

    @Test
    public void wrapsAtWidthAndNewlinesWithoutCountingBoldMarks() {
        // With %b uncounted, "aaa aaa" is longer than "aaa bb" and wraps, giving three lines; five
        // would fit, so all three show.
        MenuList list = list("%baaa%b aaa\naaa", 5);
        assertEquals(3, list.totalLines);
        assertEquals(3, list.visibleLines);
        assertEquals(GraphicsUtil.getFontHeight(null), list.lineHeight);
    }

    @Test
    public void scrollStopsAtTheFirstLineAndTheLastPage() {
        MenuList list = list("aaa aaa aaa aaa aaa aaa", 2);
        assertEquals(6, list.totalLines);
        assertEquals(2, list.visibleLines);
        list.scroll(-1);
        assertEquals(0, list.scrollPosition);
        list.pageDown();
        list.pageDown();
        // Six lines shown two at a time end at position 4, so scrolling past it is clamped there.
        list.scroll(3);
        assertEquals(4, list.scrollPosition);
        assertTrue(list.isAtEnd());
        list.scrollTo(-1);
        assertEquals(0, list.scrollPosition);
    }
}
