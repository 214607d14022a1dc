package jp.co.cymevan.nekoatsume;

import android.view.View;

/**
 * Posted on activity.mainHandler as activity.retryTask by GameScreen.scheduleFinish when the info
 * overlay closes or the yard opens: hides the banner container.
 */
class HideAdContainerRunnable extends ShowAdContainerRunnable {

	HideAdContainerRunnable(GameScreen gameScreen) {
		super(gameScreen, View.GONE);
	}
}
