package jp.co.cymevan.nekoatsume;

class AdStateListener extends com.google.android.gms.ads.AdListener {

	final GActivity activity;

	AdStateListener(GActivity gActivity) {
		activity = gActivity;
	}

	/**
	 * Sets interstitialLoaded on the activity when this callback fires.
	 */
	public void onAdLoaded() {
		activity.interstitialLoaded = true;
	}

	public void onAdClosed() {
		activity.interstitialOpen = false;
	}
}
