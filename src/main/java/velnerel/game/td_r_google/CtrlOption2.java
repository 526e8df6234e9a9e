/*
 * Builds a full-screen options panel with two volume sliders, a top button, three stacked buttons
 * and an ads toggle with a text title. Each draw frame paints the backdrop, panel and children,
 * copies both slider rates into theSound, draws the toggle's indicator, then handles one pending
 * notification. Button IDs 100, 900, 200 or 300, and 999 are handed on unchanged as scene numbers.
 * prepare must run first, since draw casts children 0 and 1 to CtrlScrollBar.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlOption2 extends CtrlScene{
	
	@Override
	void prepare() {
		this.removeAllChild();
		
		int iy = cy - 10;
		// Sliders are added first so they stay children 0 and 1; i = 0 is BGM and i = 1 is FX, 120
		// px apart starting at cy - 10.
		for(int i=0;i<2;i++){
			Image img = png.prepareImages(27, 2);
			
			CtrlScrollBar s = new CtrlScrollBar(img, png.prepareImages(27, 3), png.prepareImages(27, 1),
					i==0?theSound.nBGM:theSound.nFX);
			s.setBounds(cx - 220, i * 120 + iy, (int)img.getWidth(), (int)img.getHeight());
			
			// The slider index is its notify ID, which procNotification's "< 2" test relies on.
			s.setNotify(new CtrlNotify(this, i));
			addChild(s);
		}
		
		{
			CtrlButton btn = new CtrlButton(cx + 155, cy - 150, png.prepareImages(13, 9));
			btn.setNotify(new CtrlNotify(this, 999));
			btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
			addChild(btn);
		}
		
		{
			// The three stacked buttons share x = cx + 60; y starts at cy - 45 and grows by 70 per
			// button, giving cy - 45, cy + 25 and cy + 95.
			int x = cx + 60;
			int y = cy - 45;
	
			{	
				CtrlButton btn = new CtrlButton(x, y, png.prepareImages(27, 4));
				btn.setNotify(new CtrlNotify(this, 100));
				btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
				addChild(btn);
				y = y + 70;
			}
			{	
				CtrlButton btn = new CtrlButton(x, y, png.prepareImages(27, 5));
				btn.setNotify(new CtrlNotify(this, 900));
				btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
				addChild(btn);
				y = y + 70;
			}
			{
				CtrlButton btn;
				
				// The third button's image and ID depend on the sign-in check: ID 300 when logged
				// in, 200 otherwise.
				if(ToyDefender.mInstance.GooglePlusIsLoggedin()){
					btn = new CtrlButton(x + 12, y, png.prepareImages(27, 6));
					btn.setNotify(new CtrlNotify(this, 300));
				}else{
					btn = new CtrlButton(x + 12, y, png.prepareImages(27, 7));
					btn.setNotify(new CtrlNotify(this, 200));
				}
				btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
				addChild(btn);
			}
			
			String str = def.getString(18);
			// Width is the title's pixel width plus 20; for a 160 px title, strW is 180 and x is
			// cx - 90 + 35 = cx - 55.
			strW = (int)GameView.mGameCanvas.getStringPixelLength(str) + 20;
			btnAds = new CtrlButton(cx - strW/2 + 35, cy + 220, strW, 56, 0x695241, 0xffffff);
			btnAds.setTitle(str);
			btnAds.setNotify(new CtrlNotify(this, 777));
			// The toggle starts from the stored theApp.bBlockAds value.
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
		
		png.drawGeneralImage(g, 0, 0, 0, 0, 20);
		theApp.darkenScreen(g, 50);
		
		png.drawGeneralImage(g, 27, 0, cx, cy, 3);
		
		super.draw(g);
		
		// Slider rates are pushed into theSound every frame, so volume tracks a drag at once.
		for(int i=0;i<2;i++){
			CtrlScrollBar s = (CtrlScrollBar)getChildAt(i);
			if(i == 0)theSound.nBGM = s.rate;
			else theSound.nFX = s.rate;
		}
		
		if(btnAds != null){
			png.drawGeneralImage(g, 13, btnAds.bChecked?13:12, btnAds.x - 10, cy + 220 + 28, 10);
		}
		procNotification();
	}

	public void procNotification() {
		// -1 means nothing pending; slider IDs reapply volume, 777 flips the toggle and saves it
		// to theApp, anything else becomes the scene, then the ID is cleared.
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
	 * Stores the ID only; procNotification acts on it during the next draw.
	 */
	public void btnNotified(int nBtnID){
		nNotificationID = nBtnID;
	}
}
