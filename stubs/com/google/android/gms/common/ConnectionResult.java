// Stand-in for Play services ConnectionResult (not the real SDK): an error code with no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	int nCode;
	public ConnectionResult(int code) { nCode = code; }
	public int getErrorCode() { return nCode; }
	public boolean hasResolution() { return false; }
	public void startResolutionForResult(Activity act, int requestCode) throws IntentSender.SendIntentException {}
}
