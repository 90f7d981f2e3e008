/*
 * Drives the profile screen through Robolectric against a seeded test backend: each test signs a
 * user in, builds the main activity, taps its way into a UserActivity and checks visible texts,
 * view visibilities and the backend's follow data. The static helpers are public so other tests
 * can reuse them. find walks the view tree for a visible TextView with an exact text, shown runs
 * the main looper in 20 ms steps until find succeeds, and open checks and builds the activity that
 * the last click started. open must come right after the click that started the activity, because
 * it reads that click's intent.
 */
package com.zalvivio.activities.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.friends.FindFriendsActivity;
import com.zalvivio.activities.medals.MedalsQuestsActivity;
import com.zalvivio.activities.preferences.PreferencesActivity;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.adapters.FeatThumbScrollAdapter;
import com.zalvivio.server.BackendServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile screen, and a user's medals and quests. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * The rule gives each test its own backend, and setUp fills it with the seed data before any
     * activity is built.
     */
    @Rule public final TestSupport backend = new TestSupport();

    @Before
    public void setUp() {
        backend.server.loadSeed();
    }

    /** The shown TextView whose text is exactly the given one, once it is on screen. */
    public static View shown(Activity a, String text) {
        return shown(a.getWindow().getDecorView(), text);
    }

    /**
     * Each poll advances the main looper by 20 ms so that posted work and loaded data can reach
     * the views. The final find repeats the search only to return the match.
     */
    public static View shown(View root, String text) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return find(root, text) != null;
        });
        return find(root, text);
    }

    /**
     * Depth-first search that returns the first match in child order. A view that is not VISIBLE
     * cuts off its whole subtree, so a text under a GONE parent gives null. Matching is exact, so
     * "Follow" does not match "Followed!".
     */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The instanceof check in the loop condition ends the loop at once for leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Robolectric hands out each started intent once, so a second call would look at the next
        // start.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // The activity is built with the started intent, so it receives the extras the app put
        // there.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Signs in the seed user, starts the app and opens their profile with the profile button. */
    public static UserActivity ownProfile(BackendServer server, String username) {
        // If no user has that name, findFirst() is empty and get() throws, which fails the test.
        TestSupport.signIn(server.users.values().stream().filter(u -> u.username.equals(username)).findFirst().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rightButton.performClick();
        return open(main, UserActivity.class);
    }

    @Test
    public void profileFromAFeedAvatarShowsTheUserAndFollowsUnfollowsAndSwitchesToTop() {
        // Signed in as user 1. User 2 is the author of the "Risotto time" row, whose avatar opens
        // his profile.
        TestSupport.signIn(backend.server.users.get(1));
        backend.server.users.get(2).countryId = 380;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) shown(main, "Risotto time").getParent()).findViewById(R.id.avatar_image).performClick();
        UserActivity bruno = open(main, UserActivity.class);

        shown(bruno, "Bruno");
        shown(bruno, "Turin, Italy");
        shown(bruno, "Walls, bridges, food.");
        shown(bruno, "1 medal");
        shown(bruno, "2 followers");
        shown(bruno, "3 PHOTOS • 5 LIKES ");
        // Another user's profile hides the settings button and leaves the right button invisible.
        assertEquals(View.GONE, bruno.findViewById(R.id.settings_button).getVisibility());
        assertEquals(View.INVISIBLE, bruno.rightButton.getVisibility());

        // The seed already has user 1 following user 2, so the button starts as "Followed!". One
        // click unfollows and the label turns to "Follow", and the backend's set for user 1 loses
        // 2. A second click restores both.
        shown(bruno, "Followed!").performClick();
        shown(bruno, "Follow");
        TestSupport.waitFor(() -> !backend.server.following.get(1).contains(2));
        bruno.findViewById(R.id.follow_button).performClick();
        shown(bruno, "Followed!");
        TestSupport.waitFor(() -> backend.server.following.get(1).contains(2));

        // The top tab swaps in a thumb adapter wrapped with a header and footer. The 3 photos at
        // two per row make 2 rows, so the count settles at 4.
        bruno.findViewById(R.id.tab_top).performClick();
        ListView list = (ListView) bruno.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4); // header, two rows of two thumbs, footer
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof FeatThumbScrollAdapter);
    }

    @Test
    public void ownProfileShowsSettingsAndAddFriendsInsteadOfFollow() {
        // Alice is signed in and views her own profile, so the follow button is gone.
        UserActivity me = ownProfile(backend.server, "alice");

        shown(me, "Alice");
        shown(me, "3 PHOTOS • 7 LIKES ");
        assertEquals(View.GONE, me.findViewById(R.id.follow_button).getVisibility());
        // On the own profile the right button leads to finding friends.
        me.rightButton.performClick();
        open(me, FindFriendsActivity.class);
        // Settings is started for a result, so it is read from the result queue instead of through
        // open.
        shown(me, "Settings").performClick();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(me).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aUserWithoutPhotosGetsTheOwnOrTheOthersPlaceholderAndNoTabs() {
        // Yann is registered but never signed in. Only his id is kept, to open his profile through
        // the extra.
        int yann = backend.server.register("yann", "yann@example.com", "secret1").id;
        backend.server.register("zoey", "zoey@example.com", "secret1");
        UserActivity me = ownProfile(backend.server, "zoey");

        shown(me, "You have not posted any photo yet.\nPick a mission and do it!");
        // With no photos the tab row stays hidden.
        assertEquals(View.GONE, me.findViewById(R.id.tab_top).getVisibility());
        me.findViewById(R.id.medals_button).performClick();
        shown(open(me, MedalsQuestsActivity.class), "No medals yet. Complete a quest to earn one!");

        // Opening by the "current_user_id" extra shows someone else's profile, so the placeholder
        // for others appears and the own one does not.
        UserActivity other = Robolectric.buildActivity(UserActivity.class,
                new Intent(me, UserActivity.class).putExtra("current_user_id", yann)).setup().get();
        shown(other, "Yann");
        shown(other, "This user has not posted any photo yet.");
        assertNull(find(other.getWindow().getDecorView(), "You have not posted any photo yet.\nPick a mission and do it!"));
    }

    @Test
    public void medalsShowTheCompletedQuestsAndAThumbListsTheUsersFeatsForIt() {
        UserActivity me = ownProfile(backend.server, "alice");
        // Alice's "1 medal" label opens the medals and quests list.
        shown(me, "1 medal").performClick();
        MedalsQuestsActivity medals = open(me, MedalsQuestsActivity.class);

        ((View) shown(medals, "Early Bird").getParent().getParent()).performClick();
        // Clicking the Early Bird row starts the quest screen, which lists alice's feat for that
        // quest.
        assertNull(find(medals.getWindow().getDecorView(), "Home Sweet Home")); // 1 of 3 missions
        QuestActivity quest = open(medals, QuestActivity.class);
        shown(quest, "MORNING");
        shown(quest, "by alice");
        shown(quest, "Highest jump of the year");
    }
}
