/*
 * Plays the app's own screen transitions when this activity opens and when it is left, and keeps
 * an analytics session open while the activity is started. Subclasses get both as long as they
 * call through to each lifecycle method.
 */
package com.zalvivio.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.zalvivio.R;

/**
 * Base activity with the app's transitions and analytics session, for screens that set up their
 * own action bar.
 */
public class OFGenericActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super so that this activity's entrance uses the open animations.
        this.overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause so the reverse animations apply when another activity covers or replaces
        // this one.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }
}
