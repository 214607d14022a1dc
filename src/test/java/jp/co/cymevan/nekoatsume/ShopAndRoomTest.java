package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import gpu.RecordingGl;
import jp.co.cymevan.engine.GameLoopView;
import jp.co.cymevan.engine.TouchSurface;
import jp.co.cymevan.nekoatsume.billing.*;

/**
 * Shop (6), coin packs, goods (8), room placement (12) and remodel (15) on the game as the start
 * command runs it (GPU stand-in, 640x960), reached as a player does: MENU at 10,10, then a menu
 * button. Each test starts on a save it writes: tutorial done (flag 10), its silver and gold fish.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopAndRoomTest {

    private static final int[][] CELL = { { 169, 263 }, { 471, 263 }, { 169, 561 }, { 471, 561 } };
    private final RecordingGl gpu = new RecordingGl();
    private ActivityController<GActivity> controller;
    private GameScreen game;

    /** Writes the save, then starts the loop on it and waits for the yard (3). */
    private void startOn(int silver, int gold, Consumer<GameScreen> more) {
        start(g -> {
            g.touch = new TouchSurface(g.activity, 40);
            g.stats[0] = 6;
            g.stats[1] = 1;
            g.stats[5] = silver;
            g.stats[6] = gold;
            Arrays.fill(g.areaByPlace, -1);
            g.setFlag(10);
            more.accept(g);
            g.saveGame(true);
        });
    }

    private void start(Consumer<GameScreen> before) {
        GameLoopView.standInGl = gpu.gl;
        controller = Robolectric.buildActivity(GActivity.class).setup();
        game = controller.get().gameScreen;
        before.accept(game);
        game.surfaceChanged(game.getHolder(), PixelFormat.RGBA_8888, 640, 960);
        game.surfaceCreated(game.getHolder());
        until(() -> game.procId == 3);
        frames(20);
    }

    private void restart() throws InterruptedException {
        stop();
        start(g -> { });
    }

    @After
    public void stop() throws InterruptedException {
        controller.pause().stop().destroy();
        game.running = false;
        game.gameThread.join(10000);
        GameLoopView.standInGl = null;
    }

    private void frames(int n) {
        int target = gpu.frames() + n;
        while (gpu.frames() < target && game.gameThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(2);
        }
    }

    private void until(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) frames(1);
        assertTrue("waited 600 frames", condition.getAsBoolean());
    }

    private void tap(int x, int y) {
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            game.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            frames(action == MotionEvent.ACTION_DOWN ? 2 : 10);
        }
    }

    /** From the yard: MENU, then the menu's button at x,y; waits for the screen. */
    private void open(int x, int y, int screen) {
        tap(10, 10);
        tap(x, y);
        until(() -> game.procId == screen);
        frames(10);
    }

    /** Taps at x,y until the game asks yes or no, and answers yes. */
    private void chooseAndConfirm(int x, int y) {
        for (int i = 0; i < 2 && !game.yesNoOpen; i++) tap(x, y);
        until(() -> game.yesNoOpen);
        tap(215, 474);
        until(() -> !game.yesNoOpen);
    }

    /** The goods list's second page: Goods 1 is its third cell, after six foods. */
    private void goodsPage2() {
        open(464, 353, 8);
        tap(613, 424);
        frames(30);
    }

    private void placeGoods1OnPlace1() {
        goodsPage2();
        for (int i = 0; i < 2; i++) tap(CELL[2][0], CELL[2][1]);
        until(() -> game.procId == 12);
        frames(10);
        tap(90, 420);
    }

    /** Whether the last frame drew a w x h picture with its top left at x,y. */
    private boolean drew(int x, int y, int w, int h) {
        return gpu.lastFrame().stream().anyMatch(d -> d.window && Math.round(d.x) == x
                && Math.round(960 - d.y - d.height) == y && Math.round(d.width) == w && Math.round(d.height) == h);
    }

    private boolean message(String text) {
        return String.join("", (String[]) ReflectionHelpers.getField(game, "messageLines")).equals(text);
    }

    @Test
    public void shopSellsGoodsAndFoodForSilverAndGoldAndTheSaveKeepsThem() throws InterruptedException {
        startOn(100, 40, g -> { });
        open(331, 353, 6);
        chooseAndConfirm(CELL[3][0], CELL[3][1]); // Food 5: 3 for 3 gold
        tap(613, 424);
        chooseAndConfirm(CELL[1][0], CELL[1][1]); // Goods 2: 20 silver
        until(() -> message("【Goods 2】已购买！"));
        tap(320, 480);
        tap(613, 424);
        chooseAndConfirm(CELL[2][0], CELL[2][1]); // House Expansion: 30 gold
        until(() -> message("【房屋】扩张了！"));
        tap(320, 480);
        until(() -> game.procId == 3);
        for (int i = 0; i < 2; i++) {
            if (i == 1) restart(); // the save holds it
            assertArrayEquals(new int[] { 80, 7 }, Arrays.copyOfRange(game.stats, 5, 7));
            assertArrayEquals(new byte[] { 100, 3, 100 }, new byte[] { game.flags[4], game.flags[96], game.flags[95] });
            assertTrue(game.isFlag(20));
        }
    }

    @Test
    public void aPurchaseCostsItsPriceAndTooFewFishAreRefused() {
        startOn(50, 2, g -> { });
        open(331, 353, 6);
        chooseAndConfirm(CELL[0][0], CELL[0][1]); // Food 2: 5 for 30 silver
        assertArrayEquals(new int[] { 20, 2 }, Arrays.copyOfRange(game.stats, 5, 7));
        chooseAndConfirm(CELL[0][0], CELL[0][1]);
        until(() -> message("【银鱼】不足..."));
        tap(320, 480);
        chooseAndConfirm(CELL[3][0], CELL[3][1]); // Food 5: 3 for 3 gold
        until(() -> message("【金鱼】不足..."));
        assertArrayEquals(new int[] { 20, 2 }, Arrays.copyOfRange(game.stats, 5, 7));
        assertArrayEquals(new byte[] { 5, 0 }, new byte[] { game.flags[98], game.flags[96] });
    }

    @Test
    public void aCoinPackIsAnsweredUnpaidAndOneSetToPaidAddsItsGoldFish() {
        startOn(0, 5, g -> { });
        open(331, 353, 6);
        tap(198, 61); // COINS
        until(() -> game.coinBilling != null && game.coinBilling.status == 0);
        assertArrayEquals(new String[] { "\u00a5100", "\u00a5240", "\u00a5400", "\u00a5600" }, game.coinBilling.prices);
        tap(CELL[0][0], CELL[0][1]); // 50 gold fish: the stand-in answers unpaid
        until(() -> message("已购入。"));
        assertArrayEquals(new int[] { 0, 5 }, Arrays.copyOfRange(game.stats, 5, 7));
        tap(320, 480);
        game.activity.billingManager = new BillingManager(game.activity) { // set to paid
            @Override
            public void launchPurchase(Activity activity, String sku, int requestCode, RestoreListener listener) {
                listener.onFinished(new Purchase(sku), new BillingResult(BillingResult.OK, "paid (test)"));
            }
        };
        tap(CELL[1][0], CELL[1][1]); // 120 gold fish
        until(() -> message("120金已购入！"));
        assertArrayEquals(new int[] { 0, 125 }, Arrays.copyOfRange(game.stats, 5, 7));
    }

    @Test
    public void anOwnedItemIsPlacedInTheYardPickedUpAgainAndTheSaveKeepsIt() throws InterruptedException {
        startOn(0, 0, g -> g.flags[3] = 100);
        placeGoods1OnPlace1();
        assertEquals(3, game.areaByPlace[1]);
        assertTrue(drew(30, 370, 120, 50)); // Goods 1 (120x50) stands on place 1 (90,420)
        until(() -> game.procId == 8);
        restart();
        assertTrue(drew(30, 370, 120, 50));
        goodsPage2();
        chooseAndConfirm(CELL[2][0], CELL[2][1]);
        assertEquals(-1, game.areaByPlace[1]);
        assertEquals(100, game.flags[3]);
    }

    @Test
    public void placingOnATakenPlaceTakesOffWhatStoodThere() {
        startOn(0, 0, g -> {
            g.flags[3] = 100;
            g.flags[4] = 100;
            g.areaByPlace[1] = 4; // Goods 2
        });
        placeGoods1OnPlace1();
        assertEquals(3, game.areaByPlace[1]);
        assertTrue(Arrays.stream(game.areaByPlace).noneMatch(item -> item == 4));
    }

    @Test
    public void aStyleChosenInTheGoodsListGivesBackTheFoodInTheBowl() {
        startOn(0, 0, g -> {
            g.flags[98] = 4; // Food 2, and one in the bowl
            g.areaByPlace[0] = 98;
            g.flags[251] = 1; // Room Style B
        });
        goodsPage2();
        chooseAndConfirm(CELL[2][0], CELL[2][1]); // Room Style B, after Food 5 and 6
        assertEquals(1, game.stats[14]);
        assertEquals(5, game.flags[98]);
    }

    @Test
    public void remodelChangesTheStyleAndTheYardTakesItsBackground() {
        startOn(0, 300, g -> {
            g.flags[95] = 100; // the house expanded (flag 20); style 0 owned and its bonus used (50, 49)
            for (int flag : new int[] { 20, 49, 50 }) g.setFlag(flag);
        });
        open(464, 617, 3); // MORE
        tap(264, 551); // STYLE
        until(() -> game.procId == 15);
        chooseAndConfirm(286, 453); // style 1: buy
        until(() -> message("【日式和风】已购买！"));
        tap(320, 480);
        chooseAndConfirm(286, 453); // apply it: yes
        until(() -> game.procId == 3);
        assertEquals(1, game.stats[14]);
        assertArrayEquals(new int[] { 0, 20 }, Arrays.copyOfRange(game.stats, 5, 7));
        int[] tiles = ReflectionHelpers.getField(game, "backgroundIds");
        assertEquals("sysimg_haikei_wa_00", controller.get().getResources().getResourceEntryName(game.images[tiles[0]].resourceId));
    }
}
