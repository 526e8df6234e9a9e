/*
 * A summoned minion that is updated and drawn once per frame. It first plays an appear motion in
 * place, then walks with a motion row chosen from its heading. It fights its target while not
 * frozen, and is marked DEAD once its dying motion finishes.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;

public class Unit_Summonedmon extends Unit 
{
	Map curMap = null;
	int OFFSET = 0;
	boolean bAppear;
	public Unit_Summonedmon(Map map) 
	{
		curMap = map;
		UNIT_WIDTH = 30;
		UNIT_HEIGHT = 35;
		motionIndex = 13;
		bAppear = false;
	}
	void draw(Graphics g)
	{
		// Path following runs every frame, before the state is read.
		findPath();
		boolean bLeft = false;
		switch(nState)
		{
		case UNIT_FIGHT:
			if(atkTargetedUnit == null)
			{
				nState = UNIT_MOVE;
				gogo();
			}
			else
			{
				// The unit stands still while fighting. The hit lands once per pass of frame 3
				// because of bBeatingFlag, and a true result from damaged drops the target.
				stop();
				if(atkTargetedUnit.x < x)
					bLeft = true;
				else
					bLeft = false;
				if(!bFreeze)
				{
					pMotion.setMotion(OFFSET + 3, 100);
					if(pMotion.nCurFrame == 3)
					{
						if(!bBeatingFlag)
						{
							if(atkTargetedUnit != null)
							{
								if(atkTargetedUnit.damaged(this)) // убит
									atkTargetedUnit = null;
							}							
							bBeatingFlag = true;
						}
					}
					else
						bBeatingFlag = false;
				}
			}
 			break;
		case UNIT_DYING:
			if(nCurAngle > 180)
				bLeft = true;
			else
				bLeft = false;
			pMotion.setLoop(false);
			pMotion.setMotion(OFFSET + 4, nMotionDelay);
			if(pMotion.isEnd())
			{
				nState = UNIT_DEAD;
				return;
			}
			break;
		default:
				// Any state other than FIGHT or DYING holds the unit in place until the one-shot
				// appear motion ends.
				if(!bAppear)
				{
					stop();
					if(nCurAngle > 180)
						bLeft = true;
					else
						bLeft = false;
					pMotion.setMotion(OFFSET + 5, 100);
					pMotion.bLoop = false;
					if(pMotion.isEnd())
					{
						bAppear = true;
						nState = UNIT_MOVE;
						gogo();
					}
					break;
				}
				int nA = nCurAngle;
				// 45 to 134 uses row 2, 135 to 224 uses row 0, 225 to 315 uses row 2 mirrored, and
				// angles below 45 or above 315 use row 1.
				if(nA >= 45 && nA <= 315)
				{
					if(nA < 135)
					{
						pMotion.setMotion(OFFSET + 2, nMotionDelay);
					}					
					else if(nA < 225)
					{
						pMotion.setMotion(OFFSET + 0, nMotionDelay);
					}
					else if(nA <= 315)
					{
						bLeft = true;
						pMotion.setMotion(OFFSET + 2,nMotionDelay);
					}
				}
				else
				{
					pMotion.setMotion(OFFSET + 1, nMotionDelay);
				}
				
				// Movement restarts each frame while the unit walks without a target.
				if(nState == UNIT_MOVE && atkTargetedUnit == null)
					gogo();
			break;
		}
		if(bLeft)
		{
			pMotion.drawFlipH(g, x, y);
		}
		else
			pMotion.draw(g, x, y);
		drawHealthBar(g);
		Y = y;
	}
}
