/*
 * Lists feats fetched from the server in either a full-size or a thumbnail adapter, with
 * subclasses choosing the url and the flags. onActivityCreated builds the adapter once, loads from
 * cache when possible and shows the search box only for feeds. parseRequestResponse turns the
 * response into items, and didParseResponse updates the notification icon in MainActivity and
 * passes items to the adapter through reloadData.
 */
package com.zalvivio.fragments.feeds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvivio.R;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.search.SearchActivity;
import com.zalvivio.adapters.FeatScrollAdapter;
import com.zalvivio.adapters.FeatThumbScrollAdapter;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.models.Feat;
import com.zalvivio.rest.OFClient;

import java.util.ArrayList;

public class FeatScrollFragment extends OFOnlineListFragment {

  /**
   * Mode passed on to FeatScrollAdapter; the thumbnail adapter ignores it.
   */
  public enum Type {
    TYPE_FRIENDS, TYPE_USER
  }

  protected Type type;
  /**
   * Chooses FeatThumbScrollAdapter over FeatScrollAdapter; subclasses must set it before
   * onActivityCreated.
   */
  protected boolean isThumb;
  /**
   * When true the search input is shown above the list; subclasses set it in onCreate.
   */
  protected boolean isFeed;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The adapter is created only once, so isThumb and type are read on the first call only.
    if (adapter == null && !isThumb) {

      adapter = new FeatScrollAdapter(getActivity(), items);
      configureAdapterType();
    } else if (adapter == null && isThumb) {
      adapter = new FeatThumbScrollAdapter(getActivity(), items);
    }

    setListAdapter(adapter);

    refreshListView(OFClient.OFCachePolicy.FROM_CACHE_IF_EXISTS);

    // For feeds the search input opens SearchActivity when tapped.
    if (isFeed) {
      missionSearchInputViewStub.setVisibility(View.VISIBLE);
      view.findViewById(R.id.mission_search_input).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startActivity(new Intent(getActivity(), SearchActivity.class));
        }
      });
    } else {
      missionSearchInputViewStub.setVisibility(View.GONE);
    }
  }

  private void configureAdapterType() {
    // With type left null the adapter keeps its own default mode.
    if (this.type == Type.TYPE_USER) {
      ((FeatScrollAdapter) this.adapter).type = FeatScrollAdapter.Type.TYPE_USER;
    } else if (this.type == Type.TYPE_FRIENDS) {
      ((FeatScrollAdapter) this.adapter).type = FeatScrollAdapter.Type.TYPE_FRIENDS;
    }
  }

  @Override
  public void parseRequestResponse(JsonObject requestResponseJSON, boolean fromCache) {
    super.parseRequestResponse(requestResponseJSON, fromCache);
    try {
      // Keys are checked in order, so "photos" wins over "feats", and a single "feat" becomes a
      // one-item list; with none of them items is left unchanged.
      if (requestResponseJSON.has("photos")) {
        items = gson.fromJson(requestResponseJSON.getAsJsonArray("photos"), new TypeToken<ArrayList<Feat>>() {
        }.getType());
      } else if (requestResponseJSON.has("feats")) {
        items = gson.fromJson(requestResponseJSON.getAsJsonArray("feats"), new TypeToken<ArrayList<Feat>>() {
        }.getType());
      } else if (requestResponseJSON.has("feat")) {
        items = new ArrayList<>();
        items.add(gson.fromJson(requestResponseJSON.getAsJsonObject("feat"), Feat.class));
      }
    } catch (JsonParseException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void didParseResponse(boolean fromCache) {
    super.didParseResponse(fromCache);

    if (getActivity() instanceof MainActivity) {
      ((MainActivity) getActivity()).updateNotificationIcon(unread_notifications_count);
    }

    reloadData();
  }

  private void reloadData() {

    Feat.didMap(items, getActivity());

    // Page 0 or 1 replaces the adapter's feats; higher pages append to them, in both adapters.
    if (!isThumb) {
      if (page == 0 || page == 1) {
        ((FeatScrollAdapter) adapter).setFeats(items);
      } else {
        ((FeatScrollAdapter) adapter).addFeats(items);
      }
    } else {
      if (page == 0 || page == 1) {
        ((FeatThumbScrollAdapter) adapter).setFeats(items);
      } else {
        ((FeatThumbScrollAdapter) adapter).addFeats(items);
      }
    }
    adapter.notifyDataSetChanged();
  }
}
