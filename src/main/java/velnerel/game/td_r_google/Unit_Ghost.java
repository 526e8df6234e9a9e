/*
 * Unit_Wolf variant with its own size, motion set 30 and a hit on frame 2.
 */
package velnerel.game.td_r_google;

// 유령
public class Unit_Ghost extends Unit_Wolf {
	public Unit_Ghost(){			
		UNIT_WIDTH = 20;
		UNIT_HEIGHT = 26;
		motionIndex=30;		
		nAtkFrame=2;
	}
}
