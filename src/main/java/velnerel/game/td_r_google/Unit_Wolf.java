/*
 * Drives an enemy wolf: draw advances its path each frame, then acts by state. A dying wolf plays
 * its death clip and fades out in grayscale until tDisappear. A fighting wolf stops and attacks
 * until its target is gone or out of health, then resumes walking. Otherwise it picks a walk clip
 * from its heading angle. attack deals one hit per loop of the attack clip, on frame nAtkFrame,
 * with bBeatingFlag as a latch.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

// 늑대
public class Unit_Wolf extends Unit {
  
  /**
   * Base clip index: OFFSET+0 to +2 are walk clips, +3 is attack and +4 is death.
   */
  int         OFFSET = 0;
  
  public Unit_Wolf( ){
   UNIT_WIDTH  = 35;
   UNIT_HEIGHT = 30;
   motionIndex = 5;
   nAtkFrame   = 1; 
  }
  
  @Override
  void attack() {
    // A frozen wolf neither advances its attack clip nor hits.
    if( bFreeze == true ) return;
    pMotion.setMotion( OFFSET + 3, nMotionDelay );
    if( pMotion.nCurFrame == nAtkFrame ) {
      if( bBeatingFlag == false ) {
       
        bBeatingFlag = true;
        
        // The target is released when damaged returns true.
        if( atkTargetedUnit != null && atkTargetedUnit.damaged( this ) ){
          atkTargetedUnit = null;                       
        }
      }
    }   
    else {
      bBeatingFlag = false;
    }
  }

  @Override
  void draw( Graphics g ) {  
    findPath();
    if( nState == UNIT_DYING ){
      // After tDisappear the wolf becomes UNIT_DEAD and is not drawn; before that the death clip
      // plays once and then holds.
      if( tDisappear < WorldTimer.getTime() ){
        nState = UNIT_DEAD;
        return;
      }
      bLeft = nCurAngle > 180 ? true : false;
      pMotion.setLoop( false );
      pMotion.setMotion( OFFSET + 4, nMotionDelay );
      if( pMotion.isEnd() ){
       
        long nT = tDisappear - WorldTimer.getTime();
        // Alpha fades linearly over the last second: 500 ms left gives 255 * 500 / 1000 = 127.
        if( nT > 0 && nT < 1000 ){
          g.setAlpha( (int)( 255 * nT / 1000 ) );
        }
        g.setCopyPaintGrayscale();
        if( bLeft ){
          pMotion.drawFlipH( g, x, y );
        }
        else {
          pMotion.draw( g, x, y );
        }
        Y = y;
        // The color filter and alpha are reset so later draws are unaffected.
        g.resetColorFillter();
        g.setAlpha( 255 );      
        return;
      }
    }
    else if( nState == UNIT_FIGHT ){
      // Once the target is gone or at zero health, the wolf waits for the current clip to end
      // before walking again.
      if( atkTargetedUnit == null ) {
        bBeatingFlag = false;
        if( pMotion.isEnd() ){
          nState = UNIT_MOVE;
          gogo();
        }        
      }
      else if( atkTargetedUnit.nCurHealth <= 0 ){
        bBeatingFlag = false;
        if( pMotion.isEnd() ){
          nState = UNIT_MOVE;          
          gogo();
        }
      }
      else {
        stop();
        bLeft = atkTargetedUnit.x < x ? true : false;
        attack();
      }
    }
    else {
      bLeft = false;
      int nA = nCurAngle;
      // The heading picks the clip: 135 to 224 degrees uses clip 0, 45 to 134 uses clip 2, 225 to
      // 315 uses clip 2 mirrored, and anything else uses clip 1.
      if( nA >= 45 && nA <= 315 ){
        if( nA >= 135 && nA < 225 ){
          pMotion.setMotion( OFFSET + 0, nMotionDelay );
        }
        else if( nA < 135 ){
          pMotion.setMotion( OFFSET + 2, nMotionDelay );
        }
        else if( nA <= 315 ){
          pMotion.setMotion( OFFSET + 2, nMotionDelay );
          bLeft = true;
        }
      }
      else {
        pMotion.setMotion( OFFSET + 1, nMotionDelay ); 
      }
      if( nState == UNIT_MOVE && atkTargetedUnit == null ){
        gogo();
      }
    }
        
   if( bLeft ){
      pMotion.drawFlipH( g, x, y );
    }
    else {
      pMotion.draw( g, x, y );
    }
   drawHealthBar( g );
   Y = y;
  }   
}
