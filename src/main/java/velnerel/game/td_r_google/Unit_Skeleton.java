/*
 * Small Unit_Wolf with motion 31 and attack frame 1.
 */
package velnerel.game.td_r_google;

public class Unit_Skeleton extends Unit_Wolf {

  public Unit_Skeleton() {
  	super();
    UNIT_WIDTH  = 20;
    UNIT_HEIGHT = 35;
  	motionIndex = 31;
    nAtkFrame = 1;
  }
}
