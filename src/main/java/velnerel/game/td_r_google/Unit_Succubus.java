/*
 * A golem-type enemy whose skill calls fast with nSkillValue * 100 on every other enemy-type unit
 * within its sight range, then restores its previous state and resumes moving.
 */
package velnerel.game.td_r_google;

import velnerel.lib.MathExt;

public class Unit_Succubus extends Unit_Golem
{
	public Unit_Succubus() 
	{
		super();
		UNIT_WIDTH = 60; UNIT_HEIGHT = 70;
		motionIndex = 39;
		bEnabledSkill = true;
		nAtkFrame = 4;
	}
	
	void useSkill()
	{
		for(int i=0;i<currentMap.objs.size();i++)
		{
			MyObj o = currentMap.objs.get(i);
			if(o.nObjType == OBJ_UNIT_E && o != this)
    		{
    			Unit u = (Unit)o;
    			if( MathExt.getLength(u.x, u.y,x, y) <= nSightRange )
				{
    				u.fast(nSkillValue*100); 
				}
    		}
		}
		nState = nOldState;
		gogo();
	}
}
