/*
 * Unit_Wolf variant with its own size, motion set 33 and a hit on frame 2.
 */
package velnerel.game.td_r_google;

public class Unit_Bogle extends Unit_Wolf {
	public Unit_Bogle(){			
		UNIT_WIDTH = 25;
		UNIT_HEIGHT = 35;
		motionIndex=33;
		nAtkFrame=2;
	}
	
}
