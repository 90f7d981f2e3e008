/*
 * Hosts the medals-and-quests screen for one user id in a full-screen frame created in code;
 * onPostCreate adds a MedalsQuestsFragment carrying that id through switchContent.
 */
package com.zalvivio.activities.medals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.fragments.medals.MedalsQuestsFragment;

public class MedalsQuestsActivity extends OFCustomActivity {

	private static final int CONTENT_VIEW_ID = 10101010;

	private int current_user_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing key gives 0, which makes onPostCreate skip the fragment and leave the frame
		// empty.
		current_user_id = getIntent().getExtras().getInt("current_user_id");

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (current_user_id > 0) {
			MedalsQuestsFragment mf = new MedalsQuestsFragment();
			mf.current_user_id = current_user_id;
			switchContent(mf);
		}
	}

	public void switchContent(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(CONTENT_VIEW_ID, fragment, "TAG_FRAGMENT");
		// MedalsQuestsFragment goes in as the base screen without a back-stack entry; other
		// fragments are stacked for Back.
		if (!(fragment instanceof MedalsQuestsFragment))
			ft.addToBackStack(null);
		ft.commit();
	}

}
