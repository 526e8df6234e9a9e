/*
 * Plays the failed-game screen as a state machine inside draw. State 0 stamps the time. State 1
 * grows the panel with the clear screen's bounce and, after 500 ms, adds three buttons that notify
 * 20 to 22. State 2 drops a stamp image, shakes the panel and shows the exp and a count.
 * procNotification copies the pressed button's ID into theCommon.nScene.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlFailedGame extends CtrlScene {

	long		tAni;
	int 	nScene = 0;
	int		nVib = 0;
	
	void prepare() {
		removeAllChild();
	}

	void reset() { }
	
	public void draw(Graphics g) {
		switch(nScene){
		case 0:
			tAni = System.currentTimeMillis();
			nScene = 1;
			break;
		case 1:{
			Image img = png.prepareImages(11, 0);
			int imgW = img.bmp.getWidth();
			int nW = calcBounceEff(300, tAni, imgW, 30);
			if( nW < imgW/2 ){
				nW = imgW/2;
			}
			img.forceWidth( nW );
			img.drawScaled(g, GameView.cx, GameView.cy, 3);
			if( System.currentTimeMillis() - tAni > 500 ){
				// create buttons.
				int []btn_ax = new int[]{0, -5, -27 };
				for( int i = 0; i < 3; i++ ){
					CtrlButton btn = new CtrlButton( GameView.cx - 250 + i * 143 + btn_ax[i], GameView.cy + 120,
							png.prepareImages(11, 3 + i) );
					btn.setNotify(new CtrlNotify(this, 20+i));
					addChild(btn);
				}
				nScene = 2;
				tAni = System.currentTimeMillis();
			}
		}break;
		case 2:{ // page 2.
			Image img = png.prepareImages(11, 7);
			
			long nT = System.currentTimeMillis() - tAni;
			if( nT > 200 ){
				if( nVib==0 ){
					theSound.playSound(25, false, 10);
				}
				nT = 200;
				nVib++;
			}

			// Long integer division makes the width change in steps: 3x at nT = 0, 2x up to 100
			// ms, and 1x from 101 ms on.
			int nW = (int)(img.bmp.getWidth() * ((300-nT)/100));
			int offY = 0;
			// Once nT passes 200, nVib counts frames. Frames 1 and 2 shift the panel by +10 and
			// then -10 px, and the sound plays only on the first.
			if( nVib >0 && nVib < 3 ){
				if( (nVib%2)==0 ){
					offY = -10;
				}
				else {
					offY = +10;
				}
			}
			png.drawGeneralImage(g, 11, 0, GameView.cx, GameView.cy + offY, 3);
			png.drawGeneralImage(g, 11, 12, GameView.cx, GameView.cy - 165 + offY, 17);
			img.forceWidth( nW );
			img.drawScaled(g, GameView.cx, GameView.cy-20, 3);
			
			CtrlClearGame.drawObtainExp(g, GameView.cx-150, GameView.cy+65);
			super.draw(g);

			theMisc._drawNumber(g, png.prepareImages(11, 14), GameView.cx+210, GameView.cy+131, 
					19, 25,
					def.getProtectData(theCommon.nItemContinue),
					19, 20 );
						
			procNotification();
		}break;
		}
	}
	
	
	
	public void procNotification() {
		if( nNotificationID != -1 ){
			theCommon.nScene = nNotificationID;
			nNotificationID = -1;
		}
	}
}
