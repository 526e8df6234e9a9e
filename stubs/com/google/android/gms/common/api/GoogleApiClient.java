// Stand-in for Play services GoogleApiClient (not the real SDK): connect() connects locally with no real account once one was
// picked (ConnectionResult's resolution), else reports SIGN_IN_REQUIRED; the answers are posted to the main Looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		ConnectionCallbacks cb;
		OnConnectionFailedListener fl;
		public Builder(Context ctx) {}
		public Builder addConnectionCallbacks(ConnectionCallbacks c) { cb = c; return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { fl = l; return this; }
		public Builder addApi(Api api) { return this; }
		public Builder addScope(Scope scope) { return this; }
		public GoogleApiClient build() { GoogleApiClient c = new GoogleApiClient(); c.cb = cb; c.fl = fl; return c; }
	}

	/** Whether an account was picked on this device; Games.signOut clears it. */
	public static boolean bSignedIn;
	ConnectionCallbacks cb;
	OnConnectionFailedListener fl;
	boolean bConnected;

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!bSignedIn) {
					if (fl != null) fl.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
					return;
				}
				bConnected = true;
				if (cb != null) cb.onConnected(null);
			}
		});
	}
	public void disconnect() { bConnected = false; }
	public boolean isConnected() { return bConnected; }
}
