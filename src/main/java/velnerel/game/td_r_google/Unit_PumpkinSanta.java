/*
 * Golem-based unit with its own attack and skill. attack shows a hit effect near the target on
 * motion frame 3 and deals damage once per pass. useSkill heals every enemy-side unit in sight
 * range, including itself, then resumes its previous state.
 */
package velnerel.game.td_r_google;

import velnerel.lib.MathExt;

public class Unit_PumpkinSanta extends Unit_Golem {

  public Unit_PumpkinSanta() {
  	super();
  	UNIT_WIDTH = 60;
		UNIT_HEIGHT = 70;
  	motionIndex = 42;
  	bEnabledSkill = true;
  	nAtkFrame = 5;
  }

	void attack() {
    if(bFreeze) return;
    pMotion.setMotion(3, nMotionDelay);
    // bBeatingFlag limits the hit to once while frame 3 shows and is reset on other frames.
    if(pMotion.nCurFrame == 3){
      if(!bBeatingFlag){ // attack
        MyObj o = new MyObj();
        o.nSubType = 8;
        // The effect x is the target x shifted by -10 plus a random value from getRand(0,20),
        // placed at half the target's height.
        o._set(atkTargetedUnit.x-10+Ctrl.theApp.getRand(0,20), atkTargetedUnit.y-atkTargetedUnit.UNIT_HEIGHT/2, OBJ_EFFECT, 300); //위치 랜덤 
        Ctrl.theCommon.map._addEffObj(o);
          if
          (atkTargetedUnit!=null)
            if(atkTargetedUnit.damaged(this))
            atkTargetedUnit = null;
        bBeatingFlag = true;
      }
    }else {
      bBeatingFlag = false;
    }
	}
  
  /**
   * There is no self check, so the boss heals itself too when in range.
   */
  void useSkill() {
    MyObj o;
    for(int i=0; i<currentMap.objs.size(); i++) {
      o = currentMap.objs.get(i);
      if(o.nObjType == OBJ_UNIT_E) {
        Unit u = (Unit)o;
        if(MathExt.getLength(u.x, u.y, x, y)<=nSightRange) {
          u.recoveryHP(nSkillValue);
        }
      }
    }
    
    nState = nOldState;
    gogo();
  }  
  
}
