/*
 * Fits the shared media-library episodes adapter to this show by supplying its row layout, header
 * key, font path, date format, show name and episode-number column. It also builds the episode and
 * header row views, caching episode views in a ViewHolder, and fills each header.
 */
package fm.asot.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.asot.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EpisodesAdapter extends com.cylalor.android.media.list.EpisodesAdapter
{
	public EpisodesAdapter( Context ctx, ArrayList<HashMap<String, Object>> values )
	{
		super( ctx, R.layout.episodes_list_item, values );
	}

	@Override
	protected String getStickyHeaderKey()
	{
		return "_STICKY_HEADER";
	}

	@Override
	protected String getFont()
	{
		return "fonts/TitilliumWeb_Normal.ttf";
	}
	
	@Override
	protected void initSeparatorView( int position, View v, HashMap data )
	{
		TextView date = ( TextView )v.findViewById( R.id.episodes_list_item_date );
		String _date = ( String )data.get( "_STICKY_HEADER" );
		// The parsed date only decides visibility: the text shown is the _STICKY_HEADER_DISPLAY
		// value, and a header key that getDateFromYYYYMM cannot turn into a date hides the label.
		Date realDate = getDateFromYYYYMM( _date );
		if ( realDate != null )
		{
			String dateString = ( String )data.get( "_STICKY_HEADER_DISPLAY" );
			date.setText( dateString );
			date.setVisibility( View.VISIBLE );
		}
		else
		{
			date.setVisibility( View.GONE );
		}
	}

	@Override
	protected View createView( int position, ViewGroup parentView, int resourceId, HashMap data )
	{
		View ret = null;
		switch ( getItemViewType( position ) )
		{
			case TYPE_ITEM:
				// Episode rows use the adapter's layout field, not resourceId, and all three text
				// views get the inherited font.
				ret = super.createView( position, parentView, layout, data );
				ViewHolder holder = new ViewHolder();
				holder.dateView = ( TextView )ret.findViewById( R.id.episodes_list_item_date );
				holder.episodeView = ( TextView )ret.findViewById( R.id.episodes_list_item_number );
				holder.tracksView = ( TextView )ret.findViewById( R.id.episodes_list_item_numTracks );
				holder.dateView.setTypeface( font );
				holder.episodeView.setTypeface( font );
				holder.tracksView.setTypeface( font );
				ret.setTag( holder );
				break;
			case TYPE_SEPARATOR:
				ret = super.createView( position, parentView, R.layout.episodes_list_item_header, data );
				TextView date = ( TextView )ret.findViewById( R.id.episodes_list_item_date );
				date.setTypeface( font );
				// Headers are disabled so they cannot be selected like episodes.
				ret.setEnabled( false );
				break;
		}
		return ret;
	}

	@Override
	protected String getParseDateFormat()
	{
		return "yyyy-MM-dd HH:mm:ss";
	}

	@Override
	protected String getShowName()
	{
		return "ASOT";
	}

	@Override
	protected String getEpisodeNumberColumn()
	{
		return "episodeNumber";
	}
}
