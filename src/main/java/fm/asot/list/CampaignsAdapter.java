/*
 * Lists campaigns as ranked rows with location, @handle, thumbnail and follower count, with
 * optional header rows marked by _STICKY_HEADER. createView builds a ViewHolder for each campaign
 * row and sets the font once. initializeView reads that holder back from the view tag to bind one
 * row map. getItems hands callers the adapter's own list, so changes to it change what the adapter
 * shows.
 */
package fm.asot.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.BitmapUtils;
import com.cylalor.utilities.DisplayUtils;
import com.cylalor.utilities.FontUtils;

import fm.asot.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampaignsAdapter extends ResultsListAdapter
{

    static final int TYPE_ITEM = 0;
    static final int TYPE_SEPARATOR = 1;
    static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    ViewHolder holder;
    Context context;

    public CampaignsAdapter( Context ctx, ArrayList<HashMap<String, Object>> values )
    {
        super( ctx, R.layout.campaign_list_item, values );
        context = ctx;
    }
    
    public List<HashMap<String, Object>> getItems()
    {
    	return items;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType( int position )
    {
        // Header and campaign rows use different layouts, so they are reported as separate types
        // to keep the list from reusing one kind's view for the other.
        return items.get( position ).containsKey( "_STICKY_HEADER" ) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    protected View createView( int position, ViewGroup parentView, int resourceId, HashMap data )
    {
        View ret = null;
        switch ( getItemViewType( position ) )
        {
            case TYPE_ITEM:
                // Campaign rows inflate the adapter's layout field, not resourceId; headers use
                // the shared artists_item_header layout and are disabled.
                ret = super.createView( position, parentView, layout, data );
                Typeface font = FontUtils.getFont( context.getAssets(), "fonts/TitilliumWeb_Normal.ttf" );
                ViewHolder holder = new ViewHolder();
                holder.locationView = ( TextView )ret.findViewById( R.id.campaign_location );
                holder.locationView.setTypeface( font );
                holder.positionView = ( TextView )ret.findViewById( R.id.campaign_position );
                holder.positionView.setTypeface( font );
                holder.handleView = ( TextView )ret.findViewById( R.id.campaign_handle );
                holder.handleView.setTypeface( font );
                holder.followersCountView = ( TextView )ret.findViewById( R.id.campaign_followers_count );
                holder.followersCountView.setTypeface( font );
                holder.campaignThumbnail = ( ImageView )ret.findViewById( R.id.campaign_thumbnail );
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
            {}
            else
            {
                // The tag is the holder set in createView, so this relies on every campaign row
                // having been built there.
                ViewHolder holder = ( ViewHolder )v.getTag();
                TextView locationNameView = holder.locationView;
                String loc = ( String )data.get( "location" );
                locationNameView.setText( loc );

                TextView handleView = holder.handleView;
                String handle = ( String )data.get( "handle" );
                // A handle of "example" shows as "@example"; a null or blank handle clears the
                // text so a recycled row does not keep an old one.
                if ( handle != null && handle.trim().length() > 0 )
                {
                    handleView.setText( "@" + handle );
                }
                else handleView.setText( "" );
                
                TextView positionView = holder.positionView;
                // The rank is the list position plus one, and header rows take positions too: with
                // one header at position 0, the first campaign shows 2.
                String pos = Integer.toString(position + 1);
                
                if (pos != null)
                	positionView.setText(pos);

                ImageView thumbView = holder.campaignThumbnail;
                String profileImg = ( String )data.get( "profileImg" );
                // An empty or missing image clears the drawable so a recycled row does not show
                // the last campaign's picture.
                if ( profileImg != null && profileImg.length() > 0 )
                {
                    BitmapUtils.getBitmapForList( profileImg, thumbView );

                }
                else
                {
                    thumbView.setImageDrawable( null );
                }

                TextView followersView = holder.followersCountView;
                // The value must be an Integer, or the cast fails; zero or a missing value hides
                // the count.
                Integer followers = ( Integer )data.get( "followers" );

                if ( followers != null && followers.intValue() > 0 )
                {
                    // If formatting throws, the error is only printed and the view keeps its
                    // previous text and visibility.
                    try
                    {
                        followersView.setText( DisplayUtils.getInstance().fmtCommaSeparated( followers ) );
                        followersView.setVisibility( View.VISIBLE );
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    followersView.setVisibility( View.GONE );
                }

            }
        }

        return v;
    }

    public class ViewHolder
    {
        public ImageView campaignThumbnail;

        public TextView locationView;
        public TextView handleView;
        public TextView followersCountView;
        public TextView positionView;
    }

}
