/*
 * Models a unit that walks a polyline path across the map, takes damage and carries timed status
 * effects. preparePath builds the unit's own copy of the path points and the cumulative segment
 * lengths, and findPath turns elapsed time into a distance and a position on that path. Movement
 * time comes from getTime, a clock that stops while stop is in effect, so freeze and stun pause
 * the walk. Each speed change saves the distance covered so far in nSavedLength and resets
 * nStartTime, so distance stays continuous across changes. releaseState runs at the start of
 * findPath and ends expired effects and applies poison ticks. _damaged applies buffs, armor,
 * criticals and shields, then handles death.
 */
package velnerel.game.td_r_google;

import java.util.ArrayList;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.TextFile;
import velnerel.lib.mmr.Motion;
import velnerel.lib.mmr.TDPoint;

public class Unit extends MyObj
{
	/**
	 * Used as bit flags in _damaged: FIXED (0) sets no bit and skips all armor, NATURAL (1) is
	 * reduced by natural armor, BOMB (2) by magic resistance, and a value of 3 would be reduced by
	 * both.
	 */
	static final int ATK_TYPE_FIXED = 0;
	static final int ATK_TYPE_NATURAL = ATK_TYPE_FIXED + 1;
	static final int ATK_TYPE_BOMB = ATK_TYPE_NATURAL + 1;

	/**
	 * The order matters: nState <= UNIT_FIGHT marks an active unit (states 0 to 4) that can take
	 * effects, and nState < UNIT_DYING covers every living state.
	 */
	public static final int UNIT_MOVE			= 0;
	public static final int UNIT_MOVE2			= UNIT_MOVE + 1;
	public static final int UNIT_SHOOT			= UNIT_MOVE2 + 1;
	public static final int UNIT_USE_SK			= UNIT_SHOOT + 1;
	public static final int UNIT_FIGHT			= UNIT_USE_SK + 1;
	public static final int UNIT_SP_ACTION		= UNIT_FIGHT + 1;
	public static final int UNIT_READY			= UNIT_SP_ACTION + 1;
	public static final int UNIT_DROP			= UNIT_READY + 1;
	public static final int UNIT_APPEAR			= UNIT_DROP + 1;
	public static final int UNIT_DYING			= UNIT_APPEAR + 1;
	public static final int UNIT_DEAD			= UNIT_DYING + 1;
	public static final int UNIT_GOAL			= UNIT_DEAD + 1;

	/**
	 * A static counter shared by every Unit; each constructor increments it, so the first unit
	 * gets UUID 1.
	 */
	public static int UNIQUEID = 0;

	Map currentMap;
	TowerBase parentTower;
	Unit parentUnit;
	Unit atkTargetedUnit;

	int nMotionDelay;
	int nAtkFrame;
	int nChildUnitCnt;
	int nUnitType;
	int nTempUnitType;
	public int UNIT_WIDTH;
	public int UNIT_HEIGHT;
	int nAliveWaveCount;
	int killUnitCount;

	int motionIndex;
	int nChoicedLine;
	
	int nAttackType;
	int nAttackDamageMin;
	int nAttackDamageMax;
	int nSightRange;
	int nCost;
	int nCriticalRating;

	float nVelocity;
	public int x, y;
	int nHealth;
	int nCurHealth;
	int nSpeed;
	int nCurSpeed;
	public double nCurLength;
	int nNaturalArmor;
	int nMagicResistance;
	int nGoalDamage;

	/**
	 * One x,y pair per path vertex, already shifted by this unit's random offset.
	 */
	int[][] nMapPoint;
	int[] _nCurPoint;

	int nMove;
	int nMoveAngle;
	int nMoveLength;
	int nCurAngle;
	long nStartTime;
	long tMoveStartTime;
	long tDisappear;

	public boolean bSelected;

	boolean bBeatingFlag;
	boolean bLeft;
	boolean bEnabledSkill;
	int nOldState;
	long tSkillReload;

	FreezeEff freezeEff;

	boolean bStop;
	long tStopTime ;
	long tKeepTime ;

	public boolean bFreeze;
	long tFreezeTime;

	public boolean bStun;
	long tStunTime;

