/*
 * Plays the stage-clear screen as a frame-driven state machine inside draw. nScene 0 stamps the
 * start time. State 1 grows the panel and then adds two buttons. State 2 briefly shows the empty
 * star slots. State 3 reveals earned stars one at a time with sound. Easy mode jumps from 1 to 10,
 * which shows another header and no stars. tAni is reset at each change, so every state times
 * itself from its own start. The button states copy a pressed button's ID (10 or 11) into
 * theCommon.nScene through procNotification.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlClearGame extends CtrlScene {

	long tAni;
	/**
	 * nCurStar counts stars already revealed. nOld starts at -1 so that star 0's sound plays on
	 * the first frame of state 3.
	 */
	int nCurStar = 0, nOld = -1;
	int nScene = 0;
	
	void prepare() {
		removeAllChild();
	}

	void reset() {
		
	}
	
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
			// The bounce width is kept at half the image width or more, so the panel never shrinks
			// below half size.
			if( nW < imgW/2 ){
				nW = imgW/2;
			}
			img.forceWidth( nW );
			img.drawScaled(g, GameView.cx, GameView.cy, 3);
			if( System.currentTimeMillis() - tAni > 500 ){
				// create buttons.
				for( int i = 0; i < 2; i++ ){
					CtrlButton btn = new CtrlButton( GameView.cx - 180 + i * 230, GameView.cy + 120,
							png.prepareImages(11, 3 + i) );
					btn.setNotify(new CtrlNotify(this, 10+i));
					addChild(btn);
				}
				
				tAni = System.currentTimeMillis();
				// The buttons are built only once, because the state leaves 1 in the same frame
				// that adds them.
				nScene = Map.bEasyMode ? 10 : 2;
				if( nScene==10 ) theSound.playSound(33, false, 0);
			}
		}break;
		case 2:
			if( System.currentTimeMillis() - tAni > 100 ){
				nScene = 3;
				tAni = System.currentTimeMillis();
			}
			png.drawGeneralImage(g, 11, 0, GameView.cx, GameView.cy, 3);
			png.drawGeneralImage(g, 11, 12, GameView.cx, GameView.cy - 160, 17);
			for( int i = 0; i < 3; i++ )
				png.drawGeneralImage(g, 11, 2, GameView.cx - 120 + i * 120, GameView.cy, 3);
			super.draw(g);
			drawObtainExp(g, GameView.cx-150, GameView.cy+65);
			procNotification();
			break;
		case 3:
		{	
			final int	dx = GameView.cx - 120, dy = GameView.cy;
			png.drawGeneralImage(g, 11, 0, GameView.cx, GameView.cy, 3);
			png.drawGeneralImage(g, 11, 12, GameView.cx, GameView.cy - 160, 17);
			int i;
			for( i = 0; i < 3; i++ )
				png.drawGeneralImage(g, 11, 2, dx + i * 120, dy, 3);
			long nT = System.currentTimeMillis() - tAni;
			int nStar = theApp.theCommon.map.nResultStar;
			if( nT > 300 ){ 
				// Every 300 ms one more star is committed, clamped so nCurStar never exceeds the
				// result. With a 2-star result it goes 0, 1, 2 and then stays.
				if( ++nCurStar > nStar ) nCurStar = nStar;
				tAni = System.currentTimeMillis();
			}
			else if( nCurStar < nStar ) {		
				// nC selects an overlay frame from the tenths of a second elapsed. For example, nT
				// = 150 gives nC = 1 and image 10.
				int nC = (int)(nT/100); // 0.1 sec
				if( nT < 200 ) // drawn enlarged for the first 0.2 sec
					png.drawGeneralImageScaled(g, 11, 1, dx + nCurStar*120, dy, 
							180, 160, 3);
				else
					png.drawGeneralImage(g, 11, 1, dx + nCurStar*120, dy, 3);
				png.drawGeneralImage(g, 11, nC+9, dx + nCurStar*120, GameView.cy, 3);
			}
			for( i = 0; i < 3; i++ ){
				if( nCurStar > i )
					png.drawGeneralImage(g, 11, 1, dx + i*120, dy, 3);
			}
			super.draw(g);
			drawObtainExp(g, GameView.cx-150, GameView.cy+65);
			// A sound numbered 22 plus the slot plays once for each star that starts animating,
			// and none plays after the last star is committed.
			if( nCurStar != nOld && nCurStar < nStar )
				theSound.playSound(22+nCurStar, false, 10);
			nOld = nCurStar;
			procNotification();
		}break;
		case 10:
			png.drawGeneralImage(g, 11, 0, GameView.cx, GameView.cy, 3);
			png.drawGeneralImage(g, 11, 15, GameView.cx, GameView.cy - 160, 17);
			super.draw(g);
			drawObtainExp(g, GameView.cx-150, GameView.cy+65);
			procNotification();
			break;
		}
	}
	
	/**
	 * Also used by the failed-game screen. Draws the label at (dx, dy) and theCommon.nObtainPoint
	 * as digits 250 px to its right.
	 */
	static void drawObtainExp(Graphics g, int dx, int dy) {
		_drawObtainExp(g, dx, dy, theApp.theCommon.nObtainPoint);
	}
	
	static void _drawObtainExp(Graphics g, int dx, int dy, int nbonus){
		png.drawGeneralImage(g, 11, 6, dx, dy);
		theMisc.drawNumber(g, png.prepareImages(11, 8), dx + 250, dy + 2, 35, 44, nbonus, 20);
	}

	public void procNotification() {
		if( nNotificationID != -1 ){
			theCommon.nScene = nNotificationID;
			nNotificationID = -1;
		}
	}
}
