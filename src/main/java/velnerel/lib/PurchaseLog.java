package velnerel.lib;

/**
 * Purchase and abuse log sent to the server. MainApp sends one with pid -1 when it detects
 * tampering.
 */
public class PurchaseLog {
	public String strGameName = "ToyDefenderR";

	public PurchaseLog() {
	}
	public void link(int pid) {
		// TODO [network]
	}
}
