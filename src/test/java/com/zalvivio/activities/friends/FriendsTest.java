/*
 * Drives the followers and find-friends screens under Robolectric against the backend held by the
 * TestSupport rule, whose seed data is loaded before each test. Each screen is reached the way a
 * user reaches it: from the own profile given by ownProfile, the intent the profile started is
 * built into the target activity. Assertions check both the visible rows and the backend's
 * following sets. The sets are checked through waitFor, because a follow button's label changes
 * before the backend records the change. The find-friends controller is kept in a field so
 * tearDown can pause, stop and destroy it, and then close any active Facebook session.
 */
package com.zalvivio.activities.friends;

import static com.zalvivio.activities.users.UserActivityTest.find;
import static com.zalvivio.activities.users.UserActivityTest.open;
import static com.zalvivio.activities.users.UserActivityTest.ownProfile;
import static com.zalvivio.activities.users.UserActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.Session;
import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.users.UserActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

/** The followers / following screen and the find-friends screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Backend shared by both tests; its server exposes the seed loader and the following map that
     * the assertions read.
     */
    @Rule public final TestSupport backend = new TestSupport();
    /**
     * Set only by findFriends, so it stays null in tests that never open the find-friends screen,
     * which tearDown checks before using it.
     */
    private ActivityController<FindFriendsActivity> screen;

    @Before
    public void setUp() {
        // Every test starts from the same seed, so the counts (3 followers, 2 following) and the
        // usernames asserted below come from it.
        backend.server.loadSeed();
    }

    @After
    public void tearDown() {
        // The Facebook tab listens to the stand-in session while resumed: leave no listener behind.
        if (screen != null) screen.pause().stop().destroy();
        // Closing and clearing the token keeps a session opened by one test from still being
        // active in the next.
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
    }

    private static TextView followButtonOf(View username) {
        // The follow button sits in the same row as the username view, so the lookup goes up one
        // parent instead of searching the whole list, which would return the first row's button.
        return (TextView) ((View) username.getParent()).findViewById(R.id.follow_button);
    }

    private static View page(FindFriendsActivity a, int position) {
        // The pager's fragment for a position may not exist yet, so each attempt advances the main
        // looper by 20 ms to let pending work create it.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return TestSupport.page(a, position) != null;
        });
        return TestSupport.page(a, position).getView();
    }

    private FindFriendsActivity findFriends() {
        UserActivity me = ownProfile(backend.server, "alice");
        // The right button on the own profile starts find-friends; the intent it started is then
        // built into a fully set-up activity.
        me.rightButton.performClick();
        screen = Robolectric.buildActivity(FindFriendsActivity.class, shadowOf(me).getNextStartedActivity()).setup();
        return screen.get();
    }

    private static EditText searchField(View page) {
        ListView list = (ListView) page.findViewById(android.R.id.list);
        // The search box is the list's first adapter item rather than a separate view, so it is
        // obtained through the adapter's getView for position 0.
        return (EditText) list.getAdapter().getView(0, null, list);
    }

    @Test
    public void followersShowBothCountsInTheTabsAndARowFollowsAndUnfollows() {
        UserActivity me = ownProfile(backend.server, "alice");
        // Tapping the followers count on the own profile starts FollowersActivity, which open
        // builds from the started intent.
        shown(me, "3 followers").performClick();
        FollowersActivity followers = open(me, FollowersActivity.class);

        // Both tab titles carry their counts in upper case.
        shown(followers, "3 FOLLOWERS");
        shown(followers, "2 FOLLOWING");
        TextView follow = followButtonOf(shown(followers, "dave"));
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        assertEquals("Followed!", follow.getText().toString());
        // The label flips at once, but the backend change lands later, so the test waits until the
        // set under key 1 contains 4.
        TestSupport.waitFor(() -> backend.server.following.get(1).contains(4));
        // A second tap undoes the follow: the label returns to Follow and 4 must leave the set
        // again.
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        TestSupport.waitFor(() -> !backend.server.following.get(1).contains(4));
    }

    @Test
    public void findFriendsOnFacebookByUsernameAndAmongContacts() {
        List<String> contacts = List.of("erin@example.com", "nobody@example.com");
        // Any query on the contacts email URI gets this cursor; only moveToNext, getString and
        // close are overridden, so every column read returns the current row's address.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Email.CONTENT_URI, new BaseCursor() {
            // Starts before the first entry so the first moveToNext lands on index 0; when it
            // reaches 2 moveToNext returns false and iteration ends.
            int row = -1;
            @Override public boolean moveToNext() { return ++row < contacts.size(); }
            @Override public String getString(int column) { return contacts.get(row); }
            @Override public void close() { }
        });
        FindFriendsActivity friends = findFriends();

        // Page 0 is the Facebook tab: tapping its button lists the friends found there, which
        // include carol but not bruno.
        shown(page(friends, 0), "Find your Facebook friends").performClick();
        shown(page(friends, 0), "carol");
        assertNull(find(page(friends, 0), "bruno"));

        // Page 1 is the username search, which lists bruno while its query is empty.
        shown(page(friends, 1), "bruno");
        searchField(page(friends, 1)).setText("ER");
        // An upper-case query still finds erin; bruno leaves the list only once the filtered
        // results arrive, hence the waitFor.
        shown(page(friends, 1), "erin");
        TestSupport.waitFor(() -> find(page(friends, 1), "bruno") == null);
        searchField(page(friends, 1)).setText("zz");
        // A query that matches no user shows the empty-list message.
        shown(page(friends, 1), "No users to show.");
        searchField(page(friends, 1)).setText("");
        // Clearing the query brings back the unfiltered list.
        shown(page(friends, 1), "bruno");

        // Robolectric's TabHost keeps the indicators outside the TabWidget, so the tap is its setCurrentTab.
        ((TabHost) friends.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Page 2 lists contacts that have accounts; following erin there must add 5 to the set
        // under key 1.
        followButtonOf(shown(page(friends, 2), "erin")).performClick();
        TestSupport.waitFor(() -> backend.server.following.get(1).contains(5));
        // erin's row and the loading footer: the other contact matches no one
        assertEquals(2, ((ListView) page(friends, 2).findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
