/*
 * Hero unit owned by a tower; draw() runs it each frame as a state machine. It idles at or returns
 * to the tower's rally point (UNIT_MOVE), chases a target (UNIT_MOVE2), fights (UNIT_FIGHT),
 * stands ready (UNIT_READY), plays an appear animation (UNIT_APPEAR) or dies (UNIT_DYING).
 * Movement is interpolated from a start point, angle and elapsed time that go2 records. loadMotion
 * must run before draw, because it creates pMotion and sets up regeneration and stat bonuses. A
 * static kill counter, shared by every hero, raises hero damage.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Unit_Hero extends Unit {
	
	/**
	 * Shared by all Unit_Hero instances and never reset here; each kill in _atkMotion adds one,
	 * and the count becomes a percentage damage bonus against the map's total monster count.
	 */
	static int nHeroKilledUnit = 0; //영웅이 처치한 몹 카운트 

  
	int nHPGenDelay;
	int nAddDmg2Boss = 0;
	int nDecreaseDmgByBoss = 0;
	boolean bHPGen = false; //hp 자연회복
	long tHPGen = 0;  
	/**
	 * Motion slots per tower level; at level 2 the moving motion is (2-1)*4+4+1 = 9.
	 */
	int OFFSET = 4; //hero pMotion offset..
	
	
 
	 
	
  public Unit_Hero(TowerBase t, Map map) {
    currentMap = map;
    parentTower = t;
    nState = UNIT_MOVE;
  }
  
  /**
   * Exceptions while loading are swallowed, so initHPGen and applyMastery still run even if motion
   * data failed to load.
   */
  void loadMotion() {
    final int numUnit = 4;
    UNIT_WIDTH  = 40;
    UNIT_HEIGHT = 70;
		try {
		  if(pMotion!=null) pMotion = null;
		  pMotion = new Motion();
		  pMotion.initData(Ctrl.theMMR.load(numUnit));
		  pMotion.setMotion(0, nMotionDelay);
		  
		} catch(Exception e){}
		initHPGen();
		applyMastery();

  }
  
	/**
	 * Adds to the current armor and damage, so each call stacks again; the reload effect on the
	 * tower is overwritten instead.
	 */
	void applyMastery() { 
		nNaturalArmor += Ctrl.theCommon.findMasteryID(5020).getAuctualEffValue();
		nAttackDamageMin += Ctrl.theCommon.findMasteryID(5021).getAuctualEffValue();
		nAttackDamageMax += Ctrl.theCommon.findMasteryID(5021).getAuctualEffValue();
		parentTower.nReloadEff = Ctrl.theCommon.findMasteryID(5030).getAuctualEffValue(); //SKL_DELAY 
  }

  
  void findPath() {
  }

  /**
   * With effect 5000 and actual effect 2000 the delay is 5000+10000-2000 = 13000 timer units;
   * regeneration stays off when the card level is 0.
   */
  void initHPGen(){
    MasteryCard mc = Ctrl.theCommon.findMasteryID(40);
    bHPGen = mc.getLevel()>0;
    if(bHPGen) {
      nHPGenDelay = mc.getEffValue() + 10000 - mc.getAuctualEffValue();
      setHPGenTime();
    }
  }

  void setHPGenTime(){
    tHPGen = WorldTimer.getTime() + nHPGenDelay;
  }

  /**
   * Called from draw each frame but heals 5 only after the deadline passes, then reschedules, so
   * the rate does not depend on frame rate.
   */
  void HPGen(){
    if(!bHPGen) return;
    if(WorldTimer.getTime() > tHPGen) {
      recoveryHP(5);
      setHPGenTime();
    }
  }
  
	/**
	 * Restarts movement from (sx, sy) at the current time and clears the target; callers that
	 * chase must set atkTargetedUnit after this call.
	 */
	void go2(int sx, int sy, int angle, int length, int state) {
	  atkTargetedUnit = null;
    _nCurPoint[0] = sx;
    _nCurPoint[1] = sy;
    nMoveAngle  = angle;
    nMoveLength = length;
		nState = state;
		tMoveStartTime = WorldTimer.getTime();
	}
  
	boolean _findPath() {
		boolean arrived = false;
		
    // A chase ends when the target is gone or its state is past UNIT_FIGHT; the hero heads back
    // and reports not arrived.
    if(nState==UNIT_MOVE2 && (atkTargetedUnit==null||atkTargetedUnit.nState>UNIT_FIGHT)){
      goBack();
			return arrived;
    }

		int nCurLen, nT;
    nT = (int)(WorldTimer.getTime() - tMoveStartTime);
    // Distance grows linearly with time: speed 60 after 500 elapsed gives 30; it is clamped to the
    // segment length, which marks arrival.
    nCurLen = nSpeed * nT/1000;
    if(nMoveLength<=nCurLen) {
      nCurLen = nMoveLength;
      arrived = true;
    }
    x = _nCurPoint[0] + (int)(MathExt.cos(nMoveAngle) * nCurLen);
    y = _nCurPoint[1] + (int)(MathExt.sin(nMoveAngle) * nCurLen);
		return arrived;
	}
	

  
  /**
   * Only the first match in list order is taken. Units with type below 200, or a selected type-777
   * unit, within sight of the rally point are chased and stopped, and both sides target each
   * other. Other type-200+ units within half the sight range plus 10 of the hero are fought in
   * place.
   */
  void findEnemy(){
    if(atkTargetedUnit != null || parentTower==null || nCurHealth <= 0) return;
    
		Unit u;
		int tx, ty;
    MyObj o;

    for(int i=0; i<currentMap.objs.size(); i++) {
      o = currentMap.objs.get(i);
      if(o.nObjType == OBJ_UNIT_E){
        u = (Unit)o;
        if(u.nState>4) continue; //고치지 말것.
        if
        ( ( u.nUnitType<200 ||
            (u.nUnitType==777 && u.bSelected)
          ) && 
  				MathExt.getLength(u.x, u.y, parentTower.xRallyPoint, parentTower.yRallyPoint)<=nSightRange
    			) {
          // Stops beside the target on the hero's side: target x 300, width 40, hero x 200 gives
          // tx = 300-30 = 270.
          tx = u.x+(u.x>x?-(u.UNIT_WIDTH/2+10):(u.UNIT_WIDTH/2+10));
          ty = u.y;
          go2(x, y, (int)MathExt.getAngle(x, y, tx, ty),
               (int)MathExt.getLength(x, y, tx, ty), UNIT_MOVE2);
          atkTargetedUnit = u;
          atkTargetedUnit.atkTargetedUnit = this;
          u.stop();
          break;
        }else
        if(
          u.nUnitType>=200 && u.nUnitType!=777 &&
          MathExt.getLength(u.x, u.y, x, y)<=(nSightRange/2+10)) {
          atkTargetedUnit = u;
          nState = UNIT_FIGHT;
          break;
        }
      }
		}
	}
  
  void goBack(){
    int rx = parentTower.xRallyPoint;
    int ry = parentTower.yRallyPoint;
    go2(x, y, (int)MathExt.getAngle(x, y, rx, ry),
          (int)MathExt.getLength(x, y, rx, ry), UNIT_MOVE);
  }

  /**
   * bBeatingFlag lets a hit land once per pass over the attack frames and is cleared on any other
   * frame. The global path hits an area 80 px toward the target; the single-target path runs only
   * when dmg is 0.
   */
  void _atkMotion(int atkFrame, int atkFrame2, int dmg, boolean bGlobal){
    if(pMotion.nCurFrame == atkFrame || pMotion.nCurFrame == atkFrame2) {
      if(!bBeatingFlag){
        if(bGlobal) {
        	int nD = dmg;
       		if (nAddDmg2Boss > 0) {
       			nD += (nAddDmg2Boss*dmg/100); 
       		}
          currentMap.hitRange(ATK_TYPE_FIXED, x+(atkTargetedUnit.x<x?-80:80), y, 50, nD, 0, true, true);
          atkTargetedUnit = null;
        }else
        
        if(atkTargetedUnit != null && dmg == 0){
        	int nD = Ctrl.theApp.getRand(nAttackDamageMin, nAttackDamageMax);
      		if (nAddDmg2Boss > 0) {
      			nD += (nAddDmg2Boss*nD/100); 
      		}
      		if (nHeroKilledUnit > 0){
      			// 30 kills of 200 gives 15%, so 100 damage becomes 115; 100 kills of 200 would be
      			// 50%, capped at 20.
      			int nR = (nHeroKilledUnit*100)/currentMap.nTotalMonsterCount;
      			if (nR > 20) nR = 20; //max 20%
      			nD += (nD*nR)/100; //영웅의 공격력 +n% 증가
      		}
      		if (nD >= 500) 
        		Ctrl.theCommon.insertAchievement(16, true);
        	
          if(atkTargetedUnit._damaged(ATK_TYPE_FIXED, nD, calcCritical(), true)) {
        		// Pre-increment, so the achievement call happens from the 101st kill onward, on
        		// every kill after that.
        		if ( ++nHeroKilledUnit > 100 ) 
        			Ctrl.theCommon.insertAchievement(22, true); //커스텀 업적 - 100마리 이상 처치하면 달성
          	atkTargetedUnit = null;
            goBack();
          }
        }
        bBeatingFlag = true;
        if( UID==1001 ) {
          Ctrl.theSound.playSound(13, false, 10);
        }else
        Ctrl.theSound.playSound(12, false, 10);
      }
    }else {
      bBeatingFlag = false;
    }
  }

  void _atkMotion(int atkFrame, int atkFrame2){
    _atkMotion(atkFrame, atkFrame2, 0, false);
  }

  /**
   * Passes -1000 as the second frame, leaving atkFrame as the trigger.
   */
  void atkMotion(int atkFrame){
    _atkMotion(atkFrame, -1000);
  }

	void draw(Graphics g) {
		boolean bLeft = _nCurPoint[0]>x;
		switch(nState){
      case UNIT_MOVE: //idle
        // Falls through on purpose: an idle hero searches, then walks like a chasing one. On
        // arrival it fights if it was chasing or has a target, otherwise it turns ready.
        findEnemy();
      case UNIT_MOVE2: //find path to destination

				if(_findPath()) {
          nState = (nState==UNIT_MOVE2||atkTargetedUnit!=null)?UNIT_FIGHT:UNIT_READY;
				}
        pMotion.setMotion((parentTower.nLevel - 1) * OFFSET + 4 +1, nMotionDelay);
      break;
      case UNIT_FIGHT: //attack

        if(atkTargetedUnit==null) {
          goBack();
          break;
        }
        bLeft = atkTargetedUnit.x < x;
        // Low-type targets are kept fighting this hero while their state is at most UNIT_FIGHT and
        // are dropped after that. Type-200+ targets are dropped only once the attack animation
        // ends.
        if(atkTargetedUnit.nState<=UNIT_FIGHT) {
          if(atkTargetedUnit.nUnitType<200) {
	            atkTargetedUnit.atkTargetedUnit = this;
	            atkTargetedUnit.nState = UNIT_FIGHT;
          }
        }else{
          if(atkTargetedUnit.nUnitType<200) {
	            atkTargetedUnit = null;
          }
        }
        System.out.println("parentTower.nLevel:" + parentTower.nLevel  + ", offset:" + OFFSET);
        
        pMotion.setMotion((parentTower.nLevel - 1) * OFFSET + 4  + 3, 100);
        _atkMotion(2, 4);
        if(pMotion.isEnd() && atkTargetedUnit!=null) {
          if(atkTargetedUnit.nUnitType>=200) {
            atkTargetedUnit = null;
            goBack();
          }
        }
      break;
      case UNIT_READY: //patrol
				findEnemy();
        pMotion.setMotion((parentTower.nLevel - 1) * OFFSET + 4  + 2, nMotionDelay);
      break;
      // Returns early, so the health bar, regeneration and the Y update are skipped while
      // appearing. An angle in (0,180] picks motion 1 and a +20 x offset.
      case UNIT_APPEAR: //teleporting
      	this.Y = parentTower.cy + 30;
      	
        int nA = (int)MathExt.getAngle(parentTower.cx, parentTower.cy, parentTower.xRallyPoint, parentTower.yRallyPoint);
        int nIdx = (nA >0 && nA <=180)? 1 : 0;
        pMotion.setMotion(nIdx, nMotionDelay); //0: left, 1 : right 
        pMotion.bLoop = false;
        
        pMotion.draw(g, parentTower.cx, parentTower.cy + 30);
        
        if(pMotion.isEnd()){
        	nA = (int)MathExt.getAngle(parentTower.cx, parentTower.cy, parentTower.xRallyPoint, parentTower.yRallyPoint);
        	x = parentTower.cx;
          x += nA >0 && nA <=180 ? 20 : -20; //flip 된 x위치에 표시  
          y = parentTower.cy + 30; 
          goBack();
        }
        
        return;
		
      // When the non-looping motion ends, the tower's reload timer is set and the hero becomes
      // UNIT_DEAD without drawing.
      case UNIT_DYING:
        pMotion.setMotion(2, 200);
        pMotion.bLoop = false;
        if (pMotion.isEnd()) {
          parentTower.setReloadTime();
          nState = UNIT_DEAD;
          return;
       	}
      break;
		}
		if(bLeft) pMotion.drawFlipH(g, x, y);
		else      pMotion.     draw(g, x, y);
    _drawHealthBar(g, 32768);
   	// Runs only for states that reach the end of draw.
   	HPGen(); 
    Y = y;
	}
}
