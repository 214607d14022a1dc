package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads ad listener (the SDK's AdListener, under the obfuscated name
 * the game's AdStateListener extends). The SDK comes only from Google's Maven repository, which
 * these machines cannot reach. The interstitial stand-in calls a() when an ad has loaded and c()
 * when a shown ad has closed; here both do nothing, and a subclass overrides them.
 */
public class a_2 {

    /** An ad has loaded. */
    public void a() {
    }

    /** A shown ad has closed. */
    public void c() {
    }
}
