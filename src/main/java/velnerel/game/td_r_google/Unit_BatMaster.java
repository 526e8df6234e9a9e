/*
 * Unit_Bat whose skill lays a BatEgg at its own position, then restores its previous state and
 * resumes walking.
 */
package velnerel.game.td_r_google;

public class Unit_BatMaster extends Unit_Bat {
	Map curMap;
	public Unit_BatMaster(Map tMap){
		curMap=tMap;
		UNIT_WIDTH=65;
		UNIT_HEIGHT=65;
		motionIndex=40;	
		bEnabledSkill=true;
	}	
	void prepareData(int nType){
		super.prepareData(nType);
		// For example, nSkillDelay 10 and a roll of -2 gives now + 8000.
		tSkillReload=WorldTimer.getTime()+(nSkillDelay+Ctrl.theApp.getRand(-2,2))*1000;
	}
	void useSkill(){			
		BatEgg o=new BatEgg(curMap, this);
		o.set(x, y, OBJ_EGG, 0, 0);
		curMap._addObj(o);
		nState = nOldState;
		gogo();
	}       	
}
