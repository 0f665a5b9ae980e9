/*
 * Lists artists as rows split by letter headers, and maps color names to ARGB values. A row whose
 * map holds _STICKY_HEADER becomes a disabled header view showing _STICKY_HEADER_DISPLAY. Every
 * other row gets a ViewHolder in createView, which initializeView reads back to set the name and a
 * thumbnail loaded by Beatport ID.
 */
package fm.asot.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.android.media.model.Artist;
import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.FontUtils;

import fm.asot.ASOTApplication;
import fm.asot.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ArtistsAdapter extends ResultsListAdapter {

	static final int TYPE_ITEM = 0;
    static final int TYPE_SEPARATOR = 1;
    static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	/**
	 * Color names are stored as String hash codes, and getColor compares them with the hash of its
	 * argument; the match is case-sensitive, so "Blue" matches none.
	 */
	public static int BLUE = ( "blue" ).hashCode();
	public static int GREEN = ( "green" ).hashCode();
	public static int YELLOW = ( "yellow" ).hashCode();
	public static int RED = ( "red" ).hashCode();
	public static int PINK = ( "pink" ).hashCode();

	ViewHolder holder;
	Context context;
	
	public ArtistsAdapter( Context ctx, ArrayList<HashMap<String, Object>> values )
	{
		super( ctx, R.layout.artist_list_item, values );
		context = ctx;
	}
	
    @Override
    public int getViewTypeCount()
    {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType( int position )
    {
    	// Returns 0 or 1, both below getViewTypeCount, so the list recycles header and artist rows
    	// separately and never hands one kind's view to the other.
    	return items.get( position ).containsKey( "_STICKY_HEADER" ) ? TYPE_SEPARATOR : TYPE_ITEM;
    }
    
	@Override
	protected View createView( int position, ViewGroup parentView, int resourceId, HashMap data )
	{
		View ret = null;
		switch ( getItemViewType( position ) )
		{
			case TYPE_ITEM:
				// Artist rows use the adapter's layout field rather than resourceId; the holder
				// attached here is what initializeView casts the tag back to.
				ret = super.createView( position, parentView, layout, data );
				ViewHolder holder = new ViewHolder();
				holder.artistNameView = ( TextView )ret.findViewById( R.id.artists_name );
				Typeface font = FontUtils.getFont( context.getAssets(), "fonts/TitilliumWeb_Normal.ttf" );
				holder.artistNameView.setTypeface( font );
				holder.artistThumbnailView = ( ImageView )ret.findViewById( R.id.artists_thumbnail );				
				ret.setTag( holder );
				break;
			case TYPE_SEPARATOR:
				ret = super.createView( position, parentView, R.layout.artists_item_header, data );
				ret.setEnabled( false );
				break;
		}
		return ret;
	}
	
	@Override
	protected View initializeView( int position, View v, HashMap data )
	{
		if ( data != null )
		{
			if ( getItemViewType( position ) == TYPE_SEPARATOR )
			{
				TextView artistInitial = ( TextView )v.findViewById( R.id.artists_item_state );
				String headerLetter = ( String )data.get( "_STICKY_HEADER_DISPLAY" );
				artistInitial.setText( headerLetter );
			}
			else
			{
				ViewHolder holder = ( ViewHolder )v.getTag();
				TextView artistNameView = holder.artistNameView;
				String artistName = ( String )data.get( "artistName" );
				artistNameView.setText( artistName );
									
				ImageView artistThumbnailView = holder.artistThumbnailView;
				// Recycled rows still hold the previous artist's image, so it is cleared before a
				// new one is requested.
				artistThumbnailView.setImageBitmap( null );
				String beatportID = Artist.getBeatportID( ( String )data.get( "beatportURL" ) );
				if ( beatportID != null && beatportID.trim().length() > 0 )
				{					
					ASOTApplication.getBeatportImageForList( artistThumbnailView, beatportID );
					artistThumbnailView.setVisibility( View.VISIBLE );
				}
				else
				{
					artistThumbnailView.setVisibility( View.GONE );
				}
			}
		}

		return v;
	}
	
	public static int getColor( String color )
	{
		// A null name gives opaque white; an unknown name leaves -1, which is 0xFFFFFFFF and so
		// also opaque white. Known colors carry alpha 0xAA, about two-thirds opaque.
		int ret = -1;
		if ( color == null ) ret = Color.parseColor( "white" );
		else
		{
			int hash = color.hashCode();
			
			if ( hash == BLUE ) ret = 0xAA00ABD5;
			else if ( hash == GREEN ) ret = 0xAA00BC68;
			else if ( hash == YELLOW ) ret = 0xAAD7CE78;
			else if ( hash == RED ) ret = 0xAABD1D3C;
			else if ( hash == PINK ) ret = 0xAAE6286C;			
		}		
		return ret;
	}
	
	public class ViewHolder
	{
		public TextView artistNameView;
		public ImageView artistThumbnailView;
	}
	
}
