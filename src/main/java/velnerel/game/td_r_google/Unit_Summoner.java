/*
 * A golem-type unit whose skill summons units of type 99 on its own line, then restores its
 * previous state.
 */
package velnerel.game.td_r_google;

public class Unit_Summoner extends Unit_Golem
{
	Map curMap = null;
	int MAX_SUMMONEDMON_CNT = 6;
	public Unit_Summoner(Map map) 
	{
		super();
		curMap = map;
		UNIT_WIDTH = 32; UNIT_HEIGHT = 46;
		motionIndex = 12;
		bEnabledSkill = true;
		nAtkFrame = 3;
	}
	void useSkill()
	{
		gogo();
		addMon(x, y, nSkillValue);
		stop();
		nState = nOldState;
		gogo();
	}
	void addMon(int x, int y, int nCnt)
	{
		// With nSkillValue 4 and five children alive, only one more is added.
		for(int i=0;i<nCnt && MAX_SUMMONEDMON_CNT > nChildUnitCnt; i++)
		{
			curMap.addUnit(99, nChoicedLine, this,false);
			nChildUnitCnt++;
		}
	}
}
