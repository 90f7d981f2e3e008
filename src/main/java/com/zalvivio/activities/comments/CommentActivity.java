/*
 * Hosts a comment screen for one feat. onCreate reads the feat id from the launching intent and
 * installs a full-screen FrameLayout with a fixed id. onPostCreate, which runs after onCreate,
 * then puts a CommentFragment for that id into the frame. Later fragments go into the same frame
 * through switchContent. A result that returns with the camera login request code is passed to the
 * main activity's logged method.
 */
package com.zalvivio.activities.comments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.fragments.comments.CommentFragment;
import com.zalvivio.helpers.OFHelper;

public class CommentActivity extends OFCustomActivity {

	private int current_feat_id;
	
	private static final int CONTENT_VIEW_ID = 10101010;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	FlurryAgent.logEvent("PHOTO_OPEN");
        
    	super.onCreate(savedInstanceState);
    	
    	// The launching intent must carry extras. A missing current_feat_id key yields 0, and
    	// onPostCreate then adds no fragment, so the frame stays empty.
    	current_feat_id = this.getIntent().getExtras().getInt("current_feat_id", 0);
    	
    	this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	    	
    	FrameLayout frame = new FrameLayout(this);
        // switchContent targets this fixed id when it replaces the frame's content.
        frame.setId(CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      
      if (current_feat_id > 0) {
	      CommentFragment cf = new CommentFragment();
	      cf.current_feat_id = current_feat_id;
	      switchContent(cf);
      }
    }
    
    public void switchContent(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(CONTENT_VIEW_ID, fragment, "TAG_FRAGMENT");
        // A CommentFragment is placed without a back stack entry, so Back leaves the activity
        // instead of returning to an empty frame. Any other fragment is stacked, so Back returns
        // to the previous one.
        if (!(fragment instanceof CommentFragment)) {
        	ft.addToBackStack(null);
        }
        ft.commit();
    }
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   
	   if(requestCode == CameraActivity.LOGGED_FROM_CAMERA) {
		   OFHelper.helper().getMainActivity().logged();
	   }
	   
	} 
	
	
}
