/*
 * Loads one interstitial ad and one bottom banner ad for the Activity passed in, registering every
 * id from the testersId array as a test device on both requests. The interstitial reloads itself
 * each time it is closed, so showAD can be called repeatedly. About five seconds after
 * construction, whether or not any ad has loaded, hideLoad hides the loading view and reveals the
 * start and more buttons with a flip animation, only on its first successful run. The constructor
 * must run after the Activity's content view is set, because it looks up views by id.
 */
package com.valroro.bottleshot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GAdv extends Application {
	public InterstitialAd interstitial;
	private Context myActivity;
	private static String TAG = "GAdv";
	Activity activity;  
    /**
     * Delay in milliseconds before hideLoad runs.
     */
    private final int AD_WAITING = 5000; 
    /**
     * Cleared on the first hideLoad that finds the loading view, so the buttons are revealed and
     * animated once.
     */
    private boolean startApp = true;

	/**
	 * The context is cast to Activity, so passing any other Context fails here.
	 */
	public GAdv(Context context) {
		myActivity = context;
		activity = (Activity) context;
		interstitial = new InterstitialAd(myActivity);
		interstitial.setAdUnitId(myActivity.getString(R.string.banner_inter));
		AdRequest.Builder builder = new AdRequest.Builder();
		String[] testerIds = myActivity.getResources().getStringArray(R.array.testersId);
		for (int i = 0; i < testerIds.length; i++) {builder.addTestDevice(testerIds[i]);};
		final AdRequest interstitialRequest = builder.build();
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {}
			// Reuses the same request to fetch a fresh interstitial, so the next showAD has
			// something to show.
			public void onAdClosed() {interstitial.loadAd(interstitialRequest);}
		});
	    interstitial.loadAd(interstitialRequest);
		final AdView mAdView = (AdView) activity.findViewById(R.id.adVi);
		// for bottom banners
		AdRequest.Builder bannerBuilder = new AdRequest.Builder();
		for (int i = 0; i < testerIds.length; i++) {bannerBuilder.addTestDevice(testerIds[i]);};
		AdRequest bannerRequest = bannerBuilder.build();
		mAdView.loadAd(bannerRequest);
	    Handler adHdl = new Handler();
		// A Handler created without a Looper posts to the creating thread, so hideLoad runs there
		// after AD_WAITING.
		adHdl.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	hideLoad();
		    }
		    }, AD_WAITING);		
	}	
	/**
	 * If the interstitial is not loaded when the delay ends, nothing is shown and there is no
	 * retry.
	 */
	public void showAD(int delay) {
		Handler handler = new Handler();   
	    handler.postDelayed(new Runnable() {
	        public void run() {
	        	if (interstitial != null && interstitial.isLoaded()) interstitial.show();
	        }
	    }, delay);
	}
	/**
	 * Does nothing when the layout has no loading view, and startApp stays set in that case.
	 */
	public void hideLoad() {
		View loading = activity.findViewById(R.id.loading);
		if (loading != null) {
			loading.setVisibility(View.INVISIBLE);		
		    if (startApp) {
		    	activity.findViewById(R.id.button1_start).setVisibility(View.VISIBLE);
		    	activity.findViewById(R.id.button2_more).setVisibility(View.VISIBLE);	    	
			    startApp = false;
				YoYo.with(Techniques.FlipInX).duration(500).playOn(activity.findViewById(R.id.button1_start));
				YoYo.with(Techniques.FlipInX).duration(500).playOn(activity.findViewById(R.id.button2_more));
		    }
		}
	}	
}
