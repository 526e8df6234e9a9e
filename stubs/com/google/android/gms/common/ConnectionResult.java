// Stand-in for Play services ConnectionResult (not the real SDK): the client never fails to connect, so there is nothing to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public int getErrorCode() { return SUCCESS; }
	public boolean hasResolution() { return false; }
	public void startResolutionForResult(Activity act, int requestCode) throws IntentSender.SendIntentException {}
}
