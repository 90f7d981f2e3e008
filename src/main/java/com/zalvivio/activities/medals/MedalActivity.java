/*
 * Shows one unlocked medal full screen with entry animations, then closes on a tap. onCreate
 * parses the medal from the Intent, fills the title, name, description and image views, and starts
 * animationEnter. onTouchEvent calls animationExit on a finger lift, which sets
 * OFHelper.congratsDisplayed, starts the exit animations and posts exitActivity to finish after
 * 600 ms. onStart and onStop open and close a Flurry session.
 */
package com.zalvivio.activities.medals;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.R;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Medal;

/*
 * Classe qui affiche la médaille débloquée avec une animation ;
 * un toucher sur l'écran lance l'animation de sortie puis ferme l'activité.
 */
public class MedalActivity extends SherlockActivity {

	public static final int MEDAL_ACTIVITY_REQUEST_CODE = 1015;

	/**
	 * Each Animation is loaded once in onCreate, and several are shared: descriptionAnim runs on
	 * both the name and the description, and exitOtherElemsAnim runs on five views.
	 */
	private Animation backgroundAnim, imageAnim, titleAnim, descriptionAnim, radialAnimation, exitOtherElemsAnim, exitBackgroundAnim;
	private Medal current_medal;

	private RelativeLayout background, backgroundBlack;
	private ImageView radialBg, medalImage;
	private TextView titleText, medalNameText, medalDescription;

	/**
	 * Posted by animationExit with a 600 ms delay so the exit animations can play before the
	 * activity closes.
	 */
	private Runnable exitActivity = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.medal_activity);

		FlurryAgent.logEvent("MEDAL_ACTIVITY_OPEN");

		imageAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_image);
		titleAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_title);
		descriptionAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_facebook_share);
		radialAnimation = AnimationUtils.loadAnimation(this, R.anim.congrats_radial);
		backgroundAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_background_black);
		exitBackgroundAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_exit_background);
		exitOtherElemsAnim = AnimationUtils.loadAnimation(this, R.anim.congrats_exit_other_elems);

		// The medal comes as a Gson JSON string under "current_medal"; with no extras or no such
		// key current_medal stays null, and each later use checks for null.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("current_medal") != null)
			current_medal = new Gson().fromJson(getIntent().getExtras().getString("current_medal"), Medal.class);

		background = (RelativeLayout) findViewById(R.id.background);
		backgroundBlack = (RelativeLayout) findViewById(R.id.background_black);
		radialBg = (ImageView) findViewById(R.id.radial_bg);

		titleText = (TextView) findViewById(R.id.title_congrats);
		titleText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

		medalDescription = (TextView) findViewById(R.id.medal_description);
		medalDescription.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

		String s;
		// Quest medals get the quest unlock title and succeed_description_new; other medals get
		// the random unlock title and first_description. Without a medal only that title shows.
		if (current_medal != null && current_medal.isMedalQuest()) {
			s = getString(R.string.medal_quest_unlock).toUpperCase();
			medalDescription.setText(current_medal.succeed_description_new);
		}
		else {
			s = getString(R.string.medal_random_unlock).toUpperCase();
			if (current_medal != null)
				medalDescription.setText(current_medal.first_description);
		}
		titleText.setText(s);
		medalNameText = (TextView) findViewById(R.id.medal_title_text);
		medalNameText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);

		if (current_medal != null) {
			medalNameText.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
			medalNameText.setText(current_medal.showname.toUpperCase());
			medalNameText.setVisibility(View.VISIBLE);
		}
		else
			medalNameText.setVisibility(View.GONE);

		medalImage = (ImageView) findViewById(R.id.medal_image);

		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(current_medal != null ? current_medal.remote_image_large : null, medalImage);

		// Runs last, once every view has been found and filled, since animationEnter starts
		// animations on those fields.
		animationEnter();
	}

	/**
	 * Starts six entry animations in one call; the name and the description share descriptionAnim,
	 * so they start together.
	 */
	public void animationEnter() {
		titleText.startAnimation(titleAnim);
		medalImage.startAnimation(imageAnim);
		medalNameText.startAnimation(descriptionAnim);
		backgroundBlack.startAnimation(backgroundAnim);
		medalDescription.startAnimation(descriptionAnim);
		radialBg.startAnimation(radialAnimation);
	}

	public void animationExit() {
		// The flag is set as soon as the exit starts, before the delayed finish() runs.
		OFHelper.congratsDisplayed = true;
		medalImage.startAnimation(exitOtherElemsAnim);
		medalNameText.startAnimation(exitOtherElemsAnim);
		medalDescription.startAnimation(exitOtherElemsAnim);
		titleText.startAnimation(exitOtherElemsAnim);
		radialBg.startAnimation(exitOtherElemsAnim);

		// Only the background gets its own exit animation; the other five views share
		// exitOtherElemsAnim.
		background.startAnimation(exitBackgroundAnim);

		// A Handler built on the UI thread posts to that thread's looper, and onTouchEvent runs on
		// the UI thread; after 600 ms exitActivity calls finish().
		Handler myHandler = new Handler();
		myHandler.postDelayed(exitActivity, 600);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the up that ends a touch starts the exit, so one tap posts one delayed finish().
		// Returning true consumes every event.
		if (event.getAction() == MotionEvent.ACTION_UP)
			animationExit();
		return true;
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The session opened here is closed in onStop, so it covers the time the activity is
		// started.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
