/*
 * Shows the ending. A wide image scrolls left over 20 seconds while the screen fades in, and once
 * it finishes any press moves to scene 999. A skip button is added only when the first open of
 * "TD.end" succeeds. Otherwise the second open writes 1004 and closes.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlEnding extends CtrlScene {
	long tAni = 0;
	boolean	bEnd = false;
	
	void prepare() {
		
		removeAllChild();
		
		boolean bShowButton = false;
		
		if( theRMS.open("TD.end", false) ){
			bShowButton = true;
		}
		else if( theRMS.open("TD.end", true) ){
			theRMS.writeInt(1004);
			theRMS.close();
		}
		
		if( bShowButton ){
			Image img = png.prepareImages(14, 17);
			CtrlButton btn = new CtrlButton(GameView.ASW-150, 20, img);
			btn.setNotify(new CtrlNotify(this, 999));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btn);
			theRMS.close();
		}
		setBounds(0, 0, GameView.ASW, GameView.ASH);
		bClipping = false;
		
		tAni = System.currentTimeMillis();
		bEnd = false;
	}

	public void draw(Graphics g) {
		g.setColor(0x808080);
		g.fillRect(0, 0, GameView.ASW, GameView.ASH);
		
		int nT = (int)(System.currentTimeMillis() - tAni);
		int nM = 1355;
		// nX runs from 0 to 1355 over 20000 ms. At 10000 ms it is 677, which gives nPos = -422.
		// The image stays still until nX passes 255.
		int nX = nT*nM/20000;
		if( nX>nM ){
			nX = nM;
			bEnd = true;
		}
		int nPos = nX>255 ? -(nX-255) : 0;
		png.drawGeneralImage(g, 25, 0, nPos, 0 );
		
		super.draw(g);
		
		// fade in during the first part of the scroll
		if( nX<=255 ){
			// The darkening falls from 255 to 0 as nX reaches 255, about 3.8 s in.
			g.darkenRect(0, 0, GameView.ASW, GameView.ASH, 255-nX );
		}

		procNotification();
	
	}
	
	public boolean onPressed(int px, int py){
		boolean b;
		if( bEnd ){
			nNotificationID = 999;
			b = true;
		}
		else
			b = super.onPressed(px, py);
		return b;
	}
	
	public void procNotification() {
		if( nNotificationID != -1 ){
			theCommon.nScene = nNotificationID;
			nNotificationID = -1;
		}
	}
	
}
