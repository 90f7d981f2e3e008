/*
 * Pairs a TabHost with a ViewPager so that each tab index is also a page index, and each page's
 * fragment is built from the class and arguments stored for its tab. A tab change moves the pager,
 * and a page change moves the tab and tells the activity. Fragments hand in their list or web
 * views through the connect methods, so tapping the current tab again can scroll them back to the
 * top. initTab swaps the whole set of three tabs when the login state changes.
 */
package com.zalvivio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import com.zalvivio.activities.OFCustomActivity;
import com.zalvivio.fragments.feeds.FreshScrollFragment;
import com.zalvivio.fragments.feeds.FriendsScrollFragment;
import com.zalvivio.fragments.feeds.HotScrollFragment;
import com.zalvivio.fragments.feeds.WhatsZalvivioScrollFragment;

import java.util.ArrayList;

/**
 * Keeps a TabHost and a ViewPager in step: each tab is a page holding a fragment. Tapping the
 * selected tab again scrolls the scrolling view its page connected to the top.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private final OFCustomActivity mActivity;
    private final FragmentManager mFragmentManager;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    /**
     * Slot i holds the list view of page i, so only pages 0 to 2 can connect one.
     */
    private final ListView[] mListViews = new ListView[3];
    /**
     * Scrolled along with mListViews[0] when tab 0 is tapped again.
     */
    private WebView mWebView0;

    /**
     * One per page: the fragment class and its arguments, which may be null.
     */
    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /** Empty tab content: the pages are in the ViewPager. */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            return new View(mContext);
        }
    }

    /**
     * The pager gets this adapter here, so tabs added later reach it through notifyDataSetChanged.
     */
    public TabsAdapter(OFCustomActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mActivity));
        // The index is taken before adding, so position matches both the entry in mTabs and the
        // tab widget's child.
        final int position = mTabs.size();
        mTabs.add(new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // A tap on the tab already shown gives no tab change, so it is caught here.
        View tabView = mTabHost.getTabWidget().getChildTabViewAt(position);
        if (tabView != null) {
            tabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && mTabHost.getCurrentTab() == position) {
                        scrollToTop(position);
                    }
                    // Returning false lets the tab handle the touch and select itself as usual.
                    return false;
                }
            });
        }
        // The pager reads getCount again, which turns the new tab into a page.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the three main tabs for a logged in or logged out user. The old pages' fragments
     * are removed, so the pager makes new ones of the new classes.
     */
    public void initTab(boolean logged) {
        // The adapter is detached so the pager does not ask for pages while mTabs is empty or half
        // built.
        mViewPager.setAdapter(null);
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < 3; i++) {
            // The tag FragmentPagerAdapter gives the fragment of page i.
            Fragment f = mFragmentManager.findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + i);
            if (f != null) {
                ft.remove(f);
            }
        }
        // Allowing state loss lets the rebuild run after the activity has saved its state;
        // executing at once finishes the removal before new fragments with the same tags are made.
        ft.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();

        mTabs.clear();
        // The old views belong to the removed fragments, and the new fragments connect their own.
        mListViews[0] = mListViews[1] = mListViews[2] = null;
        mWebView0 = null;
        mTabHost.clearAllTabs();
        if (logged) {
            addTab(mTabHost.newTabSpec("Friends").setIndicator("Friends"), FriendsScrollFragment.class, null);
        } else {
            addTab(mTabHost.newTabSpec("What's Zalvivio").setIndicator("What's Zalvivio"), WhatsZalvivioScrollFragment.class, null);
        }
        addTab(mTabHost.newTabSpec("Hot").setIndicator("Hot"), HotScrollFragment.class, null);
        addTab(mTabHost.newTabSpec("Fresh").setIndicator("Fresh"), FreshScrollFragment.class, null);
        mTabHost.setCurrentTab(0);
        // Reattaching the adapter makes the pager create fresh fragments of the new classes,
        // starting from page 0.
        mViewPager.setAdapter(this);
    }

    public void connectListView0(ListView listView) {
        mListViews[0] = listView;
    }

    public void connectListView1(ListView listView) {
        mListViews[1] = listView;
    }

    public void connectListView2(ListView listView) {
        mListViews[2] = listView;
    }

    public void connectWebView0(WebView webView) {
        mWebView0 = webView;
    }

    private void scrollToTop(int position) {
        // Positions above 2 have no slot, and a slot that was never connected is skipped;
        // setSelection(0) jumps the list to its first row.
        if (position < mListViews.length && mListViews[position] != null) {
            mListViews[position].setSelection(0);
        }
        // Page 0 may show a web view as well as or instead of a list, so both are tried.
        if (position == 0 && mWebView0 != null) {
            mWebView0.scrollTo(0, 0);
        }
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // Fragment.instantiate uses the class's no-argument constructor; the pager calls this only
        // when no fragment exists yet for the page.
        return Fragment.instantiate(mActivity, info.clss.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        // Compared first because setCurrentItem leads to onPageSelected, which sets the tab again.
        if (position != mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Setting the tab that is already shown causes no tab change, so a swipe does not loop
        // back through onTabChanged.
        mTabHost.setCurrentTab(position);
        mActivity.changeTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
