/*
 * Checks KeyMapper's key predicates, its pressed-key bit mask and the codes it produces. Two tests
 * install a PhoneCanvas so direction and fire codes go through getGameAction, while the last runs
 * with no canvas; tearDown removes the canvas and clears the key state after every test so nothing
 * carries into the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;

public class KeyMapperTest {
    /** A canvas with MicroEmulator's arrow codes that, like a strict phone, rejects codes it does not know. */
    static class PhoneCanvas extends Canvas {
        protected void paint(Graphics g) {
        }

        public int getGameAction(int keyCode) {
            int[] actions = { UP, DOWN, LEFT, RIGHT, FIRE };
            // -1 to -5 map in order to UP, DOWN, LEFT, RIGHT and FIRE (for example -3 gives
            // actions[2], LEFT); any other code throws, as the tap codes 0, 1006 and 1007 do.
            if (keyCode >= -5 && keyCode <= -1) return actions[-keyCode - 1];
            throw new IllegalArgumentException();
        }
    }

    /** Canvas() needs an emulated device; the test canvas only answers getGameAction, so its constructor is skipped. */
    private static Canvas phoneCanvas() throws Exception {
        // The Unsafe singleton is read from its private field and allocateInstance is called by
        // reflection, so the class is named only by a string.
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        return (Canvas) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, PhoneCanvas.class);
    }

    @After
    public void tearDown() {
        KeyMapper.setCanvas(null);
        KeyMapper.resetKeys();
    }

    @Test
    public void predicatesAcceptActionDigitAndSoftKeyCodes() throws Exception {
        KeyMapper.setCanvas(phoneCanvas());
        assertTrue(KeyMapper.isUp(-1) && KeyMapper.isUp(Canvas.KEY_NUM2) && !KeyMapper.isUp(Canvas.KEY_NUM8));
        assertTrue(KeyMapper.isDown(-2) && KeyMapper.isDown(Canvas.KEY_NUM8) && !KeyMapper.isDown(-1));
        assertTrue(KeyMapper.isLeft(-3) && KeyMapper.isLeft(Canvas.KEY_NUM4) && !KeyMapper.isLeft(Canvas.KEY_NUM6));
        assertTrue(KeyMapper.isRight(-4) && KeyMapper.isRight(Canvas.KEY_NUM6) && !KeyMapper.isRight(-3));
        assertTrue(KeyMapper.isFire(-5) && KeyMapper.isFire(Canvas.KEY_NUM5) && !KeyMapper.isFire(-6));
        // Soft keys are accepted both as the device codes -6 and -7 and as 1006 and 1007.
        assertTrue(KeyMapper.isLeftSoftKey(-6) && KeyMapper.isLeftSoftKey(1006) && !KeyMapper.isLeftSoftKey(-7));
        assertTrue(KeyMapper.isRightSoftKey(-7) && KeyMapper.isRightSoftKey(1007) && !KeyMapper.isRightSoftKey(1006));
        assertTrue(KeyMapper.isDigitKey(3, Canvas.KEY_NUM3) && !KeyMapper.isDigitKey(3, Canvas.KEY_NUM7));
        // Codes the canvas rejects (a tap's 0/1006/1007) are no direction and do not throw.
        assertFalse(KeyMapper.isFire(1006) || KeyMapper.isUp(0) || KeyMapper.isRight(1007));
    }

    @Test
    public void releaseClearsTheBitOfThePress() throws Exception {
        KeyMapper.setCanvas(phoneCanvas());
        KeyMapper.onKeyPressed(-1);
        KeyMapper.onKeyPressed(Canvas.KEY_NUM5);
        // The up code -1 sets bit 2 and keypad 5 sets bit 1024, so both held give 1026; each
        // release clears only its own bit.
        assertEquals(2 | 1024, KeyMapper.keyState);
        KeyMapper.onKeyReleased(-1);
        assertEquals(1024, KeyMapper.keyState);
        KeyMapper.onKeyReleased(Canvas.KEY_NUM5);
        assertEquals(0, KeyMapper.keyState);
    }

    @Test
    public void producedCodesPassTheirPredicatesWithoutCanvas() {
        // tearDown has removed the canvas, so each getter's code must be recognised without
        // getGameAction.
        assertTrue(KeyMapper.isFire(KeyMapper.getFireKey()));
        assertTrue(KeyMapper.isUp(KeyMapper.getUpKey()));
        assertTrue(KeyMapper.isDown(KeyMapper.getDownKey()));
        assertTrue(KeyMapper.isLeft(KeyMapper.leftKey()));
        assertTrue(KeyMapper.isRight(KeyMapper.rightKey()));
        assertTrue(KeyMapper.isLeftSoftKey(KeyMapper.getLeftSoftKey()));
        assertTrue(KeyMapper.isRightSoftKey(KeyMapper.getRightSoftKey()));
    }
}
