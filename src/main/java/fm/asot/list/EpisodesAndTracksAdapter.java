/*
 * Shows one mixed list of episode rows, track rows and title rows, chosen by the keys present in
 * each row map. getItemViewType picks the kind, createView inflates the matching layout and tags
 * it with that kind's holder, and initializeView casts the tag back to bind text. The three must
 * agree, or the casts fail. The Titillium font is loaded once in the constructor and shared by
 * every row, and isEnabled keeps title and sticky-header rows from being clicked.
 */
package fm.asot.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.FontUtils;

import fm.asot.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EpisodesAndTracksAdapter extends ResultsListAdapter
{
	static final int TYPE_EPISODE = 0;
	static final int TYPE_TRACK = 1;
	static final int TYPE_TITLE_ROW = 2;
	/**
	 * getViewTypeCount reports 4, above the highest type returned, 2, since a list view requires
	 * each type to be below the count.
	 */
	static final int TYPE_MAX_COUNT = TYPE_TITLE_ROW + 2;

	EpisodeViewHolder episodeHolder;
	TrackViewHolder trackHolder;
	Context context;
	Typeface font;

	public EpisodesAndTracksAdapter( Context ctx, ArrayList<HashMap<String, Object>> values )
	{
		super( ctx, R.layout.episodes_list_item, values );
		context = ctx;
		font = FontUtils.getFont( ctx.getAssets(), "fonts/TitilliumWeb_Normal.ttf" );
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType( int position )
	{
		// A map with trackName is a track even if it also has __title; a map with neither is
		// treated as an episode, including sticky-header maps.
		return items.get( position ).containsKey( "trackName" ) ? TYPE_TRACK : ( items.get( position ).containsKey( "__title" ) ? TYPE_TITLE_ROW : TYPE_EPISODE );
	}

	@Override
	protected View createView( int position, ViewGroup parentView, int resourceId, HashMap data )
	{
		View ret = null;
		switch ( getItemViewType( position ) )
		{
			case TYPE_EPISODE:
				ret = super.createView( position, parentView, layout, data );
				EpisodeViewHolder episodeHolder = new EpisodeViewHolder();
				episodeHolder.dateView = ( TextView )ret.findViewById( R.id.episodes_list_item_date );
				episodeHolder.episodeView = ( TextView )ret.findViewById( R.id.episodes_list_item_number );
				episodeHolder.tracksView = ( TextView )ret.findViewById( R.id.episodes_list_item_numTracks );
				episodeHolder.dateView.setTypeface( font );
				episodeHolder.episodeView.setTypeface( font );
				episodeHolder.tracksView.setTypeface( font );
				ret.setTag( episodeHolder );
				break;
			case TYPE_TITLE_ROW:
				ret = super.createView( position, parentView, R.layout.title_row, data );
				TitleViewHolder titleHolder = new TitleViewHolder();
				titleHolder.titleView = ( TextView )ret.findViewById( R.id.title_row_title );
				// Title text is colored header_list_blue once at creation, since initializeView
				// only changes its text.
				titleHolder.titleView.setTextColor( context.getResources().getColor( R.color.header_list_blue ) );
				ret.setTag( titleHolder );
				break;
			case TYPE_TRACK:
				ret = super.createView( position, parentView, R.layout.tracks_list_item_episode_detail, data );
				TrackViewHolder trackHolder = new TrackViewHolder();
				trackHolder.nameView = ( TextView )ret.findViewById( R.id.tracks_list_item_trackName );
				trackHolder.artistName = ( TextView )ret.findViewById( R.id.tracks_list_item_artistName );
				trackHolder.trackEpisode = ( TextView )ret.findViewById( R.id.tracks_list_item_trackEpisode );
				trackHolder.nameView.setTypeface( font );
				trackHolder.artistName.setTypeface( font );
				trackHolder.trackEpisode.setTypeface( font );
				ret.setTag( trackHolder );
				break;
		}
		return ret;
	}
	
    public static Date getDateFromYYYYMM( String date )
    {
    	return getDate( "yyyy-MM", date );
    }
    
    /**
     * An unparseable string prints the stack trace and returns null, so callers must check for
     * null. SimpleDateFormat is lenient by default, so "2013-13" rolls over to January 2014 rather
     * than failing.
     */
    public static Date getDate( String format, String date )
    {
        Date realDate = null;
        try
        {
            SimpleDateFormat iso8601Format = new SimpleDateFormat( format );
            realDate = iso8601Format.parse( date );
        }
        catch ( ParseException e )
        {
            e.printStackTrace();
        }
        return realDate;
    }

	@Override
	protected View initializeView( int position, View v, HashMap data )
	{
		if ( data != null )
		{
			int itemViewType = getItemViewType( position );
			
			if ( itemViewType == TYPE_TRACK )
			{
				TrackViewHolder holder = ( TrackViewHolder )v.getTag();
				holder.nameView.setText( ( String )data.get( "trackName" ) );
				holder.artistName.setText( ( String )data.get( "artistName" ) );
				holder.trackEpisode.setText( ( String )data.get( "episodeNumber" ) );
			}
			else if ( itemViewType == TYPE_TITLE_ROW )
			{
				 TitleViewHolder holder = ( TitleViewHolder )v.getTag();
				 holder.titleView.setText( ( String )data.get( "__title" ) );
			}
			else
			{
				EpisodeViewHolder holder = ( EpisodeViewHolder )v.getTag();
				TextView date = holder.dateView;
				String _date = ( String )data.get( "episodeDate" );
				Date realDate = null;
				try
				{
					// A value like "2013-05-16 20:00:00" shows as "16 May 2013", with the month
					// name in the default locale; a parse failure hides the date.
					SimpleDateFormat iso8601Format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					realDate = iso8601Format.parse( _date );
				}
				catch ( ParseException e )
				{
					e.printStackTrace();
				}
				if ( realDate != null )
				{
					SimpleDateFormat formatter = new SimpleDateFormat( "d MMM yyyy" );
					String dateString = formatter.format( realDate );
					date.setText( dateString );
					date.setVisibility( View.VISIBLE );
				}
				else date.setVisibility( View.GONE );
				TextView episode = holder.episodeView;
				String episodeNumber = "Episode " + ( String )data.get( "episodeNumber" );
				// Only the exact string "0" gets the special title; "00" would show as "Episode
				// 00".
				if ( episodeNumber.equals( "Episode 0" ) )
				{
					episodeNumber = getContext().getString( R.string.episode_0_title );
				}
				episode.setText( episodeNumber );
				episode.setVisibility( View.VISIBLE );
				TextView numTracks = holder.tracksView;
				// numTracks must be stored as a String, so "12" shows as "12 tracks"; the cast
				// fails for any other type.
				numTracks.setText(
						( String )data.get( "numTracks" ) + " tracks" );
				numTracks.setVisibility( View.VISIBLE );
				
			}
		}
		return v;
	}
	
    @Override
    public boolean isEnabled( int position )
    {
    	HashMap<String, Object> d = items.get( position );
		// Title rows and rows holding _STICKY_HEADER cannot be clicked; episode and track rows
		// can.
		return !d.containsKey( "_STICKY_HEADER" ) && !d.containsKey( "__title" );
    }

	public class EpisodeViewHolder
	{
		public TextView dateView;
		public TextView episodeView;
		public TextView tracksView;
	}
	
	public class TitleViewHolder
	{
		public TextView titleView;
	}
	
	public class TrackViewHolder
	{
		public TextView nameView;
		public TextView artistName;
		public TextView trackEpisode;
	}

}
