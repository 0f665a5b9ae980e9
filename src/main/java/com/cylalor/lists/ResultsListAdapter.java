/*
 * Adapts a list of result rows, each a map from column name to value, to an adapter view. getView
 * looks up the row by position and makes a row view through createView only when the list offers
 * none to recycle. It always hands the view to the subclass's initializeView to fill.
 */
package com.cylalor.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter over result rows (column name to value). A row view is made by createView when
 * there is none to recycle, and filled by initializeView.
 */
public abstract class ResultsListAdapter extends BaseAdapter {

	protected Context context;
	protected int layout;
	/**
	 * Held as given, not copied, so after changing it the caller has to notify the adapter for the
	 * list to redraw.
	 */
	protected ArrayList<HashMap<String, Object>> items;

	public ResultsListAdapter(Context ctx, int layoutResourceId, ArrayList<HashMap<String, Object>> data) {
		this.context = ctx;
		this.layout = layoutResourceId;
		this.items = data;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows above it are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> data = items.get(position);
		View v = convertView;
		if (v == null)
			v = createView(position, parent, layout, data);
		// This runs for recycled views too, so initializeView has to set every field or the row
		// keeps what it showed before.
		return initializeView(position, v, data);
	}

	/**
	 * Inflates resourceId as a new row of parentView, not yet attached to it.
	 */
	protected View createView(int position, ViewGroup parentView, int resourceId, HashMap data) {
		return LayoutInflater.from(context).inflate(resourceId, parentView, false);
	}

	protected abstract View initializeView(int position, View v, HashMap data);
}
