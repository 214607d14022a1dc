/*
 * Tests the yard as GActivity runs it: save() writes a save through saveGame on an activity whose
 * surface is never set up, start() builds a fresh activity on the same files directory with
 * RecordingGl as its GL and waits for the yard, and taps or back keys then drive the game thread
 * while until() idles the UI looper. Some tests instead use stopped(), which loads a yard and
 * halts its loop so private rules can be called directly by reflection without racing the game
 * thread. The fields controller, game and gpu are shared by every helper, and save() must come
 * before start().
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import gpu.RecordingGl;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.TouchSurface;

/**
 * Yard life: GActivity runs its GameScreen on the GPU stand-in from a save that saveGame wrote,
 * driven by touches as in the start command; the rules run on such a yard with its loop stopped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YardLifeTest {

    /**
     * Its frame count is the clock for frames(), until() and tap(); draws are recorded, not shown.
     */
    private final RecordingGl gpu = new RecordingGl();
    private ActivityController<GActivity> controller;
    /**
     * Replaced by each save() and start(), so it always points at the screen most recently built.
     */
    private GameScreen game;

    // A save as the tutorial leaves one (Goods 2 at place 1, Food 1 in the bowl, 300 silver and 10
    // gold fish), one gift per silver amount given, from cats 0, 1, ..., and minutesAway owed.
    private void save(int minutesAway, int... gifts) throws Exception {
        // Only setup() runs here, not the surface callbacks start() makes, so the screen just
        // serves to write the save file.
        game = Robolectric.buildActivity(GActivity.class).setup().get().gameScreen;
        game.touch = new TouchSurface(game.activity, 40);
        // Seven stats are written; 5 is silver fish (300) and 6 gold fish (10), the pair
        // collectingAllWithNoGiftsChangesNothing expects unchanged.
        System.arraycopy(new int[] { 6, 1, 7, 7, 1, 300, 10 }, 0, game.stats, 0, 7);
        game.setFlag(10);
        game.flags[4] = 100;
        // Every place starts empty (-1); only place 0 (item 0) and place 1 (item 4) are then
        // filled.
        Arrays.fill(game.areaByPlace, -1);
        System.arraycopy(new int[] { 0, 4 }, 0, game.areaByPlace, 0, 2);
        // Each row is {cat i, 0, silver, 0}; with gifts 5, 7 and 9, collecting them all gives 300
        // + 21 = 321 silver fish.
        for (int i = 0; i < gifts.length; i++) game.pendingGifts[i] = new short[] { (short) i, 0, (short) gifts[i], 0 };
        game.pendingGiftCount = gifts.length;
        // The away time goes into the private field in milliseconds before saving; 8 * 60 minutes
        // becomes 28,800,000.
        field("elapsedMs", minutesAway * 60000L);
        game.saveGame(true);
    }

    /** Starts the game on the save and waits for the yard. */
    private void start() throws Exception {
        // Set before the activity is built so that its view draws into the recorder.
        GameLoopView.standInGl = gpu.gl;
        controller = Robolectric.buildActivity(GActivity.class).setup();
        game = controller.get().gameScreen;
        // The 640x960 size is the one every tap coordinate in these tests is given in.
        game.surfaceChanged(game.getHolder(), PixelFormat.RGBA_8888, 640, 960);
        game.surfaceCreated(game.getHolder());
        yard();
    }

    @After
    public void stop() throws InterruptedException {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Clearing running ends the loop; the join waits up to 10 seconds, then idle() runs
            // what the game posted while stopping.
            game.running = false;
            game.gameThread.join(10000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller = null;
        // Cleared so a later activity does not pick up this test's GL.
        GameLoopView.standInGl = null;
    }

    private void frames(int n) throws Exception {
        // The target counts from now, so exactly n further frames must pass.
        int target = gpu.frames() + n;
        until(() -> gpu.frames() >= target);
    }

    private void yard() throws Exception {
        until(() -> game.procId == 3 && (int) field("state") == 2);
        frames(5);
    }

    /** Runs frames, the UI thread doing what the game posts, until done holds. */
    private void until(Callable<Boolean> done) throws Exception {
        // Fails after 60 seconds, or at once if the game thread has died, so a stuck wait cannot
        // spin forever.
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end && game.gameThread.isAlive());
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(5);
        }
    }

    private void tap(int x, int y) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp; two frames pass after each so the game sees them as
        // separate events.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            game.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            frames(2);
        }
        frames(20);
    }

    /** Reads (given a value, first sets) one of the screen's private fields. */
    private Object field(String name, Object... value) throws Exception {
        // Looks only at fields GameScreen itself declares, not inherited ones.
        Field f = GameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value.length > 0) f.set(game, value[0]);
        return f.get(game);
    }

    /**
     * Leaves game holding the loaded yard with no thread touching it, as call() needs.
     */
    private void stopped() throws Exception { // a yard loaded from save(0), its loop stopped
        save(0);
        start();
        stop();
    }

    private Object call(String name, Object... args) throws Exception { // a private method, loop stopped
        // Matches by name and argument count only; among overloads with the same count the first
        // found is used.
        Method m = Arrays.stream(GameScreen.class.getDeclaredMethods())
                .filter(x -> x.getName().equals(name) && x.getParameterCount() == args.length).findFirst().get();
        m.setAccessible(true);
        return m.invoke(game, args);
    }

    @Test
    public void catsComeAndGoWhileThePlayerIsAway() throws Exception {
        save(8 * 60);
        start();
        assertTrue("cats came", Arrays.stream(game.catVisitCounts).sum() > 0);
        assertTrue("a cat that left gave a gift", game.pendingGiftCount > 0);
    }

    @Test
    public void theBowlIsRefilledOrChangedAndNoStockSendsToTheShop() throws Exception {
        save(60);
        start();
        // After an hour away stats[9] has reached at least 12, and refilling brings it back to 0.
        assertTrue(game.stats[9] >= 12);
        tap(215, 850); // the bowl: "refill Food 1?"
        tap(215, 614); // yes
        until(() -> game.stats[9] == 0);
        yard();
        tap(215, 850);
        tap(510, 294); // next food: Food 2, none in stock
        tap(215, 614); // yes: "not enough"
        tap(320, 480);
        until(() -> game.procId == 6);
    }

    @Test
    public void giftsAreCollectedOneByOneOrAllAndTheSaveKeepsTheFish() throws Exception {
        save(0, 5, 7, 9);
        start();
        tap(485, 924); // the gifts banner
        until(() -> game.procId == 7 && (int) field("state") == 2);
        tap(236, 295); // "take" on the first row: the newest gift
        // The first row is the newest gift, 9, so 300 + 9 = 309 with two left; take all then adds
        // 5 + 7 for 321.
        assertEquals("gifts left, silver fish", "2 309", game.pendingGiftCount + " " + game.stats[5]);
        tap(320, 825); // take all
        assertEquals("0 321", game.pendingGiftCount + " " + game.stats[5]);
        stop();
        // A restart reads the save, so the totals must match those collected before it.
        start();
        assertEquals("0 321", game.pendingGiftCount + " " + game.stats[5]);
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndBackComesBack() throws Exception {
        save(0);
        start();
        // menu entry, sub-menu entry (0: none), screen: catbook, albums, treasures, shop, gifts...
        int[][] entries = { { 198, 353, 264, 419, 4 }, { 198, 353, 397, 419, 5 }, { 198, 353, 264, 551, 13 },
                { 331, 353, 0, 0, 6 }, { 464, 485, 0, 0, 7 }, { 464, 353, 0, 0, 8 }, { 464, 617, 397, 419, 14 } };
        // Columns are the menu button, a sub-menu button (0 when there is none) and the procId
        // expected.
        for (int[] e : entries) {
            tap(60, 60);
            tap(e[0], e[1]);
            if (e[2] > 0) tap(e[2], e[3]);
            until(() -> game.procId == e[4]);
            frames(20);
            // Back is sent as key down, two frames, then key up, and yard() waits for the return
            // to state 2.
            controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            frames(2);
            controller.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            yard();
        }
    }

    @Test
    public void tappingACatOpensItsNotebookPage() throws Exception {
        stopped();
        game.onCatAction(1, 1, 1, 10, 0); // Cat B plays with Goods 2 for 10 steps
        // Saving with the loop stopped and starting again carries the cat's action into the
        // running yard that the tap at 145,402 finds.
        game.saveGame(true);
        start();
        tap(145, 402);
        until(() -> game.procId == 4);
        assertEquals(1, field("albumCat"));
    }

    @Test
    public void visitorsComeOnlyWithFoodInTheBowlAndGoodsOut() throws Exception {
        stopped();
        // A fixed seed makes each run draw the same visits.
        game.random = new Random(1);
        for (int[] yard : new int[][] { { -1, 4 }, { 0, -1 }, { 0, 4 } }) { // no food, no goods, both
            System.arraycopy(yard, 0, game.areaByPlace, 0, 2);
            // Time advances up to 20 steps, stopping once any cat is active; only the case with
            // both item 0 and item 4 out must produce one.
            for (int i = 0; i < 20 && (int) call("countActive") == 0; i++) call("advanceTime", true);
            assertEquals(yard[0] == 0 && yard[1] == 4, (int) call("countActive") > 0);
        }
        int cat = 0;
        while (!game.isActive(cat)) cat++;
        // catData[cat][0] is 1, the place that holds item 4.
        assertEquals("at Goods 2", 1, game.catData[cat][0]);
    }

    @Test
    public void foodRunsOutAfterItsPortions() throws Exception {
        stopped();
        // After 95 steps one portion in 96 is left; the 96th step empties place 0, whose status
        // becomes -2.
        for (int i = 0; i < 95; i++) call("advanceTime", true);
        assertEquals(1f / 96, (float) call("getProgressFraction", 0), 1e-6);
        call("advanceTime", true);
        assertEquals(-2, call("getItemLevelStatus", 0));
        assertEquals(0f, (float) call("getProgressFraction", 0), 0);
    }

    @Test
    public void aLeavingCatQueuesItsGiftAndAFullQueueCreditsTheOldest() throws Exception {
        stopped();
        game.onCatAction(1, 1, 1, 1, 0); // Cat B stays one step
        // A full queue of 100 whose oldest row {2, 4, 7, 2} is credited: 300 + 7 = 307 silver and
        // 10 + 2 = 12 gold.
        game.pendingGiftCount = 100;
        game.pendingGifts[0] = new short[] { 2, 4, 7, 2 };
        call("updateTimers");
        assertArrayEquals(new int[] { 307, 12 }, Arrays.copyOfRange(game.stats, 5, 7));
        assertEquals(100, game.pendingGiftCount);
        // The count stays 100 and the new gift from cat 1 takes the last row.
        assertEquals(1, game.pendingGifts[99][0]);
        assertTrue(game.pendingGifts[99][2] + game.pendingGifts[99][3] > 0);
    }

    @Test
    public void collectingAllWithNoGiftsChangesNothing() throws Exception {
        save(0);
        start();
        tap(60, 60);
        tap(464, 485); // gifts
        until(() -> game.procId == 7 && (int) field("state") == 2);
        // With no gifts pending, take all leaves both kinds of fish as saved and stays on screen
        // 7.
        tap(320, 825); // take all, locked
        assertArrayEquals(new int[] { 300, 10 }, Arrays.copyOfRange(game.stats, 5, 7));
        assertEquals(7, game.procId);
    }
}
