/*
 * Receives the outcome of a restore request for a purchase; it only queries isSuccess and discards
 * the answer.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.BillingResult;
import jp.co.cymevan.nekoatsume.billing.Purchase;
import jp.co.cymevan.nekoatsume.billing.RestoreListener;

class ConfirmListener implements RestoreListener {

	final GActivity activity;

	ConfirmListener(GActivity gActivity) {
		activity = gActivity;
	}

	public void onFinished(Purchase purchase, BillingResult billingResult) {
		billingResult.isSuccess();
	}
}
