import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Drawing, images, fonts, text layout and records for every painter. All members are static
 * except the scene transition, which MainCanvas runs on its one instance (sceneRenderer).
 *
 * Anchors: the code passes values MIDP refuses, so every anchor is normalised. HCENTER wins over
 * LEFT and RIGHT (5 = HCENTER|LEFT means x is the middle), unknown bits such as 128 are dropped,
 * and no vertical bit means TOP. For text VCENTER centres the line on y. For drawImage a centring
 * bit with the coordinate 0 centres the image on the canvas along that axis (the splash at
 * (0, y, HCENTER) and the logos at (0, 0, HCENTER|VCENTER)); any other coordinate is the image's
 * centre point as in MIDP (the splash at (w / 2, h / 2, HCENTER|VCENTER)). A null image draws
 * nothing.
 *
 * Bitmap fonts: a font image holds printable ASCII 32..126 in a grid of 16 columns by 6 rows of
 * equal cells, character c in cell c - 32 counted row by row. The cell size is the image size
 * divided by 16 and 6, and the cell height is the line height. A glyph is drawn from its cell's
 * left edge and advances to just past its rightmost opaque pixel, so the image holds the spacing
 * (an empty first column, or the outline); an empty cell (space) advances half a cell. Other
 * characters advance as a space and draw nothing. Bitmap fonts keep the colours of their image:
 * /font.png is white outlined in black (readable on any background), /fontInverted.png black
 * (for the white text boxes), /font_small_black.png small black. Bold draws each glyph twice, one
 * pixel apart, and widens it by one pixel; on the outlined font the second outline covers the
 * first body, so there it only thickens the outline.
 */
public class GraphicsUtil {
    private static Canvas canvas;
    /** Slot 0 holds the default font of loadBitmapFont; loadFont fills the slots after it. */
    private static Image[] fontImages = new Image[8];
    private static byte[][] glyphWidths = new byte[8][];
    private static int imageCount = 1;
    private static int currentFont;
    private static boolean bitmapFont;
    /** Read by MenuList so its %b toggles add to a bold set by the caller. */
    static boolean bold;

    /** Shutter step of the scene transition: 0 idle, 1 to 4 closing. */
    private int step;

    public GraphicsUtil() {
    }

    public static void setCanvas(Canvas c) {
        canvas = c;
    }

    /** Adds ".png" to a path without an extension; returns null when the image cannot be loaded. */
    public static Image loadImage(String path) {
        if (path.lastIndexOf('.') <= path.lastIndexOf('/')) path = path + ".png";
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** Loads a font image into the next slot and returns the slot as its id. */
    public static int loadFont(String path) {
        int id = imageCount++;
        fontImages[id] = loadImage(path);
        if (fontImages[id] != null) glyphWidths[id] = measureGlyphs(fontImages[id]);
        return id;
    }

    /** Frees the image of a slot; selecting the id afterwards gives the default font. */
    public static void releaseFont(int id) {
        fontImages[id] = null;
        glyphWidths[id] = null;
    }

    private static byte[] measureGlyphs(Image img) {
        int w = img.getWidth();
        int cw = w / 16;
        int ch = img.getHeight() / 6;
        int[] rgb = new int[w * img.getHeight()];
        img.getRGB(rgb, 0, w, 0, 0, w, img.getHeight());
        byte[] widths = new byte[95];
        for (int i = 0; i < 95; i++) {
            int right = -1;
            for (int y = 0; y < ch; y++) {
                for (int x = 0; x < cw; x++) {
                    if ((rgb[(i / 16 * ch + y) * w + i % 16 * cw + x] >>> 24) != 0 && x > right) right = x;
                }
            }
            widths[i] = (byte) (right < 0 ? cw / 2 : right + 1);
        }
        return widths;
    }

    /** One unsigned byte a entry; null when the resource is missing. */
    public static int[] loadIntArray(String path) {
        try {
            InputStream in = GraphicsUtil.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) bytes.write(b);
            in.close();
            byte[] data = bytes.toByteArray();
            int[] values = new int[data.length];
            for (int i = 0; i < data.length; i++) values[i] = data[i] & 0xFF;
            return values;
        } catch (Exception e) {
            return null;
        }
    }

    /** Record 1 of the store, or null when there is none. */
    public static byte[] loadRecord(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            return store.getRecord(1);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** Writes data as record 1, creating the store when missing. */
    public static void saveRecord(String name, byte[] data) throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() == 0) store.addRecord(data, 0, data.length);
            else store.setRecord(1, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }

