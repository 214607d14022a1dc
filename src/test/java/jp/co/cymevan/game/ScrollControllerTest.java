package jp.co.cymevan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.cymevan.engine.TouchSurface;

@RunWith(RobolectricTestRunner.class)
public class ScrollControllerTest {

    /** One finger, with a frame's flag latch after each event, as the game loop does. */
    static class Finger extends TouchSurface {
        Finger() { super(RuntimeEnvironment.getApplication(), 40); }
        void down(int x, int y) { beginPointer(0, 0, x, y); frame(); }
        void move(int x, int y) { movePointer(0, x, y); frame(); }
        void up(int x, int y) { endPointer(0, 0, x, y); frame(); }
        private void frame() { updateFrameFlags(); resetEvents(); }
    }

    private final Finger finger = new Finger();

    // A list of 400 in view over 1000 of content, with its bar beside it: the bar is 400*400/1000.
    private ScrollController list() {
        ScrollController s = new ScrollController(finger, 0, 100, 200, 400, 200, 1000, 0.95f);
        s.setBarArea(210, 100, 60, 400);
        return s;
    }

    private void assertBar(ScrollController s, int offset, int length) {
        assertEquals(400, s.trackLength);
        assertEquals(offset, s.thumbOffset);
        assertEquals(length, s.thumbSize);
    }

    @Test
    public void dragScrollsWithinContentAndBarFollows() {
        ScrollController s = list();
        assertBar(s, 0, 160);
        assertEquals(210, s.left);
        assertEquals(100, s.top);

        finger.down(100, 400);
        s.update();
        finger.move(100, 300);
        s.update();
        assertEquals(100f, s.scrollY, 0f);
        assertBar(s, 40, 160);

        // Past the far end the list stops at 1000 - 400, with the bar at the bottom of the track.
        finger.move(100, -1000);
        s.update();
        assertEquals(600f, s.scrollY, 0f);
        assertBar(s, 240, 160);

        finger.move(100, 2000);
        s.update();
        assertEquals(0f, s.scrollY, 0f);
        finger.up(100, 2000);
        s.update();
        assertEquals(0f, s.scrollY, 0f);
    }

    @Test
    public void releaseFlingsWithFrictionAndStopsAtTheEnd() {
        ScrollController s = list();
        finger.down(100, 400);
        s.update();
        finger.move(100, 380);
        s.update();
        finger.up(100, 360);
        s.update();
        assertEquals(40f, s.scrollY, 0f);

        // 20 a frame, then 19, 18.05 ...: at most 20 / (1 - 0.95) more, and it comes to rest.
        s.update();
        assertEquals(60f, s.scrollY, 0.01f);
        s.update();
        assertEquals(79f, s.scrollY, 0.01f);
        for (int i = 0; i < 200; i++) s.update();
        float rest = s.scrollY;
        s.update();
        assertEquals(rest, s.scrollY, 0f);
        assertTrue(rest > 400 && rest < 440);

        // A fast fling stops at the far end instead of passing it.
        finger.down(100, 400);
        s.update();
        finger.up(100, 300);
        s.update();
        for (int i = 0; i < 50; i++) s.update();
        assertEquals(600f, s.scrollY, 0f);
    }

    @Test
    public void yardPansAlongXOnly() {
        // The yard: 640 wide over 1420, no vertical room; its bar parked above the screen.
        ScrollController s = new ScrollController(finger, 0, 0, 640, 960, 1420, 960, 0.64f);
        s.setBarArea(0, -200, 640, 40);
        finger.down(500, 500);
        s.update();
        finger.move(400, 300);
        s.update();
        assertEquals(100f, s.x, 0f);
        assertEquals(0f, s.scrollY, 0f);
        finger.move(-900, 300);
        s.update();
        assertEquals(780f, s.x, 0f);
        finger.up(-900, 300);
        s.update();

        // A drag starts from where the pan is, also after the caller moved it.
        s.x = 200;
        finger.down(300, 500);
        s.update();
        finger.move(350, 500);
        s.update();
        assertEquals(150f, s.x, 0f);
        assertEquals(200, s.startX);
    }

    @Test
    public void dragOutsideTheAreaOrShortContentDoesNotScroll() {
        ScrollController s = list();
        finger.down(300, 400);
        s.update();
        finger.move(300, 100);
        s.update();
        assertEquals(0f, s.scrollY, 0f);
        finger.up(300, 100);
        s.update();

        // Content shorter than the view: nothing to scroll, and the bar fills the track.
        s.setContentArea(0, 100, 200, 400, 200, 300);
        finger.down(100, 400);
        s.update();
        finger.move(100, 100);
        s.update();
        assertEquals(0f, s.scrollY, 0f);
        assertBar(s, 0, 400);
    }
}