	/**
	 * These fields, with nSavedSpeed and nSavedSpeed2, hold the speed before a slow or fast was
	 * applied.
	 */
	double nSavedLength2;
	public boolean bFast;
	long tFastDuration;

	double nSavedLength;
	public boolean bSlow;
	public int nSlowType;
	long tSlowDuration;
	int nSavedSpeed;
	int nSavedSpeed2;

	int nAddPoisonDmg;
	public boolean bPoison;
	long tPoisonDuration;
	long tPoisonDmgTick;

	public int nShieldArmor;

	int nSkillDelay;
	int nSkillValue;
	int nSpecialization;

	public int UUID;
	public int UID;

	long targetingTime;
	/**
	 * nMapDistance[i] is the cumulative length from the start to the end of segment i, and
	 * nMaxLength is the last entry.
	 */
	double[] nMapDistance;
	double nMaxLength;

	public Unit()
	{
		this.currentMap = null;
		this.parentTower = null;
		this.parentUnit = null;
		this.atkTargetedUnit = null;
		this.nMotionDelay = 50;
		this.nAtkFrame = 0;
		this.nChildUnitCnt = 0;
		this.nUnitType = 0;
		this.nTempUnitType = 0;
		this.UNIT_WIDTH = 20;
		this.UNIT_HEIGHT = 20;
		this.nAliveWaveCount = 0;
		this.killUnitCount = 0;
		this.nAttackType = ATK_TYPE_FIXED;
		this.nAttackDamageMin = 0;
		this.nAttackDamageMax = 0;
		this.nHealth = 0;
		this.nCurHealth = 0;
		this.nSpeed = 100;
		this.nCurSpeed = 0;
		this.nMaxLength = 0;
		this.nCurLength = 0;
		this.nNaturalArmor = 0;
		this.nMagicResistance = 0;
		this.nGoalDamage = 0;
		this.nMapPoint = null;
		this._nCurPoint = new int[2];
		this.nMove = 0;
		this.nMoveAngle = 0;
		this.nMoveLength = 0;
		this.nCurAngle = 0;
		this.bSelected = false;
		this.bBeatingFlag = false;
		this.bLeft = false;
		this.bEnabledSkill = false;
		this.nOldState = 0;
		this.tSkillReload = 0;
		this.freezeEff = null;
		this.bStop = false;
		this.tStopTime = 0;
		this.tKeepTime = 0;
		this.bFreeze = false;
		this.tFreezeTime = 0;
		this.bStun = false;
		this.tStunTime = 0;
		this.nSavedLength2 = 0;
		this.bFast = false;
		this.tFastDuration = 0;
		this.nSavedLength = 0;
		this.bSlow = false;
		this.tSlowDuration = 0;
		this.nSavedSpeed = 0;
		this.nAddPoisonDmg = 0;
		this.bPoison = false;
		this.tPoisonDuration = 0;
		this.tPoisonDmgTick = 0;
		this.nShieldArmor = 0;
		this.nSkillDelay = 0;
		this.nSkillValue = 0;
		this.nSpecialization = 0;
		this.UID = 100;
		this.UNIQUEID ++;
		this.UUID = this.UNIQUEID;
		
	}

	/**
	 * Needs at least two points on the line, because the last cumulative distance is read after
	 * the loop. With no parent unit, every vertex is shifted by the same random vector: angle
	 * getRand(0,360) and length getRand(0,20)+10. The unit therefore walks parallel to the map
	 * line, not on it.
	 */
	void preparePath(Map map, int nLine, Unit pUnit)
	{
		this.currentMap = map;
		this.nChoicedLine = nLine;

		ArrayList<TDPoint> ptList = this.currentMap.mapData.ptList[this.nChoicedLine];
		int nSize=  ptList.size();

		this.nMapPoint = new int[nSize][2];
		this.nMapDistance = new double[nSize-1];
		
		if( pUnit == null ) {
			int nA = Ctrl.theApp.getRand(0,360);
			int offset = Ctrl.theApp.getRand(0,20)+10;
			for(int i=0;i<nSize;i++) {
				this.nMapPoint[i][0] = ptList.get(i).x + (int)(MathExt.cos(nA) * offset);
				this.nMapPoint[i][1] = ptList.get(i).y + (int)(MathExt.sin(nA) * offset);
			}
		}
		else {
			// share with parent unit 
			for(int i=0;i<nSize;i++) {
				this.nMapPoint[i][0] = pUnit.nMapPoint[i][0];
				this.nMapPoint[i][1] = pUnit.nMapPoint[i][1];
			}
		}

		nSize -= 1;
		for(int i=0;i<nSize;i++ ){
			double d = MathExt.getLength(this.nMapPoint[i][0], this.nMapPoint[i][1], this.nMapPoint[i+1][0], this.nMapPoint[i+1][1]);
			// A running sum: segments of length 30 and 40 give [30, 70], so nMaxLength is 70.
			this.nMapDistance[i] +=  d;
			if( i > 0 ) this.nMapDistance[i] += this.nMapDistance[i-1];
		}

		this.nMaxLength = this.nMapDistance[nSize-1];

		this.x = this.nMapPoint[0][0];
		this.y = this.nMapPoint[0][1];

		this.nCurLength = 0;
		// Taken from the pausable clock, because findPath measures elapsed time against it.
		this.nStartTime = this.getTime();
		this.nState = UNIT_MOVE;
	}
	
