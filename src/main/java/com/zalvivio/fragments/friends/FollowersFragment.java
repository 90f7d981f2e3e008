package com.zalvivio.fragments.friends;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.activities.friends.FollowersActivity;
import com.zalvivio.adapters.UserAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

import java.util.ArrayList;

/**
 * The followers of FollowersActivity's user, page by page; the reply's two counts go to the
 * activity's tabs.
 */
public class FollowersFragment extends OFOnlineListFragment {

	private int followers_count;
	private int following_count;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (adapter == null) {
			adapter = new UserAdapter(getActivity(), items);
		}
		setListAdapter(adapter);
		// Follows change often, so the list always comes from the network.
		refreshListView(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	@Override
	public void setUrl() {
		url = String.format("/users/%s/%s.json", ((FollowersActivity) getActivity()).current_user_id, listName());
	}

	/** The last part of the list's path: followers here, following in FollowingFragment. */
	protected String listName() {
		return "followers";
	}

	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("users")) {
				items = gson.fromJson(object.getAsJsonArray("users"), new TypeToken<ArrayList<User>>(){}.getType());
			}
			if (object.has("followers_count")) followers_count = object.get("followers_count").getAsInt();
			if (object.has("following_count")) following_count = object.get("following_count").getAsInt();
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		if (page <= 1) {
			((UserAdapter) adapter).setUsers(items);
		} else {
			((UserAdapter) adapter).addUsers(items);
		}
		adapter.notifyDataSetChanged();
		((FollowersActivity) getActivity()).updateCount(followers_count, following_count);
	}
}
