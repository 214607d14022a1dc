/*
 * Checks TextEngine paging and inline colour tags on a canvas that draws on a RecordingGl. A
 * three-line engine is started on a script text and advanced by character counts. Its pageLines,
 * pageTextures and segmentCounts are then read back.
 */
package jp.co.cymevan.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import gpu.RecordingGl;

// Legacy graphics measures text as a character count with zero ascent and descent, which gives
// renderPage a bitmap of height 0; native graphics measures real glyphs.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TextEngineTest {

    private final GlCanvas canvas = StandInSystems.canvas(new TouchSurface(RuntimeEnvironment.getApplication(), 40), new RecordingGl(), 640, 960);

    /**
     * Builds a fresh three-line engine with a line height of 40; the subclass is needed because
     * canSkip must be supplied, and returning true lets every tag run.
     */
    private TextEngine engine() {
        return new TextEngine(canvas, 3, 0, 0, 512, 40) {
            @Override
            public boolean canSkip(boolean instant) {
                return true;
            }
        };
    }

    @Test
    public void pageBreakClearsTheLinesAndShowsTheNextPage() {
        TextEngine text = engine();
        // %r breaks the line and %c breaks the page, so "one" and "two" fill the first page and
        // "three" starts the second.
        text.start("", "one%rtwo%cthree");
        text.advance(6, false); // six characters: "one", line break, "two"
        assertArrayEquals(new String[] { "one", "two", "" }, Arrays.copyOf(text.pageLines, 3));
        assertEquals(1, text.pageIndex);
        TextBitmap firstLine = text.pageTextures[0];
        // Each rendered line's texture is as wide as its text measured at the engine's font size.
        assertEquals(canvas.measureTextSize("one", text.fontSize), firstLine.width);
        assertEquals(canvas.measureTextSize("two", text.fontSize), text.pageTextures[1].width);

        text.advance(99, false); // the page break, then "three" to the end
        assertArrayEquals(new String[] { "three", "", "" }, Arrays.copyOf(text.pageLines, 3));
        assertEquals(0, text.pageIndex);
        assertEquals(canvas.measureTextSize("three", text.fontSize), text.pageTextures[0].width);
        assertNull(text.pageTextures[1]);
        // firstLine was kept from the first page; a name of 0 shows that its GL texture was
        // released when the page turned.
        assertEquals("the first page's textures are freed", 0, firstLine.textureName);
        assertFalse(text.isRunning);
    }

    @Test
    public void colouredWordRunsOnAcrossTheLineBreak() {
        TextEngine text = engine();
        text.start("", "a %is:1:red%rrose%ie b");
        text.advance(99, false);
        assertArrayEquals(new String[] { "a red", "rose b", "" }, Arrays.copyOf(text.pageLines, 3));
        // %is:1:red opens a coloured run that %ie closes only after the %r break, so the run
        // carries on into the second line.
        assertEquals("one segment on each line", 1, text.segmentCounts[1]);
    }
}
