package jp.co.cymevan.nekoatsume;

import android.view.View;

/**
 * Posted on activity.handler as activity.adContainerTask by GameScreen.hideAdContainer when the info
 * overlay closes or the yard opens: hides the banner container.
 */
class HideAdContainerRunnable extends ShowAdContainerRunnable {

	HideAdContainerRunnable(GameScreen gameScreen) {
		super(gameScreen, View.GONE);
	}
}
