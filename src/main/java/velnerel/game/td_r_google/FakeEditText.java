/*
 * A text field that treats a hardware Enter as the Done action. It forwards that action to the
 * shared GameView.editText and consumes the key; all other keys get the default handling.
 */
package velnerel.game.td_r_google;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import velnerel.lib.GameView;

public class FakeEditText extends EditText {
	public FakeEditText(Context context) {
		super(context);
	}

	public FakeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FakeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//-- Enter finishes the input
		if (keyCode == KeyEvent.KEYCODE_ENTER) { 
			GameView.editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// Returning true keeps EditText from also processing the Enter key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
