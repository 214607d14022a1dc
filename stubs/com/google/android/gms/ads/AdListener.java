package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads ad listener (the SDK's AdListener, which the game's
 * AdStateListener extends). The SDK comes only from Google's Maven repository, which these machines
 * cannot reach. The interstitial stand-in calls onAdLoaded() when an ad has loaded and onAdClosed()
 * when a shown ad has closed; here both do nothing, and a subclass overrides them.
 */
public class AdListener {

    /** An ad has loaded. */
    public void onAdLoaded() {
    }

    /** A shown ad has closed. */
    public void onAdClosed() {
    }
}
