/*
 * Shows event rows like its parent, but with extra padding and the venue line visible. It also
 * turns Parse objects into the row maps the parent reads. populate writes the keys that the
 * parent's initializeView binds, and leaves time null.
 */
package fm.asot.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.parse.ParseObject;

import fm.asot.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ASOT600VenuesAdapter extends EventsAdapter
{
    public ASOT600VenuesAdapter( Context ctx, ArrayList<HashMap<String, Object>> values )
    {
        super( ctx, values );
    }

    @Override
    protected View initializeView( int position, View v, HashMap data )
    {
        // The parent binds first and hides the venue view, so the padding and visibility changes
        // must come after this call or they would be undone.
        View ret = super.initializeView( position, v, data );
        RelativeLayout eventWrapper = ( RelativeLayout ) v.findViewById( R.id.event_wrapper );
        if ( eventWrapper != null ) eventWrapper.setPadding( getDP( 9 ), getDP( 12 ), getDP( 9 ), getDP( 12 ) );
        ViewHolder holder = ( ViewHolder ) v.getTag();
        if ( holder != null && holder.venueView != null ) holder.venueView.setVisibility( View.VISIBLE );
        return ret;
    }

    /**
     * Converts density-independent pixels to whole pixels; on a screen with density 2.0, getDP(9)
     * gives 18.
     */
    protected int getDP( int dp )
    {
        return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics() ) );
    }

    protected void populate( List<HashMap<String, Object>> values, ParseObject o )
    {
        HashMap<String, Object> ret = new HashMap<String, Object>();
        ret.put( "country", o.getString( "country" ) );
        ret.put( "date", o.getString( "date" ) );
        ret.put( "city", o.getString( "city" ) );
        ret.put( "venue", o.getString( "venue" ) );
        ret.put( "website", o.getString( "website" ) );
        ret.put( "time", null );
        values.add( ret );
    }

}
