/*
 * Hosts the like list for one feat id in a full-screen frame built in code. onCreate reads the id
 * and builds the frame, and onPostCreate, which runs after it, places a LikeFragment carrying that
 * id through switchContent.
 */
package com.zalvivio.activities.likes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.fragments.likes.LikeFragment;

public class LikeActivity extends OFCustomActivity {

	private static final int CONTENT_VIEW_ID = 10101010;

	private int current_feat_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getInt yields 0 when the key is absent, and onPostCreate then adds no fragment, leaving
		// the frame empty.
		current_feat_id = getIntent().getExtras().getInt("current_feat_id");

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (current_feat_id > 0) {
			LikeFragment lf = new LikeFragment();
			lf.current_feat_id = current_feat_id;
			switchContent(lf);
		}
	}

	public void switchContent(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(CONTENT_VIEW_ID, fragment, "TAG_FRAGMENT");
		// LikeFragment is the base screen and gets no back-stack entry; any other fragment is
		// stacked over it for Back.
		if (!(fragment instanceof LikeFragment))
			ft.addToBackStack(null);
		ft.commit();
	}

}
