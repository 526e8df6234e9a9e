/*
 * A barracks soldier that holds a slot beside its tower's rally point, walks up to enemy units
 * seen near that slot, fights them and walks back. All of it runs from draw, called once per
 * frame, which steps a state machine: MOVE searches for enemies and then walks, arrival leads to
 * FIGHT or READY, and DYING ends in DEAD. Soldier and enemy point at each other through
 * atkTargetedUnit, which is how an enemy counts as engaged. loadMotion must run before the first
 * draw, since draw uses pMotion.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Unit_Soldier extends Unit
{
	int nHPGenDelay;
	boolean bHPGen = false;
	long tHPGen = 0;
	/**
	 * Stays false until the first move completes, so a freshly spawned soldier does not hunt
	 * enemies on its way to the rally slot.
	 */
	boolean bEnabledFind = false;
	/**
	 * Motion rows per tower level: draw picks row (nLevel - 1) * OFFSET + k, so level 2 uses rows
	 * 4 to 7.
	 */
	int OFFSET = 4;
	public Unit_Soldier(TowerBase t, Map map)
	{
		currentMap = map;
		parentTower = t;
		UNIT_WIDTH = 25;
		UNIT_HEIGHT = 30;
		nState = UNIT_MOVE;
		nAttackType = ATK_TYPE_NATURAL;
		bEnabledFind = false;
	}
	
	void loadMotion() 
	{
		try
		{
			if(pMotion != null)
			{
				pMotion = null;
			}
			pMotion = new Motion();
			pMotion.initData( Ctrl.theMMR.load(3) );
			pMotion.setMotion(0, nMotionDelay);
		}
		catch(Exception e) {}
		initHPGen();
		applyMastery();
	}
	void applyMastery()
	{
		nNaturalArmor += Ctrl.theCommon.findMasteryID(4020).getAuctualEffValue();
		nAttackDamageMin += Ctrl.theCommon.findMasteryID(4021).getAuctualEffValue();
		nAttackDamageMax += Ctrl.theCommon.findMasteryID(4021).getAuctualEffValue();
	}
	void findPath()
	{
	}
	void initHPGen()
	{
		MasteryCard mc = Ctrl.theCommon.findMasteryID(40);
		bHPGen = mc.getLevel() > 0;
		if(bHPGen)
		{
			// With an effect value of 0 and an actual effect value of 2000, the delay is 8000 ms.
			nHPGenDelay = 10*1000+mc.getEffValue()-mc.getAuctualEffValue();
			setHPGenTime();
		}
	}
	void setHPGenTime()
	{
		tHPGen = WorldTimer.getTime() + nHPGenDelay;
	}
	void HPGen()
	{
		// The deadline must be strictly passed, and the next one counts from the current time, so
		// a late frame also delays later ticks.
		if(bHPGen && WorldTimer.getTime() > tHPGen)
		{
			recoveryHP(5);
			setHPGenTime();
		}
	}
	boolean _findPath()
	{
		boolean arrived = false;

		// In MOVE2 the soldier is walking toward a target; if that target is gone or past FIGHT,
		// it returns to its slot instead.
		if(nState == UNIT_MOVE2 && (atkTargetedUnit == null || atkTargetedUnit.nState > UNIT_FIGHT ))
		{
			goBack();
			return false;
		}

		int nT = (int)(WorldTimer.getTime() - tMoveStartTime);
		// Distance comes from elapsed time rather than per-frame steps: at nSpeed 60 and 500 ms it
		// is 30.
		int nCurLen = nSpeed * nT / 1000;

		if(nMoveLength <= nCurLen)
		{
			bEnabledFind = true;
			nCurLen = nMoveLength;
			arrived = true;
		}
		x = _nCurPoint[0] + (int)(MathExt.cos(nMoveAngle) * nCurLen);
		y = _nCurPoint[1] + (int)(MathExt.sin(nMoveAngle) * nCurLen);

		return arrived;
	}
	void _go2(Unit tagetedUnit, int tx, int ty)
	{
		go2(x, y, 
				(int)MathExt.getAngle(x, y, tx, ty),
				(int)MathExt.getLength(x, y, tx, ty), UNIT_MOVE2);
		atkTargetedUnit = tagetedUnit;
		atkTargetedUnit.atkTargetedUnit = this;
		tagetedUnit.stop();
	}
	void _findEnemy(Unit tagetedUnit)
	{
		if(!bEnabledFind || nState >= UNIT_DYING || atkTargetedUnit.atkTargetedUnit == this || nCurHealth <= 0)
			return;
		// The soldier's slot is the rally point plus the UID-th pair in nSoldierPos; UID 2 reads
		// entries 4 and 5.
		final int rx = parentTower.xRallyPoint + Tower_Barrack.nSoldierPos[UID*2], ry = parentTower.yRallyPoint + Tower_Barrack.nSoldierPos[UID*2+1];
		for(int i=0;i<currentMap.objs.size();i++)
		{
			MyObj o = currentMap.objs.get(i);
			if(o.nObjType == OBJ_UNIT_E)
			{
				final  Unit u = (Unit)o;
				// A replacement must be a different, unengaged enemy within sight of the slot;
				// since && binds tighter than ||, type 777 counts only when bSelected.
				if(u != tagetedUnit && MathExt.getLength(u.x, u.y,rx, ry) <= nSightRange
						&& u.atkTargetedUnit == null && (u.nUnitType < 200 || u.nUnitType == 777 && u.bSelected) 
						&& u.nState <= UNIT_FIGHT )
				{
					_go2(u, u.x + (u.x > this.x ? -u.UNIT_WIDTH : u.UNIT_WIDTH), u.y);
					break;
				}
			}
		}
	}
	void findEnemy()
	{
		if(!bEnabledFind|| nState >= UNIT_DYING || parentTower == null || nCurHealth <= 0)
			return;
		if(atkTargetedUnit != null)
		{
			_findEnemy(atkTargetedUnit);
		}
		else
		{
			final int rx = parentTower.xRallyPoint + Tower_Barrack.nSoldierPos[UID*2], ry = parentTower.yRallyPoint + Tower_Barrack.nSoldierPos[UID*2+1];
			for(int i=0;i<currentMap.objs.size();i++)
			{
				MyObj o = currentMap.objs.get(i);
				if(o.nObjType == OBJ_UNIT_E)
				{
					final  Unit u = (Unit)o;
					// Unlike _findEnemy, this can choose an enemy already engaged by another unit;
					// the first match in list order wins.
					if((u.nUnitType < 200 || u.nUnitType == 777 && u.bSelected) && u.nState <= UNIT_FIGHT &&
							MathExt.getLength(u.x, u.y, rx, ry) <= nSightRange)
					{
						_go2(u, u.x + (u.x > this.x ? -u.UNIT_WIDTH : u.UNIT_WIDTH), u.y);
						break;
					}
				}
			}
		}
	}
	void atkMotion(int atkFrame, boolean nomalAttack)
	{
		// bBeatingFlag makes the hit land once per pass through atkFrame rather than on every
		// frame the motion stays there.
		if (pMotion.nCurFrame == atkFrame)
		{
			if(!bBeatingFlag)
			{
				if(atkTargetedUnit != null)
				{
					boolean bCri = calcCritical();
					int damage = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
					if(!nomalAttack)
						damage = damage * 2;
					if(atkTargetedUnit._damaged(ATK_TYPE_NATURAL, damage, bCri))
					{
						atkTargetedUnit = null;
						goBack();
					}
				}				
				bBeatingFlag = true;
				Ctrl.theSound.playSound(Ctrl.theApp.getRnd(3) + 26, false, 11);
			}
		}
		else
			bBeatingFlag = false;
	}
	void goBack()
	{
				final int rx = parentTower.xRallyPoint + Tower_Barrack.nSoldierPos[UID*2], ry = parentTower.yRallyPoint + Tower_Barrack.nSoldierPos[UID*2+1];
				go2(x, y, 
						(int)MathExt.getAngle(x, y, rx, ry),
						(int)MathExt.getLength(x, y, rx, ry), UNIT_MOVE);
	}
	void draw(Graphics g)
	{
		if(parentTower.nLevel > 3)
			return;
		switch(nState)
		{
		// There is no break here: after searching, MOVE continues into MOVE2's walking code.
		case UNIT_MOVE:
			findEnemy();
		case UNIT_MOVE2:
			bLeft = _nCurPoint[0] > x;
			if(_findPath())
				nState = nState == UNIT_MOVE2 ? UNIT_FIGHT : UNIT_READY;
			pMotion.setMotion((parentTower.nLevel - 1) * OFFSET + 1,nMotionDelay);
			break;
		case UNIT_FIGHT:
			if(atkTargetedUnit == null)
			{
				goBack();
				break;
			}
			bLeft = atkTargetedUnit.x < x;
			if(atkTargetedUnit.nState <= UNIT_FIGHT)
			{
				atkTargetedUnit.atkTargetedUnit = this;
				atkTargetedUnit.nState = UNIT_FIGHT;
			}
			else
				atkTargetedUnit = null;
			findEnemy();
			pMotion.setMotion((parentTower.nLevel - 1) * OFFSET + 2,nMotionDelay);
			atkMotion(1, true);
			break;
		case UNIT_READY:
			bLeft = _nCurPoint[0] > x;
			findEnemy();
			pMotion.setMotion((parentTower.nLevel - 1) * OFFSET,nMotionDelay);
			break;
		case UNIT_DYING:
			
			pMotion.setMotion((parentTower.nLevel - 1) * OFFSET+3,nMotionDelay);
			pMotion.bLoop = false;
			if(pMotion.isEnd())
			{
				// This frees the enemy for others, then lets the tower start refilling the slot;
				// the return skips drawing the finished unit.
				if(atkTargetedUnit != null && atkTargetedUnit.nState <= UNIT_FIGHT)
					atkTargetedUnit.atkTargetedUnit = null;
				atkTargetedUnit = null;
				this.parentTower.setReloadTime();
				nState = UNIT_DEAD;
				return;
			}
			break;
		}
		if(bLeft)
			pMotion.drawFlipH(g, x, y);
		else
			pMotion.draw(g, x, y);
		
		_drawHealthBar(g, 0x8000);
		
		HPGen();
		Y = y;
	}
}
