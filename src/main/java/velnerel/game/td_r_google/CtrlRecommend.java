/*
 * Draws only its children, which prepare clears; btnNotified maps IDs 0 to 2 to scenes 10 to 12, 3
 * to 999 and 4 to 100, and ignores others.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

public class CtrlRecommend extends CtrlScene{
	
	@Override
	void prepare() {
		this.removeAllChild();
	}

	long nAniTime;
	
	@Override
	public void draw(Graphics g) {
		super.draw(g);
	}

	public void btnNotified(int nBtnID){
		switch(nBtnID){
		
		case 0:
		case 1:
		case 2:
			theCommon.nScene = 10 + nBtnID;
			break;
			
		case 3:
			theCommon.nScene = 999;
			break;
			
		case 4:
			theCommon.nScene = 100;
			break;
		}
	}
	
}