	/**
	 * Copies only identity, state, position and kill count; path, stats and effects stay as they
	 * are in dest.
	 */
	void copy(Unit dest) {
		dest.UID = this.UID;
		dest.nState = this.nState;
		dest._nCurPoint[0] = this._nCurPoint[0];
		dest._nCurPoint[1] = this._nCurPoint[1];
		dest.x = this.x; dest.X = this.X; dest.y = this.y; dest.Y = this.Y;
		dest.killUnitCount = this.killUnitCount;
		
		
	}

	/**
	 * Any exception is caught and ignored, so pMotion stays at whatever it reached. The pUnit
	 * back-reference lets the motion reach this unit.
	 */
	void loadMotion()
	{
		try {
			if (this.pMotion != null) this.pMotion = null;
			this.pMotion = new Motion();
			this.pMotion.initData(Ctrl.theMMR.load(this.motionIndex));
			this.pMotion.setMotion(0, this.nMotionDelay);
			this.pMotion.pUnit = this;
		} catch(Exception e) {}
	}

	/**
	 * Reads 13 integer arguments in a fixed order from scene nType, so the data rows must use this
	 * order. Easy mode scales stats by percentage for types below 100: health 200 at rating 50
	 * becomes 100.
	 */
	void prepareData(int nType)
	{
		TextFile txt = Ctrl.theText;

		int i = 0;
		this.currentMap.readGameData(1000);
		txt.readScene(nType);
		this.nMotionDelay = txt.getIntArg(i++);
		this.nHealth = this.nCurHealth = txt.getIntArg(i++);
		this.nSpeed = this.nCurSpeed = txt.getIntArg(i++);
		this.nAttackDamageMin = txt.getIntArg(i++);
		this.nAttackDamageMax = txt.getIntArg(i++);
		this.nSightRange = txt.getIntArg(i++);
		this.nNaturalArmor = txt.getIntArg(i++);
		this.nMagicResistance = txt.getIntArg(i++);
		this.nCost = txt.getIntArg(i++);
		this.nCriticalRating = txt.getIntArg(i++);
		this.nGoalDamage = txt.getIntArg(i++);
		this.nSkillDelay = txt.getIntArg(i++);
		this.nSkillValue = txt.getIntArg(i++);
		
		if( Map.bTutorial && nType == 23 ) {
			this.nGoalDamage = 100;
		}

		if( Map.bEasyMode  && nType < 100 ) {
			this.nHealth = (this.nHealth * Map.nDownRating[0])/100;
			
			this.nCurHealth = this.nHealth;
			
			int nR = Map.nDownRating[1];
			this.nAttackDamageMin = (this.nAttackDamageMin * nR)/100;
			// Floors keep the damage at min 1 and max 2 or more after scaling.
			if( this.nAttackDamageMin <= 0 ) this.nAttackDamageMin = 1;
			this.nAttackDamageMax = (this.nAttackDamageMax * nR)/100;
			if( this.nAttackDamageMax <= 1 ) this.nAttackDamageMax = 2;
			
			this.nNaturalArmor = (this.nNaturalArmor * Map.nDownRating[2])/100;
			this.nMagicResistance =  (this.nMagicResistance * Map.nDownRating[3])/100;
		}
		else if( Map.bChallengeMode && nType < 100) {
			this.nHealth = (this.nHealth * Map.nDownRating[0])/100;
			this.nCurHealth = this.nHealth;
		}

	}

