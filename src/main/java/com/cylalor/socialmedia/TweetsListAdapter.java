/*
 * Fills tweet rows of a results list. initializeView takes the ViewHolder from the row's tag and
 * writes the row's text fields into it. It then asks BitmapUtils for the profile picture, using
 * its list cache and recycling check.
 */
package com.cylalor.socialmedia;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.lists.ResultsListAdapter;
import com.cylalor.utilities.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tweet rows. Each row's tag holds a ViewHolder (set by the subclass's createView); the row
 * data uses the keys text, from_user, from_user_name, created_at and profile_image_url.
 */
public class TweetsListAdapter extends ResultsListAdapter {

	public static class ViewHolder {
		public ImageView profileImage;
		public TextView tweetStatus;
		public TextView fromUser;
		public TextView fromUserName;
		public TextView createdAt;
	}

	public TweetsListAdapter(Context ctx, int layoutResourceId, ArrayList<HashMap<String, Object>> data) {
		super(ctx, layoutResourceId, data);
	}

	@Override
	protected View initializeView(int position, View v, HashMap data) {
		// The base class's createView sets no tag, so unless a subclass sets a holder, the row is
		// returned unfilled.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null)
			return v;
		holder.tweetStatus.setText((String) data.get("text"));
		// The handle is shown with a leading "@", so "abc" becomes "@abc".
		holder.fromUser.setText("@" + data.get("from_user"));
		holder.fromUserName.setText((String) data.get("from_user_name"));
		holder.createdAt.setText((String) data.get("created_at"));
		String image = (String) data.get("profile_image_url");
		// Clears the picture left by the row this view showed before, so it doesn't linger while
		// the new one downloads; a null or empty url leaves it blank.
		holder.profileImage.setImageDrawable(null);
		if (image != null && image.length() > 0)
			BitmapUtils.getBitmapForList(image, holder.profileImage);
		return v;
	}
}
