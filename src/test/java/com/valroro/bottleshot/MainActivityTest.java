/*
 * Drives the real MainActivity through Robolectric by tapping views, idling the main looper and
 * feeding accelerometer events, then checks images, visibility, stored values and log lines. Time
 * only moves when idle() is called, so each ad load, fetch and animation callback here fires at a
 * chosen point. Log counts under the "Ads" and "SendStat" tags show which ad paths ran.
 */
package com.valroro.bottleshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** MainActivity as the program joins it: GameState, SFun, GAdv, resources and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SensorManager sensors;
	private Vibrator vibrator;
	private MediaPlayer player;
	private float lastSum;

	@Before
	public void setUp() {
		// Every created player reports a 1000 ms duration and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Captures the activity's MediaPlayer so tests can check whether it is playing and whether
		// it was released.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		launch();
		vibrator = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Also used to relaunch after destroy, so values that survive come from SharedPreferences and
	 * not from fields.
	 */
	private void launch() {
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before setup(), because registering a listener during
		// startup needs a default sensor to be present.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.setup();
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private int image(int id) {
		// Compares the resource id an image was inflated from, so a failing check shows which
		// mipmap is set.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private void tap(int id) {
		view(id).performClick();
		// 1000 ms covers the 500 ms animations, so the end callback has run and taps are taken
		// again.
		idle(1000);
	}

	private void toBottle(int choose) {
		// The menu buttons are hidden for the first 5000 ms while the loading view shows.
		idle(5000);
		tap(R.id.button1_start);
		tap(choose);
		// A zero-speed sample sets the baseline, so the next shakeAt compares against it.
		shakeAt(0);
	}

	// Each sample comes 200 ms after the last, so its speed is the change of the axes' sum * 50.
	private void shakeAt(float speed) {
		// lastSum persists across calls, so shakeAt(6000) raises the x axis by 120 over the
		// previous sample, whatever came before.
		lastSum += speed / 50;
		idle(200);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {lastSum, 0, 0}).setTimestamp(1).build());
	}

	private static long logs(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
	}

	private AlertDialog offerVideo() {
		view(R.id.choose3).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void launchShowsMenuAfterAdWait() {
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The start button is half of 35% of the screen height, e.g. 800 px gives 140.
		assertEquals((int) (height * 0.35 * 0.5), view(R.id.button1_start).getLayoutParams().height);
		assertTrue(view(R.id.loading).isShown());
		assertTrue(view(R.id.adVi).isShown());
		assertFalse(view(R.id.button1_start).isShown());
		idle(5000);
		assertFalse(view(R.id.loading).isShown());
		assertTrue(view(R.id.button1_start).isShown() && view(R.id.button2_more).isShown());
	}

	@Test
	public void startShowsBottleChoiceAndIgnoresTapsUntilItEnds() {
		idle(5000);
		view(R.id.button1_start).performClick();
		// This click lands before the fade-in ends and is ignored; only the later tap(choose1)
		// hides the menu.
		view(R.id.choose1).performClick();
		idle(1000);
		assertTrue(view(R.id.inner).isShown());
		assertEquals(R.mipmap.ic_3_lock, image(R.id.choose3));
		// The interstitial loads 1000 ms after loadAd and has loaded by the time Start is tapped
		// at 5000 ms, so one ad is shown.
		assertEquals(1, logs("Ads", "shown"));
		tap(R.id.choose1);
		assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
	}

	@Test
	public void moreOpensStoreElseWebAddress() {
		idle(5000);
		view(R.id.button2_more).performClick();
		assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
		// Once checked, startActivity throws when nothing resolves the intent; the market link has
		// no resolver, so the web link is started instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		view(R.id.button2_more).performClick();
		assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void chosenBottleShowsItsScreen() {
		toBottle(R.id.choose2);
		assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
		assertEquals(R.mipmap.bottle_2, image(R.id.backimg));
	}

	@Test
	public void watchedVideoUnlocksBottle3ForGood() {
		idle(5000);
		tap(R.id.button1_start);
		AlertDialog dialog = offerVideo();
		assertEquals(0xff95dc72, ((ColorDrawable) dialog.getButton(AlertDialog.BUTTON_POSITIVE).getBackground()).getColor());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted before the stored value is read.
		idle(0);
		assertEquals("1", activity.sFun.getVar("opensound"));
		assertEquals(R.mipmap.ic_3, image(R.id.choose3));
		// Destroying and relaunching shows that the unlock persists.
		controller.pause().stop().destroy();
		launch();
		toBottle(R.id.choose3);
		assertEquals(R.mipmap.bottle_3, image(R.id.backimg));
	}

	@Test
	public void bottle3StaysLockedWithoutAWatchedVideo() {
		// The video is fetched 1000 ms after init and no time has passed, so the offer fails with
		// the notdownload toast.
		offerVideo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(activity.getString(R.string.notdownload), ShadowToast.getTextOfLatestToast());
		idle(1000);
		AlertDialog dialog = offerVideo();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		// A skipped video followed by hide stores nothing, so bottle 3 stays locked.
		activity.onVideoCompleted("", true);
		activity.onHide();
		assertEquals("", activity.sFun.getVar("opensound"));
	}

	@Test
	public void hardShakeOpensBottleOnce() {
		toBottle(R.id.choose1);
		shakeAt(6000);
		assertEquals(R.mipmap.bottle_1_open, image(R.id.backimg));
		assertEquals(R.mipmap.scale_10, image(R.id.progressimg));
		assertTrue(player.isPlaying());
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		vibrator.cancel();
		player.pause();
		// After the bottle is open, a second hard shake neither vibrates nor plays again.
		shakeAt(6000);
		assertFalse(shadowOf(vibrator).isVibrating() || player.isPlaying());
	}

	@Test
	public void gaugeShowsPeakStepAndNeverDrops() {
		toBottle(R.id.choose1);
		shakeAt(1000);
		assertEquals(R.mipmap.scale_1, image(R.id.progressimg));
		shakeAt(2000);
		assertEquals(R.mipmap.scale_4, image(R.id.progressimg));
		// A weaker shake after a stronger one leaves the gauge at its peak, and the bottle stays
		// closed below the opening speed.
		shakeAt(1300);
		assertEquals(R.mipmap.scale_4, image(R.id.progressimg));
		assertEquals(R.mipmap.bottle_1, image(R.id.backimg));
	}

	@Test
	public void backReturnsToMenuAndAlternatesAds() {
		toBottle(R.id.choose1);
		shakeAt(6000);
		view(R.id.back).performClick();
		// Back stops vibration and sound at once, before the return animation ends.
		assertFalse(shadowOf(vibrator).isVibrating() || player.isPlaying());
		idle(1000);
		assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		assertTrue(view(R.id.button1_start).isShown() && !view(R.id.inner).isShown());
		assertEquals(R.mipmap.scale_1, image(R.id.progressimg));
		// The count is 1 after the first Start and 2 here; after three more games it reaches 4
		// while SendStat shows once, so not every return goes to the interstitial.
		assertEquals(2, logs("Ads", "shown"));
		for (int game = 2; game <= 4; game++) {
			tap(R.id.button1_start);
			tap(R.id.choose2);
			activity.onBackPressed();
			idle(1500);
			assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
		}
		assertEquals(1, logs("SendStat", "shown"));
		assertEquals(4, logs("Ads", "shown"));
		// On the menu screen, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseStopsListeningStopStopsSoundAndDestroyReleasesIt() {
		toBottle(R.id.choose1);
		shakeAt(6000);
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.resume();
		assertTrue(shadowOf(sensors).hasListener(activity));
		// Pause alone leaves sound as it is; stop halts it, and destroy releases the player to
		// END.
		controller.pause().stop();
		assertFalse(player.isPlaying());
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void interstitialShowsOnlyWhenLoadedAndReloadsAfterClosing() {
		String testers = Arrays.toString(activity.getResources().getStringArray(R.array.testersId));
		assertEquals(1, logs("Ads", "interstitial " + activity.getString(R.string.banner_inter) + " loads, test devices " + testers));
		assertEquals(1, logs("Ads", "banner loads, test devices " + testers));
		// At time 0 no interstitial has loaded, so show() logs nothing.
		activity.adV.showAD(0);
		idle(0);
		assertEquals(0, logs("Ads", "shown"));
		idle(1000);
		// Two calls give one "shown", since showing uses up the loaded ad.
		activity.adV.showAD(0);
		activity.adV.showAD(0);
		idle(0);
		assertEquals(1, logs("Ads", "shown"));
		// Closing the ad triggers a new load that lands 1000 ms later, allowing a second show.
		idle(1000);
		activity.adV.showAD(0);
		idle(0);
		assertEquals(2, logs("Ads", "shown"));
	}
}
