/*
 * A custom bar view that inflates its own layout into itself, then looks up its logo, title,
 * progress spinner and action row. Each added Action becomes an inflated image button whose click
 * calls the action with that button. The title and action row fields are public, so screens can
 * change them directly.
 */
package com.cylalor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalor.R;

/**
 * The screens' own action bar: home logo, title, a busy spinner and a row of action buttons.
 * Declared in layouts; its content comes from the actionbar layout.
 */
public class ActionBar extends RelativeLayout {

	/**
	 * A button of the bar: its icon and what a click does.
	 */
	public interface Action {
		public int getDrawable();
		public void performAction(View view);
	}

	private final LayoutInflater mInflater;
	private final ImageView mLogoView;
	private final ProgressBar mProgress;
	public TextView mTitleView;
	public LinearLayout mActionsView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the layout's views to the bar, so the lookups that
		// follow find them.
		mInflater.inflate(R.layout.actionbar, this);
		mLogoView = (ImageView) findViewById(R.id.actionbar_home_logo);
		mTitleView = (TextView) findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) findViewById(R.id.actionbar_actions);
		mProgress = (ProgressBar) findViewById(R.id.actionbar_progress);
	}

	public void setHomeLogo(int resId) {
		mLogoView.setImageResource(resId);
		// Also makes the logo visible, whatever visibility the layout gave it.
		mLogoView.setVisibility(View.VISIBLE);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setProgressBarVisibility(int visibility) {
		mProgress.setVisibility(visibility);
	}

	public int getProgressBarVisibility() {
		return mProgress.getVisibility();
	}

	public void addAction(Action action) {
		// Passing the current child count as the index appends the button at the end.
		addAction(action, mActionsView.getChildCount());
	}

	/**
	 * Adds the action's button at index among the action buttons.
	 */
	public void addAction(final Action action, int index) {
		// Inflated against mActionsView so its layout parameters apply, but not attached until
		// addView places it at the index.
		View view = mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
		ImageButton button = (ImageButton) view.findViewById(R.id.actionbar_item);
		button.setImageResource(action.getDrawable());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		// The index has to lie between 0 and the current number of buttons; 0 puts the button
		// first.
		mActionsView.addView(view, index);
	}
}
