/*
 * Shows a celebration screen after a photo is taken. The feat arrives as JSON in the intent, and
 * the photo comes from CameraActivity's static picture uri. onCreate picks a random title and
 * starts the entry animations. A touch that lifts calls animationExit, which plays the exit
 * animations, sets OFHelper.congratsDisplayed and runs exitActivity after 600 ms. That runnable
 * opens MedalActivity for the feat's last medal, or finishes when no medals are left. A Facebook
 * UiLifecycleHelper receives each lifecycle call and activity result, and Flurry sessions are
 * opened in onStart and closed in onStop.
 */
package com.zalvivio.activities.congrats;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivio.R;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.medals.MedalActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Feat;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class CongratsActivity extends SherlockActivity {
	private RelativeLayout background;
    private RelativeLayout backgroundBlack;
    private RelativeLayout imageContainer;
    private ImageView featImage;
    private Animation imageAnim;
    private TextView titleCongrats;
    private Animation titleAnim;
    private TextView missionText;
    private Animation missionAnim;
    private Animation backgroundAnim;
    private Feat current_feat;
    private UiLifecycleHelper uiHelper;
    
    private ImageView radialBg;
    private Animation radialAnimation;
    
    /**
     * exitOtherElemsAnim is shared by five views in animationExit, while exitBackgroundAnim is
     * used only on the background.
     */
    private Animation exitBackgroundAnim;
    private Animation exitOtherElemsAnim;
    
    private boolean pendingPublishInProgress = false;
    private static final List<String> PERMISSIONS =
    Arrays.asList("publish_actions");
	
    // Shows the last pending medal (if any), otherwise closes the screen
    private Runnable exitActivity = new Runnable() {
    	public void run() {
    		if(current_feat != null && current_feat.medals != null && current_feat.medals.size() > 0) {
	    		Intent medal_intent = new Intent(CongratsActivity.this, MedalActivity.class);
	            // Medals are taken from the end of the list. With medals [a, b], the first run
	            // shows b and leaves [a], the second shows a and leaves [], and the third
	            // finishes.
	            medal_intent.putExtra("current_medal", new Gson().toJson(current_feat.medals.get(current_feat.medals.size()-1)));
	            current_feat.medals.remove(current_feat.medals.size()-1);
	            startActivityForResult(medal_intent, MedalActivity.MEDAL_ACTIVITY_REQUEST_CODE);
    		} else {
    			finish();
    		}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.congrats_activity);
	    
	    FlurryAgent.logEvent("CAMERA_CONGRATS_OPEN");
	    
	    // The helper is created here and receives every later lifecycle call and activity result
	    // below, so it must exist before onResume runs.
	    uiHelper = new UiLifecycleHelper(this, null);
	    uiHelper.onCreate(savedInstanceState);
	    
	    // Every animation is loaded once and reused each time animationEnter or animationExit
	    // runs.
	    imageAnim = AnimationUtils.loadAnimation(this,R.anim.congrats_image);
	    titleAnim = AnimationUtils.loadAnimation(this,R.anim.congrats_title);
	    missionAnim = AnimationUtils.loadAnimation(this,R.anim.congrats_facebook_share);
	    backgroundAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_background_black);
	    radialAnimation = AnimationUtils.loadAnimation(this, R.anim.congrats_radial);
	    exitBackgroundAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_exit_background); 
	    exitOtherElemsAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_exit_other_elems);
	    
	    Gson gson = new Gson();
	    // current_feat stays null when the extra is absent. The mission text code and exitActivity
	    // both check for null before using it.
	    if(this.getIntent().getExtras() != null && this.getIntent().getExtras().getString("current_feat") != null) {
		    current_feat = gson.fromJson(this.getIntent().getExtras().getString("current_feat"), Feat.class);
	    }
	    
	    background = (RelativeLayout) findViewById(R.id.background);
	    
	    backgroundBlack = (RelativeLayout) findViewById(R.id.background_black);
	    
	    titleCongrats = (TextView) findViewById(R.id.title_congrats);
	    titleCongrats.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);	
		String[] congratsTitles = {"THAT'S SICK!", "YAY! WELL DONE!", "NICE PHOTO!", "NOW WE'RE TALKING!", "OH YEAH!", "YIPPEE!", "DAMN!", "YOU'RE GOOD!", "YOU ROCK!", "THAT'S THE JOB!", "LIKE A CHAMP!", "HOORAY!", "WOOHOO!", "YOU NAILED IT!", "OH WOW!", "SO RAD SO COOL!", "AHH, THAT'S THE STUFF!", "CONGRATS!"};
		Random random = new Random();
		// nextInt(length) returns an index from 0 to 17 for the 18 titles, so each title is
		// equally likely.
		titleCongrats.setText(congratsTitles[random.nextInt(congratsTitles.length)]);
	    
	    radialBg = (ImageView) findViewById(R.id.radial_bg);
	    
	    missionText = (TextView) findViewById(R.id.mission_text);
	    missionText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
	    
	    // Without a past-tense text, the view keeps its layout visibility and the bold font. With
	    // one, it switches to the regular font and reads "You " followed by that text.
	    if(current_feat != null && current_feat.past_tense != null) {
		    missionText.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
		    missionText.setText("You " + current_feat.past_tense);
		    missionText.setVisibility(View.VISIBLE);
	    }
	    
	    imageContainer = (RelativeLayout) findViewById(R.id.image_container);
	    
	    featImage = (ImageView) findViewById(R.id.feat_image);
	    // The uri is read from a static field on CameraActivity, so it must be set before this
	    // screen starts.
	    featImage.setImageURI(CameraActivity.picture_uri);
	    
	    animationEnter();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event){
		// Consumes every touch event. Only the up that ends a touch starts the exit animation and
		// posts an exitActivity run, so every tap takes one more medal or finishes.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			animationExit();
		}
		return true;
	}
	
	public void animationEnter() {
		featImage.startAnimation(imageAnim);
		titleCongrats.startAnimation(titleAnim);
		missionText.startAnimation(missionAnim);
		backgroundBlack.startAnimation(backgroundAnim);
		radialBg.startAnimation(radialAnimation);
	}
	
	public void animationExit() {
		OFHelper.congratsDisplayed = true;
		// One Animation instance is started on five views, so they all play it together.
		featImage.startAnimation(exitOtherElemsAnim);
		imageContainer.startAnimation(exitOtherElemsAnim);
		missionText.startAnimation(exitOtherElemsAnim);
		titleCongrats.startAnimation(exitOtherElemsAnim);
		radialBg.startAnimation(exitOtherElemsAnim);
		background.startAnimation(exitBackgroundAnim);
		
		Handler myHandler = new Handler();
	    // The 600 ms delay lets the exit animations play before a medal opens or the activity
	    // finishes. A new Handler posts to the looper of the calling thread, which here is the UI
	    // thread.
	    myHandler.postDelayed(exitActivity, 600);
	}
	
	/**
	 * When the session is open, links it to the account through OFClient. If the response JSON has
	 * a "user" object, that user is saved to settings; a failure shows a toast.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        if (session.isOpened() && !session.isClosed()) {
	        	OFClient.addFacebookToAccount(session, new OFAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {					  
						Gson gson = new Gson();
						JsonParser jsonParser = new JsonParser();
						JsonObject object = jsonParser.parse(response).getAsJsonObject();
						if(object.has("user")) {
							User u = gson.fromJson(object.get("user").getAsJsonObject(),User.class);
							if(u != null) {
								OFHelper.helper().saveUserToSettings(u);
							}
						}
						
					}
	
					@Override
					public void onFailure(Throwable throwable, String response) {
						Toast.makeText(CongratsActivity.this, "An error has occurred", Toast.LENGTH_LONG).show();
					}
				});
	        
	        }
	    }
	};
	
	/**
	 * Returns false at the first element missing from superset. An empty subset returns true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    // The session opened here is closed in onStop, so together they bracket the time the
	    // screen is visible.
	    FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Every result, MedalActivity's included, is handed only to the Facebook helper.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	}
	
}
