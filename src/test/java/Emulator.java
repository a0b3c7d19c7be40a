import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game headless in MicroEmulator on a 240x320 touch screen and plays it as a player does,
 * through MainCanvas's own key and pointer handlers. Each test class runs in a fresh JVM (see pom.xml).
 */
final class Emulator {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Emulator() {
    }

    /** Starts Init and waits for the sound question (screen 16). */
    static void start() throws InterruptedException {
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "Init"});
            }
        }).start();
        waitFor(16, 20000);
    }

    /** Starts the game and answers the sound question and the title, up to the main menu. */
    static void toMenu() throws InterruptedException {
        start();
        key(LEFT_SOFT);
        waitFor(13, 5000);
        key(FIRE);
        waitFor(1, 5000);
    }

    /** Boots to the main menu and opens Practice, the mini-game list (screen 80). */
    static void toPracticeList() throws InterruptedException {
        toMenu();
        key(DOWN);
        key(FIRE);
        waitFor(80, 5000);
    }

    /** Types the result code keypad 3 6 3 6 4 n *, which ends the running mini-game with rank D, C, B or A (n = 0..3). */
    static void resultCode(int n) throws InterruptedException {
        int[] code = {'3', '6', '3', '6', '4', '0' + n, '*'};
        for (int i = 0; i < code.length; i++) {
            key(code[i]);
        }
    }

    /** A GameLogic field the game keeps private (progress arrays), read through reflection. */
    static Object logicField(String name) throws Exception {
        Field f = GameLogic.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void key(int code) throws InterruptedException {
        MainCanvas.instance.keyPressed(code);
        Thread.sleep(150);
        MainCanvas.instance.keyReleased(code);
        Thread.sleep(250);
    }

    static void tap(int x, int y) throws InterruptedException {
        MainCanvas.instance.pointerPressed(x, y);
        Thread.sleep(150);
        MainCanvas.instance.pointerReleased(x, y);
        Thread.sleep(250);
    }

    /** Waits until the game shows screen id, or fails. */
    static void waitFor(int id, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (MainCanvas.instance == null || MainCanvas.screenId != id) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("screen " + id + " not reached, still on " + MainCanvas.screenId);
            }
            Thread.sleep(50);
        }
    }
}
