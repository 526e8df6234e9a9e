/*
 * Pumpkin unit that sets OFFSET to 5 after its inherited setup.
 */
package velnerel.game.td_r_google;

class Unit_Pumpkin2 extends Unit_Pumpkin {
  public Unit_Pumpkin2() {
  	OFFSET = 5;
  }
}
