/*
 * Base activity for the app's screens. On creation it makes the window full-screen with no title
 * bar, takes the shared session variables and the analytics logger from the application object,
 * and rebuilds a Facebook session from a stored token when none is active. After creation it
 * either builds the action bar, with an info action that opens an about dialog, or hides it. A
 * progress request made before the bar exists is kept in shouldShowInProgress and applied then.
 * Subclasses also get helpers for 3D rotation transitions, track-list clicks that open the track
 * screen, analytics calls that swallow failures and background count queries. Facebook sign-in
 * runs from the login button through the terms dialog, Parse link or login, local Facebook user
 * setup and a merge prompt, sharing loginProgressDialog throughout.
 */
package fm.asot.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.cylalor.android.media.model.Track;
import com.cylalor.comm.CommManager;
import com.cylalor.logging.EasyTrackerWrapper;
import com.cylalor.screens.BaseScreen;
import com.cylalor.sqlite.DatabaseUtils;
import com.cylalor.ui.ActionBar;
import com.cylalor.utilities.DisplayUtils;
import com.cylalor.utilities.FontUtils;

import fm.asot.ASOTApplication;
import fm.asot.Constants;
import fm.asot.R;
import fm.asot.animations.Rotate3dAnimation;
import fm.asot.model.FacebookUser;
import fm.asot.sqlite.ASOTDb;
import fm.asot.utils.ASOTSessionVars;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

/**
 * onStart reports each start as a page view named by getScreenName. actionBarEnabled,
 * getBackground, getScreenTitle, getUserLoginView, loginFailed and onFacebookSessionUpdated have
 * defaults here that subclasses can override.
 */
public abstract class ASOTScreen extends BaseScreen implements Constants
{

    /**
     * Length in milliseconds of every rotation started by fadeIn and fadeOut.
     */
    private static final int DURATION = 100;
    /**
     * Depth argument given to every Rotate3dAnimation built here, in both directions.
     */
    private static final float DEPTH = 0f;

    /**
     * Set by initActionBar or hideActionBar in onPostCreate. It stays null when the layout has no
     * R.id.screen_actionbar view, and then setInProgress only records the request.
     */
    public ActionBar actionBar;
    public View rootLayout;
    /**
     * The only key in each map built by getTitleRow.
     */
    public static final String TITLE_ROW_KEY = "__title";
    public ASOTSessionVars sessionVars;
    /**
     * Copied from the application in onCreate. trackEvent and trackView catch any exception from
     * it, including the one raised if it is still null.
     */
    public EasyTrackerWrapper gaLogger = null;

    /**
     * Returned by the default getScreenTitle, which initActionBar shows as the bar's title.
     */
    public String title;
    /**
     * Created each time the info action is tapped. It is dismissed and cleared on configuration
     * change and on destroy.
     */
    protected Dialog aboutDialog = null;

    /**
     * Progress state recorded by setInProgress while actionBar is null; onPostCreate applies it
     * once the bar is looked up. It is not updated when the bar already exists.
     */
    public boolean shouldShowInProgress = false;

    /**
     * Called from the rotation's onAnimationEnd, so it fires only after the full DURATION has run.
     */
    public static interface AnimationFinishedListener {
        public void onAnimationFinished();
    }

    /**
     * Gets one count per query from initStats, in query order, on initStats' background thread. An
     * entry stays null for a query that was never counted because an earlier query failed.
     */
    public static interface IStatsCallback
    {
        public void process(Integer[] numbers);
    }

    /**
     * getTrackOnClick's handler calls this with the tapped row before it launches the track
     * screen. The listener must not be null, since it is called unconditionally.
     */
    public static interface ITrackClickListener
    {
        public void onTrackClick(Track trackClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before any content view is set, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sessionVars = ASOTApplication.sessionVars;
        gaLogger = ((ASOTApplication)getApplicationContext()).gaLogger;

        // initFBTokens reads sessionVars, so it must run after the assignment above.
        initFBTokens();
    }

