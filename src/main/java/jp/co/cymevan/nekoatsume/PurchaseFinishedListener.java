package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.BillingResult;
import jp.co.cymevan.nekoatsume.billing.Purchase;
import jp.co.cymevan.nekoatsume.billing.RestoreListener;

/**
 * GActivity.purchaseListener: hears how a coin-pack purchase that ActionRunnable launched ended.
 * A bought pack is consumed at once (ConfirmListener) so it can be bought again; BillingSession
 * then credits it on the game thread. purchaseState is set before busy is cleared.
 */
class PurchaseFinishedListener implements RestoreListener {

	final GActivity activity;

	PurchaseFinishedListener(GActivity gActivity) {
		activity = gActivity;
	}

	public void onFinished(Purchase purchase, BillingResult billingResult) {
		if (billingResult.isSuccess()) {
			activity.purchaseState = 1;
			activity.billingManager.consume(purchase, new ConfirmListener(activity));
		} else {
			activity.purchaseState = 2;
		}
		activity.busy = false;
	}
}
