/*
 * Unit_BoxMon variant with its own size and motion set 47. Its shadow is image 11, drawn at gy-2.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class Unit_DropMon2 extends Unit_BoxMon {
	public Unit_DropMon2() {
		UNIT_WIDTH = 32;
		UNIT_HEIGHT = 30;
		motionIndex=47;		
	}	
	void drawShadow(Graphics g, int _y){
		int nR= (gy - _y)*100/(Math.abs(sy)+gy);
		Image img;
		img=Ctrl.png.prepareImages(pMotion.motionData.strMMR,11);
		Ctrl.png.drawGeneralImageScaled(g, img, sx, gy-2, (img.bmp.getWidth()*(nR+100))/100, (img.bmp.getHeight()*(nR+100))/100, 3);
	}
}
