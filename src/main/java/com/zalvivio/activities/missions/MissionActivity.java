/*
 * Hosts one mission, chosen by id, in a full-screen frame created in code. onCreate reads the id
 * and logs MISSION_OPEN to Flurry. onPostCreate adds a MissionFragment with that id through
 * switchContent, and a result coming back from the camera flow is passed on to the main activity
 * through OFHelper.
 */
package com.zalvivio.activities.missions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.fragments.missions.MissionFragment;
import com.zalvivio.helpers.OFHelper;

public class MissionActivity extends OFCustomActivity {

	private static final int CONTENT_VIEW_ID = 10101010;

	private int current_mission_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getIntExtra defaults to 0, so an Intent without the id adds no fragment in onPostCreate.
		current_mission_id = getIntent().getIntExtra("current_mission_id", 0);

		FlurryAgent.logEvent("MISSION_OPEN");

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (current_mission_id > 0) {
			MissionFragment mf = new MissionFragment();
			// mission_id is set on the fragment before the transaction commits, so the value is
			// already in place when the fragment is created.
			mf.mission_id = current_mission_id;
			switchContent(mf);
		}
	}

	public void switchContent(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(CONTENT_VIEW_ID, fragment, "TAG_FRAGMENT");
		if (!(fragment instanceof MissionFragment))
			ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only CameraActivity.LOGGED_FROM_CAMERA calls logged() on the main activity; resultCode and data are not
		// checked.
		if (requestCode == CameraActivity.LOGGED_FROM_CAMERA) {
			OFHelper.helper().getMainActivity().logged();
		}
	}

}