	void applyMastery() {}

	/**
	 * Milliseconds needed to walk the whole path at the current speed: length 700 at speed 100
	 * (0.1 per ms) gives 7000. Speed 0 gives an infinite double.
	 */
	double calcMaxTime()
	{ 
		double d = this.nCurSpeed/1000.0;
		return (this.nMaxLength/d);
	}

	/**
	 * Predicts the position flowTime ms after the time saved by setTargetedTime, without changing
	 * any state. It writes pos and returns true, or returns false past the end of the path or once
	 * dying. While stopped, no time is added.
	 */
	boolean calcPosition(long flowTime, int[] pos)
	{
		if( this.nMaxLength > this.nCurLength && this.nState < UNIT_DYING ) {
			long elapsed = (this.bStop)?0:flowTime;
			long targetTime = (this.targetingTime + elapsed);
			long nStartTime = (this.nStartTime + ((this.bStop)? WorldTimer.getTime()-this.tStopTime: 0));
			long nD = targetTime - (nStartTime);
			// The product is computed in long and truncated by /1000: speed 100 over 1500 ms adds
			// 150.
			double _nCurL = (this.nSavedLength + ((this.nCurSpeed * nD)/1000));
			int i = 0;

			for(i=0;i<this.nMapDistance.length;i++)
				if( _nCurL <= this.nMapDistance[i] ) break;

			if( i < this.nMapDistance.length ) {
				double nMax =  this.nMapDistance[i];
				if( i > 0 ) nMax -= this.nMapDistance[i-1];

				double nL =  _nCurL;
				if( i > 0 ) nL -= this.nMapDistance[i-1];

				double x = this.nMapPoint[i+1][0] - this.nMapPoint[i][0];
				double y = this.nMapPoint[i+1][1] - this.nMapPoint[i][1];

				pos[0] = (int)(this.nMapPoint[i][0] + ((x * nL)/nMax));
				pos[1] = (int)(this.nMapPoint[i][1] + ((y * nL)/nMax));

				return true;
			}
		}
		return false;
	}

	/**
	 * Freeze, stun and poison deadlines are compared with world time, but slow and fast use
	 * getTime, because their deadlines were built from it.
	 */
	void releaseState()
	{
		long tCur = this.getTime();
		long tWorld = WorldTimer.getTime();

		if( this.bFreeze && this.tFreezeTime < tWorld ) {
			this.unfreeze();
			// A freeze ends in a slow lasting the sum of two mastery values; a sum of 0 applies
			// nothing, because slow requires a positive duration.
			this.slow(Ctrl.theApp.theCommon.findMasteryID(1041).getAuctualEffValue() + Ctrl.theApp.theCommon.findMasteryID(1051).getAuctualEffValue(), 0);
		}
		if( this.bStun && this.tStunTime < tWorld ) this.offStun();
		if( (this.bSlow && this.tSlowDuration < tCur) || (this.bFast && this.tFastDuration < tCur) ) this.restoreSpeed();
		if( this.bPoison ) {
			// Ticks every 500 world ms for 10 + nAddPoisonDmg of type FIXED, which skips armor,
			// and only while the unit is active.
			if( this.tPoisonDmgTick < tWorld ) {
				this.tPoisonDmgTick = 500 + tWorld;
				if( this.nState <= UNIT_FIGHT ) {
					this._damaged(ATK_TYPE_FIXED, 10+this.nAddPoisonDmg, false);
				}
			}
			if( this.tPoisonDuration < tWorld ) this.neutralize();
		}
	}

