/*
 * Shows mixed search results of any class in a single row layout. getView inflates search_row only
 * for a new row, keeps a SearchRowHolder in its tag and passes that holder the raw object.
 * updateResults swaps in a new list and notifies, and notifyDataSetChanged posts the base call to
 * the UI thread through the Activity context.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.holders.SearchRowHolder;
import com.zalvivio.models.Mission;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	public Context context;
	private ArrayList<Object> objects;
	private Object currentObject;
	
	// Logica e placeholder differenti
	public static enum ObjectType { 
		MISSION_TYPE,
		QUEST_TYPE
	}
	private ObjectType object_type;

	public SearchAdapter(Context c, ArrayList<Object> items) {
		this.context = c;
		this.objects = items;
	}
	
	@Override
	public void notifyDataSetChanged() {		
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchAdapter.super.notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return this.objects != null ? this.objects.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not a Mission counts as a quest. For example, a null entry or an object
		// of another class gives QUEST_TYPE, ordinal 1.
		if (getItem(position) instanceof Mission) {
			object_type = ObjectType.MISSION_TYPE;
		} else {
			object_type = ObjectType.QUEST_TYPE;
		}

		return object_type.ordinal();
	}

	@Override
	public Object getItem(int position) {
		return this.objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void updateResults(ArrayList<Object> items) {
		// The list is taken as given, even null, which getCount turns into zero rows.
		this.objects = items;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchRowHolder row_holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(this.context).inflate(R.layout.search_row, null);
			row_holder = new SearchRowHolder(convertView, this.context);
			convertView.setTag(row_holder);

		} else {
			row_holder = (SearchRowHolder) convertView.getTag();
		}

		this.currentObject = getItem(position);
		row_holder.setObject(this.currentObject);

		return convertView;
	}	
}
