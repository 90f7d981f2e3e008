/*
 * Reads every email address in the phone's contacts, posts them to the find-by-emails endpoint,
 * and lists the users that come back. The base list fragment runs the request;
 * parseRequestResponse fills items, and didParseResponse then replaces or extends the adapter's
 * users depending on the page.
 */
package com.zalvivio.fragments.friends;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.adapters.UserAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

import java.util.ArrayList;

/**
 * The users whose email address is in the phone's contacts: the addresses are sent to the
 * backend, which answers the matching users.
 */
public class FindContactsFriendsFragment extends OFOnlineListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// POST, so that the address list travels in the request body rather than in the URL.
		requestType = OFClient.OFRequestType.REQUEST_POST;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (adapter == null) {
			adapter = new UserAdapter(getActivity(), items);
		}
		setListAdapter(adapter);
		// A list value is sent as emails[]=... for each address.
		params.put("emails", contactEmails());
		// Always fetched fresh, as a cached reply could match an older set of contacts.
		refreshListView(OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE);
	}

	@Override
	public void setUrl() {
		url = "/users/find_by_emails.json";
	}

	private ArrayList<String> contactEmails() {
		ArrayList<String> emails = new ArrayList<String>();
		// One row per email entry, so a contact with two addresses gives two strings, and an
		// address saved on several contacts is sent more than once.
		Cursor cursor = getActivity().getContentResolver().query(Email.CONTENT_URI, new String[] {Email.ADDRESS}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				emails.add(cursor.getString(0));
			}
			cursor.close();
		}
		return emails;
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
}
