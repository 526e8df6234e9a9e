// Stand-in for Play services ConnectionResult (not the real SDK): SIGN_IN_REQUIRED is resolved by a local account picker that
// signs in at once and answers the activity with RESULT_OK.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
	int nCode;
	public ConnectionResult(int code) { nCode = code; }
	public int getErrorCode() { return nCode; }
	public boolean hasResolution() { return nCode == SIGN_IN_REQUIRED; }
	public void startResolutionForResult(final Activity act, final int requestCode) throws IntentSender.SendIntentException {
		GoogleApiClient.bSignedIn = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(act, requestCode, Activity.RESULT_OK, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
