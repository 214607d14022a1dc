/*
 * Posted through the controller's handler to put the game screen back as the activity's content
 * view.
 */
package jp.co.cymevan.nekoatsume;

class ShowContentRunnable implements Runnable {

	final WebPageController owner;

	ShowContentRunnable(WebPageController webPageController) {
		owner = webPageController;
	}

	public void run() {
		owner.activity.setContentView(owner.contentView);
	}
}
