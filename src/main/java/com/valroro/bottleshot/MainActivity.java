/*
 * Runs a shake game: the player picks one of three bottles, then shakes the phone. Accelerometer
 * readings raise a ten-step progress image until the peak speed passes 5000, which shows the open
 * bottle, plays a sound and vibrates. The yesClick flag blocks taps while GameState runs a
 * transition, and GameState's end callbacks set it again. The third bottle stays locked until a
 * Unity Ads video finishes unskipped, with the unlock stored through SFun under "opensound".
 * Interstitials come from GAdv, and one SendStat ad is shown on selected returns to the menu.
 */
package com.valroro.bottleshot;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.wazzapps.sendstatlib.SendStat;

/**
 * GameState, Unity Ads and the accelerometer all call back into this one object, so the flags
 * below are shared by all three event sources.
 */
public class MainActivity extends ActionBarActivity implements GameState.GameStateCallback, IUnityAdsListener, SensorEventListener {
	public SendStat WAStat;
	public GAdv adV;
	public GameState gameState;
	public SFun sFun;
	private float last_sensor_x = 0,  last_sensor_y = 0, last_sensor_z = 0;
	private long lastUpdate = 0;  
	private float lastSpeed = 0;
	private int screenHeight, screenWidth; 
	private boolean startShot = false;
	private static final String TAG = "MainActivity";
	/**
	 * Sensor input counts only while mainScreen is false and newGame is true. showAdv allows the
	 * SendStat ad once. skipVideo starts true, so closing an ad with no completed video does not
	 * unlock anything.
	 */
	private boolean yesClick = true, firstGame = true, showAdv = false, mainScreen = true, skipVideo = true, newGame = false;
	/**
	 * countGames rises once per startGame and decides which ad repeat shows. choose (1 to 3) picks
	 * the open-bottle image after a shot.
	 */
	private int countGames = 0, choose = 1;
	private MediaPlayer playSound;
	private SensorManager senSensorManager;
	private Sensor senAccelerometer;
	private Vibrator vibro;	
	private float sensor_x = 0,  sensor_y = 0, sensor_z = 0;
	/**
	 * Compared against the scaled speed computed in onSensorChanged, not a raw acceleration.
	 */
	private static final int SHAKE_THRESHOLD = 800;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	    
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// GAdv finds views by id, so it has to be built after setContentView.
		adV = new GAdv(this);
		WAStat = new SendStat(this);
		WAStat.setLayout(R.id.inflate_layout);
		WAStat.requestData();
		UnityAds.init(this,"UNITY_GAME_ID",this); // Unity Ads game id
		UnityAds.setListener(this);		
		vibro = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
		sFun = new SFun(this);
		gameState = new GameState(this);
		gameState.setCallback(this);	   
		DisplayMetrics displaymetrics = new DisplayMetrics();			 
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);   
		screenWidth = displaymetrics.widthPixels; 
		screenHeight = displaymetrics.heightPixels; 
		// change images
		BitmapDrawable startImage = (BitmapDrawable) this.getResources().getDrawable( R.mipmap.button1);
		// Each ratio is the image's height over its width, and the sizes below scale from screen
		// height. For example, with screenHeight = 1920 and startRatio = 0.5, button1 is
		// 672 x 336 px.
		float startRatio = (float) startImage.getBitmap().getHeight()/startImage.getBitmap().getWidth();	
		BitmapDrawable moreImage = (BitmapDrawable) this.getResources().getDrawable( R.mipmap.button2);
		float moreRatio = (float) moreImage.getBitmap().getHeight()/moreImage.getBitmap().getWidth();
		BitmapDrawable startscreenImage = (BitmapDrawable) this.getResources().getDrawable( R.mipmap.startscreen);
		float startscreenRatio = (float) startscreenImage.getBitmap().getHeight()/startscreenImage.getBitmap().getWidth();
		BitmapDrawable progressImage = (BitmapDrawable) this.getResources().getDrawable( R.mipmap.scale_1);
		float progressRatio = (float) progressImage.getBitmap().getHeight()/progressImage.getBitmap().getWidth();
		findViewById(R.id.button1_start).getLayoutParams().width = (int) (screenHeight*0.35);
		findViewById(R.id.button1_start).getLayoutParams().height = (int) (screenHeight*0.35*startRatio);
		findViewById(R.id.button2_more).getLayoutParams().width = (int) (screenHeight*0.32);
		findViewById(R.id.button2_more).getLayoutParams().height = (int) (screenHeight*0.32*moreRatio);
		findViewById(R.id.startscreen).getLayoutParams().width = (int) (screenHeight*0.44);
		findViewById(R.id.startscreen).getLayoutParams().height = (int) (screenHeight*0.44*startscreenRatio);
		findViewById(R.id.progressimg).getLayoutParams().width = (int) (screenHeight*0.1);
		findViewById(R.id.progressimg).getLayoutParams().height = (int) (screenHeight*0.1*progressRatio);	
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				repeat();
			}
		});		
		// These empty listeners make the views clickable, so taps on them are consumed instead of
		// reaching clickable views behind.
		findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});		
		findViewById(R.id.inner).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		findViewById(R.id.button1_start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (yesClick) startGame();
			}
		});
		findViewById(R.id.button2_more).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (yesClick) {
					try {
						// Opens the store app through the market scheme; if no app handles it, the
						// same search opens on the web.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")));
						} 
				    catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio")));
						} 
				}
			}
		});		
	}		
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The interstitial is shown only on the first game of this activity; later ads come from
	 * repeat.
	 */
	public void startGame() {
		yesClick = false;
		gameState.startGame();
		checkSound();
		countGames++;
		if (firstGame) {firstGame = false;adV.showAD(0);} 
	}

	private void stopMusic() {
		if (playSound != null) { if (playSound.isPlaying()) playSound.pause(); }
	}
	private void startMusic() {
		int soundId = getResources().getIdentifier("open", "raw", getPackageName());
		if (playSound == null) { //if mediaPlayer is not in use, create it once
			playSound = MediaPlayer.create(this, soundId);
			playSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {}
			});					
		}
		// MediaPlayer.create can return null, so start is guarded. seekTo(0) replays from the
		// beginning on each shot.
		if (playSound != null) {
			playSound.seekTo(0);playSound.start(); 
		}
	}	

	// choose a bottle
	public void onChooseClick(View v) {
		// yesClick is cleared here and set again by onChooseGameEnd, or by showUnityAd when the
		// third bottle is locked.
		if (yesClick) {
			yesClick = false;
			if (v.getId() == R.id.choose1) {
				((ImageView) findViewById(R.id.backimg)).setImageResource(R.mipmap.bottle_1);
				gameState.chooseGame();choose = 1;mainScreen = false;newGame = true;
			}
			else if (v.getId() == R.id.choose2) {
				((ImageView) findViewById(R.id.backimg)).setImageResource(R.mipmap.bottle_2);
				gameState.chooseGame();choose = 2;mainScreen = false;newGame = true;
			}
			else if (v.getId() == R.id.choose3) {
				// An empty stored value means the third bottle is still locked, so the reward
				// video dialog is offered instead.
				if (sFun.getVar("opensound").equals("")) showUnityAd();
				else {
					((ImageView) findViewById(R.id.backimg)).setImageResource(R.mipmap.bottle_3);
					gameState.chooseGame();choose = 3;mainScreen = false;newGame = true;
				}
			}
		}
	}
	/**
	 * Stores the unlock, then refreshes the third bottle's icon.
	 */
	private void openSound() {
		sFun.setVar("opensound", "1");checkSound();		
	}
	private void checkSound() {
		if (sFun.getVar("opensound").equals("")) ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.ic_3_lock);
		else ((ImageView) findViewById(R.id.choose3)).setImageResource(R.mipmap.ic_3);	        	
	}	

	// back on choose screen
	public void onBackClick(View v) {
		repeat();
	}

	/**
	 * Clears yesClick without setting it again.
	 */
	public void myfinish() {
		if (yesClick) {
			yesClick = false;

		}
	}

	/**
	 * Resets shake state and returns to the menu. When countGames is even and the SendStat ad has
	 * not been shown, it appears after 1500 ms: with countGames = 2 and showAdv false, SendStat
	 * shows and showAdv becomes true. Every other case asks GAdv for an interstitial, for example
	 * countGames = 1, or any later even count.
	 */
	public void repeat() {
		if (yesClick) {
			stopMusic();
			if (vibro.hasVibrator()) vibro.cancel(); 			
			lastSpeed = 0;
			startShot = false;
			yesClick = false;
			mainScreen = true;newGame = false;
	    	if (countGames%2==0 && !showAdv) {
	    		showAdv = true;
	    		WAStat.showAD(1500);
	    	}
	    	else adV.showAD(0);
			findViewById(R.id.menu).setVisibility(View.VISIBLE);
			// Drops any pending myfinish so it cannot fire after the menu is back.
			timerHdl.removeCallbacks(timerRun);
			gameState.repeatGame();
		}
	}

	@Override
	public void onBackPressed() {
		// An invisible menu means a game screen is open, so Back goes to the menu instead of
		// leaving.
		if (findViewById(R.id.menu).getVisibility() == View.INVISIBLE) repeat();
		else super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPause unregisters the listener, so it is registered again on each resume.
		senSensorManager.registerListener(this, senAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
		//restart unity after change activity		
	    UnityAds.changeActivity(this);
	    UnityAds.setListener(this);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the player, and nulling it makes startMusic create a new one if needed.
		if (playSound != null) { playSound.release(); playSound = null; }
	}

	@Override
	public void onPause() {
		super.onPause();
		senSensorManager.unregisterListener(this);
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onStart() {
		super.onStart();
	}  

	protected void onStop() {
		super.onStop();
		stopMusic();
	}

	final Handler timerHdl = new Handler();
	final Runnable timerRun = new Runnable() {
	      public void run() { myfinish();}
	};	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	@Override
	public void onRepeatGameEnd() {
		// Resets the progress image to its first step for the next game.
		yesClick = true;
		((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_1);
	}
	@Override
	public void onChooseGameEnd() {
		yesClick = true;
	}
	@Override
	public void onStartGameEnd() {
		yesClick = true;
	}
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		Sensor mySensor = sensorEvent.sensor;
		
		// Readings are ignored on the menu and after a shot, until a bottle is chosen again.
		if (!mainScreen && newGame) {
			if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long curTime = System.currentTimeMillis(); 
				// Handles at most one reading per 100 ms. On the first reading lastUpdate is 0, so
				// diffTime is huge and the speed is near zero.
				if ((curTime - lastUpdate) > 100) { 
					long diffTime = (curTime - lastUpdate);
					lastUpdate = curTime; 
					//I use this time to get values each 100 ms.

					sensor_x = sensorEvent.values[0]; 
					sensor_y = sensorEvent.values[1]; 
					sensor_z = sensorEvent.values[2]; 

					// Uses the change in the summed axes per millisecond, times 10000. If the sum
					// moves from 9.8 to 24.8 over 150 ms, the speed is 15 / 150 * 10000 = 1000,
					// which passes the 800 threshold.
					float speed = Math.abs(sensor_x+sensor_y+sensor_z-last_sensor_x-last_sensor_y-last_sensor_z) / diffTime * 10000; 
					//In this variable speed I know the speed between the 100 milliseconds captured. 
					//The bigger speed is the value of acceleration is greater, 
					//ie the greater strength with which you do the gesture

					if (speed > SHAKE_THRESHOLD) { 
						// lastSpeed keeps the game's peak, so the progress image never steps back
						// until repeat resets it. A peak between 800 and 1200 leaves the image
						// unchanged.
						if (lastSpeed < speed) lastSpeed = speed;
						Log.d(TAG, "shake detected w/ speed: " + speed); 
						//At one end I apply a threshold of 800 to know if I have moved. 
						//The smaller the value, the smaller the force you have to do. 
						//If you put a too small value runs the risk of shaking your mobile and pass motu 
						//if we do not add a threshold
						
						if (lastSpeed > 1200 && lastSpeed <= 1500) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_2);								
						else if (lastSpeed > 1500 && lastSpeed <= 1800) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_3);
						else if (lastSpeed > 1800 && lastSpeed <= 2200) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_4);
						else if (lastSpeed > 2200 && lastSpeed <= 2600) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_5);
						else if (lastSpeed > 2600 && lastSpeed <= 3000) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_6);
						else if (lastSpeed > 3000 && lastSpeed <= 3400) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_7);
						else if (lastSpeed > 3400 && lastSpeed <= 4200) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_8);
						else if (lastSpeed > 4200 && lastSpeed <= 5000) ((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_9);
						else if (lastSpeed > 5000) {
							((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_10);
							// Clearing newGame stops sensor handling, so the shot below happens
							// once per chosen bottle.
							startShot = true;newGame = false;
						}
						
						// startShot is set only in the branch above during this same call, so this
						// block runs right after the peak passes 5000.
						if (startShot) {
							startShot = false;
							stopMusic();
							if (choose == 1) ((ImageView) findViewById(R.id.backimg)).setImageResource(R.mipmap.bottle_1_open);
							else if (choose == 2) ((ImageView) findViewById(R.id.backimg)).setImageResource(R.mipmap.bottle_2_open);
							else if (choose == 3) ((ImageView) findViewById(R.id.backimg)).setImageResource(R.mipmap.bottle_3_open);
							((ImageView) findViewById(R.id.progressimg)).setImageResource(R.mipmap.scale_10);
							startMusic();
							vibro.vibrate(1000);	
						}
					}
					// remember the current values for the next comparison
					last_sensor_x = sensor_x; 
					last_sensor_y = sensor_y; 
					last_sensor_z = sensor_z;
				}             
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}	

	/**
	 * Asks before playing a video. OK plays it if Unity Ads is ready, and otherwise shows a toast.
	 * yesClick is set again at once because no GameState transition runs.
	 */
	public void showUnityAd() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		builder.setMessage(getString(R.string.video));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {													
					if (UnityAds.canShow() && UnityAds.canShowAds()) {
						UnityAds.show();			    			
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.notdownload), Toast.LENGTH_SHORT).show();	
					}
				}
			});
		builder.setNegativeButton(getString(R.string.cancel),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();    			
		Button cancelButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button okButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		if (cancelButton != null) cancelButton.setBackgroundColor(Color.parseColor("#ff796a"));
		cancelButton.setTextColor(Color.parseColor("#ffffff"));
		cancelButton.setTypeface(null, Typeface.BOLD);
		cancelButton.setTextSize(15);
		if (okButton != null) okButton.setBackgroundColor(Color.parseColor("#95dc72"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setTypeface(null, Typeface.BOLD);
		okButton.setTextSize(15);						
		yesClick = true;		
	}
	@Override
	public void onFetchCompleted() {
	}
	@Override
	public void onFetchFailed() {
	}
	@Override
	public void onShow() {
	}
	@Override
	public void onHide() {
		// Unlocks the third bottle only if the last finished video was not skipped.
		if (!skipVideo) openSound();
	}
	@Override
	public void onVideoStarted() {
	}
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		// Records whether the video was skipped, and onHide reads it when the ad closes.
		if (skipped) {Log.d("skipped","Video was skipped!");skipVideo = true;} 
		else {Log.d("skipped","Video not skipped!");skipVideo = false;}
	}
}
