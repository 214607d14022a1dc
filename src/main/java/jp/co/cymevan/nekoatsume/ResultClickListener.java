package jp.co.cymevan.nekoatsume;

import android.content.Intent;
import android.view.View;

class ResultClickListener implements View.OnClickListener {

	final InputEditText editor;

	ResultClickListener(InputEditText inputEditText) {
		editor = inputEditText;
	}

	/**
	 * Result code -1 is Activity.RESULT_OK; the typed text goes back under the key GETSTRING.
	 */
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("GETSTRING",
				editor.inputField.getText().toString());
		editor.setResult(-1, intent);
		editor.finish();
	}
}
