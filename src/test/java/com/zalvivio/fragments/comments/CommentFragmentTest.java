package com.zalvivio.fragments.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.server.BackendServer;
import com.zalvivio.views.OFFeatOptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 8 (and the delete of job 9 there): the comments screen, signed in as alice (seed data). */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    private BackendServer server;
    private MainActivity main;
    private CommentActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        server.loadSeed();
        TestSupport.signIn(server.users.get(1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    /** Opens the comments screen the way the app does, and waits for the feat and its comments. */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ListFragment f = (ListFragment) screen.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
        list = f.getListView();
        TestSupport.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
    }

    private void open(int featId) {
        open(new Intent(main, CommentActivity.class).putExtra("current_feat_id", featId));
    }

    /** The list row at that position, laid out at once (without running the queued replies). */
    private View row(int position) {
        list.setSelection(position);
        list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Comment rows sit between the feat header and the loading footer. */
    private int comments() {
        return list.getCount() - 2;
    }

    private void post(String comment) {
        ((TextView) screen.findViewById(R.id.comment_input)).setText(comment);
        screen.findViewById(R.id.comment_send_button).performClick();
    }

    private long stored(String comment) {
        synchronized (server) {
            return server.comments.stream().filter(c -> c.text.equals(comment)).count();
        }
    }

    @Test
    public void commentsButtonOpensTheFeatWithItsCommentsAndPostsOne() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        String fresh = "android:switcher:" + R.id.pager + ":2";
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(fresh) != null && main.getSupportFragmentManager().findFragmentByTag(fresh).getView() != null);
        list = ((ListFragment) main.getSupportFragmentManager().findFragmentByTag(fresh)).getListView();
        TestSupport.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        row(2).findViewById(R.id.comments_view).performClick(); // bruno's feat 10: caption and alice's comment
        open(shadowOf(main).getNextStartedActivity());

        assertEquals("Risotto time", text(row(0), R.id.feat_description));
        assertEquals(1, comments());
        assertEquals("alice Looks tasty", text(row(1), R.id.comment_text));

        post("Yum");
        assertEquals(2, comments());
        assertEquals("Sending", text(row(2), R.id.time_text));
        TestSupport.waitFor(() -> text(row(2), R.id.time_text).endsWith("ago"));
        assertEquals("alice Yum", text(row(2), R.id.comment_text));
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.comment_input));
        assertEquals(1, stored("Yum"));
    }

    @Test
    public void failedPostShowsRetryWhichSendsItAgain() {
        open(10);
        String token = server.users.get(1).token;
        server.users.get(1).token = "revoked";
        post("Yum");
        TestSupport.waitFor(() -> text(row(2), R.id.time_text).equals("Retry"));
        assertEquals(0, stored("Yum"));

        server.users.get(1).token = token;
        TextView retry = (TextView) row(2).findViewById(R.id.time_text);
        ((Spanned) retry.getText()).getSpans(0, 5, ClickableSpan.class)[0].onClick(retry);
        TestSupport.waitFor(() -> text(row(2), R.id.time_text).endsWith("ago"));
        assertEquals(2, comments());
        assertEquals(1, stored("Yum"));
    }

    @Test
    public void olderCommentsLoadPageByPageUntilTheLast() {
        for (int i = 1; i <= 7; i++) {
            server.comment(2, 1, "later " + i);
        }
        open(1); // alice's feat 1: caption and 14 comments, the newest 5 shown
        assertEquals(5, comments());
        View button = row(0).findViewById(R.id.older_comments_button);

        button.performClick();
        TestSupport.waitFor(() -> comments() == 10);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("erin Worth waking up for", text(row(1), R.id.comment_text));

        button.performClick();
        TestSupport.waitFor(() -> comments() == 14);
        assertEquals("bruno Beautiful colours", text(row(1), R.id.comment_text));
        assertEquals(View.GONE, row(0).findViewById(R.id.older_comments_layout).getVisibility());

        // A comment posted now comes once, after all the others.
        post("late one");
        TestSupport.waitFor(() -> stored("late one") == 1);
        assertEquals(15, comments());
    }

    @Test
    public void deleteOnTheCommentsScreenDeletesTheFeatAndClosesTheScreen() {
        open(12);
        row(0).findViewById(R.id.option_button).performClick();
        ((OFFeatOptionsDialog) ShadowDialog.getLatestDialog()).deleteButton.performClick();

        assertTrue(screen.isFinishing());
        TestSupport.waitFor(() -> {
            synchronized (server) {
                return !server.feats.containsKey(12);
            }
        });
    }
}
