/*
 * Runs a ranged barracks soldier: each frame, draw steps a state machine through moving, shooting,
 * melee, idle and dying, picks a clip from the tower's super level, then draws the sprite and
 * health bar. loadMotion loads the motion data and adds mastery values to armor, sight and the two
 * damage fields. findEnemy, called from several states, scans for enemies near this soldier's
 * rally slot and passes the first match to _go2. In the idle state the soldier instead starts
 * shooting at the first enemy within twice its sight range. At super level 0 a shot damages the
 * target directly; at level 1 it launches a Bazooka.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;
import velnerel.lib.mmr.Motion;

public class Unit_SuperSoldierL extends Unit_Soldier {

  public Unit_SuperSoldierL( TowerBase tower, Map map ) {
    super( tower, map );    
  }
  
  /**
   * Extra damage from mastery 4091, added to the bazooka damage whenever a level 1 shot is
   * launched.
   */
  int         nAddDmg = 0;
  int         nBazookaDmg = 0;
  
  void loadMotion(){
    // Any exception while building or loading the motion is ignored, and the mastery values below
    // are applied anyway.
    try {
      if( pMotion != null ){
        pMotion = null;
      }
      pMotion = new Motion();
      pMotion.initData( Ctrl.theMMR.load(26) );
      pMotion.setMotion( 0, nMotionDelay );
    }
    catch( Exception e ){}

    // Five clips per super level, so clip = nSuperLevel * 5 + n; for example, the level 1 shoot
    // clip is 1 * 5 + 2 = 7.
    OFFSET = 5;
    // Armor and sight use +=, so each extra call to loadMotion stacks them again; the damage
    // fields are plain assignments.
    nNaturalArmor += Ctrl.theCommon.findMasteryID( 4062 ).getAuctualEffValue();
    nSightRange   += Ctrl.theCommon.findMasteryID( 4063 ).getAuctualEffValue();
    nBazookaDmg    = Ctrl.theCommon.findMasteryID( 4081 ).getAuctualEffValue();
    nAddDmg = Ctrl.theCommon.findMasteryID( 4091 ).getAuctualEffValue();
  }
  
  void findEnemy(){
     if( parentTower == null ) return;
     // No search while the soldier stands farther from the tower center than the tower's attack
     // range.
     if( MathExt.getLength( parentTower.cx, parentTower.cy, x, y ) > parentTower.nAttackRange ){      
       return;
     }
     
     // Outside the shoot state an existing target wins: it goes to _findEnemy and the scan is
     // skipped.
     if( nState != UNIT_SHOOT && atkTargetedUnit != null ){
       _findEnemy( atkTargetedUnit );
       return;
     }
     
     // The sight circle is centered on the rally point plus this UID's pair of offsets, so enemies
     // are measured from the soldier's post, not from the soldier.
     int rx = parentTower.xRallyPoint + Tower_Barrack.nSoldierPos[ UID * 2 + 0];
     int ry = parentTower.yRallyPoint + Tower_Barrack.nSoldierPos[ UID * 2 + 1];
     
     for( int i = 0 ; i < currentMap.objs.size() ; i++ ){
       MyObj o = currentMap.objs.get( i );
       if( o.nObjType == OBJ_UNIT_E ){
         Unit u = (Unit) o;
         // Only enemies at or below UNIT_FIGHT with a type under 200 qualify, and the first one in
         // list order wins.
         if( u.nState <= UNIT_FIGHT &&  u.nUnitType < 200 && 
             MathExt.getLength( u.x, u.y, rx, ry ) <= nSightRange ){
           // The destination is one unit width on this soldier's side of the enemy: with the enemy
           // at x=100, width 35 and the soldier at x=150, the goal is x=135.
           _go2( u, u.x > this.x ? u.x - u.UNIT_WIDTH : u.x + u.UNIT_WIDTH, u.y );
           return;
         }
       }
     }
  }
  
  @Override
  void draw( Graphics g ) {
    switch( nState ){
    // UNIT_MOVE searches first, then falls through into the UNIT_MOVE2 walking code.
    case UNIT_MOVE:  findEnemy();
    case UNIT_MOVE2: {      
      bLeft = _nCurPoint[0] > x  ? true : false;             
      if( _findPath() ){
        // On arrival, a MOVE2 walk leads to UNIT_FIGHT and a plain MOVE leads to UNIT_READY.
        nState = nState == UNIT_MOVE2 ? UNIT_FIGHT : UNIT_READY;
      }
      pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 1, nMotionDelay );
    } break;
    
    case UNIT_SHOOT:{ 
      // findEnemy may change nState or the target, so the checks below run after it.
      findEnemy();
      
      bLeft = atkTargetedUnit != null && atkTargetedUnit.x < x ? true : false;
      // The shot is dropped and the soldier sent back if the state changed, there is no target,
      // the target is past twice the sight range, or it is beyond UNIT_FIGHT.
      if( nState != UNIT_SHOOT || atkTargetedUnit == null || 
          MathExt.getLength( atkTargetedUnit.x, atkTargetedUnit.y, x, y ) > nSightRange * 2 || 
          atkTargetedUnit.nState > UNIT_FIGHT){        
        atkTargetedUnit = null;
        goBack();
        break;        
      }
      
      pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 2, nMotionDelay * 2 );

      // Fires only on frame 1 of the shoot clip; clearing the flag on every other frame allows one
      // shot per loop.
      if( pMotion.nCurFrame != 1 ) {    
        bBeatingFlag = false;
        break;
      }

      if( !bBeatingFlag ){        
        if( atkTargetedUnit != null ){
          if( parentTower.nSuperLevel == 0 ){
            currentMap.addEffObj( atkTargetedUnit.x + Ctrl.theApp.getRnd( -10, 10 ), 
                                  atkTargetedUnit.y - atkTargetedUnit.UNIT_HEIGHT / 2 + Ctrl.theApp.getRnd( -10, 10 ), OBJ_EFFECT, 5, 150 );
            // When damaged returns true the target is released and the soldier goes idle.
            if( atkTargetedUnit.damaged( this ) ){ 
              atkTargetedUnit = null;
              nState = UNIT_READY;
            }
            Ctrl.theSound.playSound( 30, false, 11 );
          }
          else if( parentTower.nSuperLevel == 1 ){
            atkTargetedUnit.setTargetedTime();
            // The rocket starts at half the unit's height and is added to the map only if prepare
            // left it in state 1.
            Bazooka b = new Bazooka( currentMap, x, y - UNIT_HEIGHT / 2, 500, atkTargetedUnit );
            b.prepare( parentTower, nBazookaDmg + nAddDmg );
            b.nObjType = OBJ_BULLET;
            b.Y = 10000;
            if( b.nState == 1 ){
              currentMap._addObj( b );
              Ctrl.theSound.playSound( 29, false, 11 );              
            }
          }
        }
        bBeatingFlag = true;
      }      
    } break;

    case UNIT_FIGHT: {
      if( atkTargetedUnit == null ){
        goBack();
        break;
      }
      bLeft = atkTargetedUnit.x < x ? true : false;
      // The target is forced into UNIT_FIGHT against this soldier, so the two lock onto each
      // other; a target past UNIT_FIGHT is dropped instead.
      if( atkTargetedUnit.nState <= UNIT_FIGHT ){
        atkTargetedUnit.atkTargetedUnit = this;
        atkTargetedUnit.nState = UNIT_FIGHT;
      }
      else {
        atkTargetedUnit = null;
      }
      findEnemy();
      pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 4, nMotionDelay );
      atkMotion( 1, true );
    } break;   
    case UNIT_READY: { 
      bLeft = _nCurPoint[0] > x  ? true : false;      
      findEnemy();
      pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 0, nMotionDelay );
      // Only if findEnemy left the soldier idle; enemies of type 777 count only while bSelected is
      // set.
      if( nState == UNIT_READY ){ 
         for( int i = 0 ; i < currentMap.objs.size() ; i++ ){
          MyObj o = currentMap.objs.get( i );
          if( o.nObjType == OBJ_UNIT_E ){
            Unit u = (Unit) o;
            if( MathExt.getLength( u.x, u.y, x, y ) < nSightRange * 2 && 
                u.nState <= UNIT_FIGHT && 
                ( u.nUnitType != 777 ||
                 ( u.nUnitType == 777 && u.bSelected ) ) ){
              atkTargetedUnit = u;
              nState = UNIT_SHOOT;
              break;
            }
          }
        } 
      }
    } break;
    
    case UNIT_DYING: { 
      pMotion.setMotion( parentTower.nSuperLevel * OFFSET + 3, nMotionDelay );
      pMotion.bLoop = false;
      // When the death clip ends, a still-fighting target is released, the barrack stores the
      // regen time for this UID, and the soldier becomes UNIT_DEAD without drawing this frame.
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
