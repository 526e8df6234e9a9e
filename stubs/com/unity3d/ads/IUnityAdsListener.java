// Stand-in for Unity Ads 2.x IUnityAdsListener (not the real SDK): ad event callbacks.
package com.unity3d.ads;

public interface IUnityAdsListener {
	void onUnityAdsReady(String placementId);
	void onUnityAdsStart(String placementId);
	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);
}
