/*
 * Loads the app's users page by page and filters the loaded ones on the phone as the user types in
 * a header field. didParseResponse keeps allUsers as every user loaded so far, builds a new filter
 * around that list, and runs the current search text at once, so a new page shows up already
 * filtered. The filter's results replace the adapter's users when it publishes them.
 */
package com.zalvivio.fragments.friends;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.R;
import com.zalvivio.adapters.UserAdapter;
import com.zalvivio.filters.UserFilter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.utils.ClearableEditText;

import java.util.ArrayList;

/**
 * The app's users, page by page, with a field on top that filters the loaded ones by username as
 * the user types.
 */
public class FindOFFriendsFragment extends OFOnlineListFragment {

	private ClearableEditText searchText;
	private ArrayList<User> allUsers = new ArrayList<User>();
	private UserFilter filter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The field is built in code and added as a list header before setListAdapter.
		searchText = new ClearableEditText(getActivity());
		searchText.setHint(R.string.find_friends_search_hint);
		searchText.setSingleLine(true);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// filter is null until the first reply, so typing before then filters nothing; the
				// text is applied once the reply arrives.
				if (filter != null) filter.filter(s);
			}
		});
		getListView().addHeaderView(searchText);
		if (adapter == null) {
			// Starts with no users; the filter fills it after each reply.
			adapter = new UserAdapter(getActivity(), null);
		}
		setListAdapter(adapter);
		refreshListView(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	@Override
	public void setUrl() {
		url = "/users.json";
	}

	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("users")) {
				items = gson.fromJson(object.getAsJsonArray("users"), new TypeToken<ArrayList<User>>(){}.getType());
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		// Each reply makes a new list and filter, as the filter reads its list on a worker thread.
		ArrayList<User> users = new ArrayList<User>();
		// Page 1 starts over and drops earlier users, while page 2 onward appends to what was
		// loaded.
		if (page > 1) users.addAll(allUsers);
		// items is null until a reply sets it, so that case adds nothing.
		if (items != null) users.addAll(items);
		allUsers = users;
		filter = new UserFilter(users) {
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = super.performFiltering(constraint);
				// A copy: UserFilter reuses its result list for the next search.
				results.values = new ArrayList<User>((ArrayList<User>) results.values);
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				((UserAdapter) adapter).setUsers((ArrayList<User>) results.values);
				// Runs after the filtering step has finished, with the copied list taking the
				// adapter's place.
				adapter.notifyDataSetChanged();
			}
		};
		// Applies whatever the user has already typed to the new list; the results arrive later
		// through publishResults.
		filter.filter(searchText.getText());
	}
}
