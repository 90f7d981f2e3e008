/*
 * Shows the notification list in a full-screen frame created in code, and logs NOTIFICATION_OPEN
 * to Flurry when it is created. onPostCreate adds a NotificationFragment on a fresh start, and
 * switchContent stacks any other fragment over it.
 */
package com.zalvivio.activities.notifications;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.fragments.notifications.NotificationFragment;

public class NotificationActivity extends OFCustomActivity {

	public static final int CLEAR_REQUEST_CODE = 12345;

	private static final int CONTENT_VIEW_ID = 10101010;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FlurryAgent.logEvent("NOTIFICATION_OPEN");

		FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);
		// The frame's id is CONTENT_VIEW_ID, the container that switchContent replaces into, so
		// the frame must be set here before onPostCreate runs.
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The notification list needs no id, so it is added on a fresh start; a recreated activity
		// keeps the fragments the system restored.
		if (savedInstanceState == null) {
			NotificationFragment nf = new NotificationFragment();
			switchContent(nf);
		}
	}

	public void switchContent(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(CONTENT_VIEW_ID, fragment, "TAG_FRAGMENT");
		// NotificationFragment is the base and gets no back-stack entry, so Back from it leaves
		// the activity.
		if (!(fragment instanceof NotificationFragment))
			ft.addToBackStack(null);
		ft.commit();
	}

}
