package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads interstitial (the legacy InterstitialAd behind
 * GActivity.runner), under the member names the game calls: onStart() is the SDK's isLoaded(),
 * start(request) its loadAd(request) and poll() its show(). It shows nothing. An ad "loads" on the
 * main thread's next turn and the listener hears a(); a shown ad "closes" at once and the listener
 * hears c() on the main thread's next turn.
 */
public class InterstitialAd {

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private a_2 listener = new a_2();
    private volatile boolean loaded;
    private volatile int shown;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(a_2 adListener) {
        listener = adListener;
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean onStart() {
        return loaded;
    }

    /** Loads an ad; the listener's a() follows on the main thread. */
    public void start(AdRequest request) {
        mainThread.post(new Runnable() {
            public void run() {
                loaded = true;
                listener.a();
            }
        });
    }

    /** Shows the loaded ad, which closes at once; without a loaded ad nothing happens. */
    public void poll() {
        if (!loaded) {
            return;
        }
        loaded = false;
        shown++;
        mainThread.post(new Runnable() {
            public void run() {
                listener.c();
            }
        });
    }

    /** How many ads have been shown. */
    public int shown() {
        return shown;
    }
}
