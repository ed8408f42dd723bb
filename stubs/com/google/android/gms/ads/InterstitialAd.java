// Stand-in for Google Mobile Ads' InterstitialAd, which can't be had here: an ad "loads" a moment
// after loadAd, on the main thread; show() uses a loaded ad up and closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private static final String TAG = "Ads";
	private static final int LOAD_TIME = 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener = new AdListener();
	private boolean loaded = false;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "interstitial " + adUnitId + " loads, test devices " + request.testDevices);
		handler.postDelayed(new Runnable() {
			public void run() {
				loaded = true;
				listener.onAdLoaded();
			}
		}, LOAD_TIME);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		Log.i(TAG, "interstitial " + adUnitId + " shown");
		listener.onAdClosed();
	}
}
