/*
 * Runs the library music player service with the app icon for its notifications.
 */
package fm.asot.service;

import fm.asot.R;

public class MusicPlayerService extends com.cylalor.android.media.service.MusicPlayerService {

	@Override
	protected int getNotificationIcon() {
		return R.drawable.icon;
	}

}
