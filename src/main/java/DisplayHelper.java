/*
 * Vibrates the phone through the Display given to the constructor, but only after
 * setEnabled(true); until both are set, vibrate does nothing.
 */
import javax.microedition.lcdui.Display;

/**
 * Vibration through the MIDlet's Display, while enabled.
 */
public final class DisplayHelper {
    private static Display display;
    private static boolean enabled;

    /**
     * The display is static, so the last instance constructed sets it for every call.
     */
    public DisplayHelper(Display d) {
        display = d;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void vibrate(int ms) {
        if (enabled && display != null) display.vibrate(ms);
    }
}
