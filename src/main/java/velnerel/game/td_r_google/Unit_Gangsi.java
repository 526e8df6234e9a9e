/*
 * Unit_Wolf variant with its own size, motion set 27 and a hit on frame 4.
 */
package velnerel.game.td_r_google;

// 강시
public class Unit_Gangsi extends Unit_Wolf {
	public Unit_Gangsi(){			
		UNIT_WIDTH = 20;
		UNIT_HEIGHT = 33;
		motionIndex=27;
		nAtkFrame=4;
	}
}
