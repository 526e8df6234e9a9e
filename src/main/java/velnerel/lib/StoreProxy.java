package velnerel.lib;

/**
 * One purchase request, passed by the game to BillingActivity.runBillService. Subclasses override
 * the callbacks to learn the outcome.
 */
public class StoreProxy {
	public boolean bSuccess;
	/** Store SKU */
	public String strPID;
	public String strItemName;
	public int nPrice;

	/** Called only when the purchase was verified, before onClose(true). */
	public void onItemPurchaseComplete() {
	}
	/** Always called last, with the verification result. */
	public void onClose(boolean bResult) {
	}
}
