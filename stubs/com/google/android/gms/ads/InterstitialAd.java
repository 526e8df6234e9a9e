// Stand-in for AdMob InterstitialAd (not the real SDK): no ad ever loads, show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context ctx) {}
	public void setAdUnitId(String id) {}
	public void loadAd(AdRequest req) {}
	public boolean isLoaded() { return false; }
	public void show() {}
}
