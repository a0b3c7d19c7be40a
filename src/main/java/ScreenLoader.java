import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Text bundles. A bundle is the UTF-8 resource "/" + base + "_" + languageCode, one string a line;
 * the line number is the string index and the two characters "\n" in a line stand for a line
 * break. The config resource lists the language codes, one a line; the line number is the
 * language index.
 */
public class ScreenLoader {
    private static String[] languageCodes = new String[0];
    private static int language = -1;

    /** base + "_" + language code, compared by the callers to see whether a bundle must be reloaded. */
    public String name;
    private String[] strings;

    private ScreenLoader(String name, String[] strings) {
        this.name = name;
        this.strings = strings;
    }

    public static void loadConfig(String file) {
        languageCodes = readLines("/" + file);
    }

    public static void setLanguage(int index) {
        language = index;
    }

    public static int getLanguage() {
        return language;
    }

    /** The code of the current language, or "" while no listed language is set. */
    public static String getLanguageCode() {
        if ((language < 0) || (language >= languageCodes.length)) {
            return "";
        }
        return languageCodes[language];
    }

    /** Never null: a missing resource gives a bundle without strings. */
    public static ScreenLoader load(String base) {
        String bundleName = base + "_" + getLanguageCode();
        return new ScreenLoader(bundleName, readLines("/" + bundleName));
    }

    /** Callers append and draw the result at once, so an index past the last line gives "". */
    public String getString(int index) {
        if (index >= strings.length) {
            return "";
        }
        return strings[index];
    }

    private static String[] readLines(String path) {
        InputStream in = ScreenLoader.class.getResourceAsStream(path);
        if (in == null) {
            return new String[0];
        }
        String text;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            text = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return new String[0];
        }
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            lines.addElement(unescape(text.substring(start, end)));
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static String unescape(String line) {
        StringBuffer out = new StringBuffer(line.length());
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if ((c == '\\') && (i + 1 < line.length()) && (line.charAt(i + 1) == 'n')) {
                out.append('\n');
                i += 2;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
