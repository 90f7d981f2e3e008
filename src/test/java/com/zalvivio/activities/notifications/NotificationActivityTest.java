/*
 * Checks the notification badge on the main screen's logo, the notification list, and link
 * handling in OFHelper. Robolectric's legacy canvas is replaced by TextCanvas, which records every
 * drawn string in a static list; tests clear the list, then read which badge text was painted.
 * Each test starts with two registered users, a feat posted by the first user and that user signed
 * in, so the second user's likes, comments and follows produce the notifications. The open helper
 * unwraps the header adapter, waits for the expected row count and lays the list out so getChildAt
 * returns real rows.
 */
package com.zalvivio.activities.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.server.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationActivityTest.TextCanvas.class)
public class NotificationActivityTest {

    /** The legacy canvas, keeping the texts drawn so the logo's badge can be read. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Static so that every canvas instance records into one list; it outlives each test, so
         * tests clear it before reading.
         */
        static final List<String> texts = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // The text is recorded before delegating, so drawing still behaves as the legacy
            // canvas does.
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    @Rule public final TestSupport backend = new TestSupport();
    /**
     * Set in setUp: the signed-in user, the second user whose actions become notifications, and
     * the first user's feat.
     */
    private BackendServer.User alice;
    private BackendServer.User bob;
    private BackendServer.Feat feat;

    @Before
    public void setUp() {
        alice = backend.server.register("alice", "alice@example.com", "secret1");
        bob = backend.server.register("bobby", "bob@example.com", "secret1");
        // A one-byte photo is enough for storePhoto to give the feat an image reference.
        feat = backend.server.postFeat(alice.id, 1, "sunrise", backend.server.storePhoto(new byte[1]));
        TestSupport.signIn(alice);
    }

    /** Opens the notification list and waits for its rows; returns the list. */
    private ListView open(NotificationActivity a, int rows) {
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The list carries header views, so counts come from the wrapped adapter, which excludes
        // them.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits until the wrapped adapter holds exactly the requested number of rows and reports
        // itself non-empty.
        TestSupport.waitFor(() -> adapter.getCount() == rows && !adapter.isEmpty());
        // Without a measure and layout pass the ListView has no children and getChildAt returns
        // null; a height of 2000 leaves room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static int background(View row) {
        // Rows are expected to have a plain colour background; any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void othersActivityShowsOnTheLogoAndOpensTheNotificationList() {
        // One like and one follow give two unseen notifications, so the badge should read 2.
        backend.server.like(bob.id, feat.id);
        backend.server.follow(bob.id, alice.id);
        TextCanvas.texts.clear();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The logo's drawable becomes a LayerDrawable once the badge is laid over it.
        TestSupport.waitFor(() -> main.logoButton.getDrawable() instanceof LayerDrawable);
        assertTrue(TextCanvas.texts.contains("2"));

        main.logoButton.performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // The list is started for a result under CLEAR_REQUEST_CODE, so the main screen knows to
        // drop the badge when it returns.
        assertEquals(NotificationActivity.CLEAR_REQUEST_CODE, next.requestCode);
        NotificationActivity notifs = Robolectric.buildActivity(NotificationActivity.class, next.intent).setup().get();
        ListView list = open(notifs, 2);
        // Newest first: the follow, made after the like, is child 0, and the like is child 1.
        View like = list.getChildAt(1);
        assertEquals("bobby liked your photo", ((TextView) like.findViewById(R.id.notification_text)).getText().toString());
        // Unseen rows get the yellow_selected background.
        assertEquals(notifs.getResources().getColor(R.color.yellow_selected), background(like));

        // Tapping the like row opens the comment screen of the liked feat.
        list.performItemClick(like, 1, 0);
        Intent comments = shadowOf(notifs).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(feat.id, comments.getExtras().getInt("current_feat_id"));

        // Returning from the list, even cancelled, removes the badge from the logo.
        shadowOf(main).receiveResult(next.intent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(main.logoButton.getDrawable() instanceof LayerDrawable);
    }

    @Test
    public void badgeCountsOneToNineThenShowsBang() {
        // The helper is set up with the application before the static drawable factory is used.
        OFHelper.helper(RuntimeEnvironment.getApplication());
        TextCanvas.texts.clear();
        OFHelper.createNotificationDrawable(9);
        OFHelper.createNotificationDrawable(10);
        // Counts up to 9 are drawn as digits, while 10 is drawn as a bang; 0 produces no layered
        // badge at all.
        assertEquals(List.of("9", "!"), TextCanvas.texts);
        assertFalse(OFHelper.createNotificationDrawable(0) instanceof LayerDrawable);
    }

    @Test
    public void rowsAndThumbnailsOpenTheFeatOrTheUser() {
        backend.server.comment(bob.id, feat.id, "nice");
        backend.server.follow(bob.id, alice.id);
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationActivity notifs = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // One comment and one follow give two rows; the follow, made later, is child 0.
        ListView list = open(notifs, 2);

        View follow = list.getChildAt(0);
        // A follow row has no feat, so its thumbnail is hidden, and tapping the row opens the
        // follower's profile.
        assertEquals(View.GONE, follow.findViewById(R.id.notifiable_image).getVisibility());
        list.performItemClick(follow, 0, 0);
        Intent user = shadowOf(notifs).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(bob.id, user.getExtras().getInt("current_user_id"));

        View comment = list.getChildAt(1);
        // In a comment row the avatar opens the commenter's profile, while the feat thumbnail
        // opens the feat's comment screen.
        comment.findViewById(R.id.notifier_image).performClick();
        assertEquals(bob.id, shadowOf(notifs).getNextStartedActivity().getExtras().getInt("current_user_id"));
        comment.findViewById(R.id.notifiable_image).performClick();
        Intent featScreen = shadowOf(notifs).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), featScreen.getComponent().getClassName());
        assertEquals(feat.id, featScreen.getExtras().getInt("current_feat_id"));

        // A link without a host or a numeric id opens nothing.
        OFHelper.openIntentViaUri(notifs, Uri.parse("zalvivio:feats"));
        OFHelper.openIntentViaUri(notifs, Uri.parse("zalvivio://feats/abc"));
        assertNull(shadowOf(notifs).getNextStartedActivity());
    }

    @Test
    public void readNotificationsAreNotHighlightedAndNoneShowsThePlaceholder() {
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationActivity empty = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = open(empty, 1);
        // With no notifications the adapter holds a single placeholder row showing the message,
        // and clicking it starts nothing.
        assertEquals("No notifications yet.", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(empty).getNextStartedActivity());

        backend.server.like(bob.id, feat.id);
        // The first opening marks the like as seen, so the second opening shows it as read, with a
        // background colour of 0.
        open(Robolectric.buildActivity(NotificationActivity.class).setup().get(), 1);
        View read = open(Robolectric.buildActivity(NotificationActivity.class).setup().get(), 1).getChildAt(0);
        assertEquals(0, background(read));
    }
}
