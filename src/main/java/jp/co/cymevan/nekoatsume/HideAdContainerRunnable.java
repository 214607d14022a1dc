package jp.co.cymevan.nekoatsume;

import android.view.View;

/**
 * Posted on activity.mainHandler as activity.retryTask by GameScreen.scheduleFinish when the info
 * overlay closes or the yard opens: hides the banner container.
 */
class HideAdContainerRunnable implements Runnable {

	final GameScreen game;

	HideAdContainerRunnable(GameScreen gameScreen) {
		game = gameScreen;
	}

	public void run() {
		game.activity.adContainer.setVisibility(View.GONE);
	}
}
