/*
 * Builds the options panel: two volume sliders, a button at the top and, only outside a stage, a
 * second button plus a toggle button with a text title. Each draw frame paints the backdrop and
 * panel, draws the children, copies both slider rates into theSound, draws the toggle's indicator,
 * then handles at most one pending notification. prepare must run before draw, because draw casts
 * children 0 and 1 to CtrlScrollBar.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlOption extends CtrlScene{

	/**
	 * Vertical offset for the whole layout; it starts at -30, and prepare sets it to 0 when a
	 * stage is playing.
	 */
	int yy = -30;
	@Override
	void prepare() {
		this.removeAllChild();
		
		if(theCommon.bPlayingStage)yy = 0;
		
		int iy = cy - 40 + yy;
		// The sliders are added first so they are children 0 and 1, the indices draw reads back; i
		// = 0 is BGM, i = 1 is FX, 145 px apart.
		for(int i=0;i<2;i++){
			Image img = png.prepareImages(13, 6);
			
			CtrlScrollBar s = new CtrlScrollBar(img, png.prepareImages(13, 5), png.prepareImages(13, 7),
					i==0?theSound.nBGM:theSound.nFX);
			s.setBounds(cx - 170, i * 145 + iy, (int)img.getWidth(), (int)img.getHeight());
			// The notify ID equals the slider index, so procNotification's "< 2" branch catches
			// both sliders.
			s.setNotify(new CtrlNotify(this, i));
			addChild(s);
		}
		
		{
			CtrlButton btn = new CtrlButton(cx + 155, cy - 150 + yy, png.prepareImages(13, 9));
			btn.setNotify(new CtrlNotify(this, 999));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btn);
		}

		if(!theCommon.bPlayingStage){
			CtrlButton btn = new CtrlButton(cx - 155, cy + 160 + yy, png.prepareImages(13, 10));
			btn.setNotify(new CtrlNotify(this, 900));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btn);
			
			String str = def.getString(18);
			// The button is the title's pixel width plus 20, then shifted 35 px right of centre;
			// for a 200 px title, strW is 220 and x is cx - 75.
			strW = (int)GameView.mGameCanvas.getStringPixelLength(str) + 20;
			btnAds = new CtrlButton(cx - strW/2 + 35, cy + 220, strW, 56, 0x695241, 0xffffff);
			btnAds.setTitle(str);
			btnAds.setNotify(new CtrlNotify(this, 777));
			btnAds.bChecked = theApp.bBlockAds;
			addChild(btnAds);
		}
		
		bClipping = false;
	}

	void reset(){
		
	}
	
	int strW = 0;
	CtrlButton btnAds = null;
	
	@Override
	public void draw(Graphics g) {
		if(!theCommon.bPlayingStage){
			png.drawGeneralImage(g, 0, 0, 0, 0, 20);
			theApp.darkenScreen(g, 50);
		}
		else{
			theCommon.map.gogogo(g);
			theApp.darkenScreen(g, 50);
		}
		
		png.drawGeneralImage(g, 13, 8, cx, cy + yy, 3);
		
		super.draw(g);
		
		// Rates are written back every frame, so theSound follows a drag before any notification
		// arrives.
		for(int i=0;i<2;i++){
			CtrlScrollBar s = (CtrlScrollBar)getChildAt(i);
			if(i == 0)theSound.nBGM = s.rate;
			else theSound.nFX = s.rate;
		}
		
		// btnAds is created only outside a stage; the frame drawn left of it (13 or 12) follows
		// its checked state.
		if(btnAds != null){
			png.drawGeneralImage(g, 13, btnAds.bChecked?13:12, btnAds.x - 10, cy + 220 + 28, 10);
		}
		procNotification();
	}

	public void procNotification() {
		// -1 means nothing pending; any ID other than 0, 1 or 777 (such as 999 or 900) becomes the
		// next scene, and the ID is cleared so it is handled once.
		if(nNotificationID != -1){
			if(nNotificationID < 2){
				theSound.setAllVolume();
			}
			else if(nNotificationID == 777){
				if(btnAds != null){
					btnAds.bChecked = !btnAds.bChecked;
					theApp.bBlockAds = btnAds.bChecked;
				}
			}
			else{
				theApp.theCommon.nScene = nNotificationID;
			}
			nNotificationID = -1;
		}
	}

	/**
	 * Only records the ID; the action runs in procNotification during the next draw.
	 */
	public void btnNotified(int nBtnID){
		nNotificationID = nBtnID;
	}
}
