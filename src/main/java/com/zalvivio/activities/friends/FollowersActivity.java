/*
 * Shows a user's followers and following lists in two tabs. It uses the same find_friends_activity
 * layout and TabsAdapter wiring as the friend finder. The user id comes from the launching intent
 * and is kept in a public field. The tab labels start as plain text that updateCount rewrites with
 * numbers, and changeTab turns the selected label black and the other grey.
 */
package com.zalvivio.activities.friends;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.adapters.TabsAdapter;
import com.zalvivio.fragments.friends.FollowersFragment;
import com.zalvivio.fragments.friends.FollowingFragment;
import com.zalvivio.helpers.OFHelper;

public class FollowersActivity extends OFCustomActivity {

	private TabHost mTabHost;
	private ViewPager  mViewPager;
	private TabsAdapter mTabsAdapter;
	
	public TextView tabFollowers;
	public TextView tabFollowing;
	
	public int current_user_id;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// activityType is set before super.onCreate, so the value is already in place when the
    	// base class's onCreate runs.
    	this.activityType = OFActivityType.ACTIVITY_USER;
    	
        super.onCreate(savedInstanceState);
        
        // The intent must carry extras. A missing current_user_id key yields 0.
        this.current_user_id = this.getIntent().getExtras().getInt("current_user_id", 0);
        
        setContentView(R.layout.find_friends_activity);
    	
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.getTabWidget().setDividerDrawable(null);
        
        mViewPager = (ViewPager)findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        
        tabFollowers = new TextView(this);
        tabFollowers.setText("FOLLOWERS");
        tabFollowers.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
        tabFollowers.setTextSize(16);
        tabFollowers.setTextColor(this.getResources().getColor(R.color.black));
        // setHeight takes pixels, so 70 is not scaled by screen density, unlike setTextSize(16),
        // which is in scaled pixels.
        tabFollowers.setHeight(70);
        tabFollowers.setGravity(Gravity.CENTER);
        tabFollowers.setBackgroundResource(R.drawable.tab_default_bg);
        
        tabFollowing = new TextView(this);
        tabFollowing.setText("FOLLOWING");
        tabFollowing.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
        tabFollowing.setTextSize(16);
        tabFollowing.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
        tabFollowing.setHeight(70);
        tabFollowing.setGravity(Gravity.CENTER);
        tabFollowing.setBackgroundResource(R.drawable.tab_default_bg);
        
        // The tags reuse the names "Facebook" and "Zalvivio". A saved "tab" value is matched
        // against these tags, so "Facebook" selects followers and "Zalvivio" selects following.
        mTabsAdapter.addTab(mTabHost.newTabSpec("Facebook").setIndicator(tabFollowers),
        		FollowersFragment.class, null);
        
    	mTabsAdapter.addTab(mTabHost.newTabSpec("Zalvivio").setIndicator(tabFollowing),
    			FollowingFragment.class, null);

        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

	@Override
	public void changeTab(int position) {
		// Only positions 0 and 1 are handled. By the order the tabs were added, 0 is followers and
		// 1 is following; any other value changes nothing.
		switch(position) {
		case 0:
			tabFollowers.setTextColor(this.getResources().getColor(R.color.black));
			tabFollowing.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			break;
		case 1:
			tabFollowers.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			tabFollowing.setTextColor(this.getResources().getColor(R.color.black));
			break;
		}
	}
	
	public void updateCount(int followers, int following) {
		// For example, updateCount(12, 3) gives "12 FOLLOWERS" and "3 FOLLOWING", replacing the
		// plain labels set in onCreate.
		tabFollowers.setText(String.valueOf(followers) + " FOLLOWERS");
        tabFollowing.setText(String.valueOf(following) + " FOLLOWING");
	}
	
}
