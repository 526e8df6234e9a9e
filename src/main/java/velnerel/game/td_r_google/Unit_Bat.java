/*
 * Walking unit with a one-shot skill motion in UNIT_USE_SK and a death motion; it picks its walk
 * motion from the heading angle. Here useSkill does nothing, and subclasses override it to act
 * when the skill motion ends.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

public class Unit_Bat extends Unit {
	public Unit_Bat(){
		UNIT_WIDTH=32;
		UNIT_HEIGHT=36;
		motionIndex=8;
	}	
	void useSkill(){
	}
	void draw(Graphics g){
		findPath();
		switch(nState){					// Motion              
			case UNIT_DYING:				      	       						
				bLeft = nCurAngle>180;
				pMotion.setLoop(false);
				pMotion.setMotion(3, nMotionDelay);
				// Death completes only after the non-looping motion 3 has played through; the
				// return skips the final render.
				if(pMotion.isEnd()){
					nState=UNIT_DEAD;
					return;
				}
				break;
			case UNIT_USE_SK:		// SKILL	
				bLeft = nCurAngle>180;
				stop();
				pMotion.setMotion(4, nMotionDelay);				
				pMotion.setLoop(false);
				// useSkill fires only after motion 4 ends, and stop() holds the unit in place
				// until then.
				if(pMotion.isEnd()){					
					useSkill();
				}
				break;								
			default:
				bLeft = false;
				availableSkill();            										
				int nA=nCurAngle;								
				if(nA>=45 && nA<=315){
					if(nA<135){											
						pMotion.setMotion(2, nMotionDelay);
					}else if(nA<225){					
						pMotion.setMotion(0, nMotionDelay);
					}else if(nA<=315){					
						bLeft = true;
						pMotion.setMotion(2, nMotionDelay);
					}									
				}else{					
					pMotion.setMotion(1, nMotionDelay);
				}										
				if(nState==UNIT_MOVE && atkTargetedUnit==null)
					gogo();
				break;
		}
		if(bLeft)pMotion.drawFlipH(g,x,y);
		else      pMotion.draw(g,x,y);
		drawHealthBar(g);
		Y=y;
	}

}