    /**
     * Passed both when rebuilding a stored token and on every Parse Facebook link or login call.
     */
    static final String[] PERMISSIONS = new String[] { "basic_info", "user_location" };
    /**
     * Acts only when no Facebook session is active and a stored token exists. It wraps the token
     * and its expiry in an AccessToken, opens a new session with it and makes that session active,
     * so later code that asks for the active session finds one.
     */
    protected void initFBTokens()
    {
        Session ses = Session.getActiveSession();
        if(ses == null && sessionVars != null)
        {
            String token = sessionVars.getAccessToken();
            // Milliseconds since the epoch, as doLocalFacebookLogin stores them with getTime().
            long expires = sessionVars.getAccessExpires();
            if(token != null)
            {
                Session newSession = new Session(getApplicationContext());
                // new Date(expires) turns the stored milliseconds back into the expiry date.
                AccessToken accessToken = AccessToken.createFromExistingAccessToken(token,
                        new Date(expires), null, null, Arrays.asList(PERMISSIONS));
                // The status callback ignores every state change and error, so opening does not
                // report failure here.
                newSession.open(accessToken, new Session.StatusCallback()
                {
                    @Override
                    public void call(Session session, SessionState state, Exception exception) { }
                });
                // Made active right after open is called, without waiting for any state change.
                Session.setActiveSession(newSession);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so coming back to a screen sends another page view.
        trackView(getScreenName());
    }

    /**
     * Returning false makes onPostCreate call hideActionBar instead of initActionBar.
     */
    protected boolean actionBarEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open about dialog is closed on a configuration change; the user must tap the info
        // action again to reopen it.
        if(aboutDialog != null) {
            aboutDialog.dismiss();
            aboutDialog = null;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, when the subclass's content view holds the action bar view.
        if(actionBarEnabled())
        {
            initActionBar();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // actionBar is set by now if the view exists, so the stored request reaches
                    // the bar; otherwise setInProgress just stores it again.
                    setInProgress(shouldShowInProgress);
                }
            });
        }
        else
            hideActionBar();
    }

    protected String getScreenTitle()
    {
        return title;
    }

    protected void hideActionBar() {
        // The hidden bar is still kept in actionBar, so setInProgress and isInProgress keep
        // working on it.
        actionBar = (ActionBar)findViewById(R.id.screen_actionbar);
        if(actionBar != null) {
            actionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the screen's ActionBar with the home logo, the about action and the title.
     */
    protected void initActionBar() {
        actionBar = (ActionBar)findViewById(R.id.screen_actionbar);
        // Does nothing when the layout has no R.id.screen_actionbar view.
        if(actionBar != null) {
            actionBar.setHomeLogo(R.drawable.icon);

            actionBar.addAction(new ActionBar.Action() {
                @Override
                public void performAction(View view) {
                    // A new dialog on each tap. The reference is kept so onConfigurationChanged
                    // and onDestroy can dismiss it.
                    aboutDialog = new AboutScreen(ASOTScreen.this);
                    aboutDialog.show();
                }
                @Override
                public int getDrawable() {
                    return R.drawable.info;
                }
            });

            actionBar.setVisibility(View.VISIBLE);
            actionBar.setTitle(getScreenTitle());

            Typeface tf = FontUtils.getFont(getAssets(), "fonts/TitilliumWeb_SemiBold.ttf");
            // The title font is set straight on the bar's title view field.
            actionBar.mTitleView.setTypeface(tf);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity's window.
        if(aboutDialog != null) {
            aboutDialog.dismiss();
            aboutDialog = null;
        }
    }

    /**
     * Closes the application database once all activities have been cleared.
     */
    @Override
    protected void onAllActivitiesCleared() {
        try {
            // Any error while closing is logged at debug level and otherwise ignored.
            ASOTDb.getInstance(this).close();
        } catch (Exception e) {
            Log.d("No dice closing db", e.toString());
        }
    }

    public void setInProgress(final boolean enabled)
    {
        // With a bar, the visibility change is posted to the UI thread, so background threads can
        // call this. Without a bar, the value is only recorded for onPostCreate.
        if(actionBar != null) {
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                   actionBar.setProgressBarVisibility(enabled ? View.VISIBLE : View.GONE);
               }
            });
        }
        else {
            shouldShowInProgress = enabled;
        }
    }

    protected boolean isInProgress() {
        // False when there is no bar, even if shouldShowInProgress holds true.
        return actionBar != null && actionBar.getProgressBarVisibility() == View.VISIBLE;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Looked up and painted on every resume, so a getBackground override takes effect each
        // time the screen returns.
        rootLayout = findViewById(R.id.root_layout);
        if(rootLayout != null) {
            rootLayout.setBackgroundResource(getBackground());
        }
    }

