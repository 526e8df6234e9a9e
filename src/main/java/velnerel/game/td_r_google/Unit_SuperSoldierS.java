/*
 * Runs a melee barracks soldier: each frame, draw steps a state machine through moving, melee, a
 * special attack, idle and dying, then draws the current clip and health bar. loadMotion loads its
 * motion data and sums mastery values into armor and bomb damage. spActionCoolTime moves a
 * fighting soldier into UNIT_SP_ACTION at most once per 5000 ms of world time, saving the prior
 * state so the special clip can return to it. At super level 1 the dying clip releases a bomb
 * effect carrying nBombDmg.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class Unit_SuperSoldierS extends Unit_Soldier {
  
  public Unit_SuperSoldierS( TowerBase tower, Map map ) {
    super( tower, map );
    UNIT_HEIGHT = 40;
  }
  
  int   nBombDmg = 0;
  int   nAddDmg = 0;
  int   nLastState = 0;
  /**
   * World time of the last special action; starting at 0, the first one can fire once the clock
   * passes 5000 ms.
   */
  long  tSpActionTime = 0;
  
  void loadMotion(){
    try {
      if( pMotion != null ){
        pMotion = null;
      }
      pMotion = new Motion();
      pMotion.initData( Ctrl.theMMR.load(25) );
      pMotion.setMotion( 0, nMotionDelay );
    }
    catch( Exception e ){}

    OFFSET = 5;
    nNaturalArmor += Ctrl.theCommon.findMasteryID( 4061 ).getAuctualEffValue();
    // Bomb damage is the sum of two mastery values and is used only by the level 1 death blast.
    nBombDmg    = Ctrl.theCommon.findMasteryID( 4080 ).getAuctualEffValue() +
                  Ctrl.theCommon.findMasteryID( 4090 ).getAuctualEffValue();
  } 
  
  boolean spActionCoolTime(){
    // Triggers only from UNIT_FIGHT and only after the current clip ends; for example, a special
    // action at 12000 allows the next one after 17000. The result is always false.
    if( nState == UNIT_FIGHT && WorldTimer.getTime() - tSpActionTime > 5000 && pMotion.isEnd() ){      
      nLastState = nState;
      nState = UNIT_SP_ACTION;
      tSpActionTime = WorldTimer.getTime();
    }
    return false;
  }
  
  @Override
  void draw( Graphics g ) {
   
   boolean bLeft;
   // Facing is held in a local for this frame, first taken from the next path point.
   if( _nCurPoint[0] > x ) bLeft = true;
   else bLeft = false;
   
   switch( nState ){
   case UNIT_MOVE:  findEnemy();
   case UNIT_MOVE2: {      
     if( _findPath() ){
       nState = nState == UNIT_MOVE2 ? UNIT_FIGHT : UNIT_READY;
     }
     pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 1, nMotionDelay );
   } break;
   
   case UNIT_FIGHT: {
     if( atkTargetedUnit == null ){
       goBack();
       break;
     }
     bLeft = atkTargetedUnit.x < x ? true : false;
     if( atkTargetedUnit.nState <= UNIT_FIGHT ){
       atkTargetedUnit.atkTargetedUnit = this;
       atkTargetedUnit.nState = UNIT_FIGHT;
     }
     else {
       atkTargetedUnit = null;
     }
     findEnemy();
     // The melee clip uses a fixed 200 ms frame delay instead of nMotionDelay.
     pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 2, 200 );
     atkMotion( 1, true );
     
     spActionCoolTime();
   } break;
   
   case UNIT_SP_ACTION: {
     if( atkTargetedUnit != null && atkTargetedUnit.x < x ) bLeft = true;
     else bLeft = false;
     
     findEnemy();
     pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 4, nMotionDelay );
     pMotion.bLoop = false;
     // atkMotion runs each frame of the one-shot special clip; when the clip ends the saved state
     // returns, and that state is always UNIT_FIGHT because only that state triggers the special.
     atkMotion( 5, false );
     if( pMotion.isEnd() ) {
       nState = nLastState;
     }
   } break;
   
   case UNIT_READY: { 
     findEnemy();
     pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 0, nMotionDelay );
     
     spActionCoolTime();
   } break;
   
   case UNIT_DYING: {
     
     pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 3, 200 );
     pMotion.bLoop = false;
     // The level 1 bomb goes off once, on frame 5 of the death clip; bBeatingFlag holds until the
     // frame changes.
     if( parentTower.nSuperLevel == 1 && pMotion.nCurFrame == 5 ){
       if( !bBeatingFlag ) currentMap.addEffObj( x, y, OBJ_EFFECT, 1000, 10000, nBombDmg );
       bBeatingFlag = true;
     }
     else bBeatingFlag = false;
     
     // When the death clip ends, a still-fighting target is released, the barrack stores the regen
     // time for this UID, and the soldier becomes UNIT_DEAD without being drawn.
     if( pMotion.isEnd() ){
       if( atkTargetedUnit != null && atkTargetedUnit.nState <= UNIT_FIGHT ){
         atkTargetedUnit.atkTargetedUnit = null;
       }
       atkTargetedUnit = null;
       Tower_Barrack t = (Tower_Barrack) parentTower;
       t.tRegen[UID] = WorldTimer.getTime();
       nState = UNIT_DEAD;
       return;
     }
   } break;
  }   
  
  if( bLeft ){
    pMotion.drawFlipH( g, x, y );
  }
  else {
    pMotion.draw( g, x, y );
  }   
  _drawHealthBar( g, 0x8000 );
  HPGen();
  Y = y;
  
  }
}
