package jp.co.cymevan.nekoatsume.billing;

/**
 * Stand-in for a completed in-app purchase (the Purchase of Google's In-app Billing v3 sample
 * helper): only the product id it bought.
 */
public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
