package jp.co.cymevan.engine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A one-column list of 10 items, 3 rows visible: cells 200x50 at (100, 200) with a 10-px gap, so
 * a row is 60 px and the list spans y 200..370. Touches go through TouchSurface as GameLoopView
 * feeds them, one handleTouch/findFocusedItem step per frame.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollGridTest {

    /** Records each drawn item as "label@top". */
    static class Grid extends ScrollGrid {
        final List<String> drawn = new ArrayList<>();

        Grid() { super(10, 1, 1); }

        @Override public void drawItem(String[] labels, int[] a, int[] b, int l, int t, int w, int h, boolean sel) {
            drawn.add(labels[0] + "@" + t);
        }
        @Override public void drawItemFocused(String[] labels, int[] a, int[] b, int l, int t, int w, int h, boolean sel) {}
        @Override public void onBeginDraw(int x, int y, int w, int h) {}
        @Override public void onEndDraw(int x, int y, int w, int h) {}
        @Override public void onBeginDrawAlt(int x, int y, int w, int h) {}
        @Override public void onEndDrawAlt(int x, int y, int w, int h) {}

        String firstDrawn() {
            drawn.clear();
            draw();
            return drawn.get(0);
        }
    }

    private TouchSurface ts;
    private Grid grid;

    @Before
    public void setUp() {
        ts = new TouchSurface(RuntimeEnvironment.getApplication(), 40);
        ts.initNodes();
        grid = new Grid();
        grid.setOrigin(100, 200);
        grid.setCellSize(200, 50);
        grid.setGap(0, 10);
        grid.setGrid(3, 1);
        for (int i = 0; i < 10; i++) grid.addItem(-1, "item" + i);
        grid.enable();
    }

    /** One game frame: latch the touch flags, then let the grid step. */
    private int frame() {
        ts.updateFrameFlags();
        ts.resetEvents();
        grid.handleTouch(ts);
        return grid.findFocusedItem(ts);
    }

    private int tap(int x, int y) {
        ts.beginPointer(0, 7, x, y);
        frame();
        ts.endPointer(0, 7, x, y);
        return frame();
    }

    @Test
    public void dragScrollsWithTheFingerAndFlingSettlesOnARow() {
        ts.beginPointer(0, 7, 150, 350);
        frame();
        ts.movePointer(0, 150, 320);
        frame();
        assertEquals("item0@170", grid.firstDrawn());   // content follows the finger 30 px up
        for (int y = 290; y >= 230; y -= 30) {
            ts.movePointer(0, 150, y);
            frame();
        }
        assertEquals("item2@200", grid.firstDrawn());   // 120 px = 2 rows

        ts.endPointer(0, 7, 150, 230);
        for (int i = 0; i < 5; i++) frame();
        // Released at 30 px/frame, the list coasts to the next row edge and stops there.
        assertEquals("item3@200", grid.firstDrawn());
        assertEquals(0f, grid.velocity, 0f);
    }

    @Test
    public void tapOnScrolledListFocusesThenSelectsTheItemUnderTheFinger() {
        grid.scrollTo(2);
        // Second visible row (y 260..310) is item 3 once scrolled by 2 rows.
        assertEquals(-1, tap(150, 285));      // the first tap on another cell moves the cursor
        assertEquals(3, grid.getCursorIndex());
        assertEquals(3, tap(150, 285));       // a tap on the cursor cell selects it
    }

    @Test
    public void refilledShorterListShowsFromItsFirstRow() {
        grid.scrollTo(7);
        grid.resetRows();
        grid.addItem(-1, "left0");
        grid.addItem(-1, "left1");
        assertEquals("left0@200", grid.firstDrawn());
    }
}
