/*
 * Unit_Wolf with slime size, motion 28 and attack frame 1.
 */
package velnerel.game.td_r_google;

public class Unit_Slime extends Unit_Wolf {

  public Unit_Slime() {
  	super();
    UNIT_WIDTH  = 33;
    UNIT_HEIGHT = 27;
  	motionIndex = 28;
    nAtkFrame = 1;
  }
}