    public static Font createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }

    public static Font getFont(Graphics g) {
        return g.getFont();
    }

    public static void setFont(Graphics g, Font f) {
        g.setFont(f);
    }

    public static void loadBitmapFont(String path) {
        fontImages[0] = loadImage(path);
        if (fontImages[0] != null) glyphWidths[0] = measureGlyphs(fontImages[0]);
        currentFont = 0;
    }

    public static void setBitmapFontEnabled(boolean on) {
        bitmapFont = on;
    }

    public static boolean isBitmapFontEnabled() {
        return bitmapFont;
    }

    public static void selectFont(int fontId) {
        currentFont = fontId;
    }

    public static void setBold(boolean on) {
        bold = on;
    }

    /** The slot text is drawn with, or -1 for the system font. */
    private static int activeFont() {
        int f = fontImages[currentFont] != null ? currentFont : 0;
        return bitmapFont && fontImages[f] != null ? f : -1;
    }

    private static int glyphWidth(int f, char c) {
        int w = c > 32 && c < 127 ? glyphWidths[f][c - 32] : glyphWidths[f][0];
        return bold ? w + 1 : w;
    }

    public static int getFontHeight(Font f) {
        int bf = activeFont();
        return bf < 0 ? f.getHeight() : fontImages[bf].getHeight() / 6;
    }

    public static int stringWidth(Font f, String s) {
        int bf = activeFont();
        if (bf < 0) return f.stringWidth(s);
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += glyphWidth(bf, s.charAt(i));
        return w;
    }

    public static int charWidth(Font f, char c) {
        int bf = activeFont();
        return bf < 0 ? f.charWidth(c) : glyphWidth(bf, c);
    }

    public static void setColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static void setColorRgb(Graphics g, int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int aw, int ah) {
        g.fillRoundRect(x, y, w, h, aw, ah);
    }

    /** HCENTER over LEFT/RIGHT, one vertical bit (TOP when none), other bits dropped. */
    private static int fixAnchor(int anchor) {
        int h = (anchor & Graphics.HCENTER) != 0 ? Graphics.HCENTER : (anchor & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT;
        int v = anchor & (Graphics.VCENTER | Graphics.BOTTOM | Graphics.BASELINE);
        if ((v & Graphics.VCENTER) != 0) v = Graphics.VCENTER;
        else if ((v & Graphics.BOTTOM) != 0) v = Graphics.BOTTOM;
        else if (v == 0) v = Graphics.TOP;
        return h | v;
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        if (img == null) return;
        int a = fixAnchor(anchor);
        if (canvas != null && x == 0 && (a & Graphics.HCENTER) != 0) x = canvas.getWidth() / 2;
        if (canvas != null && y == 0 && (a & Graphics.VCENTER) != 0) y = canvas.getHeight() / 2;
        g.drawImage(img, x, y, a);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        int a = fixAnchor(anchor);
        int bf = activeFont();
        if (bf < 0) {
            if ((a & Graphics.VCENTER) != 0) {
                y -= g.getFont().getHeight() / 2;
                a = (a & ~Graphics.VCENTER) | Graphics.TOP;
            }
            g.drawString(s, x, y, a);
            return;
        }
        Image img = fontImages[bf];
        int cw = img.getWidth() / 16;
        int ch = img.getHeight() / 6;
        if ((a & Graphics.HCENTER) != 0) x -= stringWidth(null, s) / 2;
        else if ((a & Graphics.RIGHT) != 0) x -= stringWidth(null, s);
        if ((a & Graphics.VCENTER) != 0) y -= ch / 2;
        else if ((a & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) y -= ch;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c > 32 && c < 127) {
                int sx = (c - 32) % 16 * cw;
                int sy = (c - 32) / 16 * ch;
                g.drawRegion(img, sx, sy, cw, ch, 0, x, y, Graphics.TOP | Graphics.LEFT);
                if (bold) g.drawRegion(img, sx, sy, cw, ch, 0, x + 1, y, Graphics.TOP | Graphics.LEFT);
            }
            x += glyphWidth(bf, c);
        }
    }

    public static void drawChar(Graphics g, char c, int x, int y, int anchor) {
        drawString(g, String.valueOf(c), x, y, anchor);
    }

    public static void drawSubstring(Graphics g, String s, int start, int len, int x, int y, int anchor) {
        drawString(g, s.substring(start, start + len), x, y, anchor);
    }

    /**
     * Word-wraps text to maxWidth (measured like stringWidth, so with the bitmap font when it is
     * on), breaking at spaces and '\n', and inside a word only when it alone is too wide. Fills
     * out with one entry a line, packed (start << 18) | (length << 10) | pixel width; the break
     * character is in neither. Returns the line count, at most out.length.
     */
    public static int splitLines(String text, int maxWidth, int[] out, Font font) {
        int count = 0;
        int start = 0;
        int n = text.length();
        while (start < n && count < out.length) {
            int i = start;
            int width = 0;
            int lastSpace = -1;
            int widthAtSpace = 0;
            while (i < n && text.charAt(i) != '\n') {
                char c = text.charAt(i);
                int cw = charWidth(font, c);
                if (width + cw > maxWidth && i > start) {
                    if (c != ' ' && lastSpace >= 0) {
                        i = lastSpace;
                        width = widthAtSpace;
                    }
                    break;
                }
                if (c == ' ') {
                    lastSpace = i;
                    widthAtSpace = width;
                }
                width += cw;
                i++;
            }
            out[count++] = (start << 18) | ((i - start) << 10) | width;
            if (i < n && (text.charAt(i) == '\n' || text.charAt(i) == ' ')) i++;
            start = i;
        }
        return count;
    }

    /** Lays the list's text out over the whole canvas, 4 pixels in from the sides and 8 from top and bottom. */
    public static void layoutText(MenuList list, int w, int h) {
        list.setArea(4, 8, w - 4, h - 8, Font.SIZE_MEDIUM);
    }

    /** Starts a shutter closing over the current screen. */
    public void startTransition() {
        step = 1;
    }

    /** Draws the shutter: black bands from the top and bottom that grow with each frame until they meet. */
    public void paintTransition(Graphics g) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        int band = (h * step + 7) / 8;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, band);
        g.fillRect(0, h - band, w, band);
        if (step > 0 && step < 4) step++;
    }

    /** Ends the transition; the next frame paints the new screen. */
    public void updateTransition() {
        step = 0;
    }
}
