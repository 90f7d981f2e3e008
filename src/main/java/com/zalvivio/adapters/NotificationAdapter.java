/*
 * Shows notifications in a list view, or a single placeholder row when a load brought none.
 * removeEmptyNotifications drops notifications with no URL or no text from the list it was given,
 * and it runs in the constructor, setNotifications and addNotifications. The placeholder state
 * decides getCount, the one view type reported for every row, and which layout getView inflates.
 * notifyDataSetChanged runs the base notification on the UI thread through the Activity context.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.holders.NotificationHolder;
import com.zalvivio.models.Notification;

import java.util.ArrayList;
import java.util.Iterator;

public class NotificationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Notification> notifications;
	private Notification current_notification;
	
	// Placeholder
	public static enum PlaceholderType {
		PLACEHOLDER_NONE,
		PLACEHOLDER_NO_NOTIFICATIONS
	}
	/**
	 * Two view types, one per placeholder value, so the list view recycles notification rows and
	 * the placeholder row separately.
	 */
	private static final int type_placeholders_count = PlaceholderType.values().length;
	private PlaceholderType type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
	
	public boolean isEmpty = true;

	public NotificationAdapter(Context c, ArrayList<Notification> items) {
		this.context = c;
		this.notifications = items;
		this.removeEmptyNotifications();
	}
	
	@Override
	public void notifyDataSetChanged() {		
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NotificationAdapter.super.notifyDataSetChanged();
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
		// Every position gets the same type, taken from the current placeholder state rather than
		// from the item.
		return type_placeholder.ordinal();
	}
	
	private void removeEmptyNotifications() {
		if (this.notifications != null) {
			// Iterator.remove lets entries be deleted during the walk without a
			// ConcurrentModificationException.
			Iterator<Notification> itr = this.notifications.iterator();
			while (itr.hasNext()) {
				Notification n = itr.next();
				if (n.notifiable_url == null || n.notifiable_url.isEmpty() ||
					n.string == null || n.string.isEmpty()) {
					itr.remove();
				}
			}
		}
	}

	@Override
	public int getCount() {
		// In the placeholder state the count is 1 whatever the list holds, so the placeholder is
		// the only row.
		return (this.type_placeholder == PlaceholderType.PLACEHOLDER_NONE && this.notifications != null) ? this.notifications.size() : 1;
	}

	@Override
	public Notification getItem(int position) {
		return this.notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setNotifications(ArrayList<Notification> items) {
		if (items != null && items.size() > 0) {
			this.type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
			this.notifications = items;	
			this.removeEmptyNotifications();
		} else {
			// The old list is kept and only hidden behind the placeholder until a non-empty list
			// arrives.
			this.type_placeholder = PlaceholderType.PLACEHOLDER_NO_NOTIFICATIONS;
		}
		this.isEmpty = false;
	}
	
	public void addNotifications(ArrayList<Notification> items) {
		// Adding to a null list is skipped. Otherwise the new items are appended and the whole
		// list is filtered again.
		if (this.notifications != null && items != null&& items.size() > 0) {
			this.notifications.addAll(items);	
			this.removeEmptyNotifications();
		}
		
		this.isEmpty = false;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {		
		NotificationHolder holder = null;
		
		if (convertView == null) {
						
			// Cases 0 and 1 are the ordinals of PLACEHOLDER_NONE and PLACEHOLDER_NO_NOTIFICATIONS,
			// so reordering the enum changes which layout is inflated.
			switch (getItemViewType(position)) {			
			case 0: // PlaceholderType.PLACEHOLDER_NONE:
				
				convertView = LayoutInflater.from(this.context).inflate(R.layout.notification_adapter, null);
	            holder = new NotificationHolder(convertView, this.context);  
	            convertView.setTag(holder);
	            
				break;
			case 1: // PlaceholderType.PLACEHOLDER_NO_NOTIFICATIONS:
				
				// The placeholder layout gets no holder, so its tag stays unset.
				convertView = LayoutInflater.from(this.context).inflate(R.layout.notifications_placeholder, null);
				
				break;
				
			default:
				break;
			}
			
		} else {
			holder = (NotificationHolder) convertView.getTag();
		}
        
		// Only notification rows are bound, because the placeholder layout has nothing to fill.
		if (this.type_placeholder == PlaceholderType.PLACEHOLDER_NONE) {
			if (this.notifications != null && this.notifications.size() > 0) {
				this.current_notification = getItem(position);
				holder.setNotification(this.current_notification);
			}
		}
		
		return convertView;
	}	
}
