package jp.co.cymevan.nekoatsume;

/**
 * The coin shop's purchase session (GameScreen states 99-102). queryPrices fills the price of each
 * of the four coin packs; purchase(i) posts ActionRunnable in mode 8, which launches the billing
 * flow on the UI thread; pollPurchase reports how it ended and credits a bought pack.
 * The packs follow GameScreen's coin-pack labels "50金".."300金": goldFishAmounts holds their gold
 * fish, which GameScreen.useItem adds. Product ids and prices are placeholders.
 */
public class BillingSession {

	public GameScreen game;

	/** 8: launch a purchase of currentSku (ActionRunnable). */
	public int mode;

	public String currentSku = "";

	/** 0 prices ready, 1 query failed, -1 not answered yet. */
	public int status = -1;

	public String[] productIds = { "coin_pack_50", "coin_pack_120", "coin_pack_200", "coin_pack_300" };

	public int[] goldFishAmounts = { 50, 120, 200, 300 };

	public String[] prices = { "", "", "", "" };

	/** The last runnable posted, removed before the next one. */
	Runnable pendingTask;

	public BillingSession(GameScreen gameScreen, int sessionMode, Runnable pending) {
		game = gameScreen;
		mode = sessionMode;
		pendingTask = pending;
	}

	/** Prices are known once billing is set up (GActivity.initBilling, at the title). */
	public void queryPrices() {
		if (game.activity.billingManager == null) {
			status = 1;
			return;
		}
		prices = new String[] { "\u00a5100", "\u00a5240", "\u00a5400", "\u00a5600" };
		status = 0;
	}

	/** Starts buying pack index; busy stays set until the purchase listener has answered. */
	public void purchase(int index) {
		currentSku = productIds[index];
		mode = 8;
		game.activity.purchaseState = 0;
		game.activity.busy = true;
		if (pendingTask != null) {
			game.activity.handler.removeCallbacks(pendingTask);
		}
		game.activity.handler.post(pendingTask = new ActionRunnable(this));
	}

	/** -1 while the purchase runs, 1 when bought (the gold fish are then added), 0 when not. */
	public int pollPurchase() {
		if (game.activity.busy) {
			return -1;
		}
		if (game.activity.purchaseState == 1) {
			game.activity.purchaseState = 0;
			game.useItem(currentSku);
			return 1;
		}
		return 0;
	}
}
