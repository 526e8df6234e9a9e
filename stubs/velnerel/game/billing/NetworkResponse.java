// Stand-in for the purchase verifier's NetworkResponse (not the real verifier): only the game type enum.
package velnerel.game.billing;

public class NetworkResponse {
	public enum GameType { ToyDefenderR }
}
