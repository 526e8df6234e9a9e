/*
 * Shows a score result panel through a three-step state machine in draw. Step 0 records the start
 * time; step 1 bounces the panel's width for about 500 ms and then adds two buttons; step 2 draws
 * the five challenge scores, the total and an experience value, followed by the children. A
 * pressed button's ID becomes the next scene.
 */
package velnerel.game.td_r_google;

import velnerel.lib.GameView;
import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class CtrlRankResult extends CtrlScene{
	
	@Override
	void prepare() {
		this.removeAllChild();
		
		bClipping = false;
	}

	void reset(){
		
	}
	int nCurStar = 0;
	int nOld = -1;
	long tAni;
	/**
	 * Local animation step, separate from theCommon.nScene.
	 */
	int nScene = 0;
	
	@Override
	public void draw(Graphics g) {
		switch(nScene){
			case 0:
				tAni = System.currentTimeMillis();
				nScene = 1;
				break;
			case 1:
			{
				Image img = png.prepareImages(26, 10);
				
				int imgW = img.bmp.getWidth();
				// The bounce width is floored at half the image width; with a 400 px image it
				// never drops below 200.
				int nW = calcBounceEff(300, tAni, imgW, 30);
				if(nW < imgW/2) nW = imgW/2;
				img.forceWidth(nW);
				img.drawScaled(g, cx, cy, 3);
				
				// Buttons are added only here, and the step moves to 2 in the same frame, so they
				// are added once.
				if(System.currentTimeMillis() - tAni > 500){
					{
						CtrlButton btn = new CtrlButton(cx - 220, cy + 202, png.prepareImages(12, 1));
						btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
						btn.setNotify(new CtrlNotify(this, 10));
						addChild(btn);
					}
					{
						CtrlButton btn = new CtrlButton(cx - 60, cy + 202, png.prepareImages(26, 31));
						btn.nReactionType = CtrlButton.REACTION_TYPE_BOUNCE;
						btn.setNotify(new CtrlNotify(this, 20));
						addChild(btn);
					}
						
						
					tAni = System.currentTimeMillis();
					nScene = 2;
				}
			}	break;
			case 2:
			{
				
				png.drawGeneralImage(g, 26, 10, cx, cy, 3);
				
				g.setColor(0x000000);
				// Five rows 47 px apart from cy - 125; the total goes in the sixth slot, at cy +
				// 110.
				for(int i=0;i<5;i++){
					theMisc.drawNumber(g, png.prepareImages(26, 11), cx + 210, cy - 125 + i * 47,
							14, 20, def.getProtectData(theCommon.map.nChallengeScore[i]), 24);
					
				}
				
				theMisc.drawNumber(g, png.prepareImages(26, 11), cx + 210, cy - 125 + 47*5,
						14, 20, def.getProtectData(theCommon.map.nTotalScore), 24);
				
				// Integer division, so any remainder of the total is dropped from the shown value.
				CtrlClearGame._drawObtainExp(g, cx - 170, cy + 150, theCommon.map.nTotalScore / Map.nChallengeData[13]);
				
				
				super.draw(g);
				procNotification();
			}	break;
		}
	}

	public void procNotification() {
		if(nNotificationID != -1){
			// Button IDs 10 and 20 are copied directly into theCommon.nScene.
			theCommon.nScene = nNotificationID;
			
			nNotificationID = -1;
		}
	}
	

}
