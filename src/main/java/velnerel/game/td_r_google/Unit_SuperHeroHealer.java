/*
 * The same hero as the dealer but with its own motion set and masteries. Armor is set rather than
 * added, and mastery 5063 shortens the cooldown in milliseconds. spRate both raises the heal
 * percentage and widens spRange, so spRate 20 gives a range of 90.
 */
package velnerel.game.td_r_google;

import velnerel.lib.mmr.Motion;

public class Unit_SuperHeroHealer extends Unit_SuperHeroDealer
{
	public Unit_SuperHeroHealer(TowerBase t, Map map) 
	{
		super(t, map);
	}
	void loadMotion()
	{
		OFFSET = 8;
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 55;
		try
		{
			if(pMotion != null)
			{
				pMotion = null;
			}
			pMotion = new Motion();
			pMotion.initData( Ctrl.theMMR.load(23) );
			pMotion.setMotion(0, nMotionDelay);
		}
		catch(Exception e) {}
		bEnabledSkill = true;
		nNaturalArmor = Ctrl.theCommon.findMasteryID(5062).getAuctualEffValue();
		
		spCoolTime = nSkillDelay * 1000 - Ctrl.theCommon.findMasteryID(5063).getAuctualEffValue();
		spRate = Ctrl.theCommon.findMasteryID(5071).getAuctualEffValue();
		spRange = spRate + 70;
		nSkillRate = Ctrl.theCommon.findMasteryID(5081).getAuctualEffValue();
		nDecreaseDmgByBoss = Ctrl.theCommon.findMasteryID(5091).getAuctualEffValue();
	}
}
