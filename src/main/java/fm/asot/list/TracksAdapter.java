/*
 * Binds one track row from its map of strings: the name, the artist name, badges for the
 * "trackOfTheWeek" and "trackClassic" flags, and then either the episode number or the sort
 * position. The layout passed to the constructor decides which of the last two is shown. Artist
 * color comes from an overridable method so subclasses can change it.
 */
package fm.asot.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.FontUtils;

import fm.asot.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TracksAdapter extends ResultsListAdapter
{
	final Context ctx;
	/**
	 * Kept so initializeView can tell the episode-detail layout from other layouts.
	 */
	public final int resourceId;
	
	public TracksAdapter(Context ctx, int resourceId, ArrayList<HashMap<String, Object>> values) {
		super(ctx, resourceId, values);
		this.ctx = ctx;
		this.resourceId = resourceId;
	}

	@Override
	protected View initializeView(int position, View v, HashMap data) {
        if( data != null ) {
            String isTrackOfTheWeek = (String)data.get("trackOfTheWeek");
            boolean trackOfTheWeek = false;
            if( isTrackOfTheWeek != null ) {
            	// Only the exact string "1" sets a flag; null, "0" or "true" leave it false.
            	trackOfTheWeek = isTrackOfTheWeek.equals("1");
            }
            
            String isTrackClassic = (String)data.get("trackClassic");
            boolean trackClassic = false;
            if( isTrackClassic != null ) {
            	trackClassic = isTrackClassic.equals("1");
            }
            
            Typeface typeface = FontUtils.getFont(ctx.getAssets(), "fonts/TitilliumWeb_Normal.ttf");
            
            TextView trackName = (TextView)v.findViewById(R.id.tracks_list_item_trackName);
            trackName.setText((String)data.get("trackName"));

            ImageView futureFavImage = (ImageView)v.findViewById(R.id.tracks_list_item_futureFav);
            ImageView classicImg = (ImageView)v.findViewById(R.id.tracks_list_item_trackClassic);
            
            // If both flags are "1", the week flag wins, so the row is bold and shows only its
            // badge.
            if( trackOfTheWeek ) {
            	trackName.setTextAppearance(ctx.getApplicationContext(), R.style.boldText);
            	futureFavImage.setVisibility(View.VISIBLE);
            	classicImg.setVisibility(View.GONE);
            } else if( trackClassic ) {
            	trackName.setTextAppearance(ctx.getApplicationContext(), R.style.regularText);
            	futureFavImage.setVisibility(View.GONE);
            	classicImg.setVisibility(View.VISIBLE);
            } else {
            	trackName.setTextAppearance(ctx.getApplicationContext(), R.style.regularText);
            	futureFavImage.setVisibility(View.GONE);
            	classicImg.setVisibility(View.GONE);
            }
            
            // The typeface is applied after setTextAppearance so the style does not replace the
            // custom font.
            trackName.setTypeface(typeface);
            
            TextView artistName = (TextView)v.findViewById(R.id.tracks_list_item_artistName);
            artistName.setText((String)data.get("artistName"));
            artistName.setTypeface(typeface);
            
            
            // getArtistNameColor returns a color resource ID, which is resolved here.
            artistName.setTextColor( ctx.getResources().getColor(getArtistNameColor()) );
            
            // Both layouts must contain the view IDs read above; only the last field differs.
            if( resourceId == R.layout.tracks_list_item_episode_detail ) {
            	TextView trackEpisode = (TextView)v.findViewById(R.id.tracks_list_item_trackEpisode);
            	trackEpisode.setText((String)data.get("episodeNumber"));
            	trackEpisode.setTypeface(typeface);
            } else {
                TextView trackSort = (TextView)v.findViewById(R.id.tracks_list_item_trackSort);
                // "sort" must hold a decimal integer, because parseInt throws
                // NumberFormatException on null or non-numeric text; parsing also normalizes it,
                // e.g. "007" shows as "7".
                Integer sort = Integer.parseInt((String)data.get("sort"));
            	trackSort.setText(Integer.toString(sort));
            	trackSort.setTypeface(typeface);
            }
        }
		return v;
	}
	
	/**
	 * Subclasses override this to give the artist name another color resource.
	 */
	protected int getArtistNameColor() {
    	return R.color.track_list_blue;
    }
}
