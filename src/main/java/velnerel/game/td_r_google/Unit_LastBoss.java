/*
 * Golem-based final boss with a skill and a splash attack. useSkill buffs nearby enemy-side units
 * and then resumes the previous state. When dying it plays a summon motion, spawns ten type-98
 * units on its line and only then becomes dead. atkMotion damages every OBJ_UNIT within 100 of a
 * point 80 px toward its target.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

public class Unit_LastBoss extends Unit_Golem {

	/**
	 * Kept apart from currentMap; used only to summon minions on death.
	 */
	Map curMap;
	
  public Unit_LastBoss(Map map) {
  	super();
  	curMap = map;
  	UNIT_WIDTH = 90;
		UNIT_HEIGHT = 95;
  	motionIndex = 38;
  	bEnabledSkill = true;
  	nAtkFrame = 7; //hit motion
  }

  void useSkill() {
  	// Values 0 and 1 each pick a pair of effects; any other value takes the default pair of shield
  	// plus heal.
  	int nType = Ctrl.theApp.getRand(0, 2);
  	Unit u=null;
    MyObj o;
    int i; 
    
    for(i=0; i<currentMap.objs.size(); i++) {
      o = currentMap.objs.get(i);
      if(o.nObjType == OBJ_UNIT_E && o!=this) {
				u = (Unit)o;
				if(MathExt.getLength(u.x, u.y, x, y)<=nSightRange) {
					switch(nType) {
						case 0 : 
							// The shield is nSkillValue percent of max health: 1000 health at
							// value 20 gives 200. Speed gets nSkillValue*100.
							u.shield(u.nHealth*nSkillValue/100); 
				    	u.fast(nSkillValue*100);
      			break;
      			case 1 : 
      				u.recoveryHP(nSkillValue);
				    	u.fast(nSkillValue*100);
      			break;
      			default : 
      				u.shield(u.nHealth*nSkillValue/100); 
      				u.recoveryHP(nSkillValue);
      			break;
	      	}
				}
			}
		}
  	// Restores the state saved before the skill and resumes moving.
  	nState = nOldState;
  	gogo();
    
	}
  
	void draw(Graphics g) {
		switch(nState) {
			case UNIT_DYING :
	 			stop();
	      bLeft = nCurAngle>180;
				pMotion.setMotion(4, nMotionDelay); //call minions
		    pMotion.bLoop = false;
		    if(pMotion.isEnd()) {
		    	// Each of the ten summons is counted in nChildUnitCnt.
		    	for(int i=0; i<10; i++) {
		    		curMap.addUnit(98, nChoicedLine, this, false);
		    		nChildUnitCnt++;
		    	}
				 	gogo();
		    	nState = UNIT_DEAD;
		    	
		    	return;
		    	
		    }
	      if(bLeft ) pMotion.drawFlipH(g, x, y);
	      else       pMotion.     draw(g, x, y);
	      
			break;
			
			default :
				super.draw(g);
				
			break;
			
		}
		
	}
	
	void atkMotion(int atkFrame) {
		if(pMotion.nCurFrame == atkFrame) {
      if(!bBeatingFlag){
        if(atkTargetedUnit!=null){
        	int sx = x+(atkTargetedUnit.x<x?-80:80);
        	int damage = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
        	MyObj o;
			   	Unit u;
			   	
			    // Scans Ctrl.theCommon.map rather than currentMap, and skips units whose state is
			    // past UNIT_READY.
			    for(int i=0; i<Ctrl.theCommon.map.objs.size(); i++) {
			      o = Ctrl.theCommon.map.objs.get(i);
			      if(o.nObjType == OBJ_UNIT ) {
							u = (Unit)o;
							
							if(u.nState>UNIT_READY) continue;
							if(((int)MathExt.getLength(sx, y, u.x, u.y))<=100) {
	      				if(u._damaged(ATK_TYPE_FIXED, damage, false, true)) {
			            // The target is cleared only when the unit killed is the current target.
			            if(u==atkTargetedUnit) atkTargetedUnit = null;
	      				}
							}
						}
					}
      	}
      	bBeatingFlag = true;
     	}
   	}else {
			bBeatingFlag = false;
		}
	}
	

  
  
}
