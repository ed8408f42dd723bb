// Stand-in for Google Mobile Ads' AdListener: empty callbacks for the code to override.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {}

	public void onAdClosed() {}
}
