// Stand-in for Play services GooglePlayServicesUtil (not the real SDK): always available, never offers an error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context ctx) { return ConnectionResult.SUCCESS; }
	public static Dialog getErrorDialog(int errorCode, Activity act, int requestCode) { return null; }
	public static Dialog getErrorDialog(int errorCode, Activity act, int requestCode, DialogInterface.OnCancelListener l) { return null; }
}
