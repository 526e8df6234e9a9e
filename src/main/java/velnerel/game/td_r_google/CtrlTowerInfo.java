/*
 * Shows an info popup for tower theCommon.nShowTower. draw runs in three states: state 0 records
 * the start time, and state 1 bounces the panel in and after 500 ms adds a rich text box and a
 * close button with ID 999. State 2 draws the panel, the header for nType and the tower image,
 * then the children, and handles notifications.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlTowerInfo extends CtrlScene {
	int nType = 0;
	int nCurStar = 0;
	String strTitle;
	String strExplain;
	
	long tAni;
	int nScene = 0;
	
	void prepare() {
		removeAllChild();
	}
	
	void reset() {
	}
	
	public void draw(Graphics g) {
		switch(nScene) {
		case 0:
			tAni = System.currentTimeMillis();
			nScene++;
			break;
		case 1:
			Image img;
			img = png.prepareImages(12, 0);
				
			int maxW = img.bmp.getWidth();
			int nW = calcBounceEff(300, tAni, maxW, 30);
			if (nW < maxW / 2) nW = maxW / 2; //-- 너무작아서 안보임.
			img.forceWidth(nW);
			img.drawScaled(g, GameView.cx, GameView.cy, 1 | 2);
			
			if (System.currentTimeMillis() - tAni > 500) {
				g.setFontBgColor(0xFFFFFFFF);
				
				// nType 2 reads text section 12 and tower images from set 21. Other types read
				// section 11 and images 3 + tower from set 12.
				if (nType == 2)
					theText.read( 0, 12);
				else
					theText.read( 0, 11);
				
				CtrlRichTextBox ctrl = new CtrlRichTextBox(theText, theCommon.nShowTower, GameView.cx + 10, GameView.cy - 100, 240, 240, true);
				ctrl.bViewGuideArrow = true;
				ctrl.scroll.clr = 0;
				addChild(ctrl);
				
				CtrlButton btn = new CtrlButton(GameView.cx + 100, GameView.cy + 155, png.prepareImages(12, 1));
				btn.setNotify(new CtrlNotify(this, 999));
				addChild(btn);

				nScene++;
			}
			break;
		case 2:
			png.drawGeneralImage(g, 12, 0, GameView.cx, GameView.cy, 1 | 2);
			
			png.drawGeneralImage(g, 12, 15 + nType, GameView.cx, GameView.cy - 140, 1 | 2);
			
			if (nType == 2)
				png.drawGeneralImage(g, 21, theCommon.nShowTower, GameView.cx - 125, GameView.cy + 10, 1 | 2);
			else
				png.drawGeneralImage(g, 12, 3 + theCommon.nShowTower, GameView.cx - 125, GameView.cy + 10, 1 | 2);

			super.draw(g);
			procNotification();
			break;
		}
	}
	
	public void procNotification() {
		if (nNotificationID != -1) {
			// The pressed button's ID becomes the scene, so the close button moves to scene 999.
			theCommon.nScene = nNotificationID;
			nNotificationID = -1;
		}
	}
}
