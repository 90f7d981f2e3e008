/*
 * Shows the recent feats feed with the search box and hooks its list into the tabs adapter.
 */
package com.zalvivio.fragments.feeds;

import android.os.Bundle;

import com.zalvivio.activities.MainActivity;

public class FreshScrollFragment extends FeatScrollFragment {

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set after super.onCreate but before onActivityCreated, where the search input is shown.
    isFeed = true;
  }

  @Override
  public void setUrl() {
    this.url = "/feats/recent.json";

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((MainActivity) getActivity()).mTabsAdapter.connectListView2(getListView());

  }

}
