package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gpu.RecordingGl;
import jp.co.cymevan.engine.GameLoopView;

@RunWith(RobolectricTestRunner.class)
public class GActivityTest {

    private ActivityController<GActivity> controller;

    @After
    public void tearDown() throws InterruptedException {
        // The controller stays null only if building the activity failed, and then there is
        // nothing to shut down.
        if (controller != null) {
            GameScreen screen = controller.get().gameScreen;
            controller.pause().stop().destroy();
            // Only a thread that was started is joined, and the 10 s bound keeps a hung loop from
            // stalling the whole run.
            if (screen.gameThread != null) {
                screen.gameThread.join(10000);
            }
        }
        GameLoopView.standInGl = null;
    }

    /** The request the game makes for a text (as GameScreen.openMessageInput does). */
    private Intent askForText(GActivity activity) {
        Intent request = new Intent(activity, InputEditText.class)
                .putExtra("GETSTRING", "")
                .putExtra("GETTITLESTRING", "Title")
                .putExtra("GETHINTSTRING", "Hint")
                .putExtra("GETSTEINGLIMIT", 32);
        // busy is set by hand before the request, so the tests can check that handling the result
        // clears it again.
        activity.busy = true;
        activity.startActivityForResult(request, 1);
        return request;
    }

    @Test
    public void okInputResultIsTakenIntoResultText() {
        controller = Robolectric.buildActivity(GActivity.class).setup();
        GActivity activity = controller.get();
        Intent request = askForText(activity);

        // The text-entry activity answers as the player leaves it with OK.
        InputEditText editor = Robolectric.buildActivity(InputEditText.class, request).setup().get();
        editor.inputField.setText("tama");
        ViewGroup layout = (ViewGroup) editor.inputField.getParent();
        // Child 2 of the editor's layout is taken as its OK button; clicking it finishes the
        // editor with its result code and intent.
        assertTrue(layout.getChildAt(2).performClick());
        // The editor's result code and intent are delivered to GActivity as the answer to the same
        // request, just as the platform would deliver them.
        shadowOf(activity).receiveResult(request, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());

        assertEquals("tama", activity.resultText);
        assertFalse(activity.resultCancelled);
        assertFalse(activity.busy);
    }

    @Test
    public void cancelledInputResultIsMarkedCancelled() {
        controller = Robolectric.buildActivity(GActivity.class).setup();
        GActivity activity = controller.get();
        // This earlier text shows that a cancel sets resultText to null instead of keeping the
        // previous answer.
        activity.resultText = "earlier";
        Intent request = askForText(activity);

        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);

        assertTrue(activity.resultCancelled);
        assertNull(activity.resultText);
        assertFalse(activity.busy);
    }

    @Test
    public void aCoinPackPurchaseFinishesUnpaid() {
        controller = Robolectric.buildActivity(GActivity.class).setup();
        GActivity activity = controller.get();
        activity.initBilling();
        BillingSession session = new BillingSession(activity.gameScreen, 8, null);
        // The prices are queried first, and the test expects status 0 before any purchase starts.
        session.queryPrices();
        assertEquals(0, session.status);

        session.purchase(1);
        // pollPurchase answers -1 until the main looper runs the work the purchase posted; after
        // idle() it answers 0 and purchaseState is 2.
        assertEquals(-1, session.pollPurchase());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.purchaseState);
        assertEquals(0, session.pollPurchase());
    }

    @Test
    public void startsWithItsGameScreenRunningOnTheGpuStandIn() throws InterruptedException {
        RecordingGl gpu = new RecordingGl();
        GameLoopView.standInGl = gpu.gl;
        controller = Robolectric.buildActivity(GActivity.class).setup();
        GActivity activity = controller.get();
        GameScreen screen = activity.gameScreen;
        assertSame(activity, screen.activity);
        assertSame(screen, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        // The device's part: the surface is sized and created, which starts the game thread.
        screen.surfaceChanged(screen.getHolder(), PixelFormat.RGBA_8888, 640, 960);
        screen.surfaceCreated(screen.getHolder());

        // The UI thread runs what the game posts to it (ConnectRunnable at start) while frames
        // finish on the stand-in.
        long end = System.currentTimeMillis() + 30000;
        // The wait ends at 30 finished frames, a dead game thread, or 30 s. The asserts below show
        // which of these ended it.
        while (gpu.frames() < 30 && screen.gameThread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the game posted after its final frame, so connectPending is
        // checked after that work.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("frames finished: " + gpu.frames(), gpu.frames() >= 30);
        assertTrue(screen.gameThread.isAlive());
        assertTrue(screen.running);
        assertFalse(screen.connectPending);
    }
}
