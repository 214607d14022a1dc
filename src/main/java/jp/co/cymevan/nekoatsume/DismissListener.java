/*
 * Receives the outcome of a product list request and only queries isSuccess, discarding the
 * result.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.billing.BillingResult;
import jp.co.cymevan.nekoatsume.billing.ProductListListener;

class DismissListener implements ProductListListener {

	final GActivity activity;

	DismissListener(GActivity gActivity) {
		activity = gActivity;
	}

	public void onFinished(BillingResult billingResult) {
		billingResult.isSuccess();
	}
}
