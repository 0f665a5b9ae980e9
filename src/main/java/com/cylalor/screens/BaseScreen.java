/*
 * Shared base of the app's activities. A static counter rises in every onCreate and falls in every
 * onDestroy across all subclasses, and the hook fires when the count comes back to zero. The
 * remaining methods are helpers for styled text, navigation clicks and alerts.
 */
package com.cylalor.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylalor.utilities.FontUtils;

/**
 * Base of the app's screens. onAllActivitiesCleared runs when the last live screen is
 * destroyed.
 */
public abstract class BaseScreen extends Activity {

	/**
	 * Shared by every subclass. Home opening Help makes it 2, closing Help makes it 1, and closing
	 * Home brings it to 0 and calls onAllActivitiesCleared.
	 */
	private static int liveScreens = 0;

	/**
	 * The screen's name for analytics.
	 */
	protected abstract String getScreenName();

	protected void onAllActivitiesCleared() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		liveScreens++;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// It decrements before comparing, so the hook runs on the destroy that takes the count to
		// zero.
		if (--liveScreens == 0)
			onAllActivitiesCleared();
	}

	/**
	 * A plain View, so that screens also implementing an interface with this method compile.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public static Typeface getFont(AssetManager amgr, String fontPath) {
		return FontUtils.getFont(amgr, fontPath);
	}

	public TextView getStyledTextView(int id, String fontPath) {
		// The font comes through FontUtils' cache, so each path is loaded from assets once per
		// process.
		return getStyledTextView(id, getFont(getAssets(), fontPath));
	}

	/**
	 * The TextView with this id in the font face; a detached TextView when the layout has no
	 * such view, so callers need not check for null.
	 */
	public TextView getStyledTextView(int id, Typeface face) {
		TextView ret = (TextView) findViewById(id);
		if (ret == null)
			ret = new TextView(this);
		ret.setTypeface(face);
		return ret;
	}

	/**
	 * Starts the activity pkg + tgt, e.g. "fm.asot" + ".screens.HelpScreen".
	 */
	public View.OnClickListener getNavigateClick(final String pkg, final String tgt) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The intent names pkg as the package and the plain concatenation as the class, so
				// tgt has to start with the dot.
				i.setClassName(pkg, pkg + tgt);
				startActivity(i);
			}
		};
	}

	public void showAlert(Context ctx, String title, String message) {
		// The OK button has no listener, so pressing it just dismisses the dialog.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
