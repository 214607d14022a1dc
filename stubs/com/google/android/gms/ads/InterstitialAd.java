package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads interstitial (the legacy InterstitialAd behind
 * GActivity.interstitialAd). It shows nothing. An ad "loads" on the main thread's next turn and
 * the listener hears onAdLoaded(); a shown ad "closes" at once and the listener hears onAdClosed()
 * on the main thread's next turn.
 */
public class InterstitialAd {

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener();
    private volatile boolean loaded;
    private volatile int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Loads an ad; the listener's onAdLoaded() follows on the main thread. */
    public void loadAd(AdRequest request) {
        mainThread.post(new Runnable() {
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    /** Shows the loaded ad, which closes at once; without a loaded ad nothing happens. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shown++;
        mainThread.post(new Runnable() {
            public void run() {
                listener.onAdClosed();
            }
        });
    }

    /** How many ads have been shown. */
    public int shown() {
        return shown;
    }
}
