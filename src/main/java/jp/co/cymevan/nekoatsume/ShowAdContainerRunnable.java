package jp.co.cymevan.nekoatsume;

import android.view.View;

/**
 * Posted on activity.handler as activity.adContainerTask by GameScreen.showAdContainer when the info
 * overlay opens: shows the banner container over the game screen.
 */
class ShowAdContainerRunnable implements Runnable {

	final GameScreen game;
	private final int visibility;

	ShowAdContainerRunnable(GameScreen gameScreen) {
		this(gameScreen, View.VISIBLE);
	}

	ShowAdContainerRunnable(GameScreen gameScreen, int visibility) {
		game = gameScreen;
		this.visibility = visibility;
	}

	public void run() {
		game.activity.adContainer.setVisibility(visibility);
	}
}
