package velnerel.lib;

/**
 * Purchase and abuse log sent to the server. MainApp sends one with pid -1 when it detects
 * tampering; the answer is not looked at.
 */
public class PurchaseLog extends NetPage {
	public String strGameName = "ToyDefenderR";
	int nPid;

	public void link(int pid) {
		nPid = pid;
		doNetwork();
	}

	protected void talk() throws Exception {
		ask(HOST + "PurchaseLog.asp?game=" + strGameName + "&pid=" + nPid);
	}
}