    protected int getBackground() {
        return R.drawable.radialbg;
    }

    /**
     * Returns the default font for app wide usage
     */
    public final static Typeface getFont(AssetManager amgr) {
        return getFont(amgr, "fonts/TitilliumWeb_Normal.ttf");
    }

    public TextView getStyledTextView(int resource) {
        // Uses the same default font file as getFont.
        return getStyledTextView(resource, "fonts/TitilliumWeb_Normal.ttf");
    }

    /**
     * Sets up the 3D-Rotation
     * @param fromDegrees
     * @param toDegrees
     * @param reverse
     * @param container
     * @param windowManager
     * @param listener
     */
    private static void apply3DRotation(float fromDegrees, float toDegrees,
            boolean reverse, View container, WindowManager windowManager, final AnimationFinishedListener listener) {
        // Reads the display size on each call, so the pivot follows the current orientation.
        Display display = windowManager.getDefaultDisplay();

        // The pivot sits at the horizontal centre of the display and one fiftieth of the way down.
        // For example, a 1080x1920 display gives a pivot of (540, 38.4).
        final float centerX = display.getWidth() / 2.0f;
        final float centerY = display.getHeight() / 50.0f;

        Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX,
                centerY, DEPTH, reverse);
        rotation.reset();
        rotation.setDuration(DURATION);
        // Keeps the final angle after the rotation ends, so a view rotated by fadeOut stays at -90
        // degrees instead of snapping back.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());

