// Stand-in for the Google IAB v3 helper (not the real helper): no Play Store; setup succeeds, nothing is owned, purchases end as user-cancelled unless bTestPaid. Listeners run on the main Looper.
package google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	/** Only tests set this: true makes every purchase flow succeed. */
	public static boolean bTestPaid = false;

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
	public void consumeAsync(final Purchase p, final OnConsumeFinishedListener l) {
		post(new Runnable() { public void run() { l.onConsumeFinished(p, new IabResult(0, "Successful consume of sku " + p.getSku())); } });
	}
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener l, String payload) {
		final Purchase p = bTestPaid ? new Purchase(sku, payload) : null;
		post(new Runnable() {
			public void run() {
				l.onIabPurchaseFinished(p != null ? new IabResult(0, "Success") : new IabResult(-1005, "User canceled."), p);
			}
		});
	}
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }
}
