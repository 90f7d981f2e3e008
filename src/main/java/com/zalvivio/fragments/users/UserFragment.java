/*
 * Shows a user's profile header and that user's feats, either in a recent list (the starting mode)
 * or in a thumb layout chosen by the header tabs. setUrl builds the user request, sets or removes
 * order_by for the mode and logs a Flurry USER_OPEN event on every call. The header is built once,
 * and each tab swaps in a new adapter over the same items and refreshes. parseRequestResponse
 * stores the user and their feats. didParseResponse then shows tabs when there are feats, or
 * switches the header to a no-tab mode when there are none.
 */
package com.zalvivio.fragments.users;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.adapters.FeatScrollAdapter;
import com.zalvivio.adapters.FeatThumbScrollAdapter;
import com.zalvivio.fragments.feeds.FeatScrollFragment;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.views.OFUserHeader;

import java.util.HashMap;

public class UserFragment extends FeatScrollFragment {

	public User current_user;
	public int current_user_id;
	
	private OFUserHeader userHeader;
	
	@Override
	public void setUrl() {
		url = String.format("/users/%s.json", current_user_id);
		HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("USER_ID", String.valueOf(current_user_id));
        // setUrl also runs on every tab switch, so each switch logs another USER_OPEN event for
        // the same user.
        FlurryAgent.logEvent("USER_OPEN", parameters);
		if (!isThumb){
			params.put("order_by", "recent");
		} else {
			params.remove("order_by");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both are set before super.onCreate, so the parent's onCreate sees recent mode and the
		// user type.
		isThumb = false;
		type = Type.TYPE_USER;
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The header is built only while there is neither a header nor a list adapter. The cast
		// assumes the host is UserActivity, and the right button is shown only when the signed-in
		// user's id equals current_user_id; INVISIBLE keeps the button's space in the layout.
		if (userHeader == null && getListAdapter() == null){
			if (OFHelper.helper().me != null && OFHelper.helper().me.id == current_user_id)
				((UserActivity) getActivity()).rightButton.setVisibility(View.VISIBLE);
			else 
				((UserActivity) getActivity()).rightButton.setVisibility(View.INVISIBLE);
			userHeader = new OFUserHeader(getActivity(), null);
			userHeader.tabTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setThumbAdapter();
					getListView().setDivider(null);
				}
			});
			userHeader.tabRecent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setRecentAdapter();
					getListView().setDivider(null);
				}
			});
			getListView().addHeaderView(userHeader);
			// Starts with the recent tab selected, matching isThumb being false from onCreate.
			userHeader.setModeRecentSelected();
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	private void setThumbAdapter(){
		// Tapping the thumb tab while thumb mode is already on does nothing. setUrl runs after the
		// flag flips, so order_by is removed before the refresh.
		if (!isThumb) {
			isThumb = true;
			setUrl();
			adapter = new FeatThumbScrollAdapter(getActivity(), items);
			((FeatThumbScrollAdapter) adapter).isEmpty = false;
			setListAdapter(adapter);
			refreshListView(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);
			userHeader.setModeTopSelected();
		}
	}
	
	/**
	 * Does nothing if the recent list is already on.
	 */
	private void setRecentAdapter(){
		// setUrl runs after the flag flips, so order_by=recent is in params before the refresh.
		if (isThumb) {
			isThumb = false;
			setUrl();
			adapter = new FeatScrollAdapter(getActivity(), items);
			((FeatScrollAdapter) adapter).isEmpty = false;
			setListAdapter(adapter);
			refreshListView(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);
			userHeader.setModeRecentSelected();
		}
	}
	
	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("user")){
				JsonObject userJSON = object.getAsJsonObject("user");
				current_user = gson.fromJson(userJSON, 
							 							 User.class);
				
				// A missing user or an empty feats list leaves items as they were.
				if (current_user != null && current_user.feats.size() > 0){
					items = current_user.feats;
				}
			}
		} catch (JsonParseException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		if (current_user != null){
			userHeader.setUser(current_user);

			// With no feats, the user is passed to the adapter only when it is a
			// FeatScrollAdapter, and the header hides its tabs.
			if (current_user != null && current_user.feats.size() > 0){
				userHeader.setModeTabs();
			} else {
				if (adapter instanceof FeatScrollAdapter){
					((FeatScrollAdapter) adapter).user = current_user;
				}
				userHeader.setModeNoTabs();
			}
		}
	}
}
