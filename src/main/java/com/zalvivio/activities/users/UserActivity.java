/*
 * Shows one user's profile. onCreate reads the user id from the intent extras, hides the inherited
 * right button when the profile is not the signed-in user's, and installs a FrameLayout built in
 * code; onPostCreate then places a UserFragment in it. When a preferences screen launched from
 * here reports a logout, the activity returns LOGOUT_OK to its own caller and closes.
 */
package com.zalvivio.activities.users;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.preferences.PreferencesActivity;
import com.zalvivio.fragments.users.UserFragment;
import com.zalvivio.helpers.OFHelper;

public class UserActivity extends OFCustomActivity {
	private static final int CONTENT_VIEW_ID = 10101010;
	/**
	 * onActivityResult compares against PreferencesActivity's codes, not these; LOGOUT_OK here is
	 * the value this activity hands back to whoever started it.
	 */
	public static int LOGOUT_REQUEST_CODE = 6868;
	public static int LOGOUT_OK = 6969;
	
	private int current_user_id;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		activityType = OFActivityType.ACTIVITY_USER;
        super.onCreate(savedInstanceState);
        
        current_user_id = getIntent().getExtras().getInt("current_user_id", 0);
        
        // With no signed-in user the button stays visible; INVISIBLE keeps the space it occupies
        // in the layout.
        if ((OFHelper.helper().me != null) && (current_user_id !=  OFHelper.helper().me.id))
        	rightButton.setVisibility(View.INVISIBLE);
        
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// With a missing or zero id, no fragment is added and the container stays empty.
		if (current_user_id > 0) {
			UserFragment uf = new UserFragment();
		    uf.current_user_id = current_user_id;
		    switchContent(uf);
		}
	}
	
	public void switchContent(Fragment fragment) {
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    ft.replace(CONTENT_VIEW_ID, fragment, "TAG_FRAGMENT");
	    // UserFragment is the root screen and stays off the back stack, so Back closes the
	    // activity; any other fragment is stacked.
	    if (!(fragment instanceof UserFragment)) 
	    	ft.addToBackStack(null);
	    ft.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		if (requestCode == PreferencesActivity.LOGOUT_REQUEST_CODE) {
			if(resultCode == PreferencesActivity.LOGOUT_OK) {
				// Passes the logout on to the activity that started this one, then closes; other
				// preference results are ignored.
				setResult(LOGOUT_OK);
				finish();
			} 
		} 
	    else if (requestCode == CameraActivity.LOGGED_FROM_CAMERA) {
	        OFHelper.helper().getMainActivity().logged();
	    }
	}
}
