/*
 * Hides the soft keyboard for a view's window when that view loses focus; gaining focus does
 * nothing.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class InputFocusListener implements View.OnFocusChangeListener {

	final GActivity activity;

	InputFocusListener(GActivity gActivity) {
		activity = gActivity;
	}

	/**
	 * On losing focus the soft keyboard is hidden.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with a forced request.
		if (!hasFocus)
			((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
