// Stand-in for Play services PendingResult (not the real SDK): holds a ready result and posts it to the callback on the main Looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
	final R r;
	public PendingResult(R r) { this.r = r; }
	public void setResultCallback(final ResultCallback<? super R> cb) {
		new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { cb.onResult(r); } });
	}
}