	/**
	 * releaseState runs first, so expired effects and restored speed apply before the position is
	 * computed. Stopped units and states other than UNIT_MOVE do not advance.
	 */
	void findPath()
	{
		this.releaseState();

		if( this.nMapPoint == null || this.bStop ) return;
		if( this.nMaxLength >= this.nCurLength && this.nState == UNIT_MOVE ) {

			long nD = this.getTime() - this.nStartTime;
			this.nCurLength = this.nSavedLength + ((this.nCurSpeed * nD)/1000);
			int i = 0;
			// Finds the segment containing the distance covered. With [30, 70] and length 50, i is
			// 1 and nL is 20 of 40, which places the unit halfway along segment 1.
			for(i=0;i<this.nMapDistance.length;i++)
				if( this.nCurLength <= this.nMapDistance[i] ) break;

			if( i < this.nMapDistance.length ) {
				double nMax = this.nMapDistance[i];
				if( i > 0 ) nMax -= this.nMapDistance[i-1];

				double nL = this.nCurLength;
				if( i > 0 ) nL -= this.nMapDistance[i-1];

				double _x = this.nMapPoint[i+1][0] - this.nMapPoint[i][0];
				double _y = this.nMapPoint[i+1][1] - this.nMapPoint[i][1];

				this.x = (int)(this.nMapPoint[i][0] + ((_x * nL)/nMax));
				this.y = (int)(this.nMapPoint[i][1] + ((_y * nL)/nMax));

				this.nCurAngle = (int)MathExt.getAngle(this.nMapPoint[i][0], this.nMapPoint[i][1], this.nMapPoint[i+1][0], this.nMapPoint[i+1][1]);
			} else this.nState = UNIT_GOAL;
		}

	}

	void attack() {}

	@Override
	void draw(Graphics g)
	{
		

	}
	/**
	 * When ready, this starts the next reload and switches to UNIT_USE_SK, saving the old state in
	 * nOldState. A delay of 10 with a roll of -2 gives a reload of 8000 ms.
	 */
	boolean availableSkill()
	{
		boolean result = false;
		
		if( this.bEnabledSkill && !this.bFreeze && this.tSkillReload < WorldTimer.getTime() ) {
			this.tSkillReload = WorldTimer.getTime() + (((this.nSkillDelay + Ctrl.theApp.getRand(-2, 2))*1000));
			nOldState = this.nState;
			this.nState = UNIT_USE_SK;
			result = true;
		}
		return result;
	}
	void useSkill() {}
	/**
	 * Ends a mutual engagement first: it clears the target's back-reference and lets the target
	 * resume through gogo. Then it records a move from sx,sy with the given angle and length,
	 * timed on world time.
	 */
	void go2(int sx, int sy, int angle, int length, int state)
	{
		if( this.atkTargetedUnit != null ) {
			this.atkTargetedUnit.atkTargetedUnit = null;
			this.atkTargetedUnit.gogo();
		}
		this.atkTargetedUnit = null;

		this._nCurPoint[0] = sx;
		this._nCurPoint[1] = sy;
		this.nMoveAngle = angle;
		this.nMoveLength = length;
		this.nState = state;
		this.tMoveStartTime = WorldTimer.getTime();
	}

	public boolean calcCritical()
	{
		return (Ctrl.theApp.getRand(0, 100) <= this.nCriticalRating);
	}

	/**
	 * Damage is rolled between the attacker's min and max. Achievement 16 checks the raw roll,
	 * before buffs and armor are applied.
	 */
	public boolean damaged(Unit attacker)
	{
		int nD = Ctrl.theApp.getRand(attacker.nAttackDamageMin, attacker.nAttackDamageMax);
		boolean bCri = attacker.calcCritical();

		if( attacker.UID >= 1000 && nD >= 500 ) {
			Ctrl.theCommon.insertAchievement(16, true);
		}

		return _damaged(attacker.nAttackType, nD, bCri);
	}

	public boolean _damaged(int nAtkType, int nD, boolean bCri)
	{
		return _damaged(nAtkType, nD, bCri, false);
	}

