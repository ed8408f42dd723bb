// Stand-in for Google Mobile Ads' banner AdView, which can't be had here: a plain grey bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "banner loads, test devices " + request.testDevices);
	}
}
