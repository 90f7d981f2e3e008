/*
 * Shows the trending feats feed for the device's current day. Each url build sends the default
 * time zone id and the local time, and a response with an "event" fills a header that stays hidden
 * until one arrives.
 */
package com.zalvivio.fragments.feeds;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.models.Event;
import com.zalvivio.views.OFFotdHeaderView;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HotScrollFragment extends FeatScrollFragment {

  private Event event;
  private OFFotdHeaderView fotdHeader;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.isFeed = true;
  }

  @Override
  public void setUrl() {

    // The server gets the device zone id together with the current time printed as year/month/day
    // hour:minute:second.
    TimeZone tz = TimeZone.getDefault();
    DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy/MM/dd HH:mm:ss");
    DateTime date = new DateTime();

    // put is called on each setUrl, so each refresh sends the current time under the same keys.
    params.put("timezone", tz.getID());
    params.put("day", fmt.print(date));

    this.url = "/feats/trending_new.json";
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The header is created once, hidden and added before super sets the adapter; only
    // didParseResponse makes it visible.
    if (fotdHeader == null) {
      fotdHeader = new OFFotdHeaderView(getActivity(), null, getListView());
      fotdHeader.setVisibility(View.GONE);
      getListView().addHeaderView(fotdHeader);
    }

    super.onActivityCreated(savedInstanceState);
    ((MainActivity) getActivity()).mTabsAdapter.connectListView1(getListView());
  }

  @Override
  public void parseRequestResponse(JsonObject requestResponseJSON, boolean fromCache) {
    super.parseRequestResponse(requestResponseJSON, fromCache);

    // event is never cleared, so a response without "event" keeps the last one shown in the
    // header.
    if (requestResponseJSON.has("event")) {
      JsonObject eventJSON = requestResponseJSON.getAsJsonObject("event");
      event = gson.fromJson(eventJSON, Event.class);
    }

  }

  @Override
  public void didParseResponse(boolean fromCache) {
    super.didParseResponse(fromCache);

    if (event != null) {
      fotdHeader.setEvent(event);
      fotdHeader.setVisibility(View.VISIBLE);
    }
  }

}
