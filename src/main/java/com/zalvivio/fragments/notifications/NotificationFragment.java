/*
 * Lists the notifications from a single endpoint and fetches them without using the cache each
 * time the activity is created. List styling and the tap listener are set only when the adapter is
 * first built. Each response's "notifications" array becomes items, and didParseResponse either
 * replaces the adapter's list or appends to it, depending on the page. Tapping a real row opens
 * its url through OFHelper.
 */
package com.zalvivio.fragments.notifications;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.R;
import com.zalvivio.adapters.NotificationAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Notification;
import com.zalvivio.rest.OFClient;

import java.util.ArrayList;

public class NotificationFragment extends OFOnlineListFragment {
	
	/**
	 * Rows whose url is null or empty, and the "No notifications yet." placeholder row, do nothing
	 * when tapped.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Real notifications are rows whose view type equals the ordinal of PLACEHOLDER_NONE;
			// a row with any other view type returns early.
			if (adapter.getItemViewType(position) != NotificationAdapter.PlaceholderType.PLACEHOLDER_NONE.ordinal()){
				return;
			}
			Notification n = ((NotificationAdapter) adapter).getItem(position);
			if (n.url != null && !n.url.isEmpty()){
				OFHelper.openIntentViaUri(getActivity(), Uri.parse(n.url));
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null check applies divider, selector, header divider and click listener only once,
		// together with the first adapter.
		if (adapter == null){
			adapter = new NotificationAdapter(getActivity(), items);
			getListView().setDivider(new ColorDrawable(0xFFDBDBDB));
			getListView().setSelector(getResources().getDrawable(R.drawable.states_button));
			getListView().setDividerHeight(1);
			getListView().setHeaderDividersEnabled(true);
			getListView().setOnItemClickListener(onItemClickListener);
		}
		setListAdapter(adapter);
		// DO_NOT_LOAD_FROM_CACHE makes each creation show the server's current list rather than a
		// stored one.
		refreshListView(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	@Override
	public void setUrl() {
		url = "/notifications.json";
	}

	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("notifications")){
				items = gson.fromJson(object.getAsJsonArray("notifications"), 
								 new TypeToken<ArrayList<Notification>>(){}.getType() );
			}
			
		} catch (JsonParseException e){
			e.printStackTrace();
		}
	}
	
	private void reloadData(){
		// Pages 0 and 1 both count as the first page and replace the list; any higher page, such
		// as 2, appends its items to the rows already shown.
		if (page == 0 || page == 1){
			((NotificationAdapter) adapter).setNotifications(items);
		} else{
			((NotificationAdapter) adapter).addNotifications(items);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		reloadData();
	}
}
