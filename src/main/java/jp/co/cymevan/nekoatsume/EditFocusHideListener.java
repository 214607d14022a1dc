package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class EditFocusHideListener implements View.OnFocusChangeListener {

	final GActivity activity;

	EditFocusHideListener(GActivity gActivity) {
		activity = gActivity;
	}

	/**
	 * When the view loses focus the soft keyboard is closed, as in InputFocusListener.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus)
			((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
