/*
 * Robolectric tests of NotificationService, which posts a notification about unread activity when
 * an alarm starts it. setUp registers two users on the backend and keeps the shadow
 * NotificationManager so tests can count what was posted. othersLikeAndComment has bob like and
 * comment on a new feat of alice, which gives alice two unread notifications. run starts the
 * service and waits until it calls stopSelf.
 */
package com.zalvivio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.notifications.NotificationActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.server.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Rule public final TestSupport backend = new TestSupport();
    private BackendServer.User alice;
    private BackendServer.User bob;
    private ShadowNotificationManager posted;

    @Before
    public void setUp() {
        alice = backend.server.register("alice", "alice@example.com", "secret1");
        bob = backend.server.register("bobby", "bob@example.com", "secret1");
        posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void othersLikeAndComment() {
        // A one-byte photo is enough, since only its url is stored with the feat.
        BackendServer.Feat feat = backend.server.postFeat(alice.id, 1, null, backend.server.storePhoto(new byte[1]));
        backend.server.like(bob.id, feat.id);
        backend.server.comment(bob.id, feat.id, "nice");
    }

    /** Runs the service as the alarm starts it and waits until it stops itself. */
    private void run(Intent intent) {
        // startCommand passes flags 0 and start id 1, as a first delivery would.
        NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void dailyAlarmPostsOneNotificationThatOpensTheList() {
        othersLikeAndComment();
        TestSupport.signIn(alice);
        // Opening MainActivity as the signed-in user is what schedules the alarm read below.
        Robolectric.buildActivity(MainActivity.class).setup();

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertTrue(shadowOf(alarm).isServiceIntent());
        // The service is started with the exact intent the alarm would deliver.
        run(shadowOf(alarm).getSavedIntent());

        assertEquals(1, posted.size());
        Notification n = posted.getAllNotifications().get(0);
        // Two: one for the like and one for the comment.
        assertEquals("You have 2 new notifications", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void pushOffOrNothingUnreadPostsNothing() {
        User me = TestSupport.signIn(alice);
        // The first run has nothing unread; the second has unread items but the setting off.
        // Neither may post.
        run(new Intent(RuntimeEnvironment.getApplication(), NotificationService.class));
        assertEquals(0, posted.size());

        othersLikeAndComment();
        me.settings.notify_notifications_service = false;
        // The changed setting has to be saved through OFHelper for the service to see it.
        OFHelper.helper().saveUserToSettings(me);
        run(new Intent(RuntimeEnvironment.getApplication(), NotificationService.class));
        assertEquals(0, posted.size());
    }

    @Test
    public void notificationOpensTheListWhenTheAlarmStartedTheProcess() {
        othersLikeAndComment();
        TestSupport.signIn(alice);
        // Tearing down the image loader mimics a process the alarm started cold, where
        // MainActivity never set the loader up.
        ImageLoader.getInstance().destroy();
        run(new Intent(RuntimeEnvironment.getApplication(), NotificationService.class));

        Intent open = shadowOf(posted.getAllNotifications().get(0).contentIntent).getSavedIntent();
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(android.R.id.list);
        TestSupport.waitFor(() -> rows.getAdapter() != null && !rows.getAdapter().isEmpty());
        // ListView makes child rows only when laid out, so it gets a fixed 480 by 2000 px layout,
        // tall enough for every row.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        assertEquals(3, rows.getChildCount());
    }
}
