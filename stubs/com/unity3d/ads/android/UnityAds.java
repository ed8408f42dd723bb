// Stand-in for Unity Ads, which can't be had here: the video is "fetched" a moment after init,
// and show() plays it through to its end at once.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	private static final int FETCH_TIME = 1000;
	private static IUnityAdsListener listener;
	private static boolean fetched = false;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		fetched = false;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				fetched = true;
				listener.onFetchCompleted();
			}
		}, FETCH_TIME);
	}

	public static void setListener(IUnityAdsListener adsListener) {
		listener = adsListener;
	}

	public static void changeActivity(Activity activity) {}

	public static boolean canShow() {
		return fetched;
	}

	public static boolean canShowAds() {
		return fetched;
	}

	public static void show() {
		if (!fetched) return;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted("", false);
		listener.onHide();
	}
}
