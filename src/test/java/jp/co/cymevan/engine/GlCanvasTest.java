package jp.co.cymevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import gpu.RecordingGl;

/**
 * The 640x960 logical screen on a 1440x1920 surface: height fits at 2 px per logical px, and the
 * 720-wide logical surface leaves 40-px margins left and right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlCanvasTest {

    private final RecordingGl gpu = new RecordingGl();
    private TouchSurface ts;
    private GlCanvas canvas;

    @Before
    public void setUp() {
        ts = new TouchSurface(RuntimeEnvironment.getApplication(), 40);
        canvas = StandInSystems.canvas(ts, gpu, 1440, 1920);
    }

    private List<RecordingGl.Draw> endFrame() {
        gpu.gl.glFinish();
        return gpu.lastFrame();
    }

    private static void assertRect(RecordingGl.Draw d, float x, float y, float w, float h) {
        assertTrue(d.window);
        assertEquals(x, d.x, 0.01f);
        assertEquals(y, d.y, 0.01f);
        assertEquals(w, d.width, 0.01f);
        assertEquals(h, d.height, 0.01f);
    }

    @Test
    public void anchoredImagesLandAtCentreAndBottomRightOfScreen() {
        ts.loadResource(3, "engine_container");
        TextBitmap image = ts.createFrameTexture(3, 0);   // 16x16

        canvas.drawGlyph(image, 320, 480, canvas.flagCenterX | canvas.flagCenterY);
        canvas.drawGlyph(image, 640, 960, canvas.flagRight | canvas.flagBottom);
        List<RecordingGl.Draw> frame = endFrame();

        assertEquals(2, frame.size());
        assertEquals(image.textureName, frame.get(0).texture);
        // Centred on the surface centre (720, 960), 32 px wide at 2x.
        assertRect(frame.get(0), 704, 944, 32, 32);
        // Bottom-right corner of the screen: surface x 1440 - 80 (right margin), window y 0.
        assertRect(frame.get(1), 1328, 0, 32, 32);
    }

    @Test
    public void scaledImageKeepsItsTopLeftCorner() {
        ts.loadResource(3, "engine_container");
        TextBitmap image = ts.createFrameTexture(3, 0);   // 16x16

        canvas.setSizeMultiplier(2.0f);
        canvas.drawGlyph(image, 100, 200, canvas.flagScale);
        // 32x32 logical with its top at y 200: window y is (960 - 200 - 32) * 2.
        assertRect(endFrame().get(0), (40 + 100) * 2, (960 - 200 - 32) * 2, 64, 64);
    }

    @Test
    public void textLandsAtItsMeasuredSize() {
        int w = canvas.measureText2("Neko");
        int h = canvas.measureLineHeight();
        assertTrue(w > 0 && h > 0);

        canvas.drawText("Neko", 320, 100, canvas.flagCenterX);
        RecordingGl.Draw d = endFrame().get(0);

        assertNotEquals(0, d.texture);
        // Centred on x 320, top at y 100; window y is measured up from the bottom (960 - 100 - h).
        assertRect(d, (40 + 320 - w / 2f) * 2, (960 - 100 - h) * 2, w * 2, h * 2);
    }

    @Test
    public void textTextureIsReusedUntilTheColourChanges() {
        canvas.drawText("Neko", 0, 0, 0);
        canvas.drawText("Neko", 0, 50, 0);
        canvas.setColor(0xffff0000);
        canvas.drawText("Neko", 0, 100, 0);
        List<RecordingGl.Draw> frame = endFrame();

        assertEquals(3, frame.size());
        assertEquals(frame.get(0).texture, frame.get(1).texture);
        assertNotEquals(frame.get(0).texture, frame.get(2).texture);
    }
}
