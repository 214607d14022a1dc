package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gpu.RecordingGl;
import jp.co.cymevan.engine.StandInSystems;

// Native graphics: legacy graphics measures text with zero height (see TextEngineTest).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PaletteViewTest {

    private final RecordingGl gpu = new RecordingGl();
    private GameScreen screen;

    private PaletteView window() {
        screen = new GameScreen(Robolectric.buildActivity(GActivity.class).get());
        StandInSystems.attach(screen, gpu);
        screen.canvas = screen.getGraphics();
        screen.touch = screen.getGSystem();
        PaletteView window = new PaletteView(screen);
        window.setMargins(50, 670, 320);
        return window;
    }

    @Test
    public void typesTwoCharactersAFrameAndATapTurnsThePage() {
        PaletteView window = window();
        window.start("", "ab%rcd%w%cef");

        window.updateSlot(2, screen); // "ab"
        gpu.gl.glFinish(); // ends the frame
        window.updateSlot(2, screen); // the line break (not counted), "cd"
        gpu.gl.glFinish();
        assertArrayEquals(new String[] { "ab", "cd" }, Arrays.copyOf(window.pageLines, 2));
        List<RecordingGl.Draw> frame = gpu.lastFrame();
        assertEquals(2, frame.size());
        // Line i at (50, 670 + 36 i); the recorded y is measured up from the bottom of the 960 screen.
        assertEquals(50, frame.get(1).x, 0.01f);
        assertEquals(960 - 670 - 36 - frame.get(1).height, frame.get(1).y, 0.01f);

        for (int i = 0; i < 10; i++) {
            window.updateSlot(2, screen); // the wait holds the page while nobody taps
        }
        assertArrayEquals(new String[] { "ab", "cd" }, Arrays.copyOf(window.pageLines, 2));
        assertTrue(window.isRunning);

        screen.touch.pressedThisFrame[0] = true; // a tap passes the wait; %c starts the next page
        window.updateSlot(2, screen);
        screen.touch.pressedThisFrame[0] = false;
        window.updateSlot(2, screen);
        assertArrayEquals(new String[] { "ef", "" }, Arrays.copyOf(window.pageLines, 2));
        assertFalse(window.isRunning);
    }

    @Test
    public void anEndedTextStaysUntilATapEvenOneAButtonTookFirst() {
        PaletteView window = window();
        window.start("", "ab");
        window.updateSlot(2, screen);
        gpu.gl.glFinish();
        window.updateSlot(2, screen); // the text has ended
        gpu.gl.glFinish();
        assertFalse(window.isRunning);
        assertEquals(1, gpu.lastFrame().size());

        screen.touch.disable(); // a button took the tap: hasClick answers false for the rest of the frame
        screen.touch.pressedThisFrame[0] = true;
        window.updateSlot(2, screen);
        gpu.gl.glFinish();
        assertFalse(window.isActive);
        assertEquals(0, gpu.lastFrame().size());
    }
}