        // With no listener, nothing is told when the rotation ends.
        if (listener != null) {
            rotation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationFinished();
                }
            });
        }

        // Cancels any rotation still running on the view before the new one starts.
        container.clearAnimation();
        container.startAnimation(rotation);
    }

    public static void fadeIn(View container, WindowManager windowManager) {
        fadeIn(container, windowManager, null);
    }

    public static void fadeIn(View container, WindowManager windowManager,
            AnimationFinishedListener listener) {
        // Turns the view from 90 degrees back to 0, with reverse false.
        apply3DRotation(90, 0, false, container, windowManager, listener);
    }

    public static void fadeOut(View container, WindowManager windowManager) {
        fadeOut(container, windowManager, null);
    }

    public static void fadeOut(View container, WindowManager windowManager,
            AnimationFinishedListener listener) {
        // Turns the view from 0 to -90 degrees, with reverse true.
        apply3DRotation(0, -90, true, container, windowManager, listener);
    }

    public void fadeOutFinish()
    {
        // Calls BaseScreen's finish directly, so any finish override in a subclass is skipped.
        super.finish();
    }

    protected AdapterView.OnItemClickListener getTrackOnClick(int position, final ArrayList<HashMap<String, Object>> entireList, ITrackClickListener listener)
    {
        // Same as the five-argument form with fadeOut false.
        return getTrackOnClick(position, false, entireList, listener);
    }

    /**
     * The handler gets the row map at the tapped position from the adapter. It tells the listener
     * with a Track built from that map, then opens the track screen with the whole list through
     * launchPlayTrack.
     */
    protected AdapterView.OnItemClickListener getTrackOnClick(int position,boolean fadeOut, final ArrayList<HashMap<String, Object>> entireList, ITrackClickListener listener) {
        final ITrackClickListener _listener = listener;
        AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,
                    int position, long id) {
                HashMap<String, Object> t = (HashMap<String, Object>)parent.getItemAtPosition(position);
                _listener.onTrackClick(new Track(t));
                // "TrackKey" is the row-map key whose string value is the track's primary key.
                launchPlayTrack(entireList, t, "TrackKey");
            }
        };
        return onClick;
    }

    /**
     * Does nothing when the row has no value under trackKey. Otherwise the key is parsed as an
     * int, so a non-numeric value throws NumberFormatException. For example, tapping a row whose
     * key is "42" in a three-row list starts EpisodeTrackScreen with trackPk 42 and a tracksList
     * of three Tracks.
     */
    public void launchPlayTrack(final ArrayList<HashMap<String, Object>> entireList, final HashMap<String, Object> t, String trackKey) {
        String pk = (String)t.get(trackKey);
        if(pk != null) {
            Intent i = new Intent();
            i.setClassName("fm.asot", "fm.asot.screens.EpisodeTrackScreen");
            // Turns off the default transition; overridePendingTransition below then applies
            // right_to_left for both the entering and the leaving screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            int _pk = Integer.parseInt(pk);
            i.putExtra("trackPk", _pk);
            int max = entireList.size();
            ArrayList<Track> tracks = new ArrayList<Track>();
            // Every row is converted in order, so the track screen gets the full list and not just
            // the tapped track.
            for(int index = 0; index < max; index++) {
                tracks.add(new Track(entireList.get(index)));
            }
            i.putParcelableArrayListExtra("tracksList", tracks);
            startActivity(i);
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left);
        }
    }

    protected HashMap<String, Object> getTitleRow(String title)
    {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        ret.put(TITLE_ROW_KEY, title);
        return ret;
    }

    public View.OnClickListener getNavigateClick(String tgt) {
        // Fills in this app's package for the inherited two-argument form.
        return getNavigateClick("fm.asot", tgt);
    }

    /**
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
         return super.onMenuOpened(featureId, menu);
    }

    /**
     * Sends an event to the analytics tracker; any failure while tracking is ignored.
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public void trackEvent(String category, String action, String label,
        int value)
    {
        try {
            gaLogger.trackEvent(category, action, label, value);
        } catch(Exception e) {
        }
    }

    /**
     * Version of trackEvent(4) with the value fixed to -1.
     * @see ASOTScreen#trackEvent(String, String, String, int)
     * @param category
     * @param action
     * @param label
     */
    protected void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, -1);
    }

    /**
     * Tracks an error as a "Log.Error" event and prints its stack trace.
     * @param message
     * @param e
     */
    protected void trackError(String message, Exception e)
    {
        // A null exception gives an empty label. debug is fixed to true, so the stack trace prints
        // for every non-null exception.
        trackEvent("Log.Error", message, e == null ? "" : e.toString(), -1);
        boolean debug = true;
        if(debug && e != null) {
            e.printStackTrace();
        }
    }

    protected void trackView(String view) {
        try {
            // Failures are ignored, just as in trackEvent.
            gaLogger.trackPageView(view);
        } catch(Exception e) {
        }
    }

    /**
     * Counts the queries on a background thread through initStats, then formats the counts into
     * the string resource and shows textView on the UI thread. For example, two queries returning
     * [7, 3] take the first branch with 7, 3 and 0, because the missing third count stays 0.
     */
    protected void getStats(final String[] queries, final TextView textView, final int stringResource) {
        IStatsCallback callback = new IStatsCallback() {
            @Override
            public void process(final Integer[] numbers) {
                try {
                    if(numbers != null) {
                        if(numbers != null && numbers.length > 0) {
                            int _n1 = 0; //count of the first query
                            // Unboxing a null entry, left by a query that failed in initStats,
                            // throws here. The catch below reports it and leaves textView
                            // unchanged.
                            if(numbers.length > 0) _n1 = numbers[0];
                            int _n2 = 0; //count of the second query
                            if(numbers.length > 1) _n2 = numbers[1];
                            int _n3 = 0; //count of the third query
                            if(numbers.length > 2) _n3 = numbers[2];

                            // A format string read off the UI thread. String.format ignores extra
                            // arguments, so a resource with fewer placeholders than supplied
                            // values still works.
                            final String details = getResources().getString(stringResource);
                            // Only the first count is clamped at zero; the second and third are
                            // passed on as they are.
                            if(_n1 < 0) _n1 = 0;

                            // Any query array longer than one takes this branch, so two queries
                            // still format three values.
                            if(queries.length > 1) { //format all three counts into the string
                                final String n1 = DisplayUtils.getInstance().fmtCommaSeparated(_n1);
                                final String n2 = DisplayUtils.getInstance().fmtCommaSeparated(_n2);
                                final String n3 = DisplayUtils.getInstance().fmtCommaSeparated(_n3);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textView.setText(Html.fromHtml(String.format(details, n1, n2, n3)));
                                        textView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            else {                             //only a single count
                                final String n1 = DisplayUtils.getInstance().fmtCommaSeparated(_n1);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textView.setText(Html.fromHtml(String.format(details, n1)));
                                        textView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }
                } catch(Exception e) {
                    // Reported as an analytics event, so a formatting error does not crash the
                    // background thread.
                    trackEvent("Error - Exception", "getStats:process", e.toString());
                }
            }
        };

        initStats(queries, callback);
    }

    /**
     * Runs the count queries on a background thread and passes the results to the callback.
     * @param queries
     * @param callback
     */
    protected void initStats(final String[] queries, final IStatsCallback callback){
        // Starts a new thread on each call. The lock on ASOTDb.class makes stats threads from
        // different screens query one at a time. If a query throws, the later entries stay null
        // and the error is logged.
        Thread t = new Thread() {
            @Override
            public void run() {
                Integer[] numbers = new Integer[queries.length];
                Cursor value = null;
                try {
                    synchronized(ASOTDb.class) {
                        ASOTDb db = ASOTDb.getInstance(ASOTScreen.this);
                        for(int i = 0; i < queries.length; i++) {
                            value = db.query(queries[i], null);
                            numbers[i] = DatabaseUtils.getCount(value);
                            value.close();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Couldnt get ASOT db information", e.toString());
                } finally {
                    // Closes a cursor left open when an exception struck between the query and its
                    // close.
                    if(value != null) value.close();
                }
                // Runs on this background thread, outside the lock, whether or not the queries
                // succeeded. Callbacks must post any UI work themselves, as getStats does.
                callback.process(numbers);
            }
        };
        t.start();
    }

    /**
     * Set only on the not-yet-linked path of loginThroughParseFacebookUtils. doLocalFacebookLogin
     * shows it again if it is hidden, and the login callbacks dismiss it.
     */
    public ProgressDialog loginProgressDialog = null;

    protected void showUserLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose. Yes records acceptance and starts login. No
        // only closes the dialog, so the next login-button tap asks again.
        builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                sessionVars.acceptedLoginTerms();

                loginThroughParseFacebookUtils();
           }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
           }
        });

        builder.setView(getUserLoginView());
        AlertDialog alert = builder.create();
        alert.show();
    }

    protected View getUserLoginView() {
        return getLayoutInflater().inflate(R.layout.login_dialog_fragment, null);
    }

    /**
     * A null user covers both cancellation and failure, because err is not inspected; either one
     * dismisses the sign-in progress dialog. On success, the local login runs first and the merge
     * prompt only after it completes.
     */
    public LogInCallback getLoginCallback() {
        LogInCallback loginCallback = new LogInCallback() {
          @Override
          public void done(ParseUser user, ParseException err) {
              if (user == null) {
                  Log.d("ASOTfm", "User cancelled login request");
                  if(loginProgressDialog != null)
                      loginProgressDialog.dismiss();
              } else {
                  if (user.isNew()) {
                      Toast.makeText(ASOTScreen.this, "Welcome to ASOTUnofficial!", Toast.LENGTH_LONG).show();
                  }

                  // The merge prompt runs only through onComplete. onAlreadyLoggedIn and onError
                  // in doLocalFacebookLogin never call onSuccess.
                  doLocalFacebookLogin(new Runnable() {
                      @Override
                      public void run() {
                          doManualParseMerge();
                      }
                  });
                  // Sent right after local login starts, before it has finished.
                  trackEvent("ParseFacebook", "LinkUser", "AlreadyAuthenticated");
              }
          }
        };

        return loginCallback;
    }

    protected void loginThroughParseFacebookUtils() {
        ParseUser user = ParseUser.getCurrentUser();
        // An already linked user logs in at once, without the progress dialog. An unlinked user is
        // linked first and then logged in.
        if(ParseFacebookUtils.isLinked(user)) {
            Log.i("ASOTfm", "User is already linked");
            ParseFacebookUtils.logIn(Arrays.asList(PERMISSIONS), this, getLoginCallback());
        }
        else {
            Log.i("ASOTfm", "User is not linked");
            loginProgressDialog = showSigninProgressDialog();
            ParseFacebookUtils.link(user, Arrays.asList(PERMISSIONS), ASOTScreen.this, new SaveCallback()
            {
                @Override
                public void done(ParseException ex)
                {
                    // Parse's Facebook session becomes the active SDK session before login, so
                    // code that reads the active session sees it.
                    if(ParseFacebookUtils.getSession() != null) {
                        Session.setActiveSession(ParseFacebookUtils.getSession());
                    }

                    // Runs whatever ex holds, so login is attempted even after a failed link.
                    ParseFacebookUtils.logIn(Arrays.asList(PERMISSIONS), ASOTScreen.this, getLoginCallback());
                }
            });
        }
    }

    protected ProgressDialog showSigninProgressDialog()
    {
        // Indeterminate and not cancelable, so only the login callbacks can dismiss it.
        ProgressDialog ret = ProgressDialog.show(ASOTScreen.this, getString(R.string.login_progress_title),
                getString(R.string.login_progress_message), true, false);
        return ret;
    }

    /**
     * True in three cases: an open session with no local user, a local user marked invalid, or a
     * linked Parse user whose session is missing or not open.
     */
    protected boolean needsToLoginToFacebook() {
        return (ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened() && sessionVars.facebookUser == null) ||
               sessionVars.facebookUser != null && !sessionVars.facebookUser.isValid ||
               (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser()) && (ParseFacebookUtils.getSession() == null || !ParseFacebookUtils.getSession().isOpened()));
    }

    protected void initializeUserLoginButton() {
        // With a network, a needed login runs locally and then initializes the Parse objects. An
        // already open session skips straight to that setup. Offline, nothing happens.
        if(needsToLoginToFacebook() && CommManager.getInstance(this).isNetworkAvailable()) {
            doLocalFacebookLogin(new Runnable() {
                @Override
                public void run() {
                    if(sessionVars != null) {
                        sessionVars.initParseObjects();
                    }
                }
            });
        }
        else if(ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened()
                && CommManager.getInstance(this).isNetworkAvailable() && sessionVars != null) {
            sessionVars.initParseObjects();
        }
    }

    /**
     * Called on the UI thread with the error message when local Facebook login fails.
     */
    protected void loginFailed(String failureMsg) { }

    protected void doLocalFacebookLogin(final Runnable onSuccess)
    {
        // Shows the dialog again if it exists but was dismissed.
        if(loginProgressDialog != null && !loginProgressDialog.isShowing()) {
            loginProgressDialog.show();
        }

        try {
            // Stored so initFBTokens can rebuild the session on a later launch. A missing Parse
            // session throws here; that is logged, and initFacebookUser below still runs.
            sessionVars.setAccessToken(ParseFacebookUtils.getSession().getAccessToken());
            sessionVars.setAccessExpires(ParseFacebookUtils.getSession().getExpirationDate().getTime());
        } catch(Exception e1) {
            Log.d("LoginToFacebook - setting access token and expires", e1.toString());
        }
        sessionVars.initFacebookUser(new FacebookUser.IFacebookLoginListener() {
             @Override
             public void onError(FacebookUser user, FacebookUser.IFacebookLoginListener.ErrorState state, String msg)
             {
                 updateFacebookLoginButton();

                 final String m = msg;

                 trackEvent("ParseFacebook", "FacebookLogin", "Error: " + msg);
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         loginFailed(m);
                         if(loginProgressDialog != null)
                             loginProgressDialog.dismiss();
                     }
                 });
             }

             @Override
             public void onComplete(FacebookUser user)
             {
                 updateFacebookLoginButton();

                 trackEvent("ParseFacebook", "FacebookLogin", "Success");

                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         Toast.makeText(ASOTScreen.this, getString(R.string.login_progress_success), Toast.LENGTH_LONG).show();
                         if(loginProgressDialog != null) {
                             loginProgressDialog.dismiss();
                         }
                     }
                 });

                 // Runs directly in the callback, not posted to the UI thread, after the toast and
                 // dismissal are queued.
                 if(onSuccess != null)
                     onSuccess.run();
             }

             @Override
             public void onAlreadyLoggedIn(FacebookUser user) {
                 updateFacebookLoginButton();

                 trackEvent("ParseFacebook", "FacebookLogin", "AlreadyLoggedIn");
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         if(loginProgressDialog != null)
                             loginProgressDialog.dismiss();
                     }
                 });
             }
         });
    }

    protected LoginButton initFbLoginButton() {
        return updateFacebookLoginButton();
    }

    /**
     * Called after each login or logout started from the button, and when the session status
     * callback reports an exception.
     */
    protected void onFacebookSessionUpdated() { }

    protected LoginButton updateFacebookLoginButton() {
        LoginButton b = null;
        try {
            b = (LoginButton)findViewById(R.id.login_button);
            if(b == null) {
                b = null;
            } else {
                // The status callback is installed only when none is set, so repeated calls keep
                // the first one. The login behavior is set on every call.
                if(b.getSessionStatusCallback() == null) {
                    b.setSessionStatusCallback(new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception exception) {
                            if(state.isOpened()) {
                                Log.i("ASOTfm", "FB:Call - state isOpened");
                            } else if(state.isClosed()) {
                                Log.i("ASOTfm", "FB:Call - state isClosed");
                            }
                            // State changes are only logged; just an exception triggers the hook.
                            if(exception != null) {
                                onFacebookSessionUpdated();
                            }
                        }
                    });
                }
                b.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
            }
        } catch(Exception e1) {
            Log.d("ASOTfm", "Couldn't init fb login button");
            b = null;
        }
        return b;
    }

    /**
     * Converts dp to pixels.
     * @param dp
     * @return
     */
    protected int getDP(int dp) {
        Resources r = getResources();
        // Rounds to the nearest pixel. For example, 16 dp at density 2.625 gives 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,r.getDisplayMetrics()));
    }

    /**
     * Asks the user whether to merge the Facebook user into the Parse data and runs the
     * migration if accepted.
     */
    protected void doManualParseMerge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.facebook_user_merge)).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(final DialogInterface d, int id) {
                // Yes reloads the Facebook user and then runs the Parse migration. An already
                // logged-in user is treated the same as a completed login.
                sessionVars.initFacebookUser(new FacebookUser.IFacebookLoginListener() {
                    @Override
                    public void onAlreadyLoggedIn(FacebookUser user) { onComplete(user); }
                    @Override
                    public void onComplete(FacebookUser user) {
                        sessionVars.doParseMigration();
                        // Detaches this one-off listener from the user once the migration has
                        // started.
                        user.loginListener = null;
                        trackEvent("ParseFacebook", "Merge", "Success");
                        d.cancel();
                    }
                    @Override
                    public void onError(FacebookUser user, FacebookUser.IFacebookLoginListener.ErrorState state, String msg) {
                        Toast.makeText(ASOTScreen.this, getString(R.string.login_progress_migration_error), Toast.LENGTH_LONG).show();
                        trackEvent("ParseFacebook", "Merge", "Failure");
                        trackError("PARSE_FACEBOOK_MERGE", new Exception(msg));
                    }
                });
                // Sent as soon as the reload starts, before success or failure is known.
                trackEvent("ParseFacebook", "Merge", "Yes");
           }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int id) {
                // No sets up the Parse objects without any migration.
                sessionVars.initParseObjects();
                dialog.cancel();

                trackEvent("ParseFacebook", "Merge", "No");
           }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected View.OnClickListener getFacebookLoginButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who has not accepted the terms gets the terms dialog first. Otherwise a
                // null or closed session starts login, and an open one logs out and clears the
                // stored token. In any other state nothing happens except the hook.
                if(sessionVars.hasAcceptedLoginTerms()) {
                    Session session = ParseFacebookUtils.getSession();
                    if (session == null || session.isClosed()) {
                        loginThroughParseFacebookUtils();
                    } else if (session.isOpened()) {
                        sessionVars.logoutFacebookUser();
                        session.closeAndClearTokenInformation();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ASOTScreen.this, getString(R.string.logged_out), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // Called right after login has started, not when it finishes.
                    onFacebookSessionUpdated();
                }
                else {
                    showUserLoginDialog();
                }
            }
        };
    }

    public void goToTwitterPage( ) {
        try {
            // getPackageInfo throws when the app is not installed, which leads to the web page
            // below. A failure of the app link itself also falls back.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            Intent i = new Intent(Intent.ACTION_VIEW,  Uri.parse("twitter://user?user_id=1000000001"));
            startActivity(i);
        }
        catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/example_page"));
            startActivity(i);
        }
    }

    public void goToFacebookPage( ) {
        try {
            // Same check as for the Twitter app: a missing Facebook app or a failed app link opens
            // the web page instead.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/1000000002"));
            startActivity(i);
        } catch(Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/example_page"));
            startActivity(i);
        }
    }
}
