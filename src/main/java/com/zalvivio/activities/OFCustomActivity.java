/*
 * Serves as the base activity that builds one of three custom action-bar layouts, chosen by
 * activityType. A subclass must set that field before calling super.onCreate. It also creates a
 * pull-to-refresh attacher and a disk cache for each instance and applies open and close
 * transitions. An analytics session is opened in onStart and closed in onStop. On an uncaught
 * exception it clears the disk cache and then hands the exception to the default handler.
 */
package com.zalvivio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.zalvivio.R;
import com.zalvivio.activities.friends.FindFriendsActivity;
import com.zalvivio.helpers.OFDiskCache;
import com.zalvivio.helpers.OFHelper;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class OFCustomActivity extends SherlockFragmentActivity implements Thread.UncaughtExceptionHandler {

    protected static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    public PullToRefreshAttacher mPullToRefreshAttacher;
    
    public enum OFActivityType {
        ACTIVITY_MAIN,
        ACTIVITY_BACK,
        ACTIVITY_USER,
    }

    /**
     * Read only once, in setUpActionBar during onCreate. Changing it later has no effect on the
     * bar that was built.
     */
    public OFActivityType activityType = OFActivityType.ACTIVITY_BACK;
    public View customActionBarView;
    /**
     * The button fields depend on the type. titleButton is set for BACK and USER, rightButton for
     * USER and MAIN, and logoButton only for MAIN. Fields for other types stay null.
     */
    public Button titleButton;
    private ImageButton backButton;
    public ImageButton rightButton;
    public ImageButton logoButton;

    private OFDiskCache diskCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.activity_open_translate,R.anim.activity_close_scale);
        setUpActionBar();
        mPullToRefreshAttacher = new PullToRefreshAttacher(this);
        // Kept so that uncaughtException can clear this cache.
        diskCache = OFDiskCache.cache(this, 1);
    }

    protected void setUpActionBar() {
        if (activityType == OFActivityType.ACTIVITY_BACK) {
            customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_back, null);
            titleButton = (Button)customActionBarView.findViewById(R.id.title_button);
            titleButton.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
            titleButton.setText(getTitle());
            // A resource id of 0 removes the button's background, so the title shows as plain
            // text.
            titleButton.setBackgroundResource(0);
            backButton = (ImageButton)customActionBarView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back first pops a fragment from this activity's back stack. Only when the
                    // stack is empty does it finish the activity.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        finish();
                    }
                }
            });
            getSupportActionBar().setCustomView(customActionBarView);
        } else if (activityType == OFActivityType.ACTIVITY_USER) {
            customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_user, null);
            titleButton = (Button)customActionBarView.findViewById(R.id.title_button);
            titleButton.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
            titleButton.setText(getTitle());
            titleButton.setBackgroundResource(0);
            backButton = (ImageButton)customActionBarView.findViewById(R.id.back_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getSupportFragmentManager().popBackStack();
                    } else {
                        finish();
                    }
                }
            });
            rightButton = (ImageButton)customActionBarView.findViewById(R.id.right_button);
            // The add-friends button appears only for a logged-in user. INVISIBLE, unlike GONE,
            // keeps the button's space, so the title layout does not shift.
            if(OFHelper.helper().me != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setImageResource(R.drawable.actionbar_btn_addfriends);
                rightButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent find_friends_intent = new Intent(getBaseContext(), FindFriendsActivity.class);
                        startActivity(find_friends_intent); 
                    }
                });
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }
            getSupportActionBar().setCustomView(customActionBarView);
        } else if (activityType == OFActivityType.ACTIVITY_MAIN) {
            // Only looks up the two buttons here. MainActivity.loadButtons sets their images and
            // listeners for the current sign-in state.
            customActionBarView = getLayoutInflater().inflate(R.layout.actionbar_custom_view, null);
            logoButton = (ImageButton)customActionBarView.findViewById(R.id.logo_button);
            rightButton = (ImageButton)customActionBarView.findViewById(R.id.right_button);
            getSupportActionBar().setCustomView(customActionBarView);

        }
    }

    public void changeTab(int index){

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the activity forms one
        // analytics session.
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
        // Sets the transition used as this activity goes to the background. onCreate sets the one
        // for opening.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        diskCache.clearCache();
        // Clears the cache first, then passes the exception on, so normal crash handling still
        // takes place.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }
}
