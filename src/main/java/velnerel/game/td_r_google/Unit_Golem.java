/*
 * Heavy melee unit whose skill gives a shield of nSkillValue to nearby OBJ_UNIT_E units. draw
 * steps nState each frame. In UNIT_FIGHT it stops, checks the skill and calls attack, which lands
 * damage through atkMotion on frame nAtkFrame. UNIT_USE_SK plays motion 5 once, after which
 * useSkill restores nOldState.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

// 골렘	
public class Unit_Golem extends Unit {
	public Unit_Golem() {
		UNIT_WIDTH = 70;
		UNIT_HEIGHT = 80;
		motionIndex = 14;
		bEnabledSkill = true;
		nAtkFrame=6;
	}
	void prepareData(int nType) {
		super.prepareData(nType);
		// The first skill is scheduled nSkillDelay seconds ahead plus a random offset from
		// getRand(-2, 2), scaled by 1000.
		tSkillReload = WorldTimer.getTime()+(nSkillDelay + Ctrl.theApp.getRand(-2, 2)) * 1000;
	}
	void attack() {
		// A frozen golem neither swings nor deals damage.
		if (!bFreeze) {
			pMotion.setMotion(3, nMotionDelay);
			atkMotion(nAtkFrame);
		}
	}	
	boolean isFly() {
		return false;
	}
	void draw(Graphics g) {
		findPath();
		switch (nState) { // Motion
		case UNIT_USE_SK: // SKILL
			stop();
			bLeft = nCurAngle>180;
			pMotion.setMotion(5, nMotionDelay);
			pMotion.bLoop = false;
			if (pMotion.isEnd())
				useSkill();
			break;
		case UNIT_FIGHT:
			if (atkTargetedUnit == null) { // 상대가 없음.
				bBeatingFlag = false;
				if (pMotion.isEnd()) {
					nState = UNIT_MOVE;
					gogo();
				}
			} else {
				stop();
				availableSkill();
				// The golem faces left only when the target is strictly to its left.
				bLeft = atkTargetedUnit.x >= x ? false : true;
				attack();
			}
			break;
		case UNIT_DYING:
			bLeft = nCurAngle > 180;
			pMotion.setMotion(4, nMotionDelay);
			pMotion.bLoop = false;
			if (pMotion.isEnd()) {
				nState = UNIT_DEAD;
				return;
			}
			break;
		default:
			bLeft = false;
			availableSkill();
			int nA = nCurAngle;
			if (nA >= 45 && nA <= 315) {
				if (nA < 135) {
					pMotion.setMotion(2, nMotionDelay);
				} else if (nA < 225) {
					pMotion.setMotion(0, nMotionDelay);
				} else if (nA <= 315) {
					bLeft = true;
					pMotion.setMotion(2, nMotionDelay);
				}
			} else {
				pMotion.setMotion(1, nMotionDelay);
			}
			if (nState == UNIT_MOVE && atkTargetedUnit == null)
				gogo();
			break;
		}
		if (bLeft)
			pMotion.drawFlipH(g, x, y);
		else
			pMotion.draw(g, x, y);
		drawHealthBar(g);
		Y = y;
	}
	
	void atkMotion(int atkFrame){
		// bBeatingFlag latches, so damage lands once per pass through the frame. A true result
		// from damaged drops the target.
		if (pMotion.nCurFrame == atkFrame) {
			if (!bBeatingFlag) {
				if (atkTargetedUnit != null
						&& atkTargetedUnit.damaged(this))
					atkTargetedUnit = null;
				bBeatingFlag = true;
			}
		} else
			bBeatingFlag = false;				
	}	
	void useSkill() {		
		for(int i=0; i<currentMap.objs.size(); i++){			
			MyObj o=currentMap.objs.get(i);
			if(o.nObjType==OBJ_UNIT_E && o!=this){			
				Unit u=(Unit)o;
				// Only units at or below UNIT_FIGHT within nSightRange are shielded, and the golem
				// skips itself.
				if(u.nState <= UNIT_FIGHT && MathExt.getLength(u.x, u.y, x, y)<=nSightRange){
					u.shield(nSkillValue);
				}
			}
		}			
		
		nState = nOldState;
		gogo();
	}
}
