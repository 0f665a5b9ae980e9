/*
 * Provides one shared helper for track actions: favoriting and unfavoriting through the session
 * variables with a toast naming the track, checking favorite status, and building a share chooser.
 * Track ids are always the decimal string of track.pk.
 */
package fm.asot.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cylalor.android.media.model.Track;

public class TrackUtils {

    static TrackUtils utils;

    /**
     * Creates the instance on first call, locking on the class so concurrent first calls build
     * only one.
     */
    public static final TrackUtils getInstance() {
        if (utils == null) {
            synchronized (TrackUtils.class) {
                if (utils == null) {
                    utils = new TrackUtils();
                }
            }
        }
        return utils;
    }

    private TrackUtils() {
    }

    public void fav_track(Track track, ASOTSessionVars sessionVars, Context screen) {
        if (track != null) {
            sessionVars.addFavoriteTrack(Integer.toString(track.pk));
            Toast.makeText(screen, getMessage("Favorited", track), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The track argument is not read; the intent carries only the given subject, text and MIME
     * type, wrapped in a chooser.
     */
    public Intent shareTrack(Track track, String subject, String text, String shareType) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType(shareType);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        Intent toStart = Intent.createChooser(shareIntent, "Share ASOT Track");
        return toStart;
    }

    /**
     * Unlike fav_track and unfav_track, there is no null check on t.
     */
    public boolean isTrackFavorited(Track t, ASOTSessionVars sessionVars) {
    	return sessionVars.getFavoriteTracks().contains(Integer
                .toString(t.pk));
    }

    public void unfav_track(Track track, ASOTSessionVars sessionVars, Context screen) {
        if (track != null) {
            sessionVars.removeFavoriteTrack(Integer.toString(track.pk));
            Toast.makeText(screen, getMessage("Unfavorited", track), Toast.LENGTH_LONG).show();
        }
    }

    protected String getMessage(String type, Track t) {
        // Type "Favorited" gives "Favorited <track> by <artist> (Episode <episode>, Track
        // <sort>)".
        return String.format("%s %s by %s (Episode %s, Track %s)", type, t.track, t.artist,
                t.episode, t.sort);
    }
}
