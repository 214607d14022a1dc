package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.cymevan.engine.GlCanvas;
import jp.co.cymevan.engine.SoundManager;
import jp.co.cymevan.engine.TouchSurface;
import server.GameServer;

/**
 * The game's requests and reply parsing against the stand-in server (stubs/server), reached by the
 * *.example names through stubs/hosts: the code menu's request (states 201-202 of GameScreen's code
 * menu, CodeConnectTask) and the other-apps list (AdvLoader).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {

    /**
     * One one-time code, one daily code and four apps; the code's 120 and 3 and the daily's 30 and
     * 1 are the values the tests later read back from stats[5] and stats[6].
     */
    private static final String DATA = "code TESTCODE 0 120 3 7 0\n"
            + "daily TODAY-TEST 30 1 0 Test daily\n"
            + "app 1 test_one http://apps.example/one\napp 2 test_two http://apps.example/two\n"
            + "app 3 test_three http://apps.example/three\napp 4 test_four http://apps.example/four\n";

    private GameServer server;
    private GameScreen game;

    @Before
    public void setUp() throws Exception {
        // The server is up before the activity is built, so any request the game makes during
        // setup already has something to reach.
        server = startServer(DATA);
        game = Robolectric.buildActivity(GActivity.class).setup().get().gameScreen;
        // What the screen's own onCreate sets up once the loop runs (the loop is not started here)
        TouchSurface touch = new TouchSurface(game.activity, 40);
        set("canvas", new GlCanvas() { });
        set("touch", touch);
        set("sound2", new SoundManager(game.activity, touch));
        set("sprites", new ObjectDrawer(game));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Starts the stand-in on 127.0.0.1:80 with the given data, waiting while another run holds the port. */
    static GameServer startServer(String data) throws Exception {
        // GameServer reads its replies from a file, so the data goes into a fresh temp file for
        // each start.
        Path file = Files.createTempFile("server", ".txt");
        Files.writeString(file, data);
        GameServer s = new GameServer(file);
        // Up to 301 attempts, 100 ms apart, about 30 s in all, while a previous run still holds
        // port 80; after the last attempt the BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                s.start("127.0.0.1", 80);
                return s;
            } catch (BindException e) {
                if (i == 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    private void set(String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared in GameScreen itself, not in its
        // superclasses.
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(game, value);
    }

    private Object get(String name) throws Exception {
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    /** Runs the main looper and calls step until it gives something other than busy. */
    private static int until(int busy, IntSupplier step) throws InterruptedException {
        // After 20 s the last value is returned even if it is still busy, so the caller's
        // assertion fails instead of the test hanging.
        long end = System.currentTimeMillis() + 20000;
        int r;
        while ((r = step.getAsInt()) == busy && System.currentTimeMillis() < end) {
            // Idling the main looper delivers whatever the background work has posted to it, which
            // step depends on to advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return r;
    }

    /** Enters text in the code menu as the player does; returns the message the game shows. */
    private String enterCode(String text) throws Exception {
        Method menu = GameScreen.class.getDeclaredMethod("updateContactMenu");
        menu.setAccessible(true);
        // Stands in for the text the input activity would have returned.
        game.activity.resultText = text;
        set("state", 201);
        set("stateTimer", 1);
        IntSupplier step = () -> {
            try {
                // Each call runs one turn of the menu; reflection's checked exceptions are
                // rethrown unchecked because IntSupplier cannot throw them.
                menu.invoke(game);
                return (int) get("state");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        // From 201 the first turn always moves to 202, the waiting state.
        assertEquals(202, step.getAsInt());
        // A success ends at 211 with its message already set; any other state needs one more turn
        // before messageLines holds its text.
        if (until(202, step) != 211) step.getAsInt(); // a failure state sets its message next turn
        return String.join("", (String[]) get("messageLines"));
    }

    private int[] fish() throws Exception {
        // Indices 5 and 6 are where the code rewards land.
        int[] stats = (int[]) get("stats");
        return new int[] { stats[5], stats[6] };
    }

    @Test
    public void validCodeGivesItsRewardOnce() throws Exception {
        assertEquals("【奖品】认证成功", enterCode("TESTCODE"));
        assertArrayEquals(new int[] { 120, 3 }, fish());
        // The second entry of the same code shows the used message and leaves the rewards
        // unchanged.
        assertEquals("这个【奖品】使用过了", enterCode("TESTCODE"));
        assertArrayEquals(new int[] { 120, 3 }, fish());
    }

    @Test
    public void unknownCodeFails() throws Exception {
        assertEquals("【奖品】认证失败。", enterCode("NOSUCHCODE"));
        assertArrayEquals(new int[] { 0, 0 }, fish());
    }

    @Test
    public void dailyCodeIsRefusedTheSecondTimeToday() throws Exception {
        assertEquals("【今日的奖品】认证成功", enterCode("TODAY-TEST"));
        assertArrayEquals(new int[] { 30, 1 }, fish());
        // A daily code is recorded in enteredCodes, starting at index 0.
        assertEquals("TODAY-TEST", ((String[]) get("enteredCodes"))[0]);
        assertEquals("【今日奖品】已经领取过了", enterCode("TODAY-TEST"));
        assertArrayEquals(new int[] { 30, 1 }, fish());
    }

    @Test
    public void appListWithoutItsLastCommaCountsAsFailed() throws Exception {
        AdvLoader apps = new AdvLoader(game, new Handler(Looper.getMainLooper()), null);
        apps.startLoad(3);
        // poll returns -1 while loading and then the number of apps loaded, here 3 of the 4 in
        // DATA.
        assertEquals(3, until(-1, apps::poll));
        assertEquals(Arrays.asList("test_one", "test_two", "test_three"), Arrays.asList(apps.iconNames).subList(0, 3));

        server.stop();
        // The extra line makes the server's list reply come back in a form the loader rejects, so
        // poll ends at 0.
        server = startServer(DATA + "broken get_appadv_url.php\n");
        AdvLoader broken = new AdvLoader(game, new Handler(Looper.getMainLooper()), null);
        broken.startLoad(3);
        assertEquals(0, until(-1, broken::poll));
    }

    @Test
    public void aCampaignImageThatFailsAfterTheAppListCountsAsFailed() throws Exception {
        AdvLoader apps = new AdvLoader(game, new Handler(Looper.getMainLooper()), null);
        apps.startLoad(3);
        assertEquals(3, until(-1, apps::poll));
        // DATA has no image for campaign 123, so this second load fails and poll ends at 0 even
        // though the list had loaded.
        apps.loadCampaign(123); // no such image
        assertEquals(0, until(-1, apps::poll));
    }

    @Test
    public void noConnectionAfterAGoodCodeGoesBackToTheMenu() throws Exception {
        enterCode("TESTCODE");
        // With no active network the next request cannot start.
        shadowOf(game.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Method menu = GameScreen.class.getDeclaredMethod("updateContactMenu");
        menu.setAccessible(true);
        set("state", 201);
        set("stateTimer", 1);
        menu.invoke(game);
        // The menu first goes to 290; one more turn sets nextState to 2, the menu.
        assertEquals(290, get("state"));
        menu.invoke(game);
        assertEquals(2, get("nextState"));
    }

    @Test
    public void aUrlWithNothingAfterItsSchemeFailsTheRequest() {
        // A URL with nothing after its scheme makes request return an empty string.
        assertEquals("", new CodeConnectTask().request("http://", "aikotoba_connect"));
    }

    @Test
    public void serverDownFailsTheCodeAndTheList() throws Exception {
        server.stop();
        // Cleared so tearDown does not stop it a second time.
        server = null;
        assertEquals("【奖品】认证失败。", enterCode("TESTCODE"));
        assertArrayEquals(new int[] { 0, 0 }, fish());
        AdvLoader apps = new AdvLoader(game, new Handler(Looper.getMainLooper()), null);
        apps.startLoad(3);
        assertEquals(0, until(-1, apps::poll));
        // A failed load fills no icon names.
        assertTrue(apps.iconNames[0] == null);
    }
}
