/*
 * Shows an ID-entry screen. prepare wires the shared GameView.editText to this scene, caps input
 * at 8 characters and builds three buttons. The guide text box is added on the first draw. The
 * trimmed text is captured only when the keyboard reports its Done action. draw paints it in a
 * field coloured by the highlight of child 1, the transparent input button, and procNotification
 * maps button IDs to the next theCommon.nScene.
 */
package velnerel.game.td_r_google;

import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;

public class CtrlCreateUserID extends CtrlScene implements TextView.OnEditorActionListener {

	FakeEditText editText = null;
	String strInputID = "";
	boolean bRead = false;
	int nType = 0;
	int sy = GameView.cy-30;
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {

		case R.id.edit: 
			switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:{
					// Only the Done action on the edit view updates strInputID. false is returned
					// so the event is not consumed.
					strInputID = GameView.editText.getText().toString().trim();
					return false;
				}

			}
			break;
		}
		return false;
	}

	void prepare() {
		removeAllChild();
		
		strInputID = "";
		editText = GameView.editText;
		editText.setOnEditorActionListener(this);
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION|EditorInfo.IME_ACTION_DONE);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		
		CtrlButton btn = null;
		
		btn	 = new CtrlButton(GameView.ASW-88, 15, png.prepareImages(20, 2));
		btn.setNotify(new CtrlNotify(this, 0));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		addChild(btn);
		
		// This must stay child index 1, because draw reads child.get(1).bHighlight to colour the
		// field.
		btn = new CtrlButton(GameView.cx-200, GameView.cy-10+130, 400, 50);
		btn.setNotify(new CtrlNotify(this, 1));
		btn.bTransparent = true;
		addChild(btn);
		
		btn	 = new CtrlButton(GameView.cx+100, GameView.cy+175+15, png.prepareImages(12, 1));
		btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
		btn.setNotify(new CtrlNotify(this, 3));
		addChild(btn);
	
		setBounds(0, 0, GameView.ASW, GameView.ASH);
		bClipping = false;
	}
	
	public void draw(Graphics g) {
		if (!bRead) {
			theText.read(0, 0);
			
			// The box is added after the three buttons, so their indices 0 to 2 stay unchanged.
			// The text ID is 120 plus nType.
			CtrlRichTextBox box = new CtrlRichTextBox(
					theText, 120 + nType, GameView.cx - 250, GameView.cy - 120, 500, 220, true);
			box.bViewGuideArrow = true;
			addChild(box);
			
			bRead = true;
		}
		
		png.drawGeneralImage(g, 22, 4, 0, 0);
		png.drawGeneralImage(g, 20, 0, 0, 0);
		
		png.drawGeneralImage(g, 22, 5, GameView.cx, GameView.cy+30, 3);
		png.drawGeneralImage(g, 26, nType==0?15:29, GameView.cx, 28, 17);
		
		g.setFontColor(0xffffff, 0);
		int sy = GameView.cy-10;
		g._fillRoundRect(GameView.cx-206, sy+124, 412, 100-38, 10, 0x96694c);
		g._fillRoundRect(GameView.cx-200, sy+130, 400, 50, 10, 
				child.get(1).bHighlight ? 0x000000 : 0x341f0e );
		g.setFontColor(0xffffff, -2);
		g.drawString(strInputID, GameView.cx-185, sy+137);

		super.draw(g);
		
		procNotification();
	}
	
	public boolean onReleased(int px, int py){

		boolean bHit = false;
		// Children are tried from the last added to the first, and the first that handles the
		// release stops the search. As a result, the text box sees a release before the buttons
		// do.
		for (int i = child.size() - 1; i >= 0; i--) {
			if (child.get(i).onReleased(px, py)) {
				bHit = true;
				break;
			}
		}
		return bHit;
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

			case 3:
				// An empty ID leads to scene 20 instead of 10.
				if( strInputID.length() < 1 ){
					theCommon.nScene = 20;
				}
				else {
					theCommon.nScene = 10;
				}
				break;
			}
			nNotificationID = -1;
		}
	}
	
}
