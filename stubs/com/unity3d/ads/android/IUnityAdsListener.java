// Stand-in for Unity Ads' listener interface, which can't be had here.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onFetchCompleted();

	void onFetchFailed();

	void onShow();

	void onHide();

	void onVideoStarted();

	void onVideoCompleted(String rewardItemKey, boolean skipped);
}
