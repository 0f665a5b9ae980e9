/*
 * Base adapter for a list of episode rows mixed with sticky header rows, each row being a HashMap
 * of string values. getItemViewType tells the two kinds apart by whether a row holds the
 * subclass's header key. initializeView hands header rows to the subclass and fills episode rows
 * with a reformatted date, an episode label and a track count. Subclasses supply the date pattern,
 * column names, show name, header key and font name, and the constructor loads the font through
 * FontUtils. The static getDate helpers parse dates with a given pattern and return null on
 * failure.
 */
package com.cylalor.android.media.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.FontUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class EpisodesAdapter extends ResultsListAdapter {
	
	
	protected Context context;	
	protected Typeface font;
	protected ViewHolder holder;

    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_SEPARATOR = 1;
    /**
     * Two view types, so ListView can keep separate recycled views for headers and items;
     * getItemViewType must stay in the range zero to this minus one.
     */
    protected static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	
	public EpisodesAdapter(Context ctx, int layoutResourceId,
			ArrayList<HashMap<String, Object>> data) {
		super(ctx, layoutResourceId, data);

		context = ctx;			
		// getFont is an abstract method called from the constructor, so a subclass implementation
		// must not rely on its own fields, which are not yet set at this point.
		font = FontUtils.getFont(ctx.getAssets(), this.getFont());
	}

	@Override
	public int getViewTypeCount() {
	    return TYPE_MAX_COUNT;
	}
	@Override
	public int getItemViewType(int position) {
		return items.get(position).containsKey(getStickyHeaderKey()) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	
	@Override
	protected View initializeView(int position, View v, HashMap results ) {
        // The structure of each list row item follows the standard HashMap structure (having key-value pairs as store elements).		
		
        if (results != null)
        {
        	// Header rows are filled entirely by the subclass and none of the holder fields below
        	// are touched for them.
        	if( getItemViewType(position) == TYPE_SEPARATOR )
        	{
        		initSeparatorView(position, v, results);
        	}
        	else
        	{        		
                // The recycled view must already carry a ViewHolder as its tag, or this cast and
                // the field access below fail.
                ViewHolder holder = (ViewHolder) v.getTag();
                                
                TextView date = holder.dateView;
                String _date = (String) results.get("episodeDate");
                
                Date realDate = null;
                try {
            		// The stored date is parsed with the subclass's pattern and shown as day,
            		// short month and year; if parsing fails the date view is hidden.
            		SimpleDateFormat iso8601Format = new SimpleDateFormat(getParseDateFormat());
            		realDate = iso8601Format.parse(_date);            		
            	} catch (ParseException e) {
            		e.printStackTrace();
            	}
                
                if( realDate != null )
                {
                	SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy"); 
        	        String dateString = formatter.format(realDate);  
                	date.setText(dateString);                	
                	date.setVisibility(View.VISIBLE);
                }
                else
                	date.setVisibility(View.GONE);
                                
                TextView episode = holder.episodeView;
                String episodeNumber = "Episode "+(String)results.get(this.getEpisodeNumberColumn());
                // An episode number of "0" is shown as the show's premiere instead, for example
                // "ShowName Premiere".
                if( episodeNumber.equals("Episode 0"))
                	episodeNumber = getShowName()+" Premiere";
                episode.setText( episodeNumber );
                episode.setVisibility(View.VISIBLE);
                
                TextView numTracks = holder.tracksView;
                // A stored count of "12" is shown as "12 tracks".
                numTracks.setText( (String)results.get("numTracks") +" tracks" );            
                numTracks.setVisibility(View.VISIBLE);
        	}
        }
        
        
		return v;		
	}
	
	protected abstract void initSeparatorView(int position, View v, HashMap results);
	protected abstract String getParseDateFormat();
	protected abstract String getEpisodeNumberColumn();
	protected abstract String getShowName();
	protected abstract String getStickyHeaderKey();
	protected abstract String getFont();
	
	public class ViewHolder {
		public TextView dateView;
		public TextView episodeView;
				
		public TextView tracksView;
	}
	
	
	public static Date getDateFromYYYYMM(String _date)
	{
		// A year-month string parses to the first day of that month at midnight in the default
		// time zone.
		return getDate("yyyy-MM", _date);
	}
	public static Date getDate(String format, String _date)
	{
		// Returns null when the text does not match the pattern, after printing the stack trace.
		Date realDate = null;
        try {
    		SimpleDateFormat iso8601Format = new SimpleDateFormat(format);
    		realDate = iso8601Format.parse(_date);            		
    	} catch (ParseException e) {
    		e.printStackTrace();
    	}
		return realDate;
	}
}
