/*
 * Wraps one Android MediaPlayer to stream a track given by id. playTrack stores the callback and
 * the id, then a background AsyncTask turns the id into a playable URL. onPostExecute hands that
 * URL to play, which resets the player and prepares it asynchronously. When preparation finishes,
 * the prepared listener starts playback and tells the callback; seek, error, buffering and
 * completion events go to the same callback, and completion also goes to an optional
 * ICompleteListener. Two flags keep user pauses apart from programmatic ones, so each resume
 * method only undoes its own kind of pause.
 */
package com.cylalor.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.cylalor.logging.Logger;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

public class SoundCloudStream implements MediaPlayer.OnCompletionListener {

    protected static final String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";
    /**
     * Format template filled by getMediaURL, with the track id first and the client id second.
     */
    protected static final String URL = "https://api.soundcloud.com/tracks/%s/stream?client_id=%s";
    private static final Logger logger = Logger
	    .getLogger(SoundCloudStream.class);
    private MediaPlayer mediaPlayer;
    private Context ctx;
    private TrackFetchCallback callback;
    private String trackID;
    private String title;
    private ICompleteListener completeListener;
    /**
     * Set only by pause and cleared by resume, start, restart and stop, so resume acts only after
     * a user pause.
     */
    boolean wasPaused = false;
    /**
     * Set only by pauseProgramatically and cleared by resumeProgramatically, start, restart and
     * stop.
     */
    boolean wasPausedProgramatically = false;
    /**
     * True from seekTo until the seek-complete listener clears it.
     */
    boolean isSeeking = false;

