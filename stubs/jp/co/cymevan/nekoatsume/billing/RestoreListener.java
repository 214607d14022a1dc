package jp.co.cymevan.nekoatsume.billing;

/**
 * Stand-in for the listener that hears how a purchase or a consume call on a purchase ended (the
 * OnIabPurchaseFinishedListener / OnConsumeFinishedListener of Google's In-app Billing v3 sample
 * helper). The purchase is null when nothing was bought.
 */
public interface RestoreListener {

    void onFinished(Purchase purchase, BillingResult result);
}
