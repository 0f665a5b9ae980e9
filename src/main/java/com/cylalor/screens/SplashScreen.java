/*
 * Splash activity that builds its own layout of one full-size image, then posts a delayed
 * navigation on a handler of the main thread. When it runs, the navigation picks the home or final
 * screen, starts it by class name inside the app's package and finishes the splash. Leaving the
 * splash before then cancels it.
 */
package com.cylalor.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows getImageBackground() for getSleepTime() ms, then opens the home screen when goHome(),
 * else the final screen, and finishes. Screen names are relative to the package, e.g.
 * "screens.HomeScreen".
 */
public abstract class SplashScreen extends Activity {

	private final Handler handler = new Handler();

	private final Runnable navigate = new Runnable() {
		@Override
		public void run() {
			// goHome() is asked when the delay ends, not when the splash is created.
			String screen = goHome() ? getHomeScreen() : getFinalScreen();
			Intent i = new Intent();
			// For example, package "a.b" and screen "screens.HomeScreen" give the class
			// "a.b.screens.HomeScreen".
			i.setClassName(getPackageName(), getPackageName() + "." + screen);
			startActivity(i);
			// Finishing keeps the splash off the back stack.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		ImageView image = new ImageView(this);
		image.setImageDrawable(getImageBackground());
		root.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Called before setContentView, so the hook's changes are in place for the first layout.
		modifyRootLayout(root);
		setContentView(root);

		handler.postDelayed(navigate, getSleepTime());
	}

	@Override
	protected void onDestroy() {
		// Without this, the posted navigation would still open the next screen after the splash
		// was closed early.
		handler.removeCallbacks(navigate);
		super.onDestroy();
	}

	/**
	 * Styling hook for the root layout.
	 */
	protected void modifyRootLayout(LinearLayout layout) {
	}

	protected abstract int getSleepTime();

	protected abstract String getFinalScreen();

	protected abstract String getHomeScreen();

	protected abstract boolean goHome();

	protected abstract Drawable getImageBackground();
}
