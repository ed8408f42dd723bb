/*
 * Resolves the launcher activity through the package manager, starts it under Robolectric and
 * prints the visible view tree instead of asserting. Idling the main looper for six seconds first
 * lets delayed work queued during setup run, so the dump shows the screen after the ad wait.
 */
package com.valroro.bottleshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, no test: Robolectric is the host. It starts the manifest's launcher activity, lets
 * the ad wait pass and prints the views that show, with their ids.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so views are laid out before printing.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden view prunes its whole subtree, since none of its children can show.
		if (!view.isShown()) return;
		String line = indent + view.getClass().getSimpleName();
		// Only ids with top byte 0x7f, the app package's resources, get names; NO_ID (-1) shifts
		// to 0xff and stays bare.
		if (view.getId() >>> 24 == 0x7f) line += " #" + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
