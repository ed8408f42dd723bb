package com.valroro.bottleshot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values. They last when the app is closed and started again.
 */
public class SFun {
	private SharedPreferences prefs;

	public SFun(Context context) {
		prefs = context.getSharedPreferences("bottleshot", Context.MODE_PRIVATE);
	}
	/**
	 * Gives "" when nothing is stored under the name.
	 */
	public String getVar(String name) {
		return prefs.getString(name, "");
	}
	public void setVar(String name, String value) {
		prefs.edit().putString(name, value).commit();
	}
}
