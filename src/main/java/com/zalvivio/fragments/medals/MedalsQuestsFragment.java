/*
 * Shows the completed quests of one user as a single list with no paging. onActivityCreated builds
 * the adapter once and loads data, using the cache if an entry exists. setUrl builds the goals
 * request for current_user_id, which must be set beforehand or the path uses 0.
 * parseRequestResponse turns the "goals" array into items and drops incomplete quests, then
 * didParseResponse hands items to the adapter.
 */
package com.zalvivio.fragments.medals;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.adapters.MedalsQuestsAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.models.Quest;
import com.zalvivio.rest.OFClient;

import java.util.ArrayList;
import java.util.Iterator;

public class MedalsQuestsFragment extends OFOnlineListFragment {

	public int current_user_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so it overrides anything the parent set there; the all
		// parameter in setUrl asks for the whole list in one response.
		isInfiniteScroll = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter survives view re-creation, so the divider is removed only when the adapter
		// is first built.
		if (adapter == null) {
			adapter = new MedalsQuestsAdapter(getActivity(), items);
			getListView().setDivider(null);
		}
		setListAdapter(adapter);
		loadData(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);
	}

	@Override
	public void setUrl() {
		params.put("all", "true");
		url = String.format("/users/%s/goals.json", current_user_id);
	}

	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("goals")){
				items = gson.fromJson(object.getAsJsonArray("goals"), 
							 new TypeToken<ArrayList<Quest>>(){}.getType() );
				
				// Filtering only the completed quests
				Iterator<Quest> iterator = items.iterator();
				// Iterator.remove is used because removing inside a for-each loop would throw
				// ConcurrentModificationException; three quests with only the second completed
				// leave a one-element list.
				while(iterator.hasNext()){
					Quest currentQuest = iterator.next();
					if (!currentQuest.isCompleted()){
						iterator.remove();
					}
				}
			}
			
		} catch (JsonParseException e){
			e.printStackTrace();
		}
	}
	
	private void reloadData(){
		// items keeps its earlier value when a response had no "goals" key, and the update is
		// skipped while it is null.
		if (items != null){
			((MedalsQuestsAdapter) adapter).setQuests(items);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		reloadData();
	}
	
}
