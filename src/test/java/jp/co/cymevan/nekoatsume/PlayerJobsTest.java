package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import gpu.RecordingGl;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.SoundManager;
import server.GameServer;

/** Jobs 12-15 and the legal notice as played: GActivity on the GPU stand-in, taps, the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the game renders its texts
public class PlayerJobsTest {

    private final RecordingGl gpu = new RecordingGl();
    private ActivityController<GActivity> controller;
    private GameScreen game;
    private GameServer server;

    @After
    public void tearDown() throws Exception {
        stop();
        if (server != null) server.stop();
        GameLoopView.standInGl = null;
    }

    private void start() {
        GameLoopView.standInGl = gpu.gl;
        controller = Robolectric.buildActivity(GActivity.class).setup();
        game = controller.get().gameScreen;
        game.surfaceChanged(game.getHolder(), PixelFormat.RGBA_8888, 640, 960);
        game.surfaceCreated(game.getHolder());
    }

    private void stop() throws InterruptedException {
        if (controller == null) return;
        controller.pause().stop().destroy();
        if (game.gameThread != null) game.gameThread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new game in the yard with its tutorial done and the server started with data. */
    private void yard(String data) throws Exception {
        server = ReplyParsingTest.startServer(data);
        start();
        frames(200);
        tap(215, 614); // "new game?" yes
        until(() -> game.procId == 3);
        frames(10);
        tap(320, 480); // the tutorial's first two advices
        tap(320, 480);
        game.clearFlag(2); // and the rest of it: its end sets flag 10
        game.setFlag(10);
    }

    private void frames(int n) {
        int target = gpu.frames() + n;
        until(() -> gpu.frames() >= target);
    }

    private void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && game.gameThread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
        assertTrue("waited too long", done.getAsBoolean());
    }

    private void hold(int x, int y, int n) {
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            game.onTouchEvent(e);
            e.recycle();
            frames(action == MotionEvent.ACTION_DOWN ? n : 3);
        }
    }

    private void tap(int x, int y) {
        hold(x, y, 2);
    }

    private <T> T get(String name) {
        return ReflectionHelpers.getField(game, name);
    }

    private String shown() { // the system message once it is up
        until(() -> this.<Boolean>get("systemMessageOpen"));
        frames(1);
        return String.join("", this.<String[]>get("messageLines"));
    }

    private String started() {
        return shadowOf(controller.get()).getNextStartedActivity().getDataString();
    }


    @Test
    public void settingsStepBothVolumesIntoSoundManagerAndLowQualityRestartsAndAllIsSaved() throws Exception {
        yard("");
        tap(60, 60); // menu
        tap(198, 617); // settings
        hold(335, 400, 10); // music slider at step 3
        hold(530, 510, 10); // effect slider at step 9
        tap(140, 630); // low quality
        SoundManager sound = get("sound2");
        assertArrayEquals(new int[] { 30, 90 }, new int[] { sound.volume, sound.soundVolume });
        tap(60, 60); // back: the quality changed, so the game starts over at the title
        until(() -> game.procId == 3 && this.<Boolean>get("lowQuality"));
        stop();
        start(); // as after the process was started again: the save is read
        until(() -> game.procId == 3);
        int[] stats = get("stats"); // and the music volume goes to SoundManager again
        assertArrayEquals(new int[] { 9, 3, 1, 30 }, new int[] { stats[2], stats[3], stats[16], this.<SoundManager>get("sound2").volume });
    }

    @Test
    public void infoOverlayShowsTodaysCodeAndThreeAppsAndStartsTheirLinks() throws Exception {
        yard("daily TODAY-CODE 30 1 0 Today\napp 1 one http://apps.example/one\napp 2 two http://apps.example/two\n"
                + "app 3 three http://apps.example/three\nimage icon/one 96 96\nimage icon/two 96 96\nimage icon/three 96 96\n");
        shadowOf(game.activity.getPackageManager()).installPackage(new PackageInfo() {
            { packageName = "com.twitter.android"; }
        });
        tap(60, 60);
        tap(331, 617); // info
        until(() -> "TODAY-CODE".equals(get("todayCode")) && this.<AdvLoader>get("appAdLoader").getAdImage(2) != null);
        tap(290, 566); // the second app
        assertEquals("http://apps.example/two", started());
        tap(210, 409); // rate
        assertEquals("market://details?id=com.example.catcollector", started());
        tap(430, 409); // tweet
        assertTrue(started().startsWith("twitter://post?message="));
    }

    @Test
    public void codesGoThroughTheTextInputTheFifthDailyStampGivesTheBonusFeedbackIsSentAndTheFaqOpens() throws Exception {
        yard("daily TODAY-CODE 30 1 0 Today\n");
        this.<int[]>get("stats")[18] = 4; // four stamps from other days
        byte bonusItems = game.flags[1];
        tap(60, 60);
        tap(464, 617); // more
        tap(397, 419); // code menu
        until(() -> game.procId == 14 && this.<Integer>get("state") == 2);
        tap(320, 294); // enter a code: the text input, answered as the player presses OK
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        InputEditText editor = Robolectric.buildActivity(InputEditText.class, asked.intent).setup().get();
        editor.inputField.setText("TODAY-CODE");
        ((ViewGroup) editor.inputField.getParent()).getChildAt(2).performClick();
        shadowOf(controller.get()).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("【今日的奖品】认证成功", shown());
        tap(100, 850);
        frames(8);
        tap(100, 850); // the card: the fifth stamp
        until(() -> this.<Integer>get("state") == 421);
        assertEquals("集齐了5个！", shown());
        assertEquals("TODAY-CODE", this.<String[]>get("enteredCodes")[4]);
        assertEquals(bonusItems + 1, game.flags[1]); // the bonus item
        tap(100, 850);
        tap(100, 850);
        for (String expected : new String[] { "送信结束", "通信错误无法发送信息" }) {
            tap(320, 491); // send feedback: the form
            until(() -> game.activity.inSendForm);
            game.activity.nameField.setText("Tama");
            game.activity.commentField.setText("More cats");
            ((ViewGroup) game.activity.nameField.getParent()).getChildAt(3).performClick();
            assertEquals(expected, shown());
            tap(100, 850);
            server.stop(); // the second time the server is down
        }
        assertEquals("Tama More_cats", server.feedback.get(0)[3] + " " + server.feedback.get(0)[4]);
        tap(320, 772); // the web site: yes
        tap(215, 614);
        assertEquals("http://www.studio.example/games/faq/index.html", started());
        tap(320, 896); // the support mail: its advice, then the mail
        tap(320, 480);
        assertEquals("mailto:support@studio.example", started());
    }

    private void watchAd(int roll) { // the menu's flyer button ("watch an ad?") and yes, with the rolls fixed
        game.random = new Random() {
            @Override public int nextInt(int bound) { return bound == 8 || bound == 100 ? roll : super.nextInt(bound); }
        };
        tap(60, 60);
        tap(486, 231);
        tap(215, 614);
        until(() -> this.<Boolean>get("adShown") || this.<Boolean>get("filterApplied"));
        tap(60, 60); // closes the picture, then the menu
        tap(60, 60);
    }

    @Test
    public void flyersLoadWithWeightsShowTheirCampaignImageElseTheInterstitialRunsAndViewsAreCounted() throws Exception {
        yard("flyer 0 30 102 http://f.example/a First\nflyer 0 70 103 http://f.example/b Second\n"
                + "image campaign/102 320 240\ncampaign 101 0 http://c.example/\nimage campaign/101 320 240\n");
        int[] weights = get("bonusChances"), campaigns = get("adIds");
        assertArrayEquals(new int[] { 30, 100, 102, 103 }, new int[] { weights[0], weights[1], campaigns[0], campaigns[1] });
        watchAd(1); // no 1-in-8 roll: the flyer with the first weight, and its campaign image
        assertArrayEquals(new int[] { 102, 640 }, new int[] { this.<AdvLoader>get("campaignTask").campaignId, get("dialogWidth") });
        watchAd(0); // the 1-in-8 roll: the house flyer; the campaign's 0 percent refuses it
        assertEquals(1, game.activity.interstitialAd.shown());
        assertEquals(640, (int) get("dialogHeight")); // the fallback flyer
        until(() -> server.counters.size() == 2 && server.counters.get("view_nekochirashi/0") == 2);
        assertEquals(1, (int) server.counters.get("view_campaign/102"));
    }

    @Test
    public void theLegalNoticeReportsOfflineWhenTheCheckFailsElseOpensTheWebPageWithItsCloseButton() throws Exception {
        yard(""); // no notice: the page is not found
        tap(60, 60);
        tap(331, 353); // shop
        until(() -> game.procId == 6);
        frames(30);
        tap(198, 61); // coin shop
        until(() -> this.<Integer>get("state") == 101);
        tap(333, 788); // legal notice
        assertEquals("通信失败请检查信号重新确认", shown());
        tap(100, 600);

        server.stop(); // and no server at all
        until(() -> this.<Integer>get("state") == 101);
        tap(333, 788);
        assertEquals("通信失败请检查信号重新确认", shown());
        tap(100, 600);

        server = ReplyParsingTest.startServer("notice Seller: Test\n");
        until(() -> this.<Integer>get("state") == 101);
        tap(333, 788);
        WebPageController page = game.activity.webPage;
        until(() -> ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0) == page.container);
        assertEquals(page.url, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.closeButton.performClick());
        assertSame(game, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
    }
}
