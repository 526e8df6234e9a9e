/*
 * Builds a two-button AlertDialog for the given activity, taking every visible string from
 * def.getString; the positive listener holds on to act so it can finish it later.
 */
package velnerel.game.closing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import velnerel.game.td_r_google.def;
import velnerel.game.td_r_google.defText;

/**
 * Exit confirmation shown on BACK: Yes finishes the activity, No closes the dialog.
 */
public class QuitDialogWithIcons extends AlertDialog {
	public QuitDialogWithIcons(final Activity act) {
		super(act);
		setTitle(def.getString(defText.QUIT));
		setMessage(def.getString(defText.CONFIRM_QUIT));
		setButton(BUTTON_POSITIVE, def.getString(defText.YES), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				act.finish();
			}
		});
		// A null listener gives No no action beyond the dialog's own dismiss.
		setButton(BUTTON_NEGATIVE, def.getString(defText.NO), (DialogInterface.OnClickListener)null);
	}
}
