package com.zalvivio.fragments.likes;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.adapters.LikeAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.models.Like;
import com.zalvivio.rest.OFClient;

import java.util.ArrayList;

/**
 * The users who liked a feat, page by page.
 */
public class LikeFragment extends OFOnlineListFragment {

	/** Set by LikeActivity. */
	public int current_feat_id;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (adapter == null) {
			adapter = new LikeAdapter(getActivity(), items);
		}
		setListAdapter(adapter);
		// Likes change often, so the list always comes from the network.
		refreshListView(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	@Override
	public void setUrl() {
		url = String.format("/feats/%s/likes.json", current_feat_id);
	}

	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("likes")) {
				items = gson.fromJson(object.getAsJsonArray("likes"), new TypeToken<ArrayList<Like>>(){}.getType());
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		// The first page replaces the list, later pages are appended.
		if (page <= 1) {
			((LikeAdapter) adapter).setLikes(items);
		} else {
			((LikeAdapter) adapter).addLikes(items);
		}
		adapter.notifyDataSetChanged();
	}
}
