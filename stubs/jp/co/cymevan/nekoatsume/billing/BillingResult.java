package jp.co.cymevan.nekoatsume.billing;

/**
 * Stand-in for the result of an in-app billing call (the IabResult of Google's In-app Billing v3
 * sample helper, which the game's billing package copied; that package is not in the tree and no
 * repository here serves it). Response 0 is success; the stand-in BillingManager answers a
 * purchase with NOT_BOUGHT.
 */
public class BillingResult {

    public static final int OK = 0;
    /** The purchase ended without the item being bought (the v3 "user canceled" response). */
    public static final int NOT_BOUGHT = 1;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult: " + response + " " + message;
    }
}
