/*
 * Smaller Unit_Wolf with motion 10 and attack frame 3.
 */
package velnerel.game.td_r_google;

public class Unit_Minimon extends Unit_Wolf {

  public Unit_Minimon() {
  	super();
  	UNIT_WIDTH = 30;
  	UNIT_HEIGHT = 48;
  	motionIndex = 10;
  	nAtkFrame = 3;
  }
}
