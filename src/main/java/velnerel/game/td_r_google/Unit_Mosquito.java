/*
 * Smaller Unit_Bat with motion 35 and attack frame 2.
 */
package velnerel.game.td_r_google;

public class Unit_Mosquito extends Unit_Bat {

  public Unit_Mosquito() {
  	super();
    UNIT_WIDTH  = 20;
    UNIT_HEIGHT = 30;
  	motionIndex = 35;
    nAtkFrame = 2;
  }
}
