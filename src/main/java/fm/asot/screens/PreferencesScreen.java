/*
 * Shows the settings from the preferences resource and logs each change to the two known entries
 * through the application's shared gaLogger, confirming it with a toast. Session values and the
 * logger are read from the ASOTApplication instance, so that application class must be the one in
 * use.
 */
package fm.asot.screens;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.cylalor.logging.EasyTrackerWrapper;

import fm.asot.ASOTApplication;
import fm.asot.Constants;
import fm.asot.R;
import fm.asot.utils.ASOTSessionVars;

public class PreferencesScreen extends PreferenceActivity implements Constants {

 	public ASOTSessionVars sessionVars;
	public EasyTrackerWrapper gaLogger = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ASOTApplication application = (ASOTApplication) this.getApplication();
		sessionVars = application.sessionVars;
		gaLogger = ((ASOTApplication)this.getApplicationContext()).gaLogger;
		addPreferencesFromResource(R.layout.preferences);
		
		// findPreference returns null when the key is not in the loaded resource, so each listener
		// is attached only when its entry exists.
		Preference hdquality = findPreference(sessionVars.HI_QUALITY_PREF_KEY);
		if(hdquality != null) {
			hdquality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					gaLogger.trackEvent("Preferences", "HDQUALITY", newValue.toString(), -1);
					Toast.makeText(PreferencesScreen.this, PreferencesScreen.this.getResources().getString(R.string.hdquality_updated), 1000).show();
					// Returning true lets the new value be stored; false would reject the change.
					return true;
				}
			});
		}
		
		Preference playlistenabled= findPreference(sessionVars.PLAYLIST_ENABLED_KEY);
		if(playlistenabled != null) {
			playlistenabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					gaLogger.trackEvent("Preferences", "PlaylistEnabled", newValue.toString(), -1);
					Toast.makeText(PreferencesScreen.this, PreferencesScreen.this.getResources().getString(R.string.playlistenabled_updated), 1000).show();
					return true;
				}
			});
		}
		
		// The page view is logged once per creation, not on each resume.
		gaLogger.trackPageView("Preferences");
	}
	

	
	
}
