/*
 * Drives SelectionMenu.pollSelection with one scripted finger. A button is marked pressed while
 * the finger is on it and gives its action once on release. A release off the button, a button on
 * a layer that is not shown, and a locked button all give -1.
 */
package jp.co.cymevan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cymevan.engine.TouchSurface;

/**
 * Button 3 (action 7, param 42) is 100..180 x 100..160 on layer 0, button 4 (action 9) the same
 * size at x 300 on layer 2. Each poll is one game frame as GameLoopView and GameScreen run it:
 * latch the touch flags, input on, menu on, then poll.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionMenuTest {

    static class Finger extends TouchSurface {
        Finger() { super(RuntimeEnvironment.getApplication(), 40); }
        void down(int x, int y) { beginPointer(0, 0, x, y); }
        void move(int x, int y) { movePointer(0, x, y); }
        void up(int x, int y) { endPointer(0, 0, x, y); }
        /**
         * frame() re-enables the surface each time because a reported tap disables it, which the
         * first test checks.
         */
        void frame() { updateFrameFlags(); resetEvents(); enable(); }
    }

    private final Finger finger = new Finger();
    private final SelectionMenu menu = new SelectionMenu(null, finger);

    @Before
    public void setUp() {
        // Button 4 is set while layer 2 is shown and button 3 after switching to layer 0, which is
        // left shown, so only button 3 can be hit.
        menu.showLayer(2);
        menu.setTrigger(4, null, null, null, null, 300, 100, 80, 60, 9, 0);
        menu.showLayer(0);
        menu.setTrigger(3, null, null, null, null, 100, 100, 80, 60, 7, 42);
    }

    private int poll() {
        finger.frame();
        menu.menuEnabled = true;
        return menu.pollSelection();
    }

    @Test
    public void buttonIsPressedWhileHeldAndReportsOnceOnRelease() {
        finger.down(120, 120);
        assertEquals(-1, poll());
        assertTrue(menu.pressed[3]);
        finger.move(130, 125);
        assertEquals(-1, poll());
        assertTrue(menu.pressed[3]);

        finger.up(130, 125);
        assertEquals(7, poll());
        assertFalse(menu.pressed[3]);
        assertEquals(42, menu.pressedParam(0));
        assertFalse("a short tap", menu.longPress);
        assertFalse("the tap is not handed on to the scene", finger.enabled);
        assertEquals(-1, poll());
    }

    @Test
    public void releaseOutsideHiddenLayerAndLockedButtonReportNothing() {
        // Slid out by less than the click slop: a click, but its point is outside.
        finger.down(170, 120);
        poll();
        finger.move(200, 120);
        // x 200 is past the button's right edge at 180, so pressed drops while the finger is still
        // down.
        assertEquals(-1, poll());
        assertFalse(menu.pressed[3]);
        finger.up(200, 120);
        assertEquals(-1, poll());

        // Button 4 lies under this point, but its layer 2 is hidden.
        finger.down(320, 120);
        assertEquals(-1, poll());
        assertFalse(menu.pressed[4]);
        finger.up(320, 120);
        assertEquals(-1, poll());

        // A locked button stays unpressed under the finger and reports nothing on release.
        menu.lockButton(3);
        finger.down(120, 120);
        poll();
        assertFalse(menu.pressed[3]);
        finger.up(120, 120);
        assertEquals(-1, poll());
        assertEquals(-1, menu.pressedParam(0));
    }
}
