/*
 * Builds the rows of a list of sets, where maps with a "_STICKY_HEADER" key become event header
 * rows and all others become set rows. createView inflates one of the two layouts and applies the
 * font. For set rows it also stores a ViewHolder in the view's tag. initializeView then fills the
 * row from its map through that holder. A set row counts as playable, and the list enables it,
 * only when its "streamURLs" value is non-empty. The row of the set whose track ID the shared
 * stream reports is shown as playing.
 */
package fm.asot.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.android.media.SoundCloudStream;
import com.cylalor.android.media.model.Artist;
import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.FontUtils;

import fm.asot.ASOTApplication;
import fm.asot.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SetsAdapter extends ResultsListAdapter {
	/**
	 * Click handler given to the play button of each playable row that is not playing; the
	 * button's tag carries that row's map.
	 */
	View.OnClickListener buttonClick;
	Context context;
	/**
	 * May be null; when it is, no row is shown as playing.
	 */
	SoundCloudStream stream;
	
	public SetsAdapter(Context ctx, ArrayList<HashMap<String,Object>> values, View.OnClickListener buttonClick, SoundCloudStream stream) {
		super(ctx, R.layout.sets_list_item, values);
		this.context = ctx;
		this.buttonClick = buttonClick;
		this.stream = stream;
	}
	
	static final int TYPE_ITEM = 0;
    static final int TYPE_SEPARATOR = 1;
    /**
     * Two view types, so recycled header and set views are kept apart and never reused for the
     * other kind.
     */
    static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1; 
    
	@Override
	public int getViewTypeCount() {
	   return TYPE_MAX_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The key only has to be present; its value is not read.
		return (items.get(position).containsKey("_STICKY_HEADER") ? TYPE_SEPARATOR : TYPE_ITEM );
	}

	ViewHolder holder;
	@Override
	protected View createView(int position, ViewGroup parentView, int resourceId, HashMap data) {
		View ret = null;
		
		// The font is looked up on every createView call for both row kinds.
		Typeface font = FontUtils.getFont(this.context.getAssets(), "fonts/TitilliumWeb_Normal.ttf");
		
		switch( getItemViewType(position) ) {
    	case TYPE_SEPARATOR:
    		ret = super.createView(position, parentView, R.layout.sets_item_header, data);
    		ret.setEnabled(false); // this disables the click functionality of the header
    		
    		TextView loc = (TextView)ret.findViewById(R.id.set_event_location);
    		loc.setTypeface(font);
    		TextView venue = (TextView)ret.findViewById(R.id.set_event_venue);
    		venue.setTypeface(font);
    		TextView date = (TextView)ret.findViewById(R.id.set_event_date);
    		date.setTypeface(font);
    		break;
    	case TYPE_ITEM:
			// Set rows are inflated from the adapter's layout field rather than the resourceId
			// argument.
			ret = super.createView(position,  parentView,  layout,  data);
			
			ViewHolder holder = new ViewHolder();
			holder.setArtist = (TextView)ret.findViewById(R.id.set_artist_name);
			holder.setArtist.setTypeface(font);
			holder.setTime = (TextView)ret.findViewById(R.id.set_time);
			holder.setTime.setTypeface(font);
			holder.artistThumb = (ImageView)ret.findViewById(R.id.artists_thumbnail);
			holder.playSetButton = (ImageButton)ret.findViewById(R.id.play_set_button);
			holder.myView = ret;
			
			// initializeView casts this tag back to ViewHolder, so set rows must come from this
			// branch.
			ret.setTag(holder);
			break;
    	}
		
		return ret;
	}

	@SuppressLint("NewApi")
	@Override
	protected View initializeView(int position, View v, HashMap data) {
        // A null map leaves the recycled view as it was.
        if( data != null ) {
            boolean isPlaying = false;
            
            if (getItemViewType(position) == TYPE_SEPARATOR) {
            	TextView setEvent = (TextView) v.findViewById(R.id.set_event_location);
            	String setEventLocationDisplay = (String)data.get("_STICKY_HEADER_DISPLAY");
            	setEvent.setText(setEventLocationDisplay);

            	TextView setEventVenue = (TextView) v.findViewById(R.id.set_event_venue);
            	String setEventVenueDisplay = (String)data.get("venue");
            	setEventVenue.setText(setEventVenueDisplay);
            	
            	TextView setEventDate = (TextView) v.findViewById(R.id.set_event_date);
            	
            	// Date text comes from the map's "date" key through the shared helper in
            	// EventsAdapter.
            	EventsAdapter.setDateOnTextView(setEventDate, data, "date");
            } else {
	        	ViewHolder holder = (ViewHolder)v.getTag();
	            
	            String artistName = (String)(data.get("artistName"));
	            holder.setArtist.setText(artistName);
	            
	            String time = (String)(data.get("time"));
	            holder.setTime.setText(time);
	            
	            // get thumb
	            String beatportID = Artist.getBeatportID((String)(data.get("beatportURL")));
	            // Blank IDs count as missing, e.g. "  " trims to length 0 and hides the thumbnail
	            // with GONE.
	            if( beatportID != null && beatportID.trim().length() > 0 ) {
	            	ASOTApplication.getBeatportImageForList(holder.artistThumb, beatportID);
	            	holder.artistThumb.setVisibility(View.VISIBLE);
	            } else {
	            	holder.artistThumb.setVisibility(View.GONE);
	            }
	            
	            // sets with stream URLs are playable, the others are greyed out
	            String streamURLs = (String)data.get("streamURLs");
	            if( streamURLs != null && streamURLs.length() > 0 ) {
	            	// see if we're currently playing this set
	            	if( stream != null && stream.getTrackID() != null && streamURLs.contains(stream.getTrackID()) ) {
	            		isPlaying = true;
	            	} else {
	            		isPlaying = false;
	            	}
	            	
	            	// Light grey at full opacity; only the artist name of the playing set turns
	            	// white, and the time stays grey.
	            	int playableColor = Color.argb(255, 200, 200, 200);
	            	int c = (isPlaying ? Color.WHITE : playableColor);
	            	holder.setArtist.setTextColor(c);
		            holder.setTime.setTextColor(playableColor);
		            
		            // Alpha is reset because a recycled view may still carry the 0.9 set for a
		            // non-playable row.
		            if( Build.VERSION.SDK_INT > 11 ) {
		            	holder.myView.setAlpha(1.0f);
		            }
		            
		            holder.playSetButton.setTag(data);
		            // The playing row shows no play button; other playable rows get the shared
		            // listener.
		            if( isPlaying ) {
		            	holder.playSetButton.setVisibility(View.GONE);
		            } else {
		            	holder.playSetButton.setVisibility(View.VISIBLE);
		            	holder.playSetButton.setOnClickListener(buttonClick);
		            }
	            } else {
	            	// grey out Artist and Time
	            	int notPlayableColor = Color.argb(180, (int)(256*.15625), (int)(256*.15625), (int)(256*.15625));
	            	holder.setArtist.setTextColor(notPlayableColor);
	            	holder.setTime.setTextColor(notPlayableColor);
	            	
	            	if( Build.VERSION.SDK_INT > 11 ) {
	            		// make this view more transparent in API versions above 11
		            	holder.myView.setAlpha(0.9f);
		            }
	            	
	            	holder.playSetButton.setVisibility(View.GONE);
		            // The listener is cleared so a recycled button no longer carries the click
		            // handler.
		            holder.playSetButton.setOnClickListener(null);
	            }
            }
        }
		return v;
	}

	/**
	 * Returns 0 for a null or empty state; otherwise the color comes from ArtistsAdapter.getColor.
	 */
	protected int getColorFromState(String state) {
		int color = 0;
		if( state != null && state.length() > 0 ) {
			color = ArtistsAdapter.getColor(state);
		}
		return color;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean isEnabled = false;
		
		HashMap h = items.get(position);
		String ids = (String)h.get("streamURLs");

		if( ids != null && ids.length() > 0 ) {
			isEnabled = true;
		}
		
		return isEnabled;
	}
	
	/**
	 * Caches a set row's child views so binding skips findViewById; myView is the row root whose
	 * alpha changes.
	 */
	public class ViewHolder {
		public TextView setArtist;
		public TextView setTime;
		public ImageView artistThumb;
		public ImageButton playSetButton;
		public View myView;
	}
}
