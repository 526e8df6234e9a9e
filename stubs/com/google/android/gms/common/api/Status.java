// Stand-in for Play services Status (not the real SDK): an empty result.
package com.google.android.gms.common.api;

public class Status implements Result {
}
