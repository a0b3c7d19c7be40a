import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The scrolling text box: text added with appendText is word-wrapped into the area given to
 * setArea and drawn from line scrollPosition on, through GraphicsUtil (so in the bitmap font when
 * it is on). "\n" breaks a line and "%b" toggles bold. The right 4 pixels of the area are kept
 * for the scroll bar.
 */
public class MenuList {
    /** Number of laid-out lines. */
    public int totalLines;
    /** Lines shown at once: the lines that fit, but never more than totalLines. */
    public int visibleLines;
    /** Pixels from one line to the next. */
    public int lineHeight;
    /** Index of the first line shown. */
    public int scrollPosition;

    private StringBuffer source = new StringBuffer();
    private String text = "";
    private boolean[] boldAt = new boolean[0];
    private int[] lines = new int[0];
    private Font font;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public MenuList() {
    }

    /** Drops the text and its layout. */
    public void clear() {
        source.setLength(0);
        text = "";
        totalLines = 0;
        visibleLines = 0;
        scrollPosition = 0;
    }

    public void appendText(String s) {
        source.append(s);
    }

    /**
     * Sets the box (x2 and y2 are coordinates, not sizes) and lays the text out in the system font
     * of the given size (Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE), or the bitmap font when it is on.
     * Bold runs are measured plain, so a bold line may run a pixel a character past the width.
     */
    public void setArea(int x1, int y1, int x2, int y2, int size) {
        left = x1;
        top = y1;
        right = x2;
        bottom = y2;
        font = GraphicsUtil.createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size);
        String s = source.toString();
        StringBuffer plain = new StringBuffer();
        boldAt = new boolean[s.length()];
        boolean b = false;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && i + 1 < s.length() && s.charAt(i + 1) == 'b') {
                b = !b;
                i++;
            } else {
                boldAt[plain.length()] = b;
                plain.append(s.charAt(i));
            }
        }
        text = plain.toString();
        lines = new int[text.length() + 1];
        totalLines = GraphicsUtil.splitLines(text, x2 - x1 - 4, lines, font);
        lineHeight = GraphicsUtil.getFontHeight(font);
        visibleLines = Math.min(totalLines, (y2 - y1) / lineHeight);
        scrollTo(scrollPosition);
    }

    /** Left-aligned lines; clip keeps them inside the box, showCursor adds the scroll bar when the text does not fit. */
    public void paint(Graphics g, boolean clip, boolean showCursor) {
        paintLines(g, Graphics.LEFT, false, clip);
        if (showCursor && totalLines > visibleLines) {
            int h = bottom - top;
            int thumb = Math.max(h * visibleLines / totalLines, 4);
            GraphicsUtil.fillRect(g, right - 3, top + (h - thumb) * scrollPosition / (totalLines - visibleLines), 3, thumb);
        }
    }

    /** Lines placed by the horizontal part of anchor (5 = HCENTER|LEFT centres them), with a black shadow one pixel down-right when shadow is set. */
    public void paintWithMargin(Graphics g, int anchor, boolean shadow, boolean clip) {
        paintLines(g, anchor, shadow, clip);
    }

    private void paintLines(Graphics g, int anchor, boolean shadow, boolean clip) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        if (clip) g.clipRect(left, top, right - left, bottom - top);
        Font oldFont = GraphicsUtil.getFont(g);
        GraphicsUtil.setFont(g, font);
        int color = g.getColor();
        for (int i = 0; i < visibleLines; i++) {
            int line = lines[scrollPosition + i];
            int width = line & 1023;
            int x = left;
            if ((anchor & Graphics.HCENTER) != 0) x = left + (right - left - 4 - width) / 2;
            else if ((anchor & Graphics.RIGHT) != 0) x = right - 4 - width;
            int y = top + i * lineHeight;
            if (shadow) {
                GraphicsUtil.setColor(g, 0);
                paintLine(g, line, x + 1, y + 1);
                GraphicsUtil.setColor(g, color);
            }
            paintLine(g, line, x, y);
        }
        GraphicsUtil.setFont(g, oldFont);
        g.setClip(cx, cy, cw, ch);
    }

    /** Draws one packed line in runs of equal boldness; %b adds to a bold the caller has set. */
    private void paintLine(Graphics g, int line, int x, int y) {
        boolean outerBold = GraphicsUtil.bold;
        int start = line >> 18;
        int end = start + ((line >> 10) & 255);
        while (start < end) {
            int runEnd = start + 1;
            while (runEnd < end && boldAt[runEnd] == boldAt[start]) runEnd++;
            GraphicsUtil.setBold(outerBold || boldAt[start]);
            GraphicsUtil.drawSubstring(g, text, start, runEnd - start, x, y, Graphics.TOP | Graphics.LEFT);
            x += GraphicsUtil.stringWidth(font, text.substring(start, runEnd));
            start = runEnd;
        }
        GraphicsUtil.setBold(outerBold);
    }

    /** Moves by n lines, kept between the first line and the last page. */
    public void scroll(int n) {
        scrollTo(scrollPosition + n);
    }

    public void pageUp() {
        scroll(-visibleLines);
    }

    public void pageDown() {
        scroll(visibleLines);
    }

    /** Back to the first line. */
    public void reset() {
        scrollPosition = 0;
    }

    /** True when the last line is shown. */
    public boolean isAtEnd() {
        return scrollPosition + visibleLines >= totalLines;
    }

    /** Shows line p first, kept between the first line and the last page (-1 gives the start). */
    public void scrollTo(int p) {
        scrollPosition = Math.max(0, Math.min(p, totalLines - visibleLines));
    }
}
