// Stand-in for Unity Ads 2.x UnityAds (not the real SDK): never ready, show does nothing.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
	public enum UnityAdsError {}
	public enum FinishState { COMPLETED }

	public static void initialize(Activity act, String gameId, IUnityAdsListener l) {}
	public static boolean isReady() { return false; }
	public static void show(Activity act, String placementId) {}
}
