/*
 * Shows one mission's header, its feats and a do-it button, and lets the user switch between a
 * thumb layout and a recent layout. The header is built once, and each of its two buttons flips
 * isThumb, rebuilds the URL, swaps in a new adapter over the same items and refreshes.
 * parseRequestResponse stores the mission and uses its feats as items. didParseResponse then fills
 * the header and inflates the do-it button stub on first use. mission_id must be set before the
 * URL is built.
 */
package com.zalvivio.fragments.missions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvivio.R;
import com.zalvivio.adapters.FeatScrollAdapter;
import com.zalvivio.adapters.FeatThumbScrollAdapter;
import com.zalvivio.fragments.feeds.FeatScrollFragment;
import com.zalvivio.models.Mission;
import com.zalvivio.rest.OFClient;
import com.zalvivio.views.OFDoItButtonView;
import com.zalvivio.views.OFMissionHeaderView;

public class MissionFragment extends FeatScrollFragment {

	public Mission mission;
	public int mission_id;
	
	private OFMissionHeaderView header;
	private OFDoItButtonView doItButtonView;
	private LinearLayout doItButtonLayout;
	
	@Override
	public void setUrl() {
		url = String.format("/missions/%s.json", mission_id);
		// params persists between calls, so thumb mode must remove order_by that an earlier recent
		// mode added.
		if (!isThumb){
			params.put("order_by", "recent");
		} else {
			params.remove("order_by");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the parent's onCreate already runs in thumb mode.
		isThumb = true;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The null check keeps a second header from being added when onActivityCreated runs again
		// for the same fragment instance.
		if (header == null){
			header = new OFMissionHeaderView(getActivity(), null);
			header.topButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// A tap on the mode already shown does nothing; setUrl runs after the flag
					// flips so that order_by matches the new mode before the refresh.
					if (!isThumb) {
						isThumb = true;
						setUrl();
						adapter = new FeatThumbScrollAdapter(getActivity(), items);
						((FeatThumbScrollAdapter) adapter).isEmpty = false;
						setListAdapter(adapter);
						refreshListView(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);
						header.setModeTopSelected();
					}
				}
			});
			header.recentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (isThumb) {
						isThumb = false;
						setUrl();
						adapter = new FeatScrollAdapter(getActivity(), items);
						((FeatScrollAdapter) adapter).isEmpty = false;
						setListAdapter(adapter);
						refreshListView(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);
						header.setModeRecentSelected();
					}
				}
			});
			getListView().addHeaderView(header);
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void parseRequestResponse(JsonObject object, boolean fromCache) {
		super.parseRequestResponse(object, fromCache);
		try {
			if (object.has("mission")){
				JsonObject missionJSON = object.getAsJsonObject("mission");
				mission = gson.fromJson(missionJSON, 
							 							 Mission.class);
				
				// An empty feats list leaves items as they were instead of clearing the list.
				if (mission.feats.size() > 0){
					items = mission.feats;
				}
			}
		} catch (JsonParseException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void didParseResponse(boolean fromCache) {
		super.didParseResponse(fromCache);
		// mission stays null until a response containing "mission" has been parsed, so the header
		// and button are left untouched before then.
		if (mission != null){
			header.setMission(mission);
			
			if (doItButtonLayout == null)
				doItButtonLayout = (LinearLayout) missionDoItButtonViewStub.inflate(); 
			
			// The stub is inflated only on the first response; later responses reuse the layout
			// and look up the button again to give it the new mission.
			doItButtonView = (OFDoItButtonView) doItButtonLayout.findViewById(R.id.do_it_button_view_real);
			doItButtonView.setMission(mission);
		}
	}
}
