package jp.co.cymevan.nekoatsume.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the in-app billing manager behind GActivity.billingManager (the IabHelper of
 * Google's In-app Billing v3 sample helper: startSetup, launchPurchaseFlow, consumeAsync). No
 * billing service is reached. Setup succeeds, and every purchase finishes as not bought, so no
 * path of the game makes it paid; only a test may, by a subclass that answers launchPurchase
 * otherwise. Each answer is given at once, on the caller's thread.
 */
public class BillingManager {

    public BillingManager(Context context) {
    }

    /** Sets the manager up; the listener hears success. */
    public void setup(ProductListListener listener) {
        listener.onFinished(new BillingResult(BillingResult.OK, "Setup successful (stand-in)"));
    }

    /** Buys sku; the listener hears NOT_BOUGHT with no purchase. */
    public void launchPurchase(Activity activity, String sku, int requestCode, RestoreListener listener) {
        listener.onFinished(null, new BillingResult(BillingResult.NOT_BOUGHT, "Not bought: " + sku + " (stand-in)"));
    }

    /** Uses up a bought purchase so it can be bought again; the listener hears success. */
    public void consume(Purchase purchase, RestoreListener listener) {
        listener.onFinished(purchase, new BillingResult(BillingResult.OK, "Consumed " + purchase.getSku() + " (stand-in)"));
    }
}
