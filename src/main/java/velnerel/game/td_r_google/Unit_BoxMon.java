/*
 * Unit that first falls from (sx, sy) straight down to height gy over a growing shadow, then plays
 * an appear motion, and after that behaves as a Unit_Wolf. The drop and appear states draw at sx
 * rather than x. The dying motion depends on bDeBuff.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.Image;

public class Unit_BoxMon extends Unit_Wolf {
	/**
	 * World time when the fall began; fall distance is measured from it.
	 */
	long tDrop;
	int gy;
	int _nFlowTime, sy, sx;
	boolean bDeBuff=false;
	public Unit_BoxMon() {
		UNIT_WIDTH = 30;		// 유닛내부의 충돌기준점으로 사용한다.
		UNIT_HEIGHT = 36;					
		motionIndex=45;
		nAtkFrame=1;		
		sy=0; sx=0;
	}
	/**
	 * Hit test on a box 10 larger on each side, with edges excluded. For a 30x36 unit at
	 * (100,100), px must be in 76..124.
	 */
	boolean inRectExt(int px, int py){		
		int _x = x - (UNIT_WIDTH / 2+10);
		int _y = y - (UNIT_HEIGHT / 2+10);		
		return ((px > _x) && (px < _x + UNIT_WIDTH + 20) && (py > _y) && (py < _y
				+ UNIT_HEIGHT + 20));			
	}	
	void draw(Graphics g) {				
		if (nState == UNIT_DROP) {
			// sx, sy : originate x y position , gy : goal y position
			pMotion.setMotion(5, 200);			
			long nD=WorldTimer.getTime()-tDrop;
			// The fall speed is 100 per second: 1234 ms gives 123, since the long division
			// truncates before widening.
			double nCL=100*nD/1000;
			int _y=sy+(int)nCL;
			if(_y>gy){
				_y=gy;
				nState=UNIT_APPEAR;
			}
			drawShadow(g, _y);
			pMotion.draw(g, sx, _y);			
			Y = UUID + 10000;
		}else if (nState == UNIT_APPEAR) {
			pMotion.setMotion(6, 200);
			pMotion.bLoop = false;
			if (pMotion.isEnd()) {
				// When the appear motion ends, nStartTime moves back by _nFlowTime.
				nStartTime = nStartTime - _nFlowTime;
				nState = UNIT_MOVE;								
				gogo();
			}			
			pMotion.draw(g, sx, gy);			
			Y = UUID + 10000;
		} else if (nState == UNIT_DYING) {
			bLeft = nCurAngle > 180;
			pMotion.setLoop(false);
			// The DeBuff..
			pMotion.setMotion(bDeBuff?7:4, nMotionDelay);
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
			} else {
				if (bLeft)
					pMotion.drawFlipH(g, x, y);
				else
					pMotion.draw(g, x, y);
				Y = y;
			}
		}else {
			super.draw(g);
		}
	}
	void drawShadow(Graphics g, int _y){
		// The shadow grows with height. With sy -50 and gy 150, _y 50 gives nR 50 and a 150% size;
		// on landing nR is 0, which gives 100%.
		int nR= (gy - _y)*100/(Math.abs(sy)+gy);
		Image img;
		img=Ctrl.png.prepareImages(pMotion.motionData.strMMR,34);
		Ctrl.png.drawGeneralImageScaled(g, img, sx+3, gy-1, (img.bmp.getWidth()*(nR+100))/100, (img.bmp.getHeight()*(nR+100))/100, 3);
	}
	

}
