import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It makes the game canvas once; MainCanvas shows itself and runs the game thread.
 */
public final class Init extends MIDlet {
    private boolean started;

    public Init() {
    }

    protected void startApp() {
        if (!started) {
            started = true;
            new MainCanvas(this, Display.getDisplay(this));
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
