/*
 * Plain record for an object on the game field: type constants, a position, a subtype, a state,
 * free integer slots and a display lifetime. set stores the subtype after _set has stored the
 * position and type, and _set also turns the show time into an absolute disappearance time. draw
 * does nothing in this class.
 */
package velnerel.game.td_r_google;

import velnerel.lib.Graphics;
import velnerel.lib.mmr.Motion;

public class MyObj {
	public static final int OBJ_TOWER 		= 1;
	public static final int OBJ_UNIT 		= 2;
	public static final int OBJ_UNIT_E 		= 3;
	public static final int OBJ_ARROW 		= 4;
	public static final int OBJ_ARROW_E 	= 5;
	public static final int OBJ_BULLET 		= 6;
	public static final int OBJ_RP_FLAG 	= 7;
	public static final int OBJ_RP_X 		= 8;
	public static final int OBJ_FREEZE 		= 9;
	public static final int OBJ_TRAP 		= 10;
	public static final int OBJ_EGG 		= 11;
	public static final int OBJ_BOX 		= 12;

	public static final int OBJ_EFFECT		= 100;

	public TowerBase pTower = null;
	Motion pMotion = null;
	public int nState = 0;

	int nObjType = -1;
	int nSubType = -1;
	int X = 0, Y = 0;
	int nShowTime = 0;
	long tDisappear;

	int[]	nReservedValue = new int[5];

	/**
	 * tDisappear is computed from WorldTimer at the moment of the call, so calling set again
	 * restarts the lifetime.
	 */
	void _set(int x, int y, int type, int sTime){
		X = x;
		Y = y;
		nObjType = type;
		nShowTime = sTime;
		tDisappear = WorldTimer.getTime() + sTime;
	}
	void set(int x, int y, int type, int subType, int sTime){
		_set(x, y, type, sTime);
		nSubType = subType; 
		
	}
	void draw(Graphics g){
	}
}
