/*
 * Unit_Wolf with sheep size, motion 6 and attack frame 3.
 */
package velnerel.game.td_r_google;

public class Unit_Sheep extends Unit_Wolf {

  public Unit_Sheep() {
  	super();
    UNIT_WIDTH = 30;
    UNIT_HEIGHT = 36;
  	motionIndex = 6;
  	nAtkFrame = 3;
  }
}
