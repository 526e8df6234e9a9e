// Stand-in for the Google IAB helper's Purchase (not the real helper): a local receipt for one sku and payload, unsigned.
package google.billing.util;

public class Purchase {
	String mSku, mPayload;
	public Purchase(String sku, String payload) { mSku = sku; mPayload = payload; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mPayload; }
	public String getOriginalJson() { return "{\"productId\":\"" + mSku + "\",\"developerPayload\":\"" + mPayload + "\"}"; }
	public String getSignature() { return ""; }
}
