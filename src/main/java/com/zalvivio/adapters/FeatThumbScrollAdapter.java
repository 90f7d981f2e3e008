/*
 * Lays out feats two per row. buildPairs regroups the flat feat list into pairs, and each row
 * binds one pair through a FeatThumbScrollHolder. setFeats and addFeats rebuild all pairs from the
 * full list each time, and an empty result switches the adapter to a single mission placeholder
 * row. notifyDataSetChanged runs the base notification on the UI thread, so refreshes may be
 * requested from any thread.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.holders.FeatThumbMissionEmptyHolder;
import com.zalvivio.holders.FeatThumbScrollHolder;
import com.zalvivio.models.Feat;

import java.util.ArrayList;

public class FeatThumbScrollAdapter extends BaseAdapter {
	private static final int type_placeholders_count = PlaceholderType.values().length;

	public boolean isEmpty = true;
	
	private Context context;
	private ArrayList<Feat> feats;
	private ArrayList<Pair<Feat,Feat>> feats_pair;
	private Pair<Feat,Feat> current_pair;
	
	private PlaceholderType type_placeholder = PlaceholderType.PLACEHOLDER_NONE;

	public FeatThumbScrollAdapter(Context context, ArrayList<Feat> items) {
		this.context = context;
		feats = items;
		
    	// Created before buildPairs, which clears and then fills this list.
    	feats_pair = new ArrayList<Pair<Feat,Feat>>();
		if (items != null && items.size() > 0) {
			buildPairs(items);
		} 
	}
	
	public void notifyDataSetChanged() {
		((Activity) context).runOnUiThread(new Runnable() {
			   public void run() {
				   FeatThumbScrollAdapter.super.notifyDataSetChanged();
			   }
		});
	}
	
	@Override
	public boolean isEmpty() {
		return isEmpty;
	}
	
	@Override
	public int getViewTypeCount() {
		return type_placeholders_count;
	}

	@Override
	public int getItemViewType(int position) {
		return type_placeholder.ordinal();
	}

	/**
	 * Starts a pair at each even index and pairs it with the next item; 5 feats give (0,1), (2,3),
	 * (4,null).
	 */
	public void buildPairs(ArrayList<Feat> items) {
		feats_pair.clear();
    	for (int i = 0; i < items.size(); i++) {
    		if (i % 2 == 0) {
    			Pair<Feat, Feat> pair;
    			try {
    				// For the last item of an odd-length list, get(i + 1) throws and the catch
    				// pairs that item with null.
    				pair = new Pair<Feat,Feat>(items.get(i), items.get(i + 1));
    			} catch (Exception e) {
    				pair = new Pair<Feat,Feat>(items.get(i), null);
    			}

    			feats_pair.add(pair);
    		}
    	}
	}
	
	public void setFeats(ArrayList<Feat> items) {
		// Assigned even when null or empty; the previous pairs remain in feats_pair, but getCount
		// then reports only the placeholder row.
		feats = items;
		
		if (feats != null && feats.size() > 0) {
			type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
			buildPairs(feats);
		} else {
			type_placeholder = PlaceholderType.PLACEHOLDER_MISSION;
		}

		isEmpty = false;
	}
	
	public void addFeats(ArrayList<Feat> items) {
		if (feats != null && items != null && items.size() > 0) {
			type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
			feats.addAll(items);
			// The whole list is paired again, not just the new items, so a tail such as (4,null)
			// becomes (4,5) once item 5 arrives.
			buildPairs(feats);
		}

		isEmpty = false;
	}
	
	@Override
	public int getCount() {
		// One row per pair; placeholder mode gives exactly one row.
		return type_placeholder ==  PlaceholderType.PLACEHOLDER_NONE && feats_pair != null ? feats_pair.size() : 1;
	}

	@Override
	public Pair<Feat, Feat> getItem(int position) {
		return feats_pair.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeatThumbScrollHolder holder = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.feat_thumb_pair_holder, null);
				holder = new FeatThumbScrollHolder(convertView, context);
				convertView.setTag(holder);
				break;
				
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.mission_empty_placeholder, null);
				FeatThumbMissionEmptyHolder holder_placeholder = new FeatThumbMissionEmptyHolder(convertView, context);
				convertView.setTag(holder_placeholder);
				break;
				
			default:
				break;
			}
		} else if (type_placeholder == PlaceholderType.PLACEHOLDER_NONE)
			holder = (FeatThumbScrollHolder) convertView.getTag();

		// The holder exists only in content mode, so binding is limited to it.
		if (type_placeholder == PlaceholderType.PLACEHOLDER_NONE && feats != null && feats.size() > 0) {
			current_pair = getItem(position);
			holder.setFeats(current_pair);
		}
		return convertView;
	}


	
	public enum PlaceholderType {
		PLACEHOLDER_NONE,
		PLACEHOLDER_MISSION
	}
}
