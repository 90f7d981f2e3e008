/*
 * Lists the user's Facebook friends who use the app by posting the session's access token to the
 * backend. The Facebook lifecycle helper is passed onCreate, onResume, onPause and onDestroy. When
 * a session is already open, the friends load straight away in onActivityCreated; otherwise a
 * login button sits in the list header, and the session callback loads the friends once login
 * opens a session, removing the button first.
 */
package com.zalvivio.fragments.friends;

import android.graphics.Color;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.R;
import com.zalvivio.adapters.UserAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

import java.util.ArrayList;

/**
 * The user's Facebook friends who use the app, found with the open Facebook session. Without one,
 * the list starts with a Facebook login button.
 */
public class FindFBFriendsFragment extends OFOnlineListFragment {

	private UiLifecycleHelper uiHelper;
	/**
	 * Non-null only while the login header is shown.
	 */
	private LoginButton loginButton;

	// While the fragment is resumed, an opened session (from the button) loads the friends.
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Called on every session state change, but only an opened session loads the friends.
			if (session.isOpened()) loadFriends(session);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// POST, so the access token travels in the request body.
		requestType = OFClient.OFRequestType.REQUEST_POST;
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (adapter == null) {
			adapter = new UserAdapter(getActivity(), items);
		}
		Session session = Session.getActiveSession();
		boolean opened = session != null && session.isOpened();
		if (!opened) {
			loginButton = new LoginButton(getActivity());
			loginButton.setText(R.string.find_friends_fb_text);
			loginButton.setBackgroundResource(R.drawable.btn_fb);
			loginButton.setTextColor(Color.WHITE);
			// Added before setListAdapter, because list views on older platforms accept header
			// views only before their adapter is set.
			getListView().addHeaderView(loginButton);
			// The list hides itself (header too) while its adapter is empty.
			((UserAdapter) adapter).isEmpty = false;
		}
		setListAdapter(adapter);
		if (opened) loadFriends(session);
	}

	@Override
	public void setUrl() {
		url = "/me/facebook_friends.json";
	}

	private void loadFriends(Session session) {
		if (loginButton != null) {
			// The header is removed before the request, so the loaded friends fill the list on
			// their own and a later call finds no button to remove.
			getListView().removeHeaderView(loginButton);
			loginButton = null;
		}
		params.put("token", session.getAccessToken());
		// Always fetched fresh, since the answer depends on the token just sent.
		refreshListView(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("users")) {
				// items keeps its earlier value when the reply has no users key or cannot be
				// parsed.
				items = gson.fromJson(object.getAsJsonArray("users"), new TypeToken<ArrayList<User>>(){}.getType());
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		// Page 1 or below replaces the list, and later pages are appended to it.
		if (page <= 1) {
			((UserAdapter) adapter).setUsers(items);
		} else {
			((UserAdapter) adapter).addUsers(items);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
