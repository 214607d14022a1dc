package jp.co.cymevan.nekoatsume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text entry that the game starts with startActivityForResult. The extras give the current text
 * (GETSTRING), the title (GETTITLESTRING), the hint (GETHINTSTRING) and the length limit
 * (GETSTEINGLIMIT, spelled so by the callers). OK goes through ResultClickListener, which returns
 * RESULT_OK with the text under GETSTRING; back keeps the default result, RESULT_CANCELED.
 */
public class InputEditText extends Activity {

	EditText inputField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		title.setText(intent.getStringExtra("GETTITLESTRING"));
		layout.addView(title);

		inputField = new EditText(this);
		// The filter goes in before the text, so a longer current text is cut to the limit too.
		// Without a limit the field takes any length.
		int limit = intent.getIntExtra("GETSTEINGLIMIT", 0);
		if (limit > 0) {
			inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
		}
		inputField.setText(intent.getStringExtra("GETSTRING"));
		inputField.setHint(intent.getStringExtra("GETHINTSTRING"));
		layout.addView(inputField);

		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new ResultClickListener(this));
		layout.addView(ok);

		setContentView(layout);
	}
}
