/*
 * Reuses the tracks adapter unchanged, passing the context, row layout id and row maps straight to
 * it.
 */
package fm.asot.list;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class ArtistTracksAdapter extends TracksAdapter
{
    public ArtistTracksAdapter( Context ctx, int resourceId, ArrayList<HashMap<String, Object>> values )
    {
        super( ctx, resourceId, values );
    }
}