	/**
	 * Returns true only when this hit kills. Steps run in this order: global buff, hero reduction,
	 * armor, critical doubling, display, then shield. Example: 50 natural damage against armor 20
	 * gives 30, a critical makes 60, and a shield of 40 absorbs 40, leaving 20 to hit health.
	 */
	public boolean _damaged(int nAtkType, int nD, boolean bCri, boolean bFixedDmg)
	{
		// Already dead units ignore hits, which prevents a second death reward.
		if( this.nCurHealth <= 0 ) return false;

		// Applies only to unit types 100 to 999: buff 1 adds a percentage of the damage and buff 9
		// removes one.
		if( Map.nGlobalBuffType > 0 ) {
			switch( Map.nGlobalBuffType ) {
				case 1:
					if( this.nUnitType >= 100 && this.nUnitType < 1000 ) {
						nD += (Map.nGlobalBuffValue * nD)/100;
					}
					break;
				case 9:
					if( this.nUnitType >= 100 && this.nUnitType < 1000 ) {
						nD -= (Map.nGlobalBuffValue * nD)/100;
					}
					break;
			}
		}
		
		if( this.UID == 1002 ) {
			Unit_Hero u = (Unit_Hero)this;
			if( u.nDecreaseDmgByBoss > 0 ) {
				nD -= (u.nDecreaseDmgByBoss * nD)/100;
			}
		}

		if (!bFixedDmg) {
			int nDown = 0;
			// Map.nDownArmor lowers armor for unit types of 100 and above, but not below 0. Each
			// armor step floors the damage at 1.
			if (Map.nDownArmor > 0 && this.nUnitType >= 100) {
				nDown = Map.nDownArmor;
			}
			if ((nAtkType & ATK_TYPE_NATURAL) != 0) {
				int nN = this.nNaturalArmor;
				if (nDown > 0) {
					nN -= nDown;
					if (nN < 0)
						nN = 0;
				}
				nD -= nN;
				if (nD <= 0)
					nD = 1;
			}
			if ((nAtkType & ATK_TYPE_BOMB) != 0) {
				int nN = this.nMagicResistance;
				if (nDown > 0) {
					nN -= nDown;
					if (nN < 0)
						nN = 0;
				}
				nD -= nN;
				if (nD <= 0)
					nD = 1;
			}
		}

		if( bCri ) nD *= 2;

		// The floating number shows the damage after the critical but before the shield; subtype 4
		// marks a critical, and x is jittered by up to 20 around the unit.
		MyObj eff = new MyObj();
		eff.nReservedValue[0] = nD;
		eff.nSubType = (bCri?4:0);
		eff._set( (this.x-10 + Ctrl.theApp.getRand(0, 20)), (this.y-this.UNIT_HEIGHT), OBJ_EFFECT, 300);
		this.currentMap._addEffObj(eff);

		if( this.nShieldArmor > 0 ) {
			this.nShieldArmor -= nD;
			nD = 0;
			if( this.nShieldArmor < 0 ) {
				// The overflow past the shield becomes the health damage.
				nD = Math.abs(this.nShieldArmor);
				this.nShieldArmor = 0;
			}
		}

		this.nCurHealth -= nD;
		if( this.nCurHealth <= 0 ) {
			if( this.bFreeze && this.freezeEff != null ) {
				if( this.freezeEff.nState == 1 ) {
					this.freezeEff.unit = null;
				}
			}
			// A unit whose object type is not OBJ_UNIT pays out nCost gold, but only if it was
			// still active. An OBJ_UNIT instead resets its parentTower's reload timer, so
			// parentTower must be set.
			if( this.nObjType != OBJ_UNIT ) {
				if( this.nState <= UNIT_FIGHT ) {
					this.currentMap.addGold(this.nCost, 1, this.x, this.y - this.UNIT_HEIGHT);
					if( this.nUnitType == 777 ) {
						Unit_BoxMon ub = (Unit_BoxMon)this;
						// Type 777 rolls a temporary buff type from getRnd(10)+1; a value above 6
						// is flagged as a debuff.
						Map.nTempBuffType = Ctrl.theApp.getRnd(10) + 1;
						ub.bDeBuff = Map.nTempBuffType > 6;
					}
					if( Map.bEndedWave && Map.nEnemyUnitCount == 1 && Map.nCurCreatingUnit == Map.nLastUnitCnt && nUnitType != 121  ) {
						WorldTimer.nSlow = 4;
					}
				}
			}else {
				this.parentTower.tReloadDelay = WorldTimer.getTime();
			}
			this.nCurHealth = 0;
			this.unfreeze();
			this.offStun();
			this.nState = UNIT_DYING;
			this.tDisappear = WorldTimer.getTime()+5000;
			if( WorldTimer.nSlow == 4 ) this.tDisappear -= 3000;
			return true;
		}

		return false;
	}

