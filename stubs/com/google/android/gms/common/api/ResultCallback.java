// Stand-in for Play services ResultCallback (not the real SDK): receives a PendingResult's value.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
