/*
 * Checks GraphicsUtil's line splitting, image and record loading, and where bitmap text and images
 * land, against a headless emulated device. installDevice builds that device once, from proxy
 * stubs plus a real display, font manager and in-memory record store, then loads and enables the
 * bitmap font; MenuListTest reuses it. The drawing tests paint onto a mid-grey image from grey and
 * find the painted pixels with inkBox, so their expectations are pixel coordinates.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.ui.UIFactory;
import org.microemu.util.MemoryRecordStoreManager;

public class GraphicsUtilTest {
    /**
     * Proxy of an interface answering the named methods with the given values and null otherwise.
     * An answer that is a Class is a stub of that interface, made on first use: making a UIFactory
     * stub initialises lcdui classes that already ask the device for it (m is then still null).
     */
    static Object stub(Class type, final Object[] answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) {
                // Answers come as name/value pairs, so i steps by 2 and answers[i + 1] is the
                // value for the name at answers[i]; a method named in no pair falls through to
                // null.
                for (int i = 0; m != null && i < answers.length; i += 2) {
                    if (!answers[i].equals(m.getName())) continue;
                    // The built stub is written back into the array, so later calls return that
                    // same instance instead of making a new one.
                    if (answers[i + 1] instanceof Class) answers[i + 1] = stub((Class) answers[i + 1], new Object[0]);
                    return answers[i + 1];
                }
                return null;
            }
        });
    }

    /**
     * A headless MicroEmulator: images, fonts and an in-memory record store, and a MIDlet on this
     * thread, whose class finds the resources. The bitmap font is loaded and on.
     */
    @BeforeClass
    public static void installDevice() {
        J2SEDeviceDisplay display = new J2SEDeviceDisplay(null);
        display.setIsColor(true);
        // 24 bits of colour (1 << 24 = 16777216 colours) and 256 alpha levels.
        display.setNumColors(1 << 24);
        display.setNumAlphaLevels(256);
        display.setBackgroundColor(new Color(0xFFFFFF));
        display.setForegroundColor(new Color(0));
        DeviceFactory.setDevice((Device) stub(Device.class, new Object[] { "getDeviceDisplay", display,
                "getFontManager", new J2SEFontManager(), "getUIFactory", UIFactory.class }));
        MIDletBridge.setMicroEmulator((MicroEmulator) stub(MicroEmulator.class,
                new Object[] { "getRecordStoreManager", new MemoryRecordStoreManager() }));
        new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        };
        GraphicsUtil.loadBitmapFont("/font.png");
        GraphicsUtil.setBitmapFontEnabled(true);
    }

    static int width(String s) {
        // The null Graphics is passed straight through; widths here are bitmap-font pixels because
        // installDevice switched that font on.
        return GraphicsUtil.stringWidth(null, s);
    }

    @Test
    public void splitLinesWrapsAtSpacesNewlinesAndLongWordsAndPacksEachLine() {
        int[] out = new int[8];
        // Each result packs the start index << 18, the character count << 10 and the pixel width
        // in the low 10 bits. With a limit the width of "aaa bb", "aaa bbb" breaks at the space
        // into "aaa" (start 0, 3 chars) and "bbb" (start 4), and the newline starts "cc" at index
        // 8.
        assertEquals(3, GraphicsUtil.splitLines("aaa bbb\ncc", width("aaa bb"), out, null));
        assertArrayEquals(new int[] { (0 << 18) | (3 << 10) | width("aaa"), (4 << 18) | (3 << 10) | width("bbb"),
                (8 << 18) | (2 << 10) | width("cc") }, new int[] { out[0], out[1], out[2] });
        // A word with no space is cut at the limit: "abcdefgh" at the width of "abc" gives "abc",
        // "def" and then "gh" at start 6 with 2 chars.
        assertEquals(3, GraphicsUtil.splitLines("abcdefgh", width("abc"), out, null));
        assertEquals((6 << 18) | (2 << 10) | width("gh"), out[2]);
    }

    @Test
    public void loadImageAddsPngAndGivesNullForAMissingFile() {
        // Only "/font.png" exists, so a non-null result shows the extension is added; a missing
        // file gives null rather than an exception.
        assertNotNull(GraphicsUtil.loadImage("/font"));
        assertNull(GraphicsUtil.loadImage("/noSuchImage"));
    }

    @Test
    public void recordIsCreatedReplacedAndReadBack() throws Exception {
        // No record exists yet, so load gives null; the second save must replace the two bytes
        // rather than add to them.
        assertNull(GraphicsUtil.loadRecord("Test"));
        GraphicsUtil.saveRecord("Test", new byte[] { 1, 2 });
        GraphicsUtil.saveRecord("Test", new byte[] { 3 });
        assertArrayEquals(new byte[] { 3 }, GraphicsUtil.loadRecord("Test"));
    }

    /** Left, top, right and bottom of the pixels that differ from the grey background. */
    static int[] inkBox(Image img) {
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        // Starts inverted (9999 and -1) so the first painted pixel sets all four sides; an image
        // with no ink returns the box unchanged.
        int[] box = { 9999, 9999, -1, -1 };
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops alpha, so only the RGB of the background grey counts as empty.
            if ((rgb[i] & 0xFFFFFF) == 0x808080) continue;
            // Pixels come in row order, so index i of a w-wide image is column i % w and row i /
            // w.
            int x = i % img.getWidth(), y = i / img.getWidth();
            box = new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
        }
        return box;
    }

    static Image grey(int w, int h) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(0x808080);
        g.fillRect(0, 0, w, h);
        return img;
    }

    @Test
    public void bitmapTextLandsWhereTheAnchorSays() {
        Image img = grey(100, 40);
        GraphicsUtil.drawString(img.getGraphics(), "AA", 10, 5, 0);
        // Anchor 0 puts the first ink of "AA" exactly at the point (10, 5).
        assertEquals(10, inkBox(img)[0]);
        assertEquals(5, inkBox(img)[1]);
        img = grey(100, 40);
        // The menu buttons' anchor, 133 | VCENTER: centred on the point.
        GraphicsUtil.drawString(img.getGraphics(), "A", 50, 20, 135);
        // Centring subtracts half the text width from x and half the font height from y.
        assertEquals(50 - width("A") / 2, inkBox(img)[0]);
        assertEquals(20 - GraphicsUtil.getFontHeight(null) / 2, inkBox(img)[1]);
    }

    @Test
    public void centredImageAtZeroIsCentredOnTheCanvasElsewhereOnThePoint() {
        GraphicsUtil.setCanvas(new Canvas() {
            protected void paint(Graphics g) {
            }

            public int getWidth() {
                return 100;
            }

            public int getHeight() {
                return 40;
            }
        });
        Image dot = Image.createRGBImage(new int[] { 0xFF0000FF, 0xFF0000FF, 0xFF0000FF, 0xFF0000FF }, 2, 2, false);
        Image img = grey(100, 40);
        // Anchor 1 with x 0 centres the 2-pixel image on the 100-pixel canvas: 100 / 2 - 1 = 49,
        // so columns 49 and 50, while y 7 stays the top row.
        GraphicsUtil.drawImage(img.getGraphics(), dot, 0, 7, 1);
        assertArrayEquals(new int[] { 49, 7, 50, 8 }, inkBox(img));
        img = grey(100, 40);
        // Anchor 3 at (0, 0) centres on both canvas axes: rows 40 / 2 - 1 = 19 and 20.
        GraphicsUtil.drawImage(img.getGraphics(), dot, 0, 0, 3);
        assertArrayEquals(new int[] { 49, 19, 50, 20 }, inkBox(img));
        img = grey(100, 40);
        // Away from zero the same anchor centres on the point itself: 30 - 1 = 29 and 10 - 1 = 9.
        GraphicsUtil.drawImage(img.getGraphics(), dot, 30, 10, 3);
        assertArrayEquals(new int[] { 29, 9, 30, 10 }, inkBox(img));
        // Clears the canvas so later tests do not draw against the 100×40 size.
        GraphicsUtil.setCanvas(null);
    }
}