	boolean isFly()
	{
		return (this.nUnitType >= 200);
	}

	void setTargetedTime()
	{
		this.targetingTime = this.getTime();
	}

	/**
	 * Returns world time minus the total stopped time. While stopped, each call adds the stop so
	 * far to tKeepTime and restarts tStopTime, so the result stays constant. Example: world time
	 * 10000, stopped since 9000, keep 0: keep becomes 1000 and the call returns 9000.
	 */
	long getTime()
	{
		if( this.bStop ) {
			this.tKeepTime += WorldTimer.getTime()-this.tStopTime;
			this.tStopTime = WorldTimer.getTime();
		}
		return (WorldTimer.getTime()-this.tKeepTime);
	}

	/**
	 * Repeated calls keep the first stop time.
	 */
	void stop()
	{
		if( !this.bStop ) {
			this.tStopTime = WorldTimer.getTime();
			this.bStop = true;
		}
	}

	/**
	 * Adds the paused time to tKeepTime, but the unit resumes only when it is neither frozen nor
	 * stunned. Otherwise tStopTime restarts so the same interval is not counted twice.
	 */
	void gogo()
	{
		if( this.bStop ) {
			this.tKeepTime += WorldTimer.getTime()-this.tStopTime;
			
			if( !this.bFreeze && !this.bStun )  this.bStop = false;
			else this.tStopTime = WorldTimer.getTime();
		}
	}

	/**
	 * Only the baseline changes; the time since nStartTime is still added on top of it in
	 * findPath.
	 */
	void modifyLength(Unit srcUnit, long  nInc)
	{
		this.nSavedLength = srcUnit.nCurLength + nInc;
	}

	/**
	 * Requires a loaded pMotion. Freezing has no effect on a unit already frozen or no longer
	 * active.
	 */
	void freeze(int t)
	{
		if( !this.bFreeze && this.nState <= UNIT_FIGHT ) {
			this.pMotion.bWaiting = true;
			this.bFreeze = true;
			this.tFreezeTime = WorldTimer.getTime() + t;
			this.stop();
		}
	}

	void unfreeze()
	{
		// The stop flag is cleared here only in UNIT_MOVE, and gogo still waits if a stun is
		// active.
		if( this.bFreeze ) {
			this.bFreeze = false;
			this.pMotion.bWaiting = false;
			if( this.nState == UNIT_MOVE ) {
				this.gogo();
			}
		}
	}

	void stun(int t)
	{
		if( !this.bStun && this.nState <= UNIT_FIGHT ) {
			this.stop();
			this.pMotion.bWaiting = true;
			this.bStun = true;
			this.tStunTime = WorldTimer.getTime() + t;
		}
	}
	void offStun()
	{
		// bStun is cleared before gogo, so the unit can resume unless it is still frozen.
		if( this.bStun ) {
			this.bStun = false;
			if( this.nState == UNIT_MOVE ) {
				this.gogo();
			}
			this.pMotion.bWaiting = false;
		}
	}

	/**
	 * Doubles speed but caps it at twice the base: 150 becomes 300 and is cut to 200 when nSpeed
	 * is 100. A repeat call only restarts the duration from now.
	 */
	void fast(int tDuration)
	{
		if( tDuration > 0 && this.nState <= UNIT_FIGHT ) {
			if( this.bFast ) {
				this.nSavedLength = this.nCurLength;
				this.nStartTime = this.getTime();
				this.tFastDuration = this.nStartTime + tDuration;
			} else {
				this.bFast = true;
				this.nSavedLength = this.nCurLength;
				this.nSavedSpeed2 = this.nCurSpeed;

				this.nCurSpeed *= 2;

				if( this.nCurSpeed > this.nSpeed * 2 ) this.nCurSpeed = this.nSpeed * 2;
				this.nStartTime = this.getTime();
				this.tFastDuration = this.nStartTime + tDuration;
			}
		}
	}
	
	/**
	 * Heals rate percent of max health, capped at the max; a negative amount is replaced by 1.
	 */
	void recoveryHP(int rate)
	{
		if( this.nState <= UNIT_READY ) {
			int nH = (this.nHealth * rate)/100;
			if( nH < 0 ) nH = 1;
			this.nCurHealth += nH;
			if( this.nCurHealth > this.nHealth ) this.nCurHealth = this.nHealth;
		}
	}

