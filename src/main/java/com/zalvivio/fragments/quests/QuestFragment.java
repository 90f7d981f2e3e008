/*
 * Shows one quest's header above the list of its missions, and tapping a mission opens
 * MissionActivity for it. The response supplies only the quest; the missions for its mission_ids
 * are read from the local database, which is opened in onCreate and closed in onDestroy. The
 * database therefore must be open whenever parseRequestResponse runs. didParseResponse then fills
 * the header and hands the missions to the adapter. Paging is off.
 */
package com.zalvivio.fragments.quests;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvivio.activities.missions.MissionActivity;
import com.zalvivio.adapters.MissionAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.helpers.OFDatabase;
import com.zalvivio.models.Mission;
import com.zalvivio.models.Quest;
import com.zalvivio.rest.OFClient;
import com.zalvivio.views.OFQuestHeaderView;

public class QuestFragment extends OFOnlineListFragment {

	public Quest quest;
	public int quest_id;
	
	private OFQuestHeaderView header;
	private OFDatabase db;
	
	@Override
	public void setUrl() {
		url = String.format("/quests/%s.json", quest_id);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so it overrides anything the parent set there.
		isInfiniteScroll = false;
		// Opened here because missions are read from the local database, not from the response;
		// closed in onDestroy.
		db = new OFDatabase(getActivity());
		db.open();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		db.close();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both null checks make the header addition and the divider removal happen only once per
		// fragment instance.
		if (header == null){
			header = new OFQuestHeaderView(getActivity(), null);
			getListView().addHeaderView(header);
		}
		if (adapter == null){
			adapter = new MissionAdapter(getActivity(), items);
			getListView().setDivider(null);
		}
		
		// Set on every call, replacing any listener from an earlier pass.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header view
				if (position != 0){
					// The header takes position 0, so adapter indexes are shifted by one; tapping
					// position 3 opens the mission at adapter index 2.
					Mission m = ((MissionAdapter) adapter).getItem(position - 1);
					Intent mission_intent = new Intent(getActivity(), MissionActivity.class);
					mission_intent.putExtra("current_mission_id", m.id);
					startActivity(mission_intent);	
				}
			}
		});
		
		setListAdapter(adapter);
		refreshListView(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);
	}
	
	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("quests")){
				JsonObject questJSON = object.getAsJsonObject("quests");
				quest = gson.fromJson(questJSON, 
							 							 Quest.class);
				// items come from the database lookup, not from the JSON, so missions missing
				// locally do not appear.
				items = db.getMissionWithIds(quest.mission_ids);
			}
		} catch (JsonParseException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		// While items is null, neither the header nor the adapter is touched.
		if (items != null){
			header.setQuest(quest);
			reloadData();
		}
	}

	private void reloadData(){
		((MissionAdapter) adapter).setMissions(items);
		adapter.notifyDataSetChanged();
	}
}
