/*
 * Hosts one quest screen in a full-size FrameLayout built in code, and fills it in onPostCreate
 * with either a quest detail fragment or a feed of feats for a quest, depending on the launching
 * intent. onCreate reads the intent extras into fields, onPostCreate reads those fields to pick
 * the fragment, and switchContent swaps fragments inside the container. A login finished from the
 * camera screen is passed on to the main activity.
 */
package com.zalvivio.activities.quests;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.fragments.feeds.FeatsForQuestForUserScrollFragment;
import com.zalvivio.fragments.quests.QuestFragment;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Quest;

public class QuestActivity extends OFCustomActivity {
	/**
	 * Id given to the code-built container; every fragment transaction here targets it, so it must
	 * be set before any switchContent call.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;

	private int current_quest_id;
	private Quest current_quest;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing, which later selects the feats feed instead of
        // the quest detail.
        current_quest_id = intent.getIntExtra("current_quest_id", 0);
        // The quest arrives as JSON and is parsed with Gson; without the extra, current_quest
        // stays null and the feed fragment receives null.
        if (intent.getStringExtra("current_quest") != null) 
        	current_quest = new Gson().fromJson(getIntent().getStringExtra("current_quest"), Quest.class);
        
        FlurryAgent.logEvent("QUEST_OPEN");
        
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// A positive id takes priority over the JSON quest; for example, id 12 shows QuestFragment
		// even if current_quest was also sent.
		if (current_quest_id > 0) {
			QuestFragment qf = new QuestFragment();
			qf.quest_id = current_quest_id;
		    switchContent(qf);
		} else {
			FeatsForQuestForUserScrollFragment qf = new FeatsForQuestForUserScrollFragment();
			qf.currentQuest = current_quest;
			switchContent(qf);
		}
	}
	
	public void switchContent(Fragment fragment) {
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(CONTENT_VIEW_ID, fragment, "TAG_FRAGMENT");
	    // The two starting fragments stay off the back stack so Back leaves the activity rather
	    // than revealing an empty container; any other fragment is stacked, so Back returns to the
	    // one before it.
	    if (!(fragment instanceof QuestFragment) && !(fragment instanceof FeatsForQuestForUserScrollFragment)) 
		    ft.addToBackStack(null);
	    ft.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
	    if (requestCode == CameraActivity.LOGGED_FROM_CAMERA) {
	        OFHelper.helper().getMainActivity().logged();
	    }
	}
}
