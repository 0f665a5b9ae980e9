/*
 * Builds the app's home activity: a grid of eight menu buttons that open other screens, a line of
 * database statistics, a Facebook login button, a database refresh button and a one-time marketing
 * dialog. onCreate sets this up in order: user and Facebook session, the grid and its
 * ButtonAdapter, then stats, the refresh button and the marketing check. Each grid position is
 * matched against the index constants and routed through genericGotoScreen, which hands
 * Go.toScreen a target screen and a tracking event. The refresh button starts
 * AutoUpdateService.UpdateDatabase with a listener whose callbacks use setRefreshButtonState to
 * swap the progress bar back for the button, showing a glyph, a colour and sometimes a toast.
 */
package fm.asot.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.cylalor.comm.CommResponse;
import com.cylalor.utilities.FontUtils;

import fm.asot.R;
import fm.asot.service.AutoUpdateService;
import fm.asot.sqlite.ASOTDb;
import fm.asot.utils.Go;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeScreen extends ASOTScreen {
	/**
	 * Refresh button labels. They are drawn in the icon font set in initDatabaseRefreshButton, so
	 * each character selects an icon rather than showing as text.
	 */
	public String REFRESH_BUTTON_STATE_REFRESH = "0";
	public String REFRESH_BUTTON_STATE_SUCCESSFUL = "2";
	public String REFRESH_BUTTON_STATE_WARNING = "!";
	public String REFRESH_BUTTON_STATE_FAILURE = "D";
	/**
	 * Text colours applied together with the matching state glyph in setRefreshButtonState.
	 */
	public int Refresh_State_Refresh_Color = Color.parseColor("#EFEFEF");
	public int Refresh_State_Success_Color = Color.parseColor("#468847");
	public int Refresh_State_Failure_Color = Color.parseColor("#B94A48");
	public int Refresh_State_Warning_Color = Color.parseColor("#C09853");
	
	ImageView homeImage;

	@Override
	protected boolean actionBarEnabled(){
		return false;
	}
	
	/**
	 * Any exception in this block goes to trackError under "User.Init" instead of propagating, so
	 * onCreate carries on and builds the rest of the screen.
	 */
	protected void initializeUser(){
		try{
			ParseUser user = ParseUser.getCurrentUser();
			if(user != null){
				initializeUserLoginButton();
			}
			// The Facebook local login runs only for a Parse user linked to Facebook. Its
			// completion Runnable does nothing.
			ParseUser currentUser = ParseUser.getCurrentUser();
			if(currentUser != null && ParseFacebookUtils.isLinked(currentUser)) {
				doLocalFacebookLogin(new Runnable(){
					public void run(){ }
				});
			}
			// Makes the Parse-held Facebook session the SDK's active session, so later Session
			// calls see the same login.
			Session.setActiveSession(ParseFacebookUtils.getSession());
			//If migrating from preferences based storage, copy over settings to parse.com.
			if(sessionVars.hasStoredPrefs() && ParseFacebookUtils.isLinked(user))
				sessionVars.doStoredPrefToParseMigration();
			// Fills the stored user ID from the Parse username only when none is stored yet. An
			// existing ID is never overwritten.
			if(sessionVars.getUserID() == null)
				sessionVars.setUserID(user.getUsername());
		}
		catch(Exception ex){
			trackError("User.Init", ex);
		}
	}
	
	@Override
	protected void initializeUserLoginButton(){
		// The Facebook click listener is attached before the superclass setup runs.
		LoginButton login = initFbLoginButton();
		login.setOnClickListener(getFacebookLoginButtonClickListener());
		super.initializeUserLoginButton();
	}
	
	@Override
	protected void onFacebookSessionUpdated(){
		repositionLoginButton();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because the findViewById lookups below need the home
        // views.
        setContentView(R.layout.home);

        initializeUser();
        homeImage = (ImageView) findViewById(R.id.home_image);
        getFont(getAssets());

        GridView gridview = (GridView) findViewById(R.id.asot_buttons_container);

        String profile = getString(R.string.home_menu_profile_title);
        String djs = getString(R.string.home_menu_title_djs);
        String djs_subtitle = getString(R.string.home_menu_subtitle_djs);
        String episodes = getString(R.string.home_menu_title_episodes);
        String episodes_subtitle = getString(R.string.home_menu_subtitle_episodes);
        String invasion = getString(R.string.home_menu_title_invasion);
        String invasion_subtitle = getString(R.string.home_menu_subtitle_invasion);
        String asot600 = getString(R.string.home_menu_title_asot600);
        String asot600_subtitle = getString(R.string.home_menu_subtitle_asot600);
        String discover = getString(R.string.home_menu_title_discover);
        String discover_subtitle = getString(R.string.home_menu_subtitle_discover);
        String show_love = getString(R.string.home_menu_title_showlove);
        String show_love_subtitle = getString(R.string.home_menu_subtitle_showlove);
        String help = getString(R.string.home_menu_title_help);
        String help_subtitle = getString(R.string.home_menu_subtitle_help);

        // A single space has length 1, so getView still appends a subtitle line for the profile
        // button and keeps it two lines tall like the others.
        String user_subtitle = " ";

        // The order here must match the index constants below. Position 1 (discover) is
        // SearchButtonIndex and opens the search screen.
        final String[] buttonTitles =   {   episodes,        discover,       invasion,    djs,             asot600,     show_love,   profile, help   };
        // This must be the same length as buttonTitles. The adapter reads subtitles[position] for
        // every position below the title count.
        final String[] buttonSubtitles =    {   episodes_subtitle, discover_subtitle, invasion_subtitle, djs_subtitle, asot600_subtitle, show_love_subtitle, user_subtitle, help_subtitle   };
        gridview.setAdapter(new ButtonAdapter(this, buttonTitles, buttonSubtitles));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A position that matches none of the constants does nothing.
				if(position == EpisodesButtonIndex)
					gotoEpisodes();
				else if(position == DJsButtonIndex)
					gotoArtists();
				else if(position == InvasionButtonIndex)
					gotoInvasion();
				else if(position == ASOT600ButtonIndex)
					gotoASOT600();
				else if(position == SearchButtonIndex)
					gotoSearch();
				else if(position == ProfileButtonIndex)
					gotoProfile();
				else if(position == ShowLoveButtonIndex)
					gotoShowLove();
				else if(position == HelpButtonIndex)
					gotoHelp();
			}
        });
        
        initStats();
        initDatabaseRefreshButton();
        
        launchMarketingMessageIfApplicable();
        
    }
    
    /**
     * Places the login button with negative top margins that pull it upward. Offsets are in dp and
     * converted with getDP. For example, landscape and logged in gives top -60dp and left 90dp.
     * The cast assumes the button's parent is a RelativeLayout.
     */
    protected void repositionLoginButton(){
		LoginButton loginButton = (LoginButton)findViewById(R.id.login_button);
		
		if(loginButton != null){
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)loginButton.getLayoutParams();
			boolean isLoggedIn = ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened();
			boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			int top, left;
			if(isLandscape){
				top = -60;
				if(isLoggedIn)			left =  90;
				else					left =  95;
			}
			else{
				top = -55;
				if(isLoggedIn)			left =  35;
				else					left =  42;
			}
			rlp.topMargin = getDP(top);
			rlp.leftMargin = getDP(left);
			loginButton.setLayoutParams(rlp);
		}
	}
    /**
     * notifyDataSetChanged makes the grid call getView again, and getView recomputes row heights
     * from the current display height, for example after rotation.
     */
    protected void relayoutGridButtons(){
    	final GridView buttonsContainer = (GridView)findViewById(R.id.asot_buttons_container);
    	if(buttonsContainer != null){
	    	runOnUiThread(new Runnable(){
	    		public void run(){
	    			((ButtonAdapter)buttonsContainer.getAdapter()).notifyDataSetChanged();
    			}
	    	});
    	}
    }
    /**
     * Both steps depend on the new orientation: the login offsets differ per orientation, and row
     * height comes from the current screen height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConf){
    	super.onConfigurationChanged(newConf);
    	repositionLoginButton();
    	relayoutGridButtons();
    }
    
    /**
     * Grid positions. These must follow the order of buttonTitles in onCreate.
     */
    final static int EpisodesButtonIndex = 0;
    final static int SearchButtonIndex   = 1;
    final static int InvasionButtonIndex = 2;
    final static int DJsButtonIndex      = 3;
    final static int ASOT600ButtonIndex  = 4;
    final static int ShowLoveButtonIndex = 5;
    final static int ProfileButtonIndex  = 6;
    final static int HelpButtonIndex     = 7;

    
    /**
     * Also rerun after a successful refresh, so the counts follow the updated database. A failure
     * is logged as an event instead of crashing the screen.
     */
    protected void initStats(){
    	String[] queries = {
    		"select count(pk) - 1 from ASOTEpisodes",    // # of episodes to listen to
    		"select count(pk) from ASOTEpisodeTracks",   // # of tracks to listen to
    		"select count(pk) from ASOTArtists"          // # of artists to discover
    	};
    	TextView directoryDetails = getStyledTextView(R.id.home_directory_data);
    	
		try{
			getStats(queries, directoryDetails, R.string.asot_stats);
		}
		catch(Exception ex){
			trackEvent("Error: Exception", "getStats", ex.toString(), -1);
		}
    }
    
    protected void loginFailed(String failureMsg){
    	Toast.makeText(this, getString(R.string.login_failed), 3000).show();
    }
    
    /**
     * Go.toScreen receives the relative class name plus a tracking event whose category is screen,
     * action is nav_type, label is destination and value is 0.
     */
    public void genericGotoScreen(String dest, final String screen, final String nav_type, final String destination){
    	Go.toScreen(dest, this, new Go.ITrackEvent(){
    		public int getValue() { return 0; }
    		public String getLabel() { return destination; }
    		public String getCategory() { return screen; }
    		public String getAction() { return nav_type; }
    	});
    }
    /**
     * Wraps genericGotoScreen so navigation happens only when the returned listener is clicked.
     */
    public View.OnClickListener genericClick(final String dest, final String screen, final String nav_type, final String destination){
    	return new View.OnClickListener(){
			public void onClick(View v) {
				genericGotoScreen(dest, screen, nav_type, destination);
			}
		};
    }
    
	/**
	 * Each goto method tracks with category "HomeScreen" and action "Nav", and uses its own label.
	 */
	public void gotoEpisodes(){
		genericGotoScreen( ".screens.EpisodesScreen", "HomeScreen", "Nav", "BrowseEpisodes" );
	}
	public void gotoArtists(){
		genericGotoScreen( ".screens.Episode550ArtistsScreen", "HomeScreen", "Nav", "ASOTDJs" );
	}
	public void gotoInvasion(){
		genericGotoScreen( ".screens.Episode550Screen", "HomeScreen", "Nav", "InvasionTour" );
	}
	public void gotoSearch(){
		genericGotoScreen( ".screens.ASOTSearchScreen", "HomeScreen", "Nav", "ASOTSearch" );
	}
	public void gotoShowLove(){
		genericGotoScreen( ".screens.LoveASOTScreen", "HomeScreen", "Nav", "ShowLove" );
	}
	public void gotoHelp(){
		genericGotoScreen( ".screens.HelpScreen", "HomeScreen", "Nav", "Help" );
	}
	public void gotoProfile(){
		genericGotoScreen( ".screens.ProfileScreen", "HomeScreen", "Nav", "ASOTProfile" );
	}
	public void gotoASOT600(){
		genericGotoScreen( ".screens.Episode600Screen", "HomeScreen", "Nav", "ExpeditionTour" );
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume()
    {
        super.onResume();

		// The session or orientation may have changed while the activity was paused, so the login
		// button is placed again.
		repositionLoginButton();
    }   
    
	protected String getScreenName(){
		return "Home";
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the returned result to Parse so it can finish a Facebook login, then updates the
		// login button for the new session state.
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
		onFacebookSessionUpdated();
	}
	
	/**
	 * Shows the dialog at most once. The seen flag is set right after the show is posted, not when
	 * the user dismisses it. The dialog is not cancelable, so only the Continue button closes it.
	 * Showing and hiding are each tracked.
	 */
	public void launchMarketingMessageIfApplicable(){
		if( !sessionVars.hasSeenMarketingMessage() && sessionVars.shouldShowMarketingMessage() ){
			AlertDialog.Builder msg = new AlertDialog.Builder(this);
			msg.setTitle(R.string.marketing_message_title);
			msg.setView(getMarketingMessageView());
			msg.setCancelable(false);
			msg.setNeutralButton(getString(R.string.continue_text), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					trackEvent("Marketing_Message", "Connect_Via_Social_Media", "Hide_Message");
				}
			});
			final AlertDialog msgDialog = msg.create();
			msgDialog.setOnShowListener(new DialogInterface.OnShowListener(){
				public void onShow(DialogInterface dialog) {
					trackEvent("Marketing_Message", "Connect_Via_Social_Media", "Show_Message");
				}
			});
			runOnUiThread(new Runnable(){
				public void run() {
					msgDialog.show();
				}
			});
			sessionVars.seenMarketingMessage(true);
		}
	}

	/**
	 * Builds a vertical layout: the message text, then a centred row with Facebook and Twitter
	 * image buttons. Those buttons open the pages and track the choice but leave the dialog open.
	 */
	public View getMarketingMessageView(){
		LinearLayout ll = new LinearLayout(this);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll.setPadding(getDP(10), getDP(10), getDP(10), getDP(10));
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		TextView tv = new TextView(this);
		tv.setTextSize(16);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(getString(R.string.marketing_message_message));
		ll.addView(tv);
		
		LinearLayout options = new LinearLayout(this);
		options.setOrientation(LinearLayout.HORIZONTAL);
		options.setGravity(Gravity.CENTER_HORIZONTAL);
		options.setPadding(getDP(0), getDP(18), getDP(0), getDP(12));
		options.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		ImageButton fb = new ImageButton(this);
		fb.setImageResource(R.drawable.facebook_icon);
		fb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fb.setScaleType(ImageView.ScaleType.FIT_XY);
		// This padding is raw pixels, while the container padding above goes through getDP.
		fb.setPadding(10, 10, 10, 10);
		fb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToFacebookPage();
				trackEvent("Marketing_Message", "Connect_Via_Social_Media", "Facebook");
			}
		});
		options.addView(fb);
		
		ImageButton tw = new ImageButton(this);
		tw.setImageResource(R.drawable.twitter_icon);
		tw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tw.setScaleType(ImageView.ScaleType.FIT_XY);
		tw.setPadding(10, 10, 10, 10);
		tw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goToTwitterPage();
				trackEvent("Marketing_Message", "Connect_Via_Social_Media", "Twitter");
			}
		});
		options.addView(tw);
		
		ll.addView(options);
		return ll;
	}
	
	//**Database Refresh Handling to run from Home.//
	
	protected void initDatabaseRefreshButton(){
    	Button refreshButton = (Button)findViewById(R.id.home_refresh_db_button);
    	if(refreshButton != null){
    		// The pictos icon font makes the REFRESH_BUTTON_STATE_* characters appear as icons.
    		Typeface font = FontUtils.getFont(getAssets(), "fonts/pictos-webfont.ttf");
	    	refreshButton.setTypeface(font);
	    	
	    	refreshButton.setText(REFRESH_BUTTON_STATE_REFRESH);
	    	refreshButton.setOnClickListener(getRefreshButtonClickEvent(refreshButton));
	    	// Returns false, so the long press is not consumed.
	    	refreshButton.setOnLongClickListener(new View.OnLongClickListener(){
	    		public boolean onLongClick(View v) {
	    			return false;
	    		}});
    	}
    	else{ Log.e("ASOTfm", "No Refresh Button."); }
	}

	//*app specific update callback. */
	public View.OnClickListener getRefreshButtonClickEvent(final Button refreshButton){
		return new View.OnClickListener(){
			public void onClick(View v) {
				if(ASOTDb.isUsable()){
					final AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreen.this);
					String lastUpdated = sessionVars.getLastUpdatedTimestamp();
					if(lastUpdated.equals("")) lastUpdated = "N/A";
					String title = getString(R.string.app_refresh_title);
					String msg = String.format(getString(R.string.app_refresh_message), lastUpdated);
					builder.setTitle(title).setMessage(msg).setCancelable(false);
	    	    	final AlertDialog alert = builder.create();
	    	    	alert.show();
	    	    	
	    	    	// The button is hidden and the progress bar shown here. Every path that ends
	    	    	// in setRefreshButtonState reverses this.
	    	    	final ProgressBar pb = (ProgressBar)findViewById(R.id.home_refresh_progress);
	    	    	pb.setVisibility(View.VISIBLE);
	    	    	refreshButton.setVisibility(View.GONE);
	    	    	
	    	    	AutoUpdateService.UpdateDatabase(new AutoUpdateService.DatabaseUpdateListener(){
						@Override public boolean isFromService() { return false; }
						@Override public Context getContext() { return HomeScreen.this; }
						
						public void onStartUpdate(String... updateTasks){
							// The timestamp is stored when the update starts, not when it
							// succeeds, so the dialog reports the last attempt.
							sessionVars.setLastUpdatedTimestamp(getNiceTimestamp());
							trackEvent("AppRefresh", "Refresh_Update", "Initiate");
						}
						public void onUpdateSuccess(CommResponse comm, int numTransactions){
							trackEvent("AppRefresh", "NumberOfTransactions", ""+numTransactions);
							setRefreshButtonState(refreshButton, Refresh_State.Success, pb);
							trackEvent("AppRefresh", "Refresh_Update", "Success");
							// Reloads the statistics so the new database contents show at once.
							initStats();
						}
						public void onUpdateUpToDate(){
							setRefreshButtonState(refreshButton, Refresh_State.UpToDate, pb);
						}
	    		    	public void onFinishedUpdate(){
	    		    		// Only closes the dialog. The button state is set by the result
	    		    		// callbacks.
	    		    		if(alert != null){
	    			    		alert.cancel();
	    		    		}
	    		    	}
						public void onUpdateFailed(CommResponse comm, Exception failure){
							setRefreshButtonState(refreshButton, Refresh_State.Failure, pb);
							trackEvent("AppRefresh", "Refresh_Update", "Failure: " + failure.getMessage());
						}
						public void onUpdateError(CommResponse comm){ 
							// These error callbacks use the four-argument overload directly, so
							// they show the warning glyph and colour without a toast.
							// onNetworkUnavailable goes through Refresh_State.Warning and also
							// shows a toast.
							setRefreshButtonState(refreshButton, REFRESH_BUTTON_STATE_WARNING, Refresh_State_Warning_Color, pb);
				    		alert.cancel();
				    		trackEvent("AppRefresh", "Refresh_Update", "Error");
						}
						public void onUpdateNotAuthorized(CommResponse comm){ 
							setRefreshButtonState(refreshButton, REFRESH_BUTTON_STATE_WARNING, Refresh_State_Warning_Color, pb);
							alert.cancel();
			    			trackEvent("AppRefresh", "Refresh_Update", "NotAuthorized");
						}
						public void onUpdateNetworkError(CommResponse comm){ 
							setRefreshButtonState(refreshButton, REFRESH_BUTTON_STATE_WARNING, Refresh_State_Warning_Color, pb);
							alert.cancel();
			    			trackEvent("AppRefresh", "Refresh_Update", "NetworkError");
						}
						public void onNetworkUnavailable(){
							setRefreshButtonState(refreshButton, Refresh_State.Warning, pb);
							alert.cancel();
			    			trackEvent("AppRefresh", "Refresh_Update", "NoNetwork");
						}
	    	    	
	    	    	});
				}//if(ASOTDb.isUsable...
			}
		};
	}
	/**
	 * A new formatter is built on each call. It uses the device's default locale and time zone.
	 */
	protected String getNiceTimestamp(){
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss"); //Wed, 23 Dec 2005 16:20:27
		return sdf.format(new Date());
	}
	/**
	 * NoAction and UpToDate lead to the same glyph, colour and message.
	 */
	enum Refresh_State{
		Success, UpToDate, Failure, NoAction, Warning;
	}
	/**
	 * Maps a state to a glyph, colour and toast. For example, UpToDate gives the successful glyph
	 * in the neutral refresh colour, plus the up-to-date message. The toast is posted through
	 * runOnUiThread, so this works from whichever thread calls the listener.
	 */
	protected void setRefreshButtonState(Button refreshButton, Refresh_State newState, ProgressBar pb){
		
		final String notification;
		if(newState.equals(Refresh_State.Success)){
			setRefreshButtonState(refreshButton, REFRESH_BUTTON_STATE_SUCCESSFUL, Refresh_State_Success_Color, pb);
			notification = getString(R.string.app_refresh_success);
		}else if(newState.equals(Refresh_State.Failure)){
			setRefreshButtonState(refreshButton, REFRESH_BUTTON_STATE_FAILURE, Refresh_State_Failure_Color, pb);
			notification = getString(R.string.app_refresh_failure);
		}else if(newState.equals(Refresh_State.NoAction) || newState.equals(Refresh_State.UpToDate)){
			setRefreshButtonState(refreshButton, REFRESH_BUTTON_STATE_SUCCESSFUL, Refresh_State_Refresh_Color, pb);
			notification = getString(R.string.app_refresh_uptodate);
		}else if(newState.equals(Refresh_State.Warning)){
			setRefreshButtonState(refreshButton, REFRESH_BUTTON_STATE_WARNING, Refresh_State_Warning_Color, pb);
			notification = getString(R.string.app_refresh_warning);
		}
		else{
			notification = null;
		}
		
		if(notification != null){
			runOnUiThread(new Runnable(){ public void run(){
				Toast.makeText(HomeScreen.this, notification, Toast.LENGTH_LONG).show();
			}});
		}
	}
	/**
	 * Runs on the UI thread. It shows the button with the given glyph and colour, hides the
	 * progress bar and shows no toast.
	 */
	public void setRefreshButtonState(final Button refreshButton, final String newState, final int stateColor, final ProgressBar pb){
		runOnUiThread(new Runnable(){ public void run(){
			refreshButton.setText(newState);
			refreshButton.setTextColor(stateColor);
			refreshButton.setVisibility(View.VISIBLE);
	    	pb.setVisibility(View.GONE);
		}});
	}
	
    /**
     * Grid adapter that shows each title with an optional smaller grey subtitle. It sizes rows so
     * that all rows fill the screen below a 97dp band.
     */
    public class ButtonAdapter extends com.cylalor.ui.ButtonAdapter{

        /**
         * Indexed by the same position as the base adapter's strings, so it must be at least as
         * long.
         */
        protected String[] subtitles = null;
    	public ButtonAdapter(Context c, String[] strings, String[] previews) {
    		// Titles go to the base adapter as strings, and subtitles are kept here at the
    		// same positions.
    		super(c, strings);
    		subtitles = previews;
    	}

        // create a new TextView for each item referenced by the Adapter
        @Override
    	public View getView(int position, View convertView, ViewGroup parent) {
            TextView btn;
            // Font, size, colour and gravity are set only on new views. Recycled views keep them.
            if (convertView == null) { // if it's not recycled, initialize some attributes
            	btn = new TextView(mContext);
            	btn.setTextSize(18);
            	btn.setTextColor(Color.WHITE);
            	btn.setTypeface(FontUtils.getFont(getAssets(), "fonts/TitilliumWeb_Normal.ttf"));
                btn.setGravity(Gravity.CENTER);
            } else {
            	btn = (TextView)convertView;
            }

            // Positions past the title count skip the text and background but still get sizing
            // below.
            if(position < strings.length){
            	String html = strings[position];
            	// Title and subtitle are parsed by Html.fromHtml, so any markup characters in them
            	// are interpreted.
            	if(subtitles[position].length() != 0 )
            		html += "<br/><font color='#99aabb'><small>" + 
            					subtitles[position] + 
            				"</small></font>";
                btn.setText(Html.fromHtml(html));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.other_button_bg);
                btn.setBackgroundDrawable(drawable);
            }
            
            //--- compute button height, based on screen dimensions, height of banner and # of rows of items.
            float dimToSubtract = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 97, mContext.getResources().getDisplayMetrics());
            float availHeight = mContext.getResources().getDisplayMetrics().heightPixels - dimToSubtract;
            int numColumns = 2;
            float rowHeight = (availHeight/ (int) Math.ceil(subtitles.length / numColumns));
            //---

            float w = ViewGroup.LayoutParams.MATCH_PARENT;
            // Applying COMPLEX_UNIT_PX returns the value unchanged, so h is rowHeight in pixels.
            float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, rowHeight, mContext.getResources().getDisplayMetrics());
            // 8dp horizontal and 4dp vertical padding, converted to pixels and truncated.
            int pLR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
            int pTB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources().getDisplayMetrics());
        	btn.setLayoutParams(new AbsListView.LayoutParams((int)w, (int)h));
    		btn.setPadding(pLR, pTB, pLR, pTB);
    		// The view ID is set to the grid position.
    		btn.setId(position);
            return btn;
        }
    }
	
}
