/*
 * Unit_Summonedmon with OFFSET 6 and motion index 38.
 */
package velnerel.game.td_r_google;

public class Unit_LastBossMini extends Unit_Summonedmon {

  public Unit_LastBossMini(Map map) {
  	super(map);
  	OFFSET = 6;
  	motionIndex = 38;
  }
}
