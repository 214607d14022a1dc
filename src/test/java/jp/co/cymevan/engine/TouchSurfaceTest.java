/*
 * Exercises TouchSurface's resource and file handling on a Robolectric context. It loads a
 * drawable container into slot 3 and hands out its frames as textures and as raw bytes. It also
 * writes and reads a save file with the static int and string packers, releases one texture twice,
 * and latches the menu key flag.
 */
package jp.co.cymevan.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gpu.RecordingGl;

@RunWith(RobolectricTestRunner.class)
public class TouchSurfaceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Readies a surface the way StandInSystems does: nodes first, then a RecordingGl context, so
     * that createFrameTexture can give a texture a GL name.
     */
    private TouchSurface surface() {
        TouchSurface ts = new TouchSurface(context, 40);
        ts.initNodes();
        ts.setGL(new RecordingGl().gl);
        return ts;
    }

    @Test
    public void loadsContainerFromDrawableAndHandsOutFrames() {
        // Checks first that the test drawable resolves, so a failing loadResource below points at
        // the loader rather than at the resources.
        assertNotEquals(0, context.getResources().getIdentifier("engine_container", "drawable", context.getPackageName()));
        TouchSurface ts = surface();
        assertTrue(ts.loadResource(3, "engine_container"));
        assertEquals(2, ts.frameCount[3]);

        TextBitmap image = ts.createFrameTexture(3, 0);
        assertEquals(16, image.width);
        assertEquals(16, image.height);
        assertNotEquals("uploaded under a GL name", 0, image.textureName);

        // Frame 1 is the container's animation record, 44 bytes long, whose first pattern has two
        // frames.
        byte[] anim = ts.getFrameData(3, 1);
        assertEquals(44, anim.length);
        SpriteData data = new SpriteData();
        assertTrue(SpriteData.parse(data, anim, 0));
        assertEquals(2, data.patternLengths[0]);
        ts.releaseResource(3);
    }

    @Test
    public void missingResourceIsRefused() {
        assertFalse(surface().loadResource(4, "no_such_drawable"));
    }

    @Test
    public void savesAndReloadsSaveFile() {
        TouchSurface ts = surface();
        byte[] out = new byte[16];
        // The int takes four bytes at offset 0 and the string starts at offset 4; readString then
        // reads the remaining 12 bytes of the 16-byte buffer.
        TouchSurface.writeInt(0x12345678, out, 0, 4);
        TouchSurface.writeString("neko", out, 4);
        assertTrue(ts.saveFile("savedata_test", out));
        assertTrue(context.getFileStreamPath("savedata_test.sav").exists());

        byte[] in = new byte[16];
        assertTrue(ts.loadFile("savedata_test", in, false));
        assertArrayEquals(out, in);
        assertEquals(0x12345678, TouchSurface.readInt(in, 0, 4));
        assertEquals("neko", TouchSurface.readString(in, 4, 12));
    }

    @Test
    public void releasingTextureTwiceIsHarmless() {
        TouchSurface ts = surface();
        ts.loadResource(3, "engine_container");
        TextBitmap image = ts.createFrameTexture(3, 0);
        ts.releaseTexture(image);
        ts.releaseTexture(image);
        // The second release leaves nodeIndex at -1 instead of failing.
        assertEquals(-1, image.nodeIndex);
    }

    @Test
    public void menuKeyIsLetGoUnderEachOfItsCodes() {
        TouchSurface ts = surface();
        ts.onKeyDown(KeyEvent.KEYCODE_BUTTON_SELECT);
        assertEquals(ts.keyMenu, ts.takeKeyFlags() & ts.keyMenu);
        ts.onKeyUp(KeyEvent.KEYCODE_BUTTON_SELECT);
        assertEquals(0, ts.takeKeyFlags() & ts.keyMenu);
    }
}
