/*
 * Dropped Unit_BoxMon variant whose death motion is never mirrored and whose shadow, image 12,
 * grows half as much.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class Unit_DropMon1 extends Unit_BoxMon {
	public Unit_DropMon1() {
		UNIT_WIDTH = 45;
		UNIT_HEIGHT = 80;				
		motionIndex=46;		
	}	
	void draw(Graphics g) {		
		if (nState == UNIT_DYING) {
			bLeft = nCurAngle > 180;
			pMotion.setLoop(false);
			pMotion.setMotion(4, nMotionDelay);
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
			} else {
				pMotion.draw(g, x, y);
				Y = y;
			}
		}else {
			super.draw(g);
		}
	}
	void drawShadow(Graphics g, int _y){
		// The factor 50 caps the size at 150% when sy ≤ 0: sy -50, gy 150 and _y -50 give nR 50.
		int nR= (gy - _y)*50/(Math.abs(sy)+gy);
		Image img;
		img=Ctrl.png.prepareImages(pMotion.motionData.strMMR,12);
		Ctrl.png.drawGeneralImageScaled(g, img, sx, gy-1, (img.bmp.getWidth()*(nR+100))/100, (img.bmp.getHeight()*(nR+100))/100, 3);
	}

}
