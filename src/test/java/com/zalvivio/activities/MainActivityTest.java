/*
 * Checks which feed tabs and pager pages MainActivity builds for a signed-out user and for a
 * signed-in user, and checks that starting it schedules a daily repeating alarm. Each test gets a
 * fresh app state and an empty backend from the TestSupport rule. Signing in saves the backend
 * user as the app's user before the activity is built, and that is what changes the tabs.
 */
package com.zalvivio.activities;

import static com.zalvivio.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TabHost;

import org.robolectric.RuntimeEnvironment;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.fragments.feeds.FriendsScrollFragment;
import com.zalvivio.fragments.feeds.HotScrollFragment;
import com.zalvivio.fragments.feeds.WhatsZalvivioScrollFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Before each test, the rule resets process-wide state and starts the backend; after it, the
     * rule waits for late replies before stopping the server.
     */
    @Rule public final TestSupport backend = new TestSupport();

    @Test
    public void startsLoggedOutWithWhatsZalvivioHotFreshAndSetsTheDailyAlarm() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowTabHost tabs = shadowOf((TabHost) a.findViewById(android.R.id.tabhost));
        assertNotNull(tabs.getSpecByTag("What's Zalvivio"));
        assertNotNull(tabs.getSpecByTag("Hot"));
        assertNotNull(tabs.getSpecByTag("Fresh"));
        assertNull(tabs.getSpecByTag("Friends"));
        // Pages are found by the tag FragmentPagerAdapter gives them, so positions 0 and 1 are the
        // pager's first two pages.
        assertEquals(WhatsZalvivioScrollFragment.class, page(a, 0).getClass());
        assertEquals(HotScrollFragment.class, page(a, 1).getClass());

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only the repeat interval is checked, not the trigger time.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void startsSignedInWithFriendsHotFresh() {
        // Registering alone would leave the app signed out; signIn also stores the user locally
        // before the activity starts.
        TestSupport.signIn(backend.server.register("alice", "alice@example.com", "secret1"));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowTabHost tabs = shadowOf((TabHost) a.findViewById(android.R.id.tabhost));
        assertNotNull(tabs.getSpecByTag("Friends"));
        assertNotNull(tabs.getSpecByTag("Hot"));
        assertNotNull(tabs.getSpecByTag("Fresh"));
        assertNull(tabs.getSpecByTag("What's Zalvivio"));
        assertEquals(FriendsScrollFragment.class, page(a, 0).getClass());
    }
}
