/*
 * Shows users in a list view, or a single placeholder row when setUsers gets a null or empty list.
 * The placeholder state decides the count, the view type for all rows and the layout getView
 * inflates. getView also sets the parent list's divider: a grey one-pixel line for user rows and
 * none for the placeholder, so the parent has to be a ListView. isEmpty() reports a flag that
 * setUsers and addUsers clear, and notifyDataSetChanged runs on the UI thread through the Activity
 * context.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalvivio.R;
import com.zalvivio.holders.UserHolder;
import com.zalvivio.models.User;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {

	private Context context;
	
	private ArrayList<User> users;
	public User current_user;
	
	// Placeholder
	public static enum PlaceholderType {
		PLACEHOLDER_NONE,
		PLACEHOLDER_PRESENT
	}	
	private static final int type_placeholders_count = PlaceholderType.values().length;
	private PlaceholderType type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
	
	public boolean isEmpty = true;
	
	public UserAdapter(Context c, ArrayList<User> items) {
		this.context = c;
		this.users = items;
	}
	
	@Override
	public void notifyDataSetChanged() {		
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserAdapter.super.notifyDataSetChanged();
			}
		});	
	}
	
	@Override
	public boolean isEmpty() {		
		return this.isEmpty;
	}
	
	@Override
	public int getViewTypeCount() {
		return type_placeholders_count;
	}

	@Override
	public int getItemViewType(int position) {
		return type_placeholder.ordinal();
	}

	@Override
	public int getCount() {
		// In the placeholder state the count is 1 no matter which users are held. Otherwise a null
		// list gives zero rows.
		return (this.type_placeholder == PlaceholderType.PLACEHOLDER_NONE) ? (this.users != null ? this.users.size() : 0) : 1;
	}

	@Override
	public User getItem(int position) {
		return this.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setUsers(ArrayList<User> users) {
		if (users != null && users.size() > 0) {
			this.type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
			this.users = users;
		} else {
			// The previous users are kept but hidden until a non-empty list switches the state
			// back to PLACEHOLDER_NONE.
			this.type_placeholder = PlaceholderType.PLACEHOLDER_PRESENT;
		}
		this.isEmpty = false;
	}
	
	public void addUsers(ArrayList<User> items) {
		// addUsers neither checks nor changes the placeholder state, so users added while the
		// placeholder shows stay hidden.
		if (this.users != null && items != null && items.size() > 0) {
			this.users.addAll(items);
		}
		
		this.isEmpty = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		UserHolder holder = null;
		
		if (convertView == null) {
			
			// Cases 0 and 1 match the ordinals of PLACEHOLDER_NONE and PLACEHOLDER_PRESENT.
			switch (getItemViewType(position)) {
			case 0: // PlaceholderType.PLACEHOLDER_NONE:
				
				convertView = LayoutInflater.from(this.context).inflate(R.layout.user_adapter, null);
	            holder = new UserHolder(convertView, this.context);  
	            convertView.setTag(holder);
	            
	            // The divider is set only when a new user row is inflated, which restores the
	            // divider after the placeholder removed it.
	            ListView lv = (ListView)parent;
	            lv.setDivider(new ColorDrawable(0xffdbdbdb));
	            lv.setDividerHeight(1);
	            lv.setHeaderDividersEnabled(true);
				
				break;
			case 1: // PlaceholderType.PLACEHOLDER_PRESENT:
				
				convertView = LayoutInflater.from(this.context).inflate(R.layout.user_empty_friends_placeholder, null);
				
				((ListView) parent).setDivider(null);
				
				break;
			default:
				break;
			}
			
		} else {
			holder = (UserHolder) convertView.getTag();
		}
        
		if (this.type_placeholder == PlaceholderType.PLACEHOLDER_NONE) {
			if (this.users != null && this.users.size() > 0) {
				this.current_user = getItem(position);
				holder.setUser(this.current_user);
			}
		}
		        
		return convertView;
	}	
}
