/*
 * Tests the three feed pages of the main screen (friends, hot and fresh) against an empty backend.
 * It checks which feats each page lists and in what order, the feat-of-the-day header, paging on
 * scroll, the no-network view, and a stored reply served until pull-to-refresh. Tabs are switched
 * through the TabHost, settle runs the main looper for 100 ms so layout and scroll callbacks fire,
 * and pull fakes a downward drag with raw touch events. shown waits for a non-empty adapter and
 * returns the feat ids in adapter order, so its results also check each page's sort order.
 */
package com.zalvivio.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.adapters.FeatScrollAdapter;
import com.zalvivio.server.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    @Rule public final TestSupport backend = new TestSupport();

    private static FeatScrollFragment page(MainActivity a, int position) {
        // Narrows the shared page lookup to the feed fragment type.
        return TestSupport.page(a, position);
    }

    /** Selects a tab of the main screen, as a tap on it does. */
    private static void tapTab(MainActivity a, int position) {
        ((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(position);
        settle();
    }

    /** Lets frames (layout, scroll callbacks) run. */
    private static void settle() {
        // Advances the paused main looper's clock by 100 ms and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Ids of the feats the page's list shows once it has loaded. */
    private static List<Integer> shown(MainActivity a, int position) {
        // The page may not exist yet, may have no adapter or may still be empty, so all three
        // conditions are awaited.
        TestSupport.waitFor(() -> page(a, position) != null && page(a, position).getListAdapter() != null
                && !page(a, position).getListAdapter().isEmpty());
        FeatScrollAdapter adapter = (FeatScrollAdapter) page(a, position).getListAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getItem(i).id);
        }
        return ids;
    }

    private int post(BackendServer.User u, int missionId) {
        // Posts a feat with the caption "caption" and an empty photo, and returns the new feat's
        // id.
        return backend.server.postFeat(u.id, missionId, "caption", backend.server.storePhoto(new byte[0])).id;
    }

    @Test
    public void friendsHotAndFreshShowTheBackendsFeatsWithTheFeatOfTheDay() {
        BackendServer.User ann = backend.server.register("annie", "ann@example.com", "secret1");
        BackendServer.User bob = backend.server.register("bobby", "bob@example.com", "secret1");
        BackendServer.User me = backend.server.register("carol", "carol@example.com", "secret1");
        // Carol follows only annie, so the friends page lists just first.
        backend.server.follow(me.id, ann.id);
        int first = post(ann, 1);
        int second = post(bob, 2);
        int third = post(bob, 2);
        // Likes: second has 2, first 1, third 0. The expected lists put hot in that order and
        // fresh from newest to oldest.
        backend.server.like(ann.id, second);
        backend.server.like(me.id, second);
        backend.server.like(bob.id, first);
        TestSupport.signIn(me);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(List.of(first), shown(a, 0));
        assertEquals(List.of(second, first, third), shown(a, 1));
        ListView hot = page(a, 1).getListView();
        // Position 0 of the wrapping adapter is the feat-of-the-day header.
        View header = ((HeaderViewListAdapter) hot.getAdapter()).getView(0, null, hot);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header shows the mission of second, the most liked feat.
        assertEquals("Street Art", ((TextView) header.findViewById(R.id.fotd_header_mission)).getText().toString());
        // The first photo opens the feat it shows, also after a refresh changed that feat.
        View photo1 = ((ViewGroup) header.findViewById(R.id.fotd_header_images)).getChildAt(0);
        photo1.performClick();
        assertEquals(second, shadowOf(a).getNextStartedActivity().getExtras().getInt("current_feat_id"));
        // Third now has as many likes as second. The wait below holds until the refreshed hot list
        // puts third first.
        backend.server.like(ann.id, third);
        backend.server.like(me.id, third);
        // The hot tab is selected before the pull so the drag lands on a visible list.
        tapTab(a, 1);
        pull(hot);
        TestSupport.waitFor(() -> ((FeatScrollAdapter) page(a, 1).getListAdapter()).getItem(0).id == third);
        // The photo view kept from before the refresh now opens third, so its click reads the
        // current feat.
        photo1.performClick();
        assertEquals(third, shadowOf(a).getNextStartedActivity().getExtras().getInt("current_feat_id"));
        tapTab(a, 2);
        assertEquals(List.of(third, second, first), shown(a, 2));

        // A refresh whose event has one photo left hides the second.
        backend.server.deleteFeat(second);
        tapTab(a, 1);
        pull(hot);
        // Waiting for 2 rows means the refresh has been applied and the header rebound before its
        // second image is checked.
        TestSupport.waitFor(() -> ((FeatScrollAdapter) page(a, 1).getListAdapter()).getCount() == 2);
        assertEquals(View.GONE, ((ViewGroup) header.findViewById(R.id.fotd_header_images)).getChildAt(1).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLastPage() {
        BackendServer.User ann = backend.server.register("annie", "ann@example.com", "secret1");
        for (int i = 0; i < 25; i++) {
            // 25 feats spread over missions 1 to 5. No one signs in for this test, and hot's first
            // page holds 10.
            post(ann, 1 + i % 5);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(10, shown(a, 1).size());
        ListView hot = page(a, 1).getListView();
        // A page that fails (the backend is down) is asked for again once it is back.
        TestSupport.settle();
        // With the server stopped, scrolling to the last row asks for page 2. The request fails,
        // which shows as one toast.
        backend.server.stop();
        hot.setSelection(hot.getCount() - 1);
        settle();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        // A new server replaces the old one in the rule's field, and the same 25 feats are posted
        // again so the retried page finds data.
        backend.server = BackendServer.start();
        ann = backend.server.register("annie", "ann@example.com", "secret1");
        for (int i = 0; i < 25; i++) {
            post(ann, 1 + i % 5);
        }
        // Scrolling back to the top and then down again asks for the failed page once more.
        hot.setSelection(0);
        settle();

        // Each scroll to the end adds one page: 20 rows, then 25 from the last, partial page.
        for (int expected : new int[] {20, 25}) {
            hot.setSelection(hot.getCount() - 1);
            settle();
            TestSupport.waitFor(() -> page(a, 1).getListAdapter().getCount() == expected);
        }
        // Past the last page nothing is asked: new feats would otherwise show up as a fourth page.
        for (int i = 0; i < 10; i++) {
            // Ten new feats that a request past the last page would bring in.
            post(ann, 1);
        }
        hot.setSelection(hot.getCount() - 1);
        settle();
        // There is no event to wait for when a request must not be sent, so the test lets 1.5 s of
        // wall time pass and then checks the count is still 25.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(25, page(a, 1).getListAdapter().getCount());
    }

    @Test
    public void withoutNetworkTheNoNetworkViewShowsAndItsReloadLoads() {
        int feat = post(backend.server.register("annie", "ann@example.com", "secret1"), 1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection. The real value is kept so it can
        // be restored.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The reload button's parent is the no-network view.
        View reload = page(a, 1).getView().findViewById(R.id.no_network_reload_button);
        assertEquals(View.VISIBLE, ((View) reload.getParent()).getVisibility());
        assertTrue(page(a, 1).getListAdapter().isEmpty());

        // Once the network is restored, reload loads the page and hides the view.
        shadowOf(cm).setActiveNetworkInfo(network);
        reload.performClick();
        assertEquals(List.of(feat), shown(a, 1));
        assertEquals(View.GONE, ((View) reload.getParent()).getVisibility());

        // Offline again: a reload shows the view again over the rows it keeps; a pull ends.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A reload while offline shows the view again. A pull while offline must leave the refresh
        // state off.
        reload.performClick();
        assertEquals(View.VISIBLE, ((View) reload.getParent()).getVisibility());
        tapTab(a, 1);
        pull(page(a, 1).getListView());
        assertFalse(a.mPullToRefreshAttacher.isRefreshing());
    }

    /** Drags a finger down the list from its top. */
    private static void pull(ListView list) {
        // All events share the down time t, and each event time grows with y.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 0, 0));
        // Moves down in 20 px steps to twice the list's height. With a height of 0 only the down
        // and up events are sent.
        for (int y = 20; y <= 2 * list.getHeight(); y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 2 * list.getHeight(), 0));
    }

    @Test
    public void aStoredReplyIsServedFromTheCacheUntilPullToRefresh() {
        BackendServer.User ann = backend.server.register("annie", "ann@example.com", "secret1");
        int old = post(ann, 1);
        // The first activity loads the fresh page and leaves its reply stored.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapTab(first, 2);
        assertEquals(List.of(old), shown(first, 2));

        // The backend now has only fresh, yet a second main activity still lists old, because the
        // stored reply is served.
        backend.server.deleteFeat(old);
        int fresh = post(ann, 2);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapTab(second, 2);
        assertEquals(List.of(old), shown(second, 2));

        // A pull asks the backend again, so the list ends up as just fresh.
        pull(page(second, 2).getListView());
        TestSupport.waitFor(() -> ((FeatScrollAdapter) page(second, 2).getListAdapter()).getItem(0).id == fresh);
        assertEquals(List.of(fresh), shown(second, 2));
    }
}
