/*
 * Builds an animation set for list rows entering from above.
 */
package com.cylalor.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Shared view animations.
 */
public class UIHelper {

	/**
	 * A row fades in while sliding down from one row height above.
	 */
	public static AnimationSet slideDownTransition() {
		// true makes both animations share the set's interpolator.
		AnimationSet set = new AnimationSet(true);

		Animation fade = new AlphaAnimation(0.0f, 1.0f);
		fade.setDuration(100);
		set.addAnimation(fade);

		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Both animations start at once, so the 100 ms fade ends halfway through this 200 ms
		// slide. A Y start of -1.0 relative to self means one of the view's own heights up.
		slide.setDuration(200);
		set.addAnimation(slide);

		return set;
	}
}
