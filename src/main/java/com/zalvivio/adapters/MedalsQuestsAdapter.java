/*
 * Shows quests as thumbnails two per row, or a single placeholder row when there are none.
 * buildPairs regroups the quest list into pairs, getCount and getItemViewType follow the
 * placeholder state set by setQuests, and getView inflates either the pair layout with a
 * MedalsQuestsThumbHolder or the placeholder layout. Rows cannot be clicked as list items.
 */
package com.zalvivio.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalvivio.R;
import com.zalvivio.holders.MedalsQuestsEmptyHolder;
import com.zalvivio.holders.MedalsQuestsThumbHolder;
import com.zalvivio.models.Quest;

import java.util.ArrayList;

public class MedalsQuestsAdapter extends BaseAdapter {
	private static final int type_placeholders_count = PlaceholderType.values().length;

	public boolean isEmpty = true;

	private Context context;
	private ArrayList<Quest> quests;
	private ArrayList<Pair<Quest,Quest>> quests_pair;
	public Pair<Quest,Quest> current_pair;

	private PlaceholderType type_placeholder = PlaceholderType.PLACEHOLDER_NONE;

	public MedalsQuestsAdapter(Context c, ArrayList<Quest> items) {
		context = c;
		quests = items;

		quests_pair = new ArrayList<Pair<Quest,Quest>>();
		if (items != null && items.size() > 0) {
			buildPairs(items);
		} 
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so the list delivers no item clicks or selection for any of them.
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return type_placeholders_count;
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from adapter state, not position, so a recycled view always has the
		// layout of the current mode.
		return type_placeholder.ordinal();
	}

	public void buildPairs(ArrayList<Quest> items) {
		quests_pair.clear();
		// Each even index opens a pair with the quest after it; 3 quests give (0,1) and (2,null).
		for (int i = 0; i < items.size(); i++) {
			if (i % 2 == 0) {
				Pair<Quest,Quest> pair;
				try {
					// On the last item of an odd-length list, get(i + 1) throws and the catch
					// stores null as the second quest.
					pair = new Pair<Quest,Quest>(items.get(i), items.get(i + 1));
				} catch (Exception e) {
					pair = new Pair<Quest,Quest>(items.get(i), null);
				}

				quests_pair.add(pair);
			}
		}
	}

	@Override
	public boolean isEmpty() {
		return isEmpty;
	}

	@Override
	public int getCount() {
		return  type_placeholder ==  PlaceholderType.PLACEHOLDER_NONE && quests_pair != null ? quests_pair.size() : 1;
	}

	@Override
	public Pair<Quest,Quest> getItem(int position) {
		return quests_pair.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setQuests(ArrayList<Quest> items) {
		// Null or empty input keeps the old list and pairs but switches to the medals placeholder,
		// so getCount reports one row.
		if (items != null && items.size() > 0) {
			quests = items;
			buildPairs(quests);
			type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
		} else {
			type_placeholder = PlaceholderType.PLACEHOLDER_MEDALS;
		}

		isEmpty = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalsQuestsThumbHolder holder = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.medals_quests_pair_holder, null);
				holder = new MedalsQuestsThumbHolder(convertView, context);
				convertView.setTag(holder);
				break;

			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.medals_quests_empty_placeholder, null);
				MedalsQuestsEmptyHolder holder_placeholder = new MedalsQuestsEmptyHolder(convertView, context);
				convertView.setTag(holder_placeholder);
				break;
				
			default:
				break;
			}
		} else if (type_placeholder == PlaceholderType.PLACEHOLDER_NONE) {
			// In placeholder mode the recycled view holds a MedalsQuestsEmptyHolder, so this cast
			// is skipped and holder stays null.
			holder = (MedalsQuestsThumbHolder) convertView.getTag();
		}

		// Binding happens only in content mode, where one of the branches above has set holder.
		if (type_placeholder ==  PlaceholderType.PLACEHOLDER_NONE && quests_pair != null && quests_pair.size() > 0) {
			current_pair = getItem(position);
			holder.setQuests(current_pair);
		}
		
		
		return convertView;
	}

	public enum PlaceholderType {
		PLACEHOLDER_NONE,
		PLACEHOLDER_MEDALS
	}
	
}
