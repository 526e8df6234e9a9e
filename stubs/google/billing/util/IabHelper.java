// Stand-in for the Google IAB v3 helper (not the real helper): no Play Store; setup succeeds, nothing is owned, every purchase ends as user-cancelled, so nothing is consumed. Listeners run on the main Looper.
package google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	public boolean mAsyncInProgress = false;
	public boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	public IabHelper(Context ctx, String base64PublicKey) {}

	static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

	public void startSetup(final OnIabSetupFinishedListener l) {
		post(new Runnable() { public void run() { l.onIabSetupFinished(new IabResult(0, "Setup successful.")); } });
	}
	public void queryInventoryAsync(final QueryInventoryFinishedListener l) {
		post(new Runnable() { public void run() { l.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory()); } });
	}
	/**
	 * Never calls the listener; the real helper always reports the consume result.
	 */
	public void consumeAsync(Purchase p, OnConsumeFinishedListener l) {}
	/**
	 * Every purchase ends with -1005 and a null purchase; the real helper opens the Play Store
	 * flow.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener l, String payload) {
		post(new Runnable() { public void run() { l.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null); } });
	}
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
	public void dispose() {}
}
