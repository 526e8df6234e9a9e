/*
 * Unit_Wolf variant with its own size, motion set 29 and a hit on frame 2.
 */
package velnerel.game.td_r_google;

// 고블린
public class Unit_Goblin extends Unit_Wolf {
	public Unit_Goblin(){			
		UNIT_WIDTH = 34;
		UNIT_HEIGHT = 40;
		motionIndex=29;		
		nAtkFrame=2;
	}
}
