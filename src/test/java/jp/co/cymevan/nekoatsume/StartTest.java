package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import gpu.RecordingGl;
import jp.co.cymevan.engine.GameLoopView;

/** The start as a player sees it: boot logo, title, a new game, the yard, then a restart from the save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final RecordingGl gpu = new RecordingGl();
    private ActivityController<GActivity> controller;
    private GameScreen screen;

    @After
    public void tearDown() throws InterruptedException {
        stop();
        GameLoopView.standInGl = null;
    }

    @Test
    public void aNewGameReachesTheYardAndARestartComesBackToItFromTheSave() throws InterruptedException {
        GameLoopView.standInGl = gpu.gl;
        start();
        runUntil(() -> screen.procId == 1); // the boot logo
        runUntil(() -> screen.procId == 2 && screen.yesNoOpen); // the title asks "start new?"
        frames(10); // the prompt takes taps after 5 frames
        tap(215, 614); // yes
        runUntil(() -> screen.procId == 3); // the yard
        frames(30);
        assertTrue(new File(controller.get().getFilesDir(), "savedata_system.sav").exists());
        assertEquals(60, screen.stats[5]); // a new game's silver fish

        // The game saves Food 1 in the left bowl and 1234 silver fish, and starts again.
        stop();
        screen.areaByPlace[0] = 0;
        screen.stats[5] = 1234;
        screen.saveGame(true);
        start();
        runUntil(() -> screen.procId == 3); // no prompt: the save was read
        frames(30);
        assertEquals(1234, screen.stats[5]);
        assertEquals(0, screen.areaByPlace[0]);
        assertEquals("the yard at its right end, as saved", 780, screen.scrollOffset);
        int bowl = screen.itemSprites[screen.animIndex[0]].textures[0].textureName;
        assertTrue("the yard draws the bowl", gpu.lastFrame().stream().anyMatch(d -> d.texture == bowl));
    }

    /** A new activity on the same files directory, as after the process was started again. */
    private void start() {
        controller = Robolectric.buildActivity(GActivity.class).setup();
        screen = controller.get().gameScreen;
        screen.surfaceChanged(screen.getHolder(), PixelFormat.RGBA_8888, 640, 960);
        screen.surfaceCreated(screen.getHolder());
    }

    private void stop() throws InterruptedException {
        if (controller == null) return;
        controller.pause().stop().destroy();
        controller = null;
        screen.running = false;
        if (screen.gameThread != null) screen.gameThread.join(10000);
    }

    /** Lets frames run on the game thread, the UI thread running what the game posts, until done. */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end && screen.gameThread.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private void tap(float x, float y) throws InterruptedException {
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            long now = SystemClock.uptimeMillis();
            screen.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            frames(2);
        }
    }

    private void frames(int n) throws InterruptedException {
        int target = gpu.frames() + n;
        runUntil(() -> gpu.frames() >= target);
    }
}
