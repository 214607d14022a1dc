/*
 * Starts InputEditText with starting text "old", a title, a hint and a length limit of 5. It
 * checks that the field shows the text and the hint. It then checks that OK finishes the activity
 * with RESULT_OK and the typed text cut down to the limit.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InputEditTextTest {

    private ActivityController<InputEditText> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputEditText.class)
                .putExtra("GETSTRING", "old")
                .putExtra("GETTITLESTRING", "Title")
                .putExtra("GETHINTSTRING", "Hint")
                .putExtra("GETSTEINGLIMIT", 5);
        return Robolectric.buildActivity(InputEditText.class, intent).setup();
    }

    @Test
    public void okReturnsTheTypedTextWithinTheLimit() {
        InputEditText editor = start().get();
        assertEquals("old", editor.inputField.getText().toString());
        assertEquals("Hint", editor.inputField.getHint().toString());

        // Eight characters against the limit of 5, so the result should keep only the first five,
        // "abcde".
        editor.inputField.setText("abcdefgh");
        ViewGroup layout = (ViewGroup) editor.inputField.getParent();
        // Child 2 of the field's parent layout is taken as the OK button.
        assertTrue(layout.getChildAt(2).performClick());

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("abcde", shadowOf(editor).getResultIntent().getStringExtra("GETSTRING"));
    }
}