	/**
	 * Halves speed with a floor of 1, so 3 becomes 1. A repeat call changes only the type and
	 * restarts the duration.
	 */
	void slow(int tDuration, int type)
	{
		if( tDuration > 0 && this.nState <= UNIT_FIGHT ) {
			if( this.bSlow ) {
				this.nSlowType = type;
				this.nSavedLength = this.nCurLength;
				this.nStartTime = this.getTime();
				this.tSlowDuration = this.nStartTime + tDuration;
			} else {
				this.bSlow = true;
				this.nSlowType = type;
				this.nSavedLength = this.nCurLength;
				this.nSavedSpeed = this.nCurSpeed;

				this.nCurSpeed /= 2;
				if( this.nCurSpeed <= 0 ) this.nCurSpeed = 1;
				this.nStartTime = this.getTime();
				this.tSlowDuration = this.nStartTime + tDuration;
			}
		}
	}

	/**
	 * Ends slow and fast together, even if only one expired. Both flags are cleared before the
	 * branch below, so the base nSpeed is what gets set.
	 */
	void restoreSpeed()
	{
		if( this.bSlow || this.bFast ) {
			if( this.bSlow ) this.bSlow = false;
			if( this.bFast ) this.bFast = false;
			this.nSavedLength = this.nCurLength;
			this.nStartTime = this.getTime();
			if( this.bSlow ) this.nCurSpeed = this.nSavedSpeed;
			else if( this.bFast ) this.nCurSpeed = this.nSavedSpeed2;
			else this.nCurSpeed = this.nSpeed;
		}
	}

	/**
	 * Poison does not stack or refresh while active. Setting the tick deadline to now lets the
	 * first damage land on the next releaseState.
	 */
	void poison(int tDuration, int addDmg)
	{
		if( !this.bPoison && this.nState <= UNIT_FIGHT ) {
			this.nAddPoisonDmg = addDmg;
			this.bPoison = true;
			this.tPoisonDmgTick = WorldTimer.getTime();
			this.tPoisonDuration = this.tPoisonDmgTick + tDuration;
		}
	}

	void neutralize()
	{
		if( this.bPoison ) {
			this.bPoison = false;
		}
	}

	/**
	 * Replaces any remaining shield instead of adding to it.
	 */
	void shield(int armor)
	{
		this.nShieldArmor = armor;
	}

	/**
	 * Codes 0 to 3 map to slow, stun, poison with no extra damage, and a shield of 10; any other
	 * code does nothing.
	 */
	void changeState(int n, int duration, int type)
	{
		switch( n ) {
			case 0: this.slow(duration, type); break;
			case 1: this.stun(duration); break;
			case 2: this.poison(duration, 0); break;
			case 3: this.shield(10); break;
		}
	}

	/**
	 * The box is centred on x,y with strict bounds, so points exactly on an edge miss.
	 */
	boolean inRect(int px, int py)
	{
		int _x = this.x - this.UNIT_WIDTH/2;
		int _y = this.y - this.UNIT_HEIGHT/2;

		return (px > (_x) && px < this.UNIT_WIDTH + _x && py > (_y) && py < this.UNIT_HEIGHT + _y);
	}

	/**
	 * nHealth must be non-zero for the integer division. Width 40 gives a 30 px bar, and half
	 * health fills 15 px over a black backing drawn one pixel larger.
	 */
	void _drawHealthBar(Graphics g, int clr)
	{// draw health bar
		if( this.nState < UNIT_DYING ) {
			int hw = this.UNIT_WIDTH - 10;
			if( hw < 20 ) hw = 20;
			int sx = this.x - hw/2;
			int sy = this.y - this.UNIT_HEIGHT - 10;
			int hh = 3;

			g._fillRoundRect(sx-1, sy-1, hw+2, hh+2, 2, 0);
			g._fillRoundRect(sx, sy, (this.nCurHealth*hw)/this.nHealth, hh, 2, clr);
		}
	}

	void drawHealthBar(Graphics g)
	{
		this._drawHealthBar(g, 0xFF0000);
	}

}