    public SoundCloudStream(Context ctx) {
	this.ctx = ctx;
	this.mediaPlayer = new MediaPlayer();
	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

	mediaPlayer.setOnCompletionListener(this);
	// play only calls prepareAsync, so playback starts here once preparation finishes.
	mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

	    @Override
	    public void onPrepared(MediaPlayer mp) {
		mp.start();
		if (callback != null) {
		    callback.playing(mp);
		}
	    }

	});

	mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

	    @Override
	    public void onSeekComplete(MediaPlayer mp) {
		if (callback != null) {
		    callback.seekComplete();
		}
		setIsSeeking(false);

	    }
	});

	// The callback is dropped after its first error, so later events stop reaching it. Returning
	// false makes MediaPlayer also invoke onCompletion, as Android defines for unhandled errors.
	mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

	    @Override
	    public boolean onError(MediaPlayer player, int arg1, int arg2) {

		if (callback != null) {
		    callback.error(arg1, arg2);
		    callback = null;
		}
		return false;
	    }
	});

	mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

	    @Override
	    public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (callback != null) {
		    callback.buffering(percent);
		}

	    }
	});
    }

    public MediaPlayer getPlayer() {
	return this.mediaPlayer;
    }

    /**
     * A programmatic pause leaves wasPaused false, so it is ignored here.
     */
    public void resume() {
	if (wasPaused) {
	    this.mediaPlayer.start();
	    this.wasPaused = false;
	}
    }
    
    public void resumeProgramatically() {
	if (wasPausedProgramatically) {
	    this.mediaPlayer.start();
	    this.wasPausedProgramatically = false;
	}
    }

    /**
     * Does nothing unless audio is playing, so the flag is never set for an idle or preparing
     * player.
     */
    public void pause() {

	if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
	    this.mediaPlayer.pause();
	    this.wasPaused = true;
	}
    }
    
    public void pauseProgramatically() {

	if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
	    this.mediaPlayer.pause();
	    this.wasPausedProgramatically = true;
	}
    }

    public void start() {
	if (this.mediaPlayer != null) {
	    this.mediaPlayer.start();
	    this.wasPausedProgramatically = false;
	    this.wasPaused = false;
	}
    }
    
    /**
     * Returns the player to the idle state but keeps trackID, unlike stop.
     */
    public void restart() {
    	mediaPlayer.reset();
    	wasPausedProgramatically = false;
	    wasPaused = false;
    }

    /**
     * Clearing trackID makes canSeekAhead false until the next playTrack.
     */
    public void stop() {
    	if (this.mediaPlayer != null) {
		    this.mediaPlayer.stop();
		    this.setTrackID(null);
		    this.wasPausedProgramatically = false;
		    this.wasPaused = false;
    	}
    }

    /**
     * Frees the player's resources and nulls the field. The null checks in pause, start, stop,
     * seekTo and isPlaying then turn those calls into no-ops.
     */
    public void destroy() {

	if (this.mediaPlayer != null) {
	    if (this.mediaPlayer.isPlaying())
		this.mediaPlayer.stop();
	    mediaPlayer.release();
	    mediaPlayer = null;

	}

    }

    // music methods

    public void playTrack(String trackID, TrackFetchCallback callback) {

	// callback is read at once for its title. The id is stored before the asynchronous request, so
	// getTrackID already reports the requested track.
	this.callback = callback;
	this.setTitle(callback.getTitle());
	this.setTrackID(trackID);

	executeTrackRequest(trackID);

    }

    /**
     * URL resolution runs off the main thread, and its result comes back through onPostExecute on
     * the main thread.
     */
    protected void executeTrackRequest(String trackID) {
	new SoundCloudTask().execute(trackID);

    }

    public String getTrackID() {
	return trackID;
    }

    public void setTrackID(String currentTrackID) {
	this.trackID = currentTrackID;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String currentTitle) {
	this.title = currentTitle;
    }

    /**
     * reset() puts the player in the idle state, which setDataSource requires. Failures are
     * printed and reported to the callback.
     */
    protected void play(String newPath) {
	mediaPlayer.reset();
	try {
	    mediaPlayer.setDataSource(newPath);
	    mediaPlayer.prepareAsync();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	    // Argument, security and state failures are reported as unsupported media; an IOException
	    // is reported as an I/O error. All use MEDIA_ERROR_UNKNOWN as the first code.
	    if (callback != null) callback.error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
	} catch (SecurityException e) {
	    e.printStackTrace();
	    if (callback != null) callback.error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
	} catch (IllegalStateException e) {
	    e.printStackTrace();
	    if (callback != null) callback.error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
	} catch (IOException e) {
	    e.printStackTrace();
	    if (callback != null) callback.error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
	}

    }

    // ids starting with ":" are "<server>:<key>" zippyshare references, others are SoundCloud track ids
    protected String getMediaURL(String id) {
	// Example: ":12:abc" loses its leading colon and splits into server "12" and key "abc"; these
	// are placed after "www" and after "key=". An id such as "123" goes into the URL template
	// instead.
	if (id == null) {
	    return null;
	}
	if (id.startsWith(":")) {
	    String[] idKey = id.substring(1).split(":");
	    String www = idKey[0];
	    return "http://www" + www + ".zippyshare.com/downloadMusic?key="
		    + idKey[1];
	} else {
	    return String.format(URL, id, CLIENT_ID);
	}

    }

    /**
     * Returns the trimmed value of the first Location header that has elements and a non-empty
     * value, or null if there is none.
     */
    protected String parseResponse(HttpResponse clientResponse) {
	Header[] headers = clientResponse.getAllHeaders();
	for (Header h : headers) {
	    if (h.getName().equalsIgnoreCase("location")) {
		HeaderElement[] elements = h.getElements();
		if (elements != null && elements.length > 0) {
		    String url = h.getValue();
		    if (url != null && url.length() > 0) {
			return url.trim();
		    }
		}

	    }
	}

	return null;
    }

    public class SoundCloudTask extends AsyncTask<String, Void, String> {

	String url;

	@Override
	protected String doInBackground(String... params) {

	    // The task yields one of three results: a non-empty URL to play, "" meaning nothing to
	    // play, or null meaning the request threw. onPostExecute reports an error only for null.
	    url = getMediaURL(params[0]);
	    if (url == null) {
		return "";

	    } else if (url.indexOf("zippyshare") > -1) {
		return url;
	    } else {
		HttpClient client = null;
		try {
		    client = new DefaultHttpClient();
		    HttpGet clientGetMethod = new HttpGet(url);
		    // With redirects off, the response keeps its Location header instead of being
		    // followed, so parseResponse can read the stream address.
		    HttpClientParams.setRedirecting(client.getParams(), false);
		    HttpResponse clientResponse = client.execute(clientGetMethod);
		    String s = parseResponse(clientResponse);
		    if (s != null) {
			return s;
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    // null tells onPostExecute that the request failed
		    return null;
		} finally {
		    // Runs on every path, including the returns inside try and catch, so the connection
		    // manager is always shut down.
		    if (client != null)
			client.getConnectionManager().shutdown();
		}
		return "";
	    }

	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    // An empty result, from a null id or a response with no Location header, starts nothing
	    // and reports nothing.
	    if (result != null && result.length() > 0)
		play(result);
	    else if (result == null && callback != null)
		callback.error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);

	}

    }

    public interface ICompleteListener {
	void onPlayerCompletion();
    }

    public interface TrackFetchCallback {
	void playing(MediaPlayer mp);

	void seekComplete();

	String getTitle();

	void error(int arg1, int arg2);

	void onCompletion();

	void buffering(int percent);
    }

    public void setCompleteListener(ICompleteListener listener) {
	this.completeListener = listener;

    }

    public ICompleteListener getCompleteListener() {
	return this.completeListener;
    }

    /**
     * Clearing trackID marks that no track is loaded before the listeners are told.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
	this.setTrackID(null);
	if (callback != null) {
	    callback.onCompletion();
	}

	if (getCompleteListener() != null) {

	    getCompleteListener().onPlayerCompletion();

	}

    }

    /**
     * From here on, player events go to cb instead of the previous callback.
     */
    public void updateCallback(TrackFetchCallback cb) {

	if (callback != null) {
	    synchronized (callback) {
		this.callback = cb;

	    }
	} else {
	    callback = cb;
	}

    }

    public boolean isSeeking() {
	return isSeeking;
    }

    public void setIsSeeking(boolean isSeeking) {
	this.isSeeking = isSeeking;
    }

    /**
     * Seeking is allowed only for a non-blank id that does not start with ":", so zippyshare
     * references are excluded.
     */
    public boolean canSeekAhead() {
	return this.getTrackID() != null
		&& this.getTrackID().trim().length() != 0
		&& this.getTrackID().indexOf(":") != 0;
    }

    /**
     * Returns true once the seek is issued, not when it finishes; isSeeking stays true until
     * onSeekComplete clears it.
     */
    public boolean seekTo(int progressMillis) {
	boolean seekIssued = false;
	if (mediaPlayer != null) {
	    setIsSeeking(true);
	    mediaPlayer.seekTo(progressMillis);
	    seekIssued = true;

	}

	return seekIssued;
    }

    public boolean wasPaused() {
	return this.wasPaused;
    }
    
    public boolean wasPausedProgramatically() {
	return this.wasPausedProgramatically;
    }

    /**
     * A programmatic pause alone gives false, because only wasPaused is consulted.
     */
    public boolean isPlayingOrPaused() {
	return this.wasPaused || mediaPlayer.isPlaying();
    }

	public boolean isPlaying() {
	    return mediaPlayer != null && mediaPlayer.isPlaying();
	}

}
