/*
 * Shows tour events as rows with a flag, formatted date, country, city, venue, website and time
 * read from each row map. createView caches the seven views in a ViewHolder on the row's tag, and
 * initializeView casts it back to bind one map. The venue line is filled but hidden here.
 * Subclasses can reveal it after calling super, and can change how the date is shown by overriding
 * setDateOnTextView_. The static date helpers parse strings and return null when parsing fails.
 */
package fm.asot.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.FontUtils;

import fm.asot.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EventsAdapter extends ResultsListAdapter
{

	ViewHolder holder;
	Context context;
	Typeface typeface;

	public EventsAdapter( Context ctx, ArrayList<HashMap<String, Object>> values )
	{
		super( ctx, R.layout.events_list_item, values );
		context = ctx;
		typeface = FontUtils.getFont( ctx.getAssets(), "fonts/TitilliumWeb_Normal.ttf" );
	}

	@Override
	protected View createView( int position, ViewGroup parentView, int resourceId, HashMap data )
	{
		// Uses the adapter's layout field rather than resourceId, so every event row has the same
		// set of views.
		View ret = super.createView( position, parentView, layout, data );
		ViewHolder holder = new ViewHolder();
		holder.dateView = ( TextView )ret.findViewById( R.id.events_list_item_date );
		holder.cityView = ( TextView )ret.findViewById( R.id.events_list_item_city );
		holder.countryView = ( TextView )ret.findViewById( R.id.events_list_item_country );
		holder.websiteView = ( TextView )ret.findViewById( R.id.events_list_item_website );
		holder.venueView = ( TextView )ret.findViewById( R.id.events_list_item_venue );
		holder.timeView = ( TextView )ret.findViewById( R.id.events_list_item_time );
		holder.flagView = ( ImageView )ret.findViewById( R.id.flag_image );
		Typeface font = FontUtils.getFont( context.getAssets(), "fonts/TitilliumWeb_Normal.ttf" );

		holder.dateView.setTypeface( font );
		holder.cityView.setTypeface( font );
		holder.countryView.setTypeface( font );
		holder.websiteView.setTypeface( font );
		holder.venueView.setTypeface( font );
		holder.timeView.setTypeface( font );
		ret.setTag( holder );
		return ret;
	}

	public static Date getDateFromYYYYMMDD( String date )
	{
		// "2013-05-16" parses to that day; "2013-05" fails and yields null.
		return getDate( "yyyy-MM-dd", date );
	}

	public static Date getDate( String format, String date )
	{
		Date realDate = null;
		try
		{
			// A new formatter per call avoids sharing one SimpleDateFormat, which is not
			// thread-safe.
			SimpleDateFormat iso8601Format = new SimpleDateFormat( format );
			realDate = iso8601Format.parse( date );
		}
		catch ( ParseException e )
		{
			e.printStackTrace();
		}
		return realDate;
	}

	/**
	 * Parses data[key] as yyyy-MM-dd and shows "2013-05-16" as "16 May 2013". An unparseable value
	 * hides the view; a parseable one shows it again.
	 */
	public static void setDateOnTextView( TextView date, HashMap data, String key )
	{
		String _date = ( String )data.get( key );
		Date realDate = null;
		try
		{
			SimpleDateFormat iso8601Format = new SimpleDateFormat( "yyyy-MM-dd" );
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
	}
	
	/**
	 * Being a protected instance method, this lets a subclass change how the date is shown while
	 * the static version stays callable from anywhere.
	 */
	protected void setDateOnTextView_( TextView date, HashMap data, String key )
	{
		setDateOnTextView( date, data, key );
	}

	@Override
	protected View initializeView( int position, View v, HashMap data )
	{
		if ( data != null )
		{
			ViewHolder holder = ( ViewHolder )v.getTag();
			ImageView flag = holder.flagView;
			// getFlag is called with the country string as is, so every row map needs a non-null
			// country.
			int flagRes = getFlag( ( String )data.get( "country" ) );
			if ( flagRes != -1 )
			{
				flag.setImageResource( flagRes );
				flag.setVisibility( View.VISIBLE );
			}
			else flag.setVisibility( View.GONE );
			TextView date = holder.dateView;
			setDateOnTextView_( date, data, "date" );
			TextView country = holder.countryView;
			country.setText( ( String )data.get( "country" ) );
			country.setVisibility( View.VISIBLE );
			TextView city = holder.cityView;
			city.setText( ( String )data.get( "city" ) );
			city.setVisibility( View.VISIBLE );
			TextView venue = holder.venueView;
			venue.setText( ( String )data.get( "venue" ) );
			// Venue text is set but the view is hidden, so a subclass can show it without binding
			// the text again.
			venue.setVisibility( View.GONE );
			TextView website = holder.websiteView;
			// Website visibility is never changed here, so it follows the layout's default.
			website.setText( ( String )data.get( "website" ) );
			TextView time = holder.timeView;
			time.setText( ( String )data.get( "time" ) );
			// Time is always shown, even when null as in ASOT600VenuesAdapter rows, where it then
			// displays empty.
			time.setVisibility( View.VISIBLE );
		}
		return v;
	}
	
	protected int getFlag( String country )
	{
		// Country names match case-insensitively, so "UK" and "uk" both find the UK flag, but
		// "United Kingdom" finds none and gives -1, which hides the flag.
		return country.equalsIgnoreCase( "russia" ) ? R.drawable.flag_russia :
			country.equalsIgnoreCase( "ukraine" ) ? R.drawable.flag_ukraine :
			country.equalsIgnoreCase( "united states" ) ? R.drawable.flag_usa :
			country.equalsIgnoreCase( "the netherlands" ) ? R.drawable.flag_netherlands :
			country.equalsIgnoreCase( "uk" ) ? R.drawable.flag_uk :
			country.equalsIgnoreCase( "malaysia" ) ? R.drawable.flag_malaysia :
			country.equalsIgnoreCase( "lebanon" ) ? R.drawable.flag_lebanon :
			country.equalsIgnoreCase( "brazil" ) ? R.drawable.flag_brazil :
			country.equalsIgnoreCase( "mexico" ) ? R.drawable.flag_mexico :
			country.equalsIgnoreCase( "belarus" ) ? R.drawable.flag_belarus :	
			country.equalsIgnoreCase( "guatemala" ) ? R.drawable.flag_guatemala :
			country.equalsIgnoreCase( "india" ) ? R.drawable.flag_india :
			country.equalsIgnoreCase( "bulgaria" ) ? R.drawable.flag_bulgaria :
			country.equalsIgnoreCase( "spain" ) ? R.drawable.flag_spain :
			-1;
			
	}

	public class ViewHolder
	{
		public TextView dateView;
		public TextView cityView;
		public TextView countryView;
		public TextView venueView;
		public TextView websiteView;
		public TextView timeView;
		public ImageView flagView;
	}

}
