/*
 * Feeds a list view with mission rows: getView inflates the mission_adapter layout only for a new
 * row, keeps a MissionHolder in the row's tag and hands it the mission at that position.
 * notifyDataSetChanged posts the base notification to the UI thread through the Activity context,
 * so it can be called from a background thread.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.holders.MissionHolder;
import com.zalvivio.models.Mission;

import java.util.ArrayList;

public class MissionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Mission> missions;
	public Mission current_mission;
	/**
	 * isEmpty() reports this flag, not the list size. It starts true and turns false on the first
	 * setMissions call, even when that call passes nothing.
	 */
	public boolean isEmpty = true;

	public MissionAdapter(Context c, ArrayList<Mission> items) {
		this.context = c;
		this.missions = items;
	}
	
	@Override
	public void notifyDataSetChanged() {		
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MissionAdapter.super.notifyDataSetChanged();
			}
		});		
	}
	
	@Override
	public boolean isEmpty() {		
		return this.isEmpty;
	}

	@Override
	public int getCount() {
		return this.missions != null ? this.missions.size() : 0;
	}

	@Override
	public Mission getItem(int position) {
		return this.missions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setMissions(ArrayList<Mission> missions) {
		// A null or empty list leaves the current missions in place rather than clearing them.
		if (missions != null && missions.size() > 0) {
			this.missions = missions;
		}
		this.isEmpty = false;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {		
		MissionHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.mission_adapter, null);
            holder = new MissionHolder(convertView, this.context);  
            convertView.setTag(holder);
		} else {
			holder = (MissionHolder) convertView.getTag();
		}
        
		this.current_mission = getItem(position);
		holder.setMission(this.current_mission);
        
		return convertView;
	}	
}
