// Stand-in for Play services Result (not the real SDK): marker for the value a PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
}
