/*
 * Ranged unit that, while idle or walking, looks for an opposing unit within sight range and then
 * stands and shoots arrows at it. It stops when the target dies, leaves range or is lost. draw
 * runs once per frame: it advances pathing, steps a state machine over nState, picks the motion
 * and facing, and renders. findEnemy and addArrow are its helpers. bBeatingFlag is a latch shared
 * by the shoot and fight branches, so an arrow or hit lands once per pass through the trigger
 * frame.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.MathExt;

// 궁수
public class Unit_Archermon extends Unit {
	Map currentMap=null;
	public Unit_Archermon(Map tMap) {
		currentMap=tMap;
		UNIT_WIDTH = 30;
		UNIT_HEIGHT = 32;
		nMotionDelay=100;
		motionIndex = 11;
		nSightRange=100;
	}
	void findEnemy(){
		// Runs only for a living unit that has no target or is frozen. The first qualifying unit
		// in list order wins; the unit then switches to UNIT_SHOOT and halts.
		if((atkTargetedUnit==null || bFreeze) && nCurHealth>0)
		for(int i=0; i<currentMap.objs.size(); i++){
			MyObj o=currentMap.objs.get(i);
			if(o.nObjType==OBJ_UNIT){
				Unit u=(Unit)o;
				// Only units at or below UNIT_READY qualify, measured by straight-line distance.
				// With sight 100, a unit at offset (60,80) is exactly in range.
				if(u.nState <= UNIT_READY && MathExt.getLength(u.x, u.y, x, y)<=nSightRange){
					nState=UNIT_SHOOT;
					atkTargetedUnit=u;
					stop();				
					return;
				}
			}
		}
	}
	void draw(Graphics g){
		findPath();			
		switch(nState){					// Motion      
			case UNIT_SHOOT:				
				if(atkTargetedUnit==null){      
					bBeatingFlag=false;
					// With the target gone, the current motion finishes before walking resumes, so
					// the shot is not cut off.
					if(pMotion.isEnd()){
						nState=UNIT_MOVE;
						gogo();
					}
				}else if(MathExt.getLength(x,y,atkTargetedUnit.x,atkTargetedUnit.y)>nSightRange){					
					atkTargetedUnit=null;
					gogo();					
				}else{   				
					bLeft=x>atkTargetedUnit.x;
					pMotion.setMotion(3,nMotionDelay);
					// The flag resets on any other frame, so each loop of motion 3 fires one
					// arrow.
					if(pMotion.nCurFrame==4){	// 화살발사지점
						if(!bBeatingFlag){
							addArrow(x,y,atkTargetedUnit);
							bBeatingFlag=true;
						}
					}else bBeatingFlag=false;					
							       								
					if(atkTargetedUnit.nState >= UNIT_DYING){	// 상대가 죽음.						
						atkTargetedUnit=null;
						gogo();							
					}
				}        		       
				break;						    	         	         				      	       						
			case UNIT_FIGHT:
				if(atkTargetedUnit==null){      
					bBeatingFlag=false;
					if(pMotion.isEnd()){
						nState=UNIT_MOVE;
						gogo();
					}
				}else{   					
					stop();					
					bLeft=atkTargetedUnit.x<x;
					if(!bFreeze){
						pMotion.setMotion(5,100);						
						if(pMotion.nCurFrame==3){							
							if(!bBeatingFlag){								
								if(atkTargetedUnit!=null){																	
									int nD=Ctrl.theApp.getRand(nAttackDamageMin,nAttackDamageMax);
									// Melee damage is halved, and the hit is critical when the
									// 0..100 roll is at or below nCriticalRating. A true result
									// from _damaged drops the target.
									if(atkTargetedUnit._damaged(ATK_TYPE_NATURAL,nD/2,Ctrl.theApp.getRand(0,100)<=nCriticalRating?true:false))
										atkTargetedUnit=null;	
								}
								bBeatingFlag=true;
							}
						}else
							bBeatingFlag=false;
					}
				}        		       
				break;										
			case UNIT_DYING:				      	       						
				// tDisappear is a deadline on the world clock; until it passes, the non-looping
				// death motion keeps showing.
				if(tDisappear < WorldTimer.getTime()){					
					nState=UNIT_DEAD;
					return;
				}else{
					atkTargetedUnit=null;
					bLeft = nCurAngle>180;
					pMotion.setLoop(false);
					pMotion.setMotion(4, nMotionDelay);
				}
				break;
			default:
				bLeft = false;
				findEnemy();
				int nA=nCurAngle;								
				// Angle bands: 45–134 uses motion 2, 135–224 motion 0, 225–315 motion 2 mirrored,
				// and all others motion 1.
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
	ArrowE addArrow(int x, int y, Unit tUnit){
		int nD=Ctrl.theApp.getRand(nAttackDamageMin,nAttackDamageMax);
		ArrowE a=new ArrowE(currentMap, x,y,tUnit,nD);
		a.nObjType = OBJ_ARROW_E;
		a.Y=y+10000;		
		// The arrow joins the map only if its constructor left it in state 1; otherwise null is
		// returned, which draw ignores.
		if(a.nState==1){// Live
			currentMap._addObj(a);
		}else{
			a = null;
		}
		return a;
	}	
	
}
