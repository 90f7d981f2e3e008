/*
 * Shows a scrolling list of feats, or a single placeholder row when a load returns nothing; which
 * placeholder appears depends on the feed type the caller set. setFeats chooses between content
 * and placeholder, getCount and getItemViewType follow that choice, and getView inflates the
 * matching layout. Each FeatScrollHolder learns its row position so deleteFeat can remove that
 * feat later, and refreshes run on the UI thread through the overridden notifyDataSetChanged.
 */
package com.zalvivio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.holders.FeatScrollHolder;
import com.zalvivio.holders.FeatScrollNoFollowingHolder;
import com.zalvivio.models.Feat;
import com.zalvivio.models.User;

import java.util.ArrayList;

public class FeatScrollAdapter extends BaseAdapter {
	/**
	 * One view type per placeholder value, ordinals 0 to 2, which the switch in getView maps to
	 * layouts.
	 */
	private static final int type_placeholders_count = PlaceholderType.values().length;

	public boolean isEmpty = true;
	
	private Context context;
	private ArrayList<Feat> feats;
	private Feat current_feat;
	
	/**
	 * Must be set before setFeats receives an empty list, because that is the moment the
	 * placeholder is chosen from it.
	 */
	public Type type = Type.TYPE_OTHERS;
	private PlaceholderType type_placeholder = PlaceholderType.PLACEHOLDER_NONE;

	public User user;
	
	public FeatScrollAdapter(Context context, ArrayList<Feat> items) {
		this.context = context;
		feats = items;
	}
	
	public void notifyDataSetChanged() {
		((Activity) context).runOnUiThread(new Runnable() {
			   public void run() {
				   FeatScrollAdapter.super.notifyDataSetChanged();
			   }
		});
	}
	
	private void setUpPlaceHolderType() {
		// TYPE_OTHERS matches no branch and leaves the current placeholder unchanged.
		if (type == Type.TYPE_FRIENDS)
			type_placeholder = PlaceholderType.PLACEHOLDER_NO_FOLLOWERS;
		else
		if (type == Type.TYPE_USER)
			type_placeholder = PlaceholderType.PLACEHOLDER_USER;
		else
		if (type == Type.TYPE_MISSION)
			type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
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
		// Every row shares one type, taken from adapter state rather than position, so a recycled
		// view handed back by the list was built for the current mode and the tag cast in getView
		// matches it.
		return type_placeholder.ordinal();
	}

	public void setFeats(ArrayList<Feat> items) {
		// Non-empty results clear any placeholder; null or empty results keep the old list and
		// switch to the placeholder for the feed type.
		if (items != null && items.size() > 0) {
			type_placeholder = PlaceholderType.PLACEHOLDER_NONE;
			feats = items;
		} else {
			setUpPlaceHolderType();
		}

		isEmpty = false;
	}
	
	public void addFeats(ArrayList<Feat> items) {
		// Appends in place to the current list object, which may be the caller's list; nothing is
		// added if no list was set yet.
		if (feats != null && items != null && items.size() > 0)
			feats.addAll(items);
				
		isEmpty = false;
	}
	
	@Override
	public int getCount() {
		// Placeholder mode or a null list reports exactly one row, the placeholder.
		return type_placeholder ==  PlaceholderType.PLACEHOLDER_NONE && feats != null ? feats.size() : 1;
	}

	@Override
	public Feat getItem(int position) {
		return feats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeatScrollHolder holder = null;
		if (convertView == null) {
			switch (getItemViewType(position)) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.feat_holder, null);
				holder = new FeatScrollHolder(convertView, context, true, this);
				convertView.setTag(holder);
				break;
				
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.following_empty_placeholder, null);
				FeatScrollNoFollowingHolder noFollowersHolder = new FeatScrollNoFollowingHolder(convertView, context);
				// The list's separator lines are also removed while this placeholder fills it.
				convertView.setTag(noFollowersHolder);
				((ListView)parent).setDivider(null);
				break;

			case 2:
				
				// The signed-in user viewing their own profile gets a separate empty layout;
				// another user's profile, or no signed-in user, gets the other one.
				if (OFHelper.helper().me != null && user != null && OFHelper.helper().me.id == user.id) {
					convertView = LayoutInflater.from(context).inflate(R.layout.user_empty_me_placeholder, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.user_empty_placeholder, null);
				}
				break;
				
			default:
				break;
			}
		} else if (type_placeholder ==  PlaceholderType.PLACEHOLDER_NONE)
			holder = (FeatScrollHolder) convertView.getTag();

		// Placeholder rows receive no binding; the holder is only created or read in content mode.
		if (type_placeholder ==  PlaceholderType.PLACEHOLDER_NONE && feats != null && feats.size() > 0) {
			current_feat = getItem(position);
			holder.setFeat(current_feat);
			// Stored so deleteFeat knows which index to remove.
			holder.position = position;
		}
		return convertView;
	}

	public void deleteFeat(FeatScrollHolder holder) {
		// A position at or past the end is ignored; for example, position 5 with 5 feats removes
		// nothing.
		if (feats != null && holder.position < feats.size()) {
			feats.remove(holder.position);
			notifyDataSetChanged();
		}
	}
	
	public enum PlaceholderType {
		PLACEHOLDER_NONE,
		PLACEHOLDER_NO_FOLLOWERS,
		PLACEHOLDER_USER
	}

	public enum Type {
		TYPE_MISSION,
		TYPE_FRIENDS,
		TYPE_USER,
		TYPE_OTHERS
	}
	
}
