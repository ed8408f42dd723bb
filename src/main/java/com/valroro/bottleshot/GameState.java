package com.valroro.bottleshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Moves the menu between its screens. Each move ends by calling its callback, which is where the
 * activity takes taps again.
 */
public class GameState {
	public interface GameStateCallback {
		void onStartGameEnd();
		void onChooseGameEnd();
		void onRepeatGameEnd();
	}

	private Activity activity;
	private GameStateCallback callback;
	private final int DURATION = 500;

	public GameState(Activity activity) {
		this.activity = activity;
	}
	public void setCallback(GameStateCallback callback) {
		this.callback = callback;
	}
	// the bottle choice shows over the start screen
	public void startGame() {
		activity.findViewById(R.id.button1_start).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.button2_more).setVisibility(View.INVISIBLE);
		View inner = activity.findViewById(R.id.inner);
		inner.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeIn).duration(DURATION).withListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {callback.onStartGameEnd();}
		}).playOn(inner);
	}
	// the menu hides and leaves the bottle screen
	public void chooseGame() {
		final View menu = activity.findViewById(R.id.menu);
		YoYo.with(Techniques.FadeOut).duration(DURATION).withListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				menu.setVisibility(View.INVISIBLE);
				callback.onChooseGameEnd();
			}
		}).playOn(menu);
	}
	// back to the start screen with Start and More
	public void repeatGame() {
		activity.findViewById(R.id.inner).setVisibility(View.GONE);
		activity.findViewById(R.id.button1_start).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.button2_more).setVisibility(View.VISIBLE);
		YoYo.with(Techniques.FadeIn).duration(DURATION).withListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {callback.onRepeatGameEnd();}
		}).playOn(activity.findViewById(R.id.menu));
	}
}
