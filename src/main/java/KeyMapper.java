import javax.microedition.lcdui.Canvas;

/**
 * Key input shared by the menus and mini-games. A key counts as a direction or fire when the canvas reports that
 * game action for it or when it is the matching keypad digit (2 up, 8 down, 4 left, 6 right, 5 fire). The soft
 * keys are the device codes -6 (left) and -7 (right) and the codes 1006 and 1007 that a tap on a prompt produces.
 *
 * keyState holds the keys that are down: 1 down, 2 up, 4 right, 8 left, 16 fire, and keypad digit d at 1 << (15 - d).
 */
public final class KeyMapper {
    public static int keyState;

    private static final int LEFT_SOFT_KEY = -6;
    private static final int RIGHT_SOFT_KEY = -7;
    private static final int LEFT_PROMPT = 1006;
    private static final int RIGHT_PROMPT = 1007;
    // The clear/back key of the phones that have one; where there is none, Back is the right soft key.
    private static final int BACK_KEY = -8;

    // The game action of each keypad digit 0..9.
    private static final int[] DIGIT_ACTIONS = { 0, Canvas.GAME_A, Canvas.UP, Canvas.GAME_B, Canvas.LEFT, Canvas.FIRE,
            Canvas.RIGHT, Canvas.GAME_C, Canvas.DOWN, Canvas.GAME_D };

    private static Canvas canvas;

    public static void setCanvas(Canvas c) {
        canvas = c;
    }

    private static boolean isDigit(int keyCode) {
        return keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9;
    }

    private static int gameAction(int keyCode) {
        if (isDigit(keyCode)) return DIGIT_ACTIONS[keyCode - Canvas.KEY_NUM0];
        if (canvas == null) return 0;
        try {
            return canvas.getGameAction(keyCode);
        } catch (RuntimeException e) {
            // Codes the device does not know (0, 1006, 1007) have no game action.
            return 0;
        }
    }

    private static int keyBit(int keyCode) {
        if (isDigit(keyCode)) return 1 << (15 - (keyCode - Canvas.KEY_NUM0));
        switch (gameAction(keyCode)) {
            case Canvas.DOWN: return 1;
            case Canvas.UP: return 2;
            case Canvas.RIGHT: return 4;
            case Canvas.LEFT: return 8;
            case Canvas.FIRE: return 16;
        }
        return 0;
    }

    public static void onKeyPressed(int keyCode) {
        keyState |= keyBit(keyCode);
    }

    public static void onKeyReleased(int keyCode) {
        keyState &= ~keyBit(keyCode);
    }

    public static void resetKeys() {
        keyState = 0;
    }

    public static boolean isUp(int keyCode) {
        return gameAction(keyCode) == Canvas.UP;
    }

    public static boolean isDown(int keyCode) {
        return gameAction(keyCode) == Canvas.DOWN;
    }

    public static boolean isLeft(int keyCode) {
        return gameAction(keyCode) == Canvas.LEFT;
    }

    public static boolean isRight(int keyCode) {
        return gameAction(keyCode) == Canvas.RIGHT;
    }

    public static boolean isFire(int keyCode) {
        return gameAction(keyCode) == Canvas.FIRE;
    }

    public static boolean isLeftSoftKey(int keyCode) {
        return keyCode == LEFT_SOFT_KEY || keyCode == LEFT_PROMPT;
    }

    public static boolean isRightSoftKey(int keyCode) {
        return keyCode == RIGHT_SOFT_KEY || keyCode == RIGHT_PROMPT;
    }

    /** The menus' Back key besides the right soft key. */
    public static boolean isClearKey(int keyCode) {
        return keyCode == BACK_KEY;
    }

    /** True when keyCode is the keypad key of the given digit. */
    public static boolean isDigitKey(int digit, int keyCode) {
        return keyCode == Canvas.KEY_NUM0 + digit;
    }

    public static int getFireKey() {
        return Canvas.KEY_NUM5;
    }

    public static int getUpKey() {
        return Canvas.KEY_NUM2;
    }

    public static int getDownKey() {
        return Canvas.KEY_NUM8;
    }

    public static int leftKey() {
        return Canvas.KEY_NUM4;
    }

    public static int rightKey() {
        return Canvas.KEY_NUM6;
    }

    public static int getLeftSoftKey() {
        return LEFT_SOFT_KEY;
    }

    public static int getRightSoftKey() {
        return RIGHT_SOFT_KEY;
    }
}
