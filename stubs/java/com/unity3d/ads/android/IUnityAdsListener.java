/*
 * Stand-in for Unity Ads' listener (com.unity3d.ads.android.IUnityAdsListener).
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();

	void onFetchFailed();

	void onVideoStarted();

	void onVideoCompleted(String itemKey, boolean skipped);

	void onShow();

	void onHide();
}
