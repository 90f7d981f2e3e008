/*
 * Shows medals one per row, recycling row views with a MedalHolder kept in each view's tag.
 * setMedals replaces the list only when given items, and isEmpty turns false after its first call
 * either way. Unlike the other adapters here, it keeps the base notifyDataSetChanged, so that call
 * runs on the caller's thread.
 */
package com.zalvivio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.holders.MedalHolder;
import com.zalvivio.models.Medal;

import java.util.ArrayList;

public class MedalAdapter extends BaseAdapter {
	public boolean isEmpty = true;

	private Context context;
	private ArrayList<Medal> medals;
	public Medal current_medal;
	
	public MedalAdapter(Context c, ArrayList<Medal> items) {
		context = c;
		medals = items;
	}
	
	@Override
	public boolean isEmpty() {
		return isEmpty;
	}
	
	@Override
	public int getCount() {
		// Zero rows until a list is set.
		return medals != null ? medals.size() : 0;
	}

	@Override
	public Medal getItem(int position) {
		return medals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setMedals(ArrayList<Medal> items) {
		// Null or empty input keeps the previous medals.
		if (items != null && items.size() > 0)
			medals = items;
		
		isEmpty = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.medal_adapter, null);
			holder = new MedalHolder(convertView, context);
			convertView.setTag(holder);
		} else {
			// Reuses the holder stored in the recycled view's tag instead of looking up its views
			// again.
			holder = (MedalHolder) convertView.getTag();
		}
		
		current_medal = getItem(position);
		holder.setMedal(current_medal);
		return convertView;
	}
	
}
