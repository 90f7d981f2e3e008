package com.zalvivio.activities;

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
import com.zalvivio.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    private Class<?> page(MainActivity a, int position) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getClass();
    }

    @Test
    public void startsLoggedOutWithWhatsZalvivioHotFreshAndSetsTheDailyAlarm() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowTabHost tabs = shadowOf((TabHost) a.findViewById(android.R.id.tabhost));
        assertNotNull(tabs.getSpecByTag("What's Zalvivio"));
        assertNotNull(tabs.getSpecByTag("Hot"));
        assertNotNull(tabs.getSpecByTag("Fresh"));
        assertNull(tabs.getSpecByTag("Friends"));
        assertEquals(WhatsZalvivioScrollFragment.class, page(a, 0));
        assertEquals(HotScrollFragment.class, page(a, 1));

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void startsSignedInWithFriendsHotFresh() {
        TestSupport.signIn(server.register("alice", "alice@example.com", "secret1"));

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowTabHost tabs = shadowOf((TabHost) a.findViewById(android.R.id.tabhost));
        assertNotNull(tabs.getSpecByTag("Friends"));
        assertNotNull(tabs.getSpecByTag("Hot"));
        assertNotNull(tabs.getSpecByTag("Fresh"));
        assertNull(tabs.getSpecByTag("What's Zalvivio"));
        assertEquals(FriendsScrollFragment.class, page(a, 0));
    }
}
