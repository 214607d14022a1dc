/*
 * Closes the owning controller's web page when a view tagged TAG_END is clicked, but only once the
 * page has been shown.
 */
package jp.co.cymevan.nekoatsume;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

	final WebPageController owner;

	CloseButtonListener(WebPageController webPageController) {
		owner = webPageController;
	}

	public void onClick(View view) {
		if (owner.pageReady && ((String) view.getTag()).equals("TAG_END"))
			owner.closeWebPage();
	}
}
