package jp.co.cymevan.nekoatsume.billing;

/**
 * Stand-in for the listener that hears how the billing setup ended (the
 * OnIabSetupFinishedListener of Google's In-app Billing v3 sample helper).
 */
public interface ProductListListener {

    void onFinished(BillingResult result);
}
