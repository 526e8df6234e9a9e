/*
 * Shows a text-entry screen that uses the shared GameView.editText with a 12-character cap, and
 * captures the trimmed text when the keyboard reports Done. Child 0 leads to scene 999 and child
 * 1, a transparent input area, leads to scene 900. Child 2 moves to scene 10 only when some text
 * was entered. draw paints the text in a field coloured by child 1's highlight.
 */
package velnerel.game.td_r_google;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class  CtrlGift extends CtrlScene  implements TextView.OnEditorActionListener {

	FakeEditText editText = null;
	String strInput = "";
	int sy = GameView.cy-30;
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {

		case R.id.edit: 
			switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:{
					// Only the Done action on the edit view updates strInput. false is returned so
					// the event is not consumed.
					strInput = GameView.editText.getText().toString().trim();
					return false;
				}

			}
			break;
		}
		return false;
	}

	void prepare() {
		removeAllChild();
		
		strInput = "";
		editText = GameView.editText;
		editText.setOnEditorActionListener(this);
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION|EditorInfo.IME_ACTION_DONE);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		
		CtrlButton btn = null;
		
		btn	 = new CtrlButton(GameView.ASW-88, 15, png.prepareImages(20, 2));
		btn.setNotify(new CtrlNotify(this, 0));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
			
		// This must remain child 1, because draw reads child.get(1).bHighlight.
		btn = new CtrlButton(GameView.cx-200, GameView.cy-10+70, 400, 50);
		btn.setNotify(new CtrlNotify(this, 1));
		btn.bTransparent = true;
		addChild(btn);
		
		btn	 = new CtrlButton(GameView.cx+100, GameView.cy+175, png.prepareImages(12, 1));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btn.setNotify(new CtrlNotify(this, 2));
		addChild(btn);
	
		setBounds(0, 0, GameView.ASW, GameView.ASH);
		bClipping = false;
	}
	
	public void draw(Graphics g) {
		
		png.drawGeneralImage(g, 22, 4, 0, 0);
		png.drawGeneralImage(g, 20, 0, 0, 0);
		
		png.drawGeneralImage(g, 22, 5, GameView.cx, GameView.cy+30, 3);
		png.drawGeneralImage(g, 22, 1, GameView.cx+160, 28);

		png.drawGeneralImage(g, 22, 0, GameView.cx, 70, 17);
		g.setFontColor(0xffffff, -2);
		g.drawString(def.getString(22), GameView.cx, 295.0F, 17);
		
		int sy = GameView.cy-10;
		g._fillRoundRect(GameView.cx-206, sy+64, 412, 100-38, 10, 0x96694c);
		g._fillRoundRect(GameView.cx-200, sy+70, 400, 50, 10, 
				child.get(1).bHighlight ? 0x000000 : 0x341f0e );
		g.drawString(strInput, GameView.cx-185, sy+77);

		super.draw(g);
		
		procNotification();
	}
	
	public void procNotification() {
		if (nNotificationID != -1) {
			switch (nNotificationID) {
			case 0:
				theCommon.nScene = 999;
				break;

			case 1:
				theCommon.nScene = 900;
				break;

			case 2:
				// With empty input the press changes no scene, but the notification is still
				// cleared.
				if( strInput.length() > 0 ){
					theCommon.nScene = 10;
				}
				break;
			}
			nNotificationID = -1;
		}
	}
	
}
