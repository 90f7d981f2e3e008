/*
 * Lists the signed-in user's feats for one quest, with a quest header above the list that is
 * filled after each response.
 */
package com.zalvivio.fragments.feeds;

import android.os.Bundle;

import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Quest;
import com.zalvivio.views.OFQuestHeaderView;

public class FeatsForQuestForUserScrollFragment extends FeatScrollFragment {

  private OFQuestHeaderView questHeader;
  public Quest currentQuest;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setUrl() {
    // Both currentQuest and the signed-in user must be set before the url is built, or this throws
    // NullPointerException.
    url = String.format("/feats.json?quest_id=%s&user_id=%s", currentQuest.id, OFHelper.helper().me.id);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The header is added once, before super sets the list adapter.
    if (questHeader == null) {
      questHeader = new OFQuestHeaderView(getActivity(), null);
      questHeader.isQuestHeaderForUser = true;
      getListView().addHeaderView(questHeader);
    }

    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void didParseResponse(boolean fromCache) {
    super.didParseResponse(fromCache);

    if (questHeader != null) {
      questHeader.setQuest(currentQuest);
    }
  }
}
