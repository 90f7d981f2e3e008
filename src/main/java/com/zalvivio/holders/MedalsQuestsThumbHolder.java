/*
 * Fills a row of up to two quest thumbnails from a pair, in the same way as the feat thumbnail
 * row.
 */
package com.zalvivio.holders;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.zalvivio.R;
import com.zalvivio.models.Quest;
import com.zalvivio.views.OFMedalQuestThumbView;

public class MedalsQuestsThumbHolder {
	private Context context;
	public OFMedalQuestThumbView thumb_1;
	public OFMedalQuestThumbView thumb_2;

	public MedalsQuestsThumbHolder(View convertView, Context context) {
		this.context = context;
		this.thumb_1 = (OFMedalQuestThumbView) convertView.findViewById(R.id.thumb_1);
		this.thumb_2 = (OFMedalQuestThumbView) convertView.findViewById(R.id.thumb_2);
	}

	public void setQuests(Pair<Quest,Quest> quests){
		if (quests.first != null){
			thumb_1.setQuest(quests.first);
			thumb_1.setVisibility(View.VISIBLE);
		}else{
			// A null quest makes its slot INVISIBLE, not GONE, so the other thumbnail stays where
			// it is.
			thumb_1.setVisibility(View.INVISIBLE);	
		}
		if (quests.second != null){
			thumb_2.setQuest(quests.second);		
			thumb_2.setVisibility(View.VISIBLE);
		}else{
			thumb_2.setVisibility(View.INVISIBLE);
		}
	}
}
