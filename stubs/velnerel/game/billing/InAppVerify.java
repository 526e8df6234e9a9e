// Stand-in for the purchase verifier InAppVerify (not the real verifier): no server; refuses every receipt, as a verifier that can't be reached would; reports errors as failure, shows messages as Toasts.
package velnerel.game.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class InAppVerify {
	public interface InAppProcess {
		void onReady();
		void onResult(InAppVerify verify, boolean bResult);
	}

	static Activity mAct;
	public String strPID;
	public String strPayload;
	InAppProcess proc;

	public InAppVerify(NetworkResponse.GameType type, Activity act, boolean flag) { mAct = act; }

	public static void showMessageDialog(final String msg) {
		final Activity act = mAct;
		if (act == null) return;
		act.runOnUiThread(new Runnable() { public void run() { Toast.makeText(act, msg, Toast.LENGTH_LONG).show(); } });
	}
	public static void checkVersion(Context ctx, boolean flag) {}

	public void setParam(String pid, String itemName, int price) { strPID = pid; }
	public void requestBilling(InAppProcess p) {
		proc = p;
		strPayload = strPID + ":" + System.nanoTime();
		p.onReady();
	}
	public void onError(int code) { proc.onResult(this, false); }
	public void onItemPurchaseComplete(String originalJson, String signature) { proc.onResult(this, false); }
}
