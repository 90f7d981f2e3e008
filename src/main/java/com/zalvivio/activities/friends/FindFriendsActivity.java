/*
 * Builds a three-tab screen for finding friends. TabsAdapter ties a TabHost and a ViewPager
 * together, and each tab pairs a one-character TextView indicator with a fragment class for
 * Facebook friends, the app's own users, or contacts. changeTab, an override from
 * OFCustomActivity, takes a tab position and recolours the indicators so the selected one stands
 * out. If saved state is present, the selected tab is restored by its tag.
 */
package com.zalvivio.activities.friends;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zalvivio.R;
import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.adapters.TabsAdapter;
import com.zalvivio.fragments.friends.FindContactsFriendsFragment;
import com.zalvivio.fragments.friends.FindFBFriendsFragment;
import com.zalvivio.fragments.friends.FindOFFriendsFragment;
import com.zalvivio.helpers.OFHelper;

public class FindFriendsActivity extends OFCustomActivity {

	private TabHost mTabHost;
	private ViewPager  mViewPager;
	private TabsAdapter mTabsAdapter;
	
	public TextView tab0;
	public TextView tab1;
	public TextView tab2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        FlurryAgent.logEvent("FIND_FRIENDS_OPEN");
        
        setContentView(R.layout.find_friends_activity);
        
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added when the TabHost is found by id rather than
        // provided by a TabActivity.
        mTabHost.setup();

        mTabHost.getTabWidget().setStripEnabled(false);
        mTabHost.getTabWidget().setDividerDrawable(null);
        
        mViewPager = (ViewPager)findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        
        // tab0 starts in the Facebook blue while tab1 and tab2 start grey, which matches
        // changeTab(0), so the first tab looks selected before any change.
        tab0 = new TextView(this);
        tab0.setText("<");
        tab0.setTypeface(OFHelper.BOILER_FONT);
        tab0.setTextSize(30);
        tab0.setTextColor(this.getResources().getColor(R.color.blue_facebook));
        tab0.setGravity(Gravity.CENTER);
        tab0.setBackgroundResource(R.drawable.tab_fb_bg);
        
        tab1 = new TextView(this);
        tab1.setText(">");
        tab1.setTypeface(OFHelper.BOILER_FONT);
        tab1.setTextSize(30);
        tab1.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
        tab1.setGravity(Gravity.CENTER);
        tab1.setBackgroundResource(R.drawable.tab_default_bg);
        
        tab2 = new TextView(this);
        tab2.setText("?");
        tab2.setTypeface(OFHelper.BOILER_FONT);
        tab2.setTextSize(30);
        tab2.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
        tab2.setGravity(Gravity.CENTER);
        tab2.setBackgroundResource(R.drawable.tab_default_bg);
        
        // The order in which tabs are added fixes their indexes: Facebook is 0, Zalvivio is 1 and
        // Contact is 2, matching the cases in changeTab.
        mTabsAdapter.addTab(mTabHost.newTabSpec("Facebook").setIndicator(tab0),
        		FindFBFriendsFragment.class, null);
        
    	mTabsAdapter.addTab(mTabHost.newTabSpec("Zalvivio").setIndicator(tab1),
    			FindOFFriendsFragment.class, null);

    	mTabsAdapter.addTab(mTabHost.newTabSpec("Contact").setIndicator(tab2),
    			FindContactsFriendsFragment.class, null);
    	
        // The value stored under "tab" must equal one of the tags above ("Facebook", "Zalvivio",
        // "Contact").
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

	@Override
	public void changeTab(int position) {
		// Positions outside 0 to 2 match no case and leave every colour unchanged. The selected
		// tab is blue for position 0 and black for 1 or 2, and the other tabs are grey.
		switch(position) {
		case 0:
			tab0.setTextColor(this.getResources().getColor(R.color.blue_facebook));
			tab1.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			tab2.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			break;
		case 1:
			tab0.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			tab1.setTextColor(this.getResources().getColor(R.color.black));
			tab2.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			break;
		case 2:
			tab0.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			tab1.setTextColor(this.getResources().getColor(R.color.grey_ultra_light));
			tab2.setTextColor(this.getResources().getColor(R.color.black));
			break;
		}
	}
	
}
