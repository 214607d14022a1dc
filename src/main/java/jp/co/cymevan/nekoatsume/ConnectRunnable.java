package jp.co.cymevan.nekoatsume;

/**
 * Posted on activity.handler by GameScreen.postConnectRunnable, which sets connectPending first, so that
 * it runs on the UI thread. With a request URL (game.requestUrl, set by startLoadRequest) it
 * creates and executes the code server's CodeConnectTask ("aikotoba_connect") into game.codeTask,
 * which the code menu polls until it is no longer pending. Either way it then clears connectPending: the
 * title's loading step waits for that, so at start (no URL) the game goes on once the UI thread
 * has run it.
 */
class ConnectRunnable implements Runnable {

	final GameScreen game;

	ConnectRunnable(GameScreen gameScreen) {
		game = gameScreen;
	}

	public void run() {
		String url = game.requestUrl;
		game.requestUrl = null;
		if (url != null) {
			CodeConnectTask task = new CodeConnectTask();
			game.codeTask = task;
			// The array itself is the argument list: doInBackground casts it back to String[].
			task.execute(new String[] { url, "aikotoba_connect" });
		}
		game.connectPending = false;
	}
}
