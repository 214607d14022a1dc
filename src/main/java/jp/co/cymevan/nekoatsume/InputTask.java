package jp.co.cymevan.nekoatsume;

/**
 * Posted on activity.handler by GameScreen.postInputTask (code menu button 39, "send feedback"),
 * after it has set busy: opens the activity's feedback form, whose views must be made on the UI
 * thread. Code menu state 500 waits until the form has cleared activity.busy, then reads
 * activity.nameInput and activity.commentInput.
 */
class InputTask implements Runnable {

	final GameScreen game;

	InputTask(GameScreen gameScreen) {
		game = gameScreen;
	}

	public void run() {
		game.activity.openSendForm();
	}
}
