/*
 * Unit_Bat with a larger hitbox and motion set 9; all behavior is inherited.
 */
package velnerel.game.td_r_google;

 public class Unit_Bat2 extends Unit_Bat {
	public Unit_Bat2(){
		UNIT_WIDTH=36;
		UNIT_HEIGHT=50;
		motionIndex=9;
	}
}
