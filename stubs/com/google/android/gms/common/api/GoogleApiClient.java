// Stand-in for Play services GoogleApiClient (not the real SDK): connect() connects at once, locally with no account, and answers
// onConnected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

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
		public Builder(Context ctx) {}
		public Builder addConnectionCallbacks(ConnectionCallbacks c) { cb = c; return this; }
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) { return this; }
		public Builder addApi(Api api) { return this; }
		public Builder addScope(Scope scope) { return this; }
		public GoogleApiClient build() { GoogleApiClient c = new GoogleApiClient(); c.cb = cb; return c; }
	}

	ConnectionCallbacks cb;
	boolean bConnected;

	/**
	 * onConnected runs at once, inside connect, with a null hint; the real client connects
	 * asynchronously and calls back later.
	 */
	public void connect() {
		bConnected = true;
		if (cb != null) cb.onConnected(null);
	}
	public void disconnect() { bConnected = false; }
	public boolean isConnected() { return bConnected; }
}
