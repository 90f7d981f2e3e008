/*
 * Lists the users who left likes: each Like row shows the like's user through a UserHolder kept in
 * the recycled row view. setLikes replaces the list and addLikes appends to it, and
 * notifyDataSetChanged posts the refresh to the UI thread of the Activity given as context.
 * isEmpty stays true until the first set or add call.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.holders.UserHolder;
import com.zalvivio.models.Like;

import java.util.ArrayList;

public class LikeAdapter extends BaseAdapter {
	public boolean isEmpty = true;

	private Context context;
	private ArrayList<Like> likes;
	public Like current_like;
	
	public LikeAdapter(Context c, ArrayList<Like> items) {
		context = c;
		likes = items;
	}
	
	public void notifyDataSetChanged() {
		((Activity) context).runOnUiThread(new Runnable() {
			   public void run() {
				   LikeAdapter.super.notifyDataSetChanged();
			   }
		});
	}
	
	@Override
	public boolean isEmpty() {
		return isEmpty;
	}
	
	@Override
	public int getCount() {
		return likes != null ? likes.size() : 0;
	}

	@Override
	public Like getItem(int position) {
		return likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setLikes(ArrayList<Like> items) {
		// Null or empty input keeps the previous likes.
		if (items != null && items.size() > 0)
			likes = items;
		
		isEmpty = false;
	}
	
	public void addLikes(ArrayList<Like> items) {
		// Appends into the current list object itself, so a list passed to the constructor or to
		// setLikes grows too; nothing is added if no list was set yet.
		if (likes != null && items != null && items.size() > 0)
			likes.addAll(items);

		isEmpty = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_adapter, null);
			holder = new UserHolder(convertView, context);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}
		
		current_like = getItem(position);
		// The row shows the user attached to the like, not the like itself.
		holder.setUser(current_like.user);
		return convertView;
	}
	
}
