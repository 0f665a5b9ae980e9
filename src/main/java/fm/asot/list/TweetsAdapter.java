/*
 * Tweet list adapter that inflates each row and tags it with a TweetsListAdapter.ViewHolder
 * holding the profile image and text views, for the parent adapter's binding code.
 */
package fm.asot.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.socialmedia.TweetsListAdapter;

import fm.asot.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TweetsAdapter extends TweetsListAdapter {

	public TweetsAdapter(Context ctx, ArrayList<HashMap<String,Object>> values) {
		super(ctx, R.layout.tweets_list_item, values);
	}

	@Override
	protected View createView(int position, ViewGroup parentView, int resourceId, HashMap data) {
		// The adapter's layout field is used rather than the resourceId argument.
		View ret = super.createView(position, parentView, layout, data);
		
		ViewHolder holder = new TweetsListAdapter.ViewHolder();
		holder.profileImage = (ImageView) ret.findViewById(R.id.profile_image);
    	holder.tweetStatus = (TextView) ret.findViewById(R.id.tweet_status);
    	holder.fromUser = (TextView) ret.findViewById(R.id.from_user);
    	holder.fromUserName = (TextView) ret.findViewById(R.id.from_user_name);
    	holder.createdAt  = (TextView) ret.findViewById(R.id.created_at);
		
		// The holder is stored as the view's tag for later lookup.
		ret.setTag(holder);
		
		return ret;
	}
	
}
