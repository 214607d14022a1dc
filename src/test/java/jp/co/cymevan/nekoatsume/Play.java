package jp.co.cymevan.nekoatsume;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import gpu.RecordingGl;
import jp.co.cymevan.engine.CacheNode;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.TextBitmap;
import jp.co.cymevan.engine.TouchSurface;
import server.GameServer;

/**
 * The start command (see README): runs GActivity under Robolectric, the Android host on these
 * machines, with the stand-ins of stubs/, and does the device's part: the surface is created and
 * sized (640x960), touches, keys and back come in between frames. It plays the input script given
 * as -Dplay="..." (commands separated by ';' or new lines; -Dplay=@file reads them from a file,
 * where a line starting with # is a comment): tap x y, drag x1 y1 x2 y2,
 * hold x y frames, wait frames, key back, type text (into the text input the game opened, then OK;
 * the feedback form takes name|message), restart, away minutes (a restart after that much time
 * away: the save's clock is moved back), dump. Each dump prints what the last frame drew:
 * every text and every image (drawable name, and frame for a container entry) with its position on
 * the 640x960 screen; when the game quits, the script ends there. Each intent that the game starts
 * (share, links, text input) prints as "intent", each picture it adds to the gallery through
 * the content resolver as "gallery", and a view the activity shows in place of the game (the
 * legal notice's web page, the feedback form) as "view". The stand-in game server
 * (stubs/server, data stubs/server/data.txt) runs on 127.0.0.1:80 meanwhile, unless one is up
 * already. It lives with the tests but is not one:
 * surefire runs it only when asked with -Dtest=Play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    private final RecordingGl gpu = new RecordingGl();
    private ActivityController<GActivity> controller;
    private GameScreen screen;
    private final Map<String, String> frameNames = new HashMap<>();
    private boolean quit;
    private int galleryRows;
    private View shownView;

    @Test
    public void play() throws Exception {
        indexDrawables();
        GameLoopView.standInGl = gpu.gl;
        // Every sound file "plays" as a 0.1 s track, as Robolectric's player needs to be told.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        GameServer server = new GameServer(Path.of("stubs/server/data.txt"));
        try {
            server.start("127.0.0.1", 80);
        } catch (BindException e) {
            server = null; // the port is taken: the server is up already
        }
        try {
            run();
        } finally {
            if (server != null) server.stop();
        }
    }

    private void run() throws Exception {
        // The device has the app that the game's tweet looks for by package and its share by activity name.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = app.packageName;
        share.activityInfo.name = app.packageName + ".PostActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), share);
        start();
        String script = System.getProperty("play", "wait 120; dump");
        if (script.startsWith("@")) script = new String(Files.readAllBytes(Path.of(script.substring(1))), "UTF-8");
        for (String line : script.split("[;\n]")) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            System.out.println("> " + line.trim());
            switch (w[0]) {
                case "tap":
                    touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
                    frames(2);
                    touch(MotionEvent.ACTION_UP, num(w[1]), num(w[2]));
                    frames(2);
                    break;
                case "hold":
                    touch(MotionEvent.ACTION_DOWN, num(w[1]), num(w[2]));
                    frames((int) num(w[3]));
                    touch(MotionEvent.ACTION_UP, num(w[1]), num(w[2]));
                    frames(2);
                    break;
                case "drag": {
                    float x1 = num(w[1]), y1 = num(w[2]), x2 = num(w[3]), y2 = num(w[4]);
                    touch(MotionEvent.ACTION_DOWN, x1, y1);
                    frames(1);
                    for (int i = 1; i <= 10; i++) {
                        touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
                        frames(1);
                    }
                    touch(MotionEvent.ACTION_UP, x2, y2);
                    frames(2);
                    break;
                }
                case "wait":
                    frames((int) num(w[1]));
                    break;
                case "key":
                    if (!w[1].equals("back")) throw new IllegalArgumentException("key " + w[1]);
                    controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    frames(2);
                    controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    frames(2);
                    break;
                case "type":
                    type(line.trim().substring(4).trim());
                    break;
                case "restart":
                    stop();
                    start();
                    break;
                case "away":
                    stop();
                    moveSaveClock((long) (num(w[1]) * 60000));
                    start();
                    break;
                case "dump":
                    dump();
                    break;
                default:
                    throw new IllegalArgumentException("unknown command: " + line);
            }
            if (quit) {
                System.out.println("--- the game has quit (its activity finished)");
                break;
            }
        }
        stop();
    }

    /**
     * The player was away ms longer than the wall clock says: the game measures time away as now
     * minus the save's clock (timestamps[0], the long at byte 200 of both save copies), so that
     * clock is moved back by ms, as if the save had been written that much earlier.
     */
    private void moveSaveClock(long ms) throws Exception {
        for (String name : new String[] { "savedata_system", "savedata_backup" }) {
            Path file = new File(controller.get().getFilesDir(), name + ".sav").toPath();
            if (!Files.exists(file)) continue;
            byte[] b = Files.readAllBytes(file);
            TouchSurface.writeLong(TouchSurface.readLong(b, 200, 8) - ms, b, 200, 8);
            Files.write(file, b);
        }
    }

    /**
     * Types text into the open text input and presses OK: the InputEditText the game started for
     * result, whose answer goes back to GActivity, or else the feedback form, as "name|message".
     */
    private void type(String text) {
        GActivity activity = controller.get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        while (asked != null && asked.requestCode < 0) asked = shadowOf(activity).getNextStartedActivityForResult(); // a plain start
        if (asked != null) {
            InputEditText editor = Robolectric.buildActivity(InputEditText.class, asked.intent).setup().get();
            editor.inputField.setText(text);
            ((ViewGroup) editor.inputField.getParent()).getChildAt(2).performClick();
            shadowOf(activity).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        } else if (activity.inSendForm) {
            String[] f = text.split("\\|", 2);
            activity.nameField.setText(f[0]);
            activity.commentField.setText(f.length > 1 ? f[1] : "");
            ((ViewGroup) activity.nameField.getParent()).getChildAt(3).performClick();
        } else {
            throw new IllegalStateException("no text input is open");
        }
        frames(2);
    }

    /** A view the activity shows in place of the game: its kind, a web view's page, a label's text. */
    private static String describe(View v) {
        String d = v.getClass().getSimpleName();
        if (v instanceof WebView) d += " " + shadowOf((WebView) v).getLastLoadedUrl();
        else if (v instanceof TextView) d += " \"" + ((TextView) v).getText() + "\"";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) d += (i == 0 ? " [" : ", ") + describe(((ViewGroup) v).getChildAt(i));
            if (((ViewGroup) v).getChildCount() > 0) d += "]";
        }
        return d;
    }

    private static float num(String s) {
        return Float.parseFloat(s);
    }

    /** A new activity on the same files directory, as after the process was started again. */
    private void start() {
        ShadowContentResolver.registerProviderInternal("media", null); // as GameRun: the game's _data rows are recorded
        controller = Robolectric.buildActivity(GActivity.class).setup();
        galleryRows = 0;
        screen = controller.get().gameScreen;
        screen.surfaceChanged(screen.getHolder(), PixelFormat.RGBA_8888, 640, 960);
        screen.surfaceCreated(screen.getHolder());
        frames(1);
    }

    private void stop() throws InterruptedException {
        controller.pause().stop().destroy();
        screen.running = false;
        if (screen.gameThread != null) screen.gameThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets n frames finish on the game thread while the UI thread runs what the game posts. */
    private void frames(int n) {
        int target = gpu.frames() + n;
        long end = System.currentTimeMillis() + 60000 + n * 100L;
        while (gpu.frames() < target && screen.gameThread != null && screen.gameThread.isAlive()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            System.out.println("intent " + i + " " + i.getExtras());
        }
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(controller.get().getContentResolver()).getInsertStatements();
        for (; galleryRows < rows.size(); galleryRows++) {
            System.out.println("gallery " + rows.get(galleryRows).getUri() + " " + rows.get(galleryRows).getContentValues());
        }
        View shown = ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        if (shown != shownView && (shownView = shown) != screen && shown != null) System.out.println("view " + describe(shown));
        quit = controller.get().isFinishing();
        if (!quit && (screen.gameThread == null || !screen.gameThread.isAlive())) {
            throw new IllegalStateException("the game loop has stopped");
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        screen.onTouchEvent(e);
        e.recycle();
    }

    /** Names each container frame and each drawable by its bytes, to tell what a texture shows. */
    private void indexDrawables() throws Exception {
        File dir = new File("src/main/res/drawable");
        String[] files = dir.list();
        if (files == null) return;
        for (String f : files) {
            byte[] b = Files.readAllBytes(new File(dir, f).toPath());
            String name = f.contains(".") ? f.substring(0, f.indexOf('.')) : f;
            if (b.length < 6) continue;
            int count = TouchSurface.readInt(b, 4, 2) & 0xFFFF;
            int data = 6 + 8 * count;
            if (count == 0 || data > b.length || TouchSurface.readInt(b, 0, 4) < b.length - data) continue;
            for (int i = 0; i < count; i++) {
                int off = TouchSurface.readInt(b, 6 + 8 * i, 4), len = TouchSurface.readInt(b, 10 + 8 * i, 4);
                if (off < 0 || len <= 0 || data + off + len > b.length) break;
                frameNames.put(Arrays.toString(Arrays.copyOfRange(b, data + off, data + off + len)), name + "#" + i);
            }
        }
    }

    /** What a texture shows: its text, its drawable's name, or its container's name and frame. */
    private String describe(TextBitmap t) {
        if (t.sourceText != null && t.sourceText.startsWith("STR:")) return "text \"" + t.sourceText.substring(4) + "\"";
        if (t.resourceId != 0) return "image " + controller.get().getResources().getResourceEntryName(t.resourceId);
        if (t.rawData != null) {
            String n = frameNames.get(Arrays.toString(t.rawData));
            if (n != null) return "image " + n;
        }
        return "image (made by the game)";
    }

    private Map<Integer, String> textures() throws Exception {
        Map<Integer, String> names = new HashMap<>();
        Field pool = TouchSurface.class.getDeclaredField("nodePool");
        Field glyphs = screen.getGraphics().getClass().getDeclaredField("glyphs");
        Field texture = CacheNode.class.getDeclaredField("texture");
        pool.setAccessible(true);
        glyphs.setAccessible(true);
        texture.setAccessible(true);
        for (CacheNode node : (CacheNode[]) pool.get(screen.getGSystem())) {
            TextBitmap t = node == null ? null : (TextBitmap) texture.get(node);
            if (t != null) names.put(t.textureName, describe(t));
        }
        for (TextBitmap t : (TextBitmap[]) glyphs.get(screen.getGraphics())) {
            if (t != null && t.textureName != 0) names.put(t.textureName, describe(t));
        }
        if (screen.scriptWindow != null && screen.scriptWindow.pageTextures != null) {
            for (int i = 0; i < screen.scriptWindow.pageTextures.length; i++) {
                TextBitmap t = screen.scriptWindow.pageTextures[i];
                if (t != null && screen.scriptWindow.pageLines != null && i < screen.scriptWindow.pageLines.length) {
                    names.put(t.textureName, "text \"" + screen.scriptWindow.pageLines[i] + "\"");
                }
            }
        }
        return names;
    }

    private void dump() throws Exception {
        List<RecordingGl.Draw> frame = gpu.lastFrame();
        Map<Integer, String> names = textures();
        float scale = screen.getGraphics().renderScale;
        float mx = screen.getGraphics().marginX, my = screen.getGraphics().marginY;
        int surfaceHeight = screen.getGraphics().surfaceHeight;
        System.out.println("--- frame " + gpu.frames() + ": " + frame.size() + " draws");
        for (RecordingGl.Draw d : frame) {
            String what = d.texture == 0 ? "shape" : names.getOrDefault(d.texture, "texture " + d.texture);
            if (d.window) {
                int x = Math.round(d.x / scale - mx);
                int y = Math.round((surfaceHeight - d.y - d.height) / scale - my);
                String from = d.cropX != 0 || d.cropY != 0 ? " from " + d.cropX + "," + d.cropY : "";
                System.out.println(what + " at " + x + "," + y + " size " + Math.round(d.width / scale) + "x" + Math.round(d.height / scale) + from);
            } else {
                System.out.println(what + " (transformed) at " + Math.round(d.x) + "," + Math.round(-d.y));
            }
        }
    }
}
