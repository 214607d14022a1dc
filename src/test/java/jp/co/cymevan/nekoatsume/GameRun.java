package jp.co.cymevan.nekoatsume;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import gpu.RecordingGl;
import jp.co.cymevan.engine.GameLoopView;

/**
 * A new game played as the start command plays it (GActivity, its loop on the GPU stand-in, touches
 * between frames) into the yard. Robolectric's fake MediaStore, which refuses the _data column the
 * game writes (as Android 10 on does), is taken out: the content resolver records the game's rows.
 */
final class GameRun {
    final RecordingGl gpu = new RecordingGl();
    final ActivityController<GActivity> controller;
    final GActivity activity;
    final GameScreen game;

    GameRun() throws Exception {
        GameLoopView.standInGl = gpu.gl;
        ShadowContentResolver.registerProviderInternal("media", null);
        controller = Robolectric.buildActivity(GActivity.class).setup();
        activity = controller.get();
        game = activity.gameScreen;
        game.surfaceChanged(game.getHolder(), PixelFormat.RGBA_8888, 640, 960);
        game.surfaceCreated(game.getHolder());
        for (int i = 0; i < 600 && !game.yesNoOpen; i++) frames(1); // "no save: start a new one?"
        frames(30);
        tap(215, 614);
        for (int i = 0; i < 600 && (game.procId != 3 || (int) get("adviceId") != 10); i++) frames(1);
        tap(320, 480); // the yard's first advice
        tap(320, 480); // and the second, which starts the tutorial
        edit(() -> {
            game.clearFlag(2);
            game.setFlag(10); // the tutorial is over
            for (int c = 0; c < 3; c++) { // cats 0-2 have come to goods on places 1-3
                game.areaByPlace[c + 1] = c;
                game.onCatAction(c, c + 1, 0, 30, 2);
            }
            game.scrollOffset = 780; // the yard's scroll before the house is expanded
        });
    }

    /** Changes the game's state between two frames, with the loop held. */
    void edit(Runnable change) throws InterruptedException {
        game.suspended = true;
        Thread.sleep(300);
        change.run();
        game.suspended = false;
    }

    /** Goes to screen id as the menu does. */
    void open(int id) throws InterruptedException {
        edit(() -> game.setFadeParams(id, 4, 4));
        frames(40);
    }

    Object get(String name) throws ReflectiveOperationException {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    File photo(int album, int slot) {
        return new File(activity.getFilesDir(), "nk" + (100000 + album) + "_" + slot + ".png");
    }

    void putPhoto(int album, int slot, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(photo(album, slot))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A photo's colour, read back as the game reads a photo to share it. */
    int colour(int album, int slot) throws Exception {
        byte[] b = Files.readAllBytes(photo(album, slot).toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(5, 5);
    }

    void tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 2, x, y);
        touch(MotionEvent.ACTION_UP, 10, x, y);
    }

    /** Holds a moment, then moves the finger over ten frames. */
    void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 24, x1, y1);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, 1, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        touch(MotionEvent.ACTION_UP, 10, x2, y2);
    }

    void touch(int action, int frames, int x, int y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        game.onTouchEvent(e);
        e.recycle();
        frames(frames);
    }

    void frames(int n) throws InterruptedException {
        int target = gpu.frames() + n;
        while (gpu.frames() < target && game.gameThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!game.gameThread.isAlive()) throw new IllegalStateException("the game loop has stopped");
    }

    void stop() throws InterruptedException {
        controller.pause().stop().destroy();
        game.gameThread.join(10000);
        GameLoopView.standInGl = null;
    }
}
