package jp.co.cymevan.engine;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gpu.RecordingGl;

/** A Sprite drawing the test container's animation: one 16x16 cell, pattern 0 of 2 frames. */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

    private final RecordingGl gpu = new RecordingGl();
    private TouchSurface ts;
    private GlCanvas canvas;
    private Sprite sprite;
    private TextBitmap image;

    @Before
    public void setUp() {
        ts = new TouchSurface(RuntimeEnvironment.getApplication(), 40);
        canvas = StandInSystems.canvas(ts, gpu, 640, 960);

        ts.loadResource(3, "engine_container");
        image = ts.createFrameTexture(3, 0);
        sprite = new Sprite(ts);
        sprite.load(ts.getFrameData(3, 1), 0);
        sprite.setImage(image);
        sprite.forcePattern(0);
        sprite.alive = true;
    }

    @Test
    public void drawsCellAtPositionMinusScroll() {
        sprite.draw(canvas, 100, 200, 20, 40);
        gpu.gl.glFinish();

        List<RecordingGl.Draw> frame = gpu.lastFrame();
        assertEquals(1, frame.size());
        RecordingGl.Draw d = frame.get(0);
        assertEquals(image.textureName, d.texture);
        // Logical top-left (80, 160) on a 1:1 960-high surface: window y = 960 - 160 - 16.
        assertEquals(80f, d.x, 0f);
        assertEquals(784f, d.y, 0f);
        assertEquals(16f, d.width, 0f);
        assertEquals(16f, d.height, 0f);
    }

    @Test
    public void cellNumbersFrom128OnStayPositive() {
        byte[] anim = ts.getFrameData(3, 1);
        anim[28] = (byte) 200;   // frame 0's cell number
        SpriteData data = new SpriteData();
        SpriteData.parse(data, anim, 0);
        assertEquals(200, data.frames[0]);
    }

    @Test
    public void framePhaseLoopsOverPatternLength() {
        assertEquals(1, sprite.setPattern(3));   // 3 mod 2 frames
        sprite.updateMotion();
        assertEquals(0, sprite.frame);           // past the last frame, pattern 0 repeats
        sprite.updateMotion();
        assertEquals(1, sprite.frame);
    }

    @Test
    public void zeroSpeedHalvesTowardTargetThenSnapsOnBothAxes() {
        SpriteBase s = new SpriteBase(ts);
        s.active = true;
        s.setStartPosition(0, 0);
        s.setTargetPosition(2, 10, 0);
        for (int i = 0; i < 3; i++) s.updateMotion();
        // x is within 1 after two steps, but y (8.75) is not, so neither snaps yet.
        assertEquals(1.75f, s.posX, 0f);
        assertEquals(8.75f, s.posY, 0f);
        s.updateMotion();   // y 9.375 is now within 1 too
        assertEquals(2f, s.posX, 0f);
        assertEquals(10f, s.posY, 0f);
    }
}
