/*
 * Small Unit_Wolf with motion 34 and attack frame 2.
 */
package velnerel.game.td_r_google;

public class Unit_Pathogenic extends Unit_Wolf {

  public Unit_Pathogenic() {
  	super();
    UNIT_WIDTH  = 20;
    UNIT_HEIGHT = 30;
  	motionIndex = 34;
    nAtkFrame = 2;
  }
}
