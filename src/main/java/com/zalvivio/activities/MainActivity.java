/*
 * Runs the app's main tabbed screen. It sets its activity type before the base class builds the
 * action bar, so that the logo and right buttons exist. It then configures the REST host, the
 * helper singleton and the image loader. Next it either schedules a daily wake-up alarm for
 * NotificationService or cancels it, following the logged-in user's setting. From then on, logged
 * and logout switch the tabs and the action-bar buttons between the two sign-in states, driven at
 * start by whether a user is set and later by results from child activities.
 */
package com.zalvivio.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvivio.R;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.notifications.NotificationActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.adapters.TabsAdapter;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.rest.OFClient;
import com.zalvivio.services.NotificationService;

public class MainActivity extends OFCustomActivity {


    private TabHost mTabHost;
    private ViewPager mViewPager;
    public TabsAdapter mTabsAdapter;
    private OFViewType currentViewType = OFViewType.VIEW_LOGOUT;

    public enum OFViewType {
        VIEW_LOGIN,
        VIEW_LOGOUT
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because OFCustomActivity.onCreate calls setUpActionBar,
        // which reads activityType. With the default ACTIVITY_BACK, logoButton would stay null and
        // loadButtons would fail.
        activityType = OFActivityType.ACTIVITY_MAIN;
        super.onCreate(savedInstanceState);

        OFClient.configureHost(getApplicationContext());

        setContentView(R.layout.fragment_tabs_pager);

        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // TabHost.setup() is required for a TabHost found with findViewById before any tab is
        // added, so it must run before TabsAdapter is built.
        mTabHost.setup();

        mViewPager = (ViewPager)findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // The context-taking call comes first, ahead of the no-argument OFHelper.helper() calls
        // below that read me and store this activity.
        OFHelper.helper(getApplicationContext());
        // Universal Image Loader has to be initialised before any image is displayed through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        OFHelper.helper().setMainActivity(this);

        Intent intent = new Intent(this, NotificationService.class);
        PendingIntent pintent;
        // True only when a user is logged in and has disabled the notification service. With no
        // user, the alarm is scheduled as usual.
        boolean serviceOff = OFHelper.helper().me != null && !OFHelper.helper().me.settings.notify_notifications_service;
        // Same intent and request code 0 both times, so this is the same PendingIntent. If a
        // logged-in user turned the service off, FLAG_CANCEL_CURRENT replaces it and the alarm is
        // cancelled below; otherwise FLAG_UPDATE_CURRENT keeps it.
        if(serviceOff){
            pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }else{
            pintent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if(serviceOff){
            alarm.cancel(pintent);
        }else{
            // The first run fires now, and later runs come about once a day at times the system
            // may shift. RTC_WAKEUP wakes the device for each run.
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    AlarmManager.INTERVAL_DAY, pintent);
        }

        // Picks the initial tab set and buttons from whether the helper already holds a user.
        if(OFHelper.helper().me != null){
            logged();
        }else{
            logout();
        }

        // Reselects the tab whose tag onSaveInstanceState stored under "tab"; skipped on a fresh
        // start.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag saved here is read back in onCreate to restore the selected tab.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    /**
     * Does nothing when no user is set, so callers can call it after any login attempt without
     * checking first.
     */
    public void logged(){
        if(OFHelper.helper().me != null){
            mTabsAdapter.initTab(true);
            currentViewType = OFViewType.VIEW_LOGIN;
            loadButtons(currentViewType);
        }
    }

    public void logout() {
        mTabsAdapter.initTab(false);
        currentViewType = OFViewType.VIEW_LOGOUT;
        loadButtons(currentViewType);
    }

    /**
     * Each call replaces the listeners on both action-bar buttons. Logged in, the logo opens
     * notifications and the right button opens the user's profile, expecting a logout result.
     * Logged out, the logo is inert and the right button starts the login check.
     */
    public void loadButtons(OFViewType type) {
        if (type == OFViewType.VIEW_LOGIN) {
            logoButton.setImageResource(R.drawable.actionbar_logo_off);
            logoButton.setBackgroundResource(R.drawable.states_button);
            logoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent notifs_intent = new Intent(getBaseContext(), NotificationActivity.class);
                    // CLEAR_REQUEST_CODE is matched in onActivityResult, which resets the notification
                    // count to 0.
                    startActivityForResult(notifs_intent, NotificationActivity.CLEAR_REQUEST_CODE);
                }
            });
            rightButton.setImageResource(R.drawable.actionbar_btn_profile);
        
            rightButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    Intent user_intent = new Intent(getBaseContext(), UserActivity.class);
                    user_intent.putExtra("current_user_id", OFHelper.getLastBitFromUrl(String.valueOf(OFHelper.helper().me.id)));
                    startActivityForResult(user_intent, UserActivity.LOGOUT_REQUEST_CODE);
                }
            });
        } else if (type == OFViewType.VIEW_LOGOUT) {
            logoButton.setImageResource(R.drawable.actionbar_logo_logout);
            // Replaces the states_button background that the logged-in mode sets, so switching
            // back leaves no pressed-state styling.
            logoButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            logoButton.setOnClickListener(null);

            rightButton.setImageResource(R.drawable.actionbar_btn_join);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OFHelper.helper().checkLogin();
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 1 shows a welcome toast and switches to logged-in mode, but only if a user
        // is now set.
        if (requestCode == 1) {
            if (OFHelper.helper().me != null) {
                Toast.makeText(this, String.format("Welcome %s!", OFHelper.helper().me.username), Toast.LENGTH_LONG).show();
                logged();
            }
        } else if (requestCode == CameraActivity.LOGGED_FROM_CAMERA) {
            logged();
        } else if (requestCode == UserActivity.LOGOUT_REQUEST_CODE) {
            // The helper's session is cleared first, and only then are the tabs and buttons
            // rebuilt for the logged-out state. Any other result code leaves the user logged in.
            if (resultCode == UserActivity.LOGOUT_OK) {
                OFHelper.helper().logOut();
                logout();
            }
        } else if (requestCode == NotificationActivity.CLEAR_REQUEST_CODE) {
            updateNotificationIcon(0);
        }
        
    }
    /**
     * Posts the drawable change to the UI thread, so callers on other threads can use it. Nothing
     * happens when no user is set. A count of 0 is passed after notifications are viewed.
     */
    public void updateNotificationIcon(final int count) {
        if (OFHelper.helper().me != null){
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logoButton.setImageDrawable(OFHelper.createNotificationDrawable(count));
                }
            });
        }
    }

}
