/*
 * On click, returns the editor's typed text to the calling activity as the GETSTRING extra with
 * RESULT_OK, then finishes the editor.
 */
package jp.co.cymevan.nekoatsume;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ResultClickListener implements View.OnClickListener {

	final InputEditText editor;

	ResultClickListener(InputEditText inputEditText) {
		editor = inputEditText;
	}

	/**
	 * The typed text goes back under the key GETSTRING.
	 */
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("GETSTRING",
				editor.inputField.getText().toString());
		// The result must be set before finish so it reaches the caller.
		editor.setResult(Activity.RESULT_OK, intent);
		editor.finish();
	}
}
