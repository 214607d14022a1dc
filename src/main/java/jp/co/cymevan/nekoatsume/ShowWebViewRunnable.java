/*
 * Loads the controller's URL, marks the page ready so the close button responds, and shows the web
 * container.
 */
package jp.co.cymevan.nekoatsume;

class ShowWebViewRunnable implements Runnable {

	final WebPageController owner;

	ShowWebViewRunnable(WebPageController webPageController) {
		owner = webPageController;
	}

	public void run() {
		owner.webView.loadUrl(owner.url);
		owner.pageReady = true;
		owner.activity.setContentView(owner.container);
	}
}
