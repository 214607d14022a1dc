package jp.co.cymevan.nekoatsume;

class AdStateListener extends com.google.android.gms.ads.a_2 {

	final GActivity activity;

	AdStateListener(GActivity gActivity) {
		activity = gActivity;
	}

	/**
	 * Sets initDone on the activity when this callback fires.
	 */
	public void a() {
		activity.initDone = true;
	}

	public void c() {
		activity.billingChecked = false;
	}
}
