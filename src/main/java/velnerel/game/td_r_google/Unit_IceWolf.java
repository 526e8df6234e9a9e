/*
 * Unit_Wolf whose only change is motion index 32.
 */
package velnerel.game.td_r_google;

public class Unit_IceWolf extends Unit_Wolf {

  public Unit_IceWolf() {
  	super();
  	motionIndex = 32;
  }
}
