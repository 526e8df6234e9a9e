/*
 * A hero whose UID selects a special action: 1001 adds a chance-based heavy strike during fights,
 * and 1002 periodically heals nearby friendly units. loadMotion applies mastery bonuses and turns
 * nSkillDelay seconds into spCoolTime, and it must run before draw. draw runs once per frame as a
 * state machine with motion rows nSuperLevel * OFFSET + k. spActionCoolTime, called from FIGHT and
 * READY, switches into UNIT_SP_ACTION, which returns to the saved state when its motion ends.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Unit_SuperHeroDealer extends Unit_Hero
{
	int nIncAtkSpeed;
	int spRate;
	int spRange = 70;
	int spCoolTime = 10*1000;
	int nSkillRate = 0;
	int nLastState = 0;
	long tSpActionTime = 0; // специальное действие(UID=1001 - удар, UID=1002 - лечение)
	boolean bSnd = false;
	public Unit_SuperHeroDealer(TowerBase t, Map map) 
	{
		super(t, map);
		tSpActionTime = WorldTimer.getTime();
	}
	void loadMotion()
	{
		OFFSET = 8;
		UNIT_WIDTH = 40;
		UNIT_HEIGHT = 65;
		try
		{
			if(pMotion != null)
			{
				pMotion = null;
			}
			pMotion = new Motion();
			pMotion.initData( Ctrl.theMMR.load(22) );
			pMotion.setMotion(0, nMotionDelay);
		}
		catch(Exception e) {}
		
		bEnabledSkill = true;
		// This value is subtracted from the frame delay in FIGHT and in the special action; an
		// actual value of 150 makes each frame 15 ms shorter.
		nIncAtkSpeed = Ctrl.theCommon.findMasteryID(5060).getAuctualEffValue()/10;
		nSightRange += Ctrl.theCommon.findMasteryID(5061).getAuctualEffValue();
		nAttackDamageMin += Ctrl.theCommon.findMasteryID(5070).getAuctualEffValue();
		nAttackDamageMax += Ctrl.theCommon.findMasteryID(5070).getAuctualEffValue();
		
		spCoolTime = nSkillDelay * 1000;
		nSkillRate = Ctrl.theCommon.findMasteryID(5080).getAuctualEffValue();
		
		nAddDmg2Boss = Ctrl.theCommon.findMasteryID(5090).getAuctualEffValue();
	}
	boolean spActionCoolTime()
	{
		switch(UID)
		{
		case 1001: // Большой удар
			// The roll happens only when an attack motion has just ended. A failed roll leaves
			// tSpActionTime unchanged, so it is retried after the next motion.
			if(nState == UNIT_FIGHT && pMotion.isEnd() && WorldTimer.getTime() - tSpActionTime > spCoolTime )
			{
				if(Ctrl.theApp.getRnd(100) < nSkillRate)
				{
					nLastState = nState;
					nState = UNIT_SP_ACTION;
					tSpActionTime = WorldTimer.getTime();
				}
			}
			break;
		case 1002: // Лечение
			// There is no chance roll: the heal fires as soon as the cooldown passes and the
			// current motion ends.
			if(WorldTimer.getTime() - tSpActionTime > spCoolTime && pMotion.isEnd() )
			{
				nLastState = nState;
				nState = UNIT_SP_ACTION;
				tSpActionTime = WorldTimer.getTime();
			}
			break;
		}
		
		// The result is always false; the effect is the state change.
		return false;
	}
	void draw(Graphics g) 
	{
		boolean bLeft;

		bLeft = _nCurPoint[0] > x;
		switch(nState)
		{
		case UNIT_MOVE:
			findEnemy();
		case UNIT_MOVE2:
			if(_findPath())
				nState = nState == UNIT_MOVE2 || atkTargetedUnit != null ? UNIT_FIGHT : UNIT_READY;
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET + 4, nMotionDelay);
			break;
		case UNIT_FIGHT:
			if(atkTargetedUnit == null)
			{
				goBack();
				break;
			}
			if(atkTargetedUnit.x < x)
				bLeft = true;
			else
				bLeft = false;
			if(atkTargetedUnit.nState <= UNIT_FIGHT)
			{
				// Only targets below type 200 are locked onto this hero; other targets get one
				// attack motion and are then dropped below.
				if(atkTargetedUnit.nUnitType < 200)
				{
					atkTargetedUnit.atkTargetedUnit = this;
					atkTargetedUnit.nState = UNIT_FIGHT;
				}
			}
			else
			{
				if(atkTargetedUnit.nUnitType < 200)
				atkTargetedUnit = null;
			}
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET + 6, nMotionDelay - nIncAtkSpeed);
			atkMotion(UID == 1001 ? 3 : 1);
			if(pMotion.isEnd() && atkTargetedUnit != null && atkTargetedUnit.nUnitType >= 200)
			{
				atkTargetedUnit = null;
				goBack();
				break;
			}
			spActionCoolTime();
			break;
		case UNIT_APPEAR:
			bLeft = false;
			x = parentTower.xRallyPoint;
			y = parentTower.yRallyPoint;
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET,nMotionDelay);
			pMotion.bLoop = false;
			if(pMotion.isEnd())
			{
				nState = UNIT_READY;
			}
			break;
		case UNIT_READY:			
			findEnemy();
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET + 5, nMotionDelay);
			spActionCoolTime();
			break;
		case UNIT_SP_ACTION:
			if(atkTargetedUnit != null && atkTargetedUnit.x < x)
				bLeft = true;
			else
				bLeft = false;
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET + 7, nMotionDelay - nIncAtkSpeed);
			pMotion.bLoop = false;
			switch(UID)
			{
			case 1001:
				_atkMotion(3,-10, nAttackDamageMax, true);
				if(pMotion.isEnd() )
					nState = nLastState;
				break;
			case 1002:
				if(pMotion.nCurFrame == 0 && !bSnd)
				{
					Ctrl.theSound.playSound(14, false, 10);
					bSnd = true;
				}
				if(pMotion.isEnd())
				{
					bSnd = false;
					boolean bGlobal = Ctrl.theApp.getRnd(100) < nSkillRate;
					for(int i=0;i<currentMap.objs.size();i++)
					{
						MyObj o = currentMap.objs.get(i);
						if(o.nObjType == OBJ_UNIT)
						{
							Unit u = (Unit)o;
							if(u.nState <= UNIT_READY)
							{		
								// A friendly unit qualifies if its state is no higher than
								// UNIT_READY and it is within spRange, or anywhere if the bGlobal
								// roll passed.
								int len = (int)MathExt.getLength(x,y,u.x,u.y);
								if(bGlobal || len <= spRange)
								{		
									// The heal is a percentage of current health, not maximum: 80
									// health with nSkillValue 10 and spRate 5 gains 12, at least
									// 1, capped at nHealth.
									final int nH = (u.nCurHealth*(nSkillValue+spRate))/100;
									u.nCurHealth += (nH <= 0 ? 1: nH);
									if(u.nCurHealth > u.nHealth)
										u.nCurHealth = u.nHealth;
								}
							}
						}
					}
					nState = nLastState;
				}
				break;
			}
			break;
		case UNIT_DYING:
			// Dying uses a fixed 200 ms frame delay; when it ends, the tower's reload timer
			// starts.
			pMotion.setMotion(parentTower.nSuperLevel*OFFSET + 1, 200);
			pMotion.bLoop = false;
			if(pMotion.isEnd())
			{
				this.parentTower.setReloadTime();
				nState = UNIT_DEAD;
				return;
			}
			break;
		}
		if(bLeft)
		{
			pMotion.drawFlipH(g, x, y);
		}
		else
		{
			pMotion.draw(g, x, y);
		}
		_drawHealthBar(g, 0x8000);
		HPGen();
		Y = y;
	}
}
