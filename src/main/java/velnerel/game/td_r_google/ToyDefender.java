/*
 * Provides the Android activity that hosts the game. onCreate() publishes the activity as static
 * instance and context, loads the layout and hands the shared handler to GameView. It then finds
 * the TD view and the edit field, shows the edit field and seeds PROTECTION_DATA. Key events are
 * forwarded to the game view.
 */
package velnerel.game.td_r_google;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import velnerel.lib.ArmActivity;
import velnerel.lib.GameView;

public class ToyDefender extends ArmActivity {
	public static ToyDefender mInstance = null;
	public static Context mContext = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The statics are set before super.onCreate, so they are already available while the base
		// class initialises.
		mInstance = this;
		mContext = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		GameView.mHandler = handler;

		mGameView = (TD) findViewById(R.id.main_view);

		GameView.editText = (FakeEditText) findViewById(R.id.edit);
		GameView.editText.setVisibility(View.VISIBLE);
		GameView.showProgressbar(false);

		// nextInt() % 63 ranges from -62 to 62, and abs gives 0 to 62. For example, -70 gives -7,
		// then 7, then 43.
		def.PROTECTION_DATA = Math.abs(TD.rnd.nextInt() % 63) + 36;// 36-98
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mGameView.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		// This and onKeyUp always report the key as handled. onKeyDown passes on the view's own
		// result.
		mGameView.onKeyMultiple(keyCode, repeatCount, event);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mGameView.onKeyUp(keyCode, event);
		return true;
	}
}
