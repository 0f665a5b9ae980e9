/*
 * Opens another screen by class name, with transition animation turned off, then passes the
 * event's four fields to the calling screen's trackEvent.
 */
package fm.asot.utils;

import android.content.Intent;

import fm.asot.Constants;
import fm.asot.screens.ASOTScreen;

public class Go implements Constants {

	public interface ITrackEvent {
		public String getCategory();
		public String getAction();
		public String getLabel();
		public int getValue();
	}
	
	public static void toScreen(String screen, ASOTScreen activity, ITrackEvent evt) {
		Intent intent = new Intent();
    	// The screen suffix is appended directly, so screen ".X" yields class "fm.asot.X".
    	intent.setClassName("fm.asot", "fm.asot" + screen);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	activity.startActivity(intent);
    	activity.trackEvent(evt.getCategory(), evt.getAction(), evt.getLabel(), evt.getValue());
	}
}
