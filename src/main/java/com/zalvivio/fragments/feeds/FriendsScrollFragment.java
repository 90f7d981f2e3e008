/*
 * Shows the feed of feats from friends' activity, with the search box and friends mode in the
 * full-size adapter.
 */
package com.zalvivio.fragments.feeds;

import android.os.Bundle;

import com.zalvivio.activities.MainActivity;

public class FriendsScrollFragment extends FeatScrollFragment {
	
	public void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate and are read when onActivityCreated builds the
		// adapter.
		this.isFeed = true;
		this.type = FeatScrollFragment.Type.TYPE_FRIENDS;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setUrl() {
		this.url = "/activities/feats.json";
		
	}
	
	 @Override
	  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
      	((MainActivity) getActivity()).mTabsAdapter.connectListView0(getListView());
      	
	 }

}
