// Stand-in for the SendStat stats and ad library, which can't be had here: showAD logs that its
// ad shows, after the delay, once its data was requested.
package com.wazzapps.sendstatlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SendStat {
	private static final String TAG = "SendStat";
	private int layoutId;
	private boolean requested = false;

	public SendStat(Activity activity) {}

	public void setLayout(int layoutId) {
		this.layoutId = layoutId;
	}

	public void requestData() {
		requested = true;
	}

	public void showAD(int delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (requested) Log.i(TAG, "ad shown in layout " + layoutId);
			}
		}, delay);
	}
}
