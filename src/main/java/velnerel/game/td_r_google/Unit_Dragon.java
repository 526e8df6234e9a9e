/*
 * Unit_Wolf that, once health drops below 30%, switches permanently to OFFSET 4 and adds 100 to
 * nUnitType.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

// 드래곤
public class Unit_Dragon extends Unit_Wolf {
	public Unit_Dragon(){			
		UNIT_WIDTH = 70;
		UNIT_HEIGHT = 70;
		motionIndex=43;
		nAtkFrame=5;
	}
	void draw(Graphics g){
		if (nState == UNIT_DYING) {			
			bLeft = nCurAngle > 180;
			pMotion.setLoop(false);			
			pMotion.setMotion(OFFSET + 4, nMotionDelay);
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
				return;
			} else {
				if (bLeft)
					pMotion.drawFlipH(g, x, y);
				else
					pMotion.draw(g, x, y);
				Y = y;
			}
		}else {	
			// In that phase, a state below UNIT_READY clears both sides' targeting and forces
			// UNIT_MOVE before the inherited draw.
			if(OFFSET==4 && nState<UNIT_READY){
				if(atkTargetedUnit!=null)
					atkTargetedUnit.atkTargetedUnit=null;
				atkTargetedUnit=null;
				nState=UNIT_MOVE;
			}
			super.draw(g);			
		}
		// This happens once, since OFFSET stays 4; with nHealth 500 it triggers below 150.
		if(OFFSET==0 && nCurHealth < ((nHealth*30)/100)){
			OFFSET=4;
			nUnitType+=100;
		}
	}
	
}
