/*
 * Adapts an array of titles to a grid, one plain TextView per title, and reuses any view the grid
 * offers back.
 */
package com.cylalor.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One button per title, for a grid.
 */
public class ButtonAdapter extends BaseAdapter {

	protected Context mContext;
	protected String[] strings;

	public ButtonAdapter(Context c, String[] strings) {
		this.mContext = c;
		this.strings = strings;
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is, with only its text replaced; a new one gets the default
		// TextView look.
		TextView btn = convertView != null ? (TextView) convertView : new TextView(mContext);
		btn.setText(strings[position]);
		return btn;
	}
}
