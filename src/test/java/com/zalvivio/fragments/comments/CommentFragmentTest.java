/*
 * Tests the comments screen as seed user 1. It covers opening CommentActivity from the comments
 * button of a feed page or from an intent with a feat id, posting, retrying a failed post, loading
 * older comments page by page and deleting the feat. In the list, row 0 is the feat header and the
 * last row is a loading footer, so comments are counted as getCount minus 2 and row 1 is the
 * oldest comment shown. open waits for a non-empty adapter before anything is asserted. Backend
 * collections are read while holding the server's lock.
 */
package com.zalvivio.fragments.comments;

import static com.zalvivio.TestSupport.row;
import static com.zalvivio.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.comments.CommentActivity;
import com.zalvivio.views.OFFeatOptionsDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The comments screen, and deleting the feat from it, signed in as alice (seed data). */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    @Rule public final TestSupport backend = new TestSupport();
    /**
     * Set in setUp and open, and shared by the helpers and tests.
     */
    private MainActivity main;
    private CommentActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        backend.server.loadSeed();
        TestSupport.signIn(backend.server.users.get(1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the comments screen the way the app does, and waits for the feat and its comments. */
    private void open(Intent intent) {
        screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        // The fragment is looked up by this tag. If no list fragment carries it, the cast or the
        // getListView call fails.
        ListFragment f = (ListFragment) screen.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
        list = f.getListView();
        // Nothing is asserted until the adapter holds rows, because the feat and its comments
        // arrive asynchronously.
        TestSupport.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
    }

    private void open(int featId) {
        open(new Intent(main, CommentActivity.class).putExtra("current_feat_id", featId));
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Comment rows sit between the feat header and the loading footer. */
    private int comments() {
        // With the feat header and the footer always present, a feat with no comments gives 0.
        return list.getCount() - 2;
    }

    /**
     * Fills the input and taps send, the way a user posts.
     */
    private void post(String comment) {
        ((TextView) screen.findViewById(R.id.comment_input)).setText(comment);
        screen.findViewById(R.id.comment_send_button).performClick();
    }

    private long stored(String comment) {
        // Counts every stored copy, so a comment sent twice would give 2.
        synchronized (backend.server) {
            return backend.server.comments.stream().filter(c -> c.text.equals(comment)).count();
        }
    }

    @Test
    public void commentsButtonOpensTheFeatWithItsCommentsAndPostsOne() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 has to exist and have its view before getListView can be called on it.
        TestSupport.waitFor(() -> page(main, 2) != null && page(main, 2).getView() != null);
        list = ((ListFragment) page(main, 2)).getListView();
        TestSupport.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        row(list, 2).findViewById(R.id.comments_view).performClick(); // bruno's feat 10: caption and alice's comment
        // The intent that the comments button started is reused to build the screen.
        open(shadowOf(main).getNextStartedActivity());

        assertEquals("Risotto time", text(row(list, 0), R.id.feat_description));
        assertEquals(1, comments());
        assertEquals("alice Looks tasty", text(row(list, 1), R.id.comment_text));

        // The new row appears at once with "Sending", before the server answers. Its time then
        // turns into an "… ago" text, the input is cleared and exactly one copy is stored.
        post("Yum");
        assertEquals(2, comments());
        assertEquals("Sending", text(row(list, 2), R.id.time_text));
        TestSupport.waitFor(() -> text(row(list, 2), R.id.time_text).endsWith("ago"));
        assertEquals("alice Yum", text(row(list, 2), R.id.comment_text));
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.comment_input));
        assertEquals(1, stored("Yum"));
    }

    @Test
    public void failedPostShowsRetryWhichSendsItAgain() {
        open(10);
        String token = backend.server.users.get(1).token;
        // A token the server does not know makes the post fail, so the row shows "Retry" and
        // nothing is stored.
        backend.server.users.get(1).token = "revoked";
        post("Yum");
        TestSupport.waitFor(() -> text(row(list, 2), R.id.time_text).equals("Retry"));
        assertEquals(0, stored("Yum"));

        // The token is restored before the retry. The Retry text carries a ClickableSpan over its
        // first 5 characters, and calling onClick on it plays the tap.
        backend.server.users.get(1).token = token;
        TextView retry = (TextView) row(list, 2).findViewById(R.id.time_text);
        ((Spanned) retry.getText()).getSpans(0, 5, ClickableSpan.class)[0].onClick(retry);
        TestSupport.waitFor(() -> text(row(list, 2), R.id.time_text).endsWith("ago"));
        // The retry reuses the same row, so the count stays at 2 and the server holds one copy.
        assertEquals(2, comments());
        assertEquals(1, stored("Yum"));
    }

    @Test
    public void olderCommentsLoadPageByPageUntilTheLast() {
        for (int i = 1; i <= 7; i++) {
            // Seven comments by user 2 on feat 1 bring its total to the 14 that the next comment
            // mentions.
            backend.server.comment(2, 1, "later " + i);
        }
        open(1); // alice's feat 1: caption and 14 comments, the newest 5 shown
        assertEquals(5, comments());
        View button = row(list, 0).findViewById(R.id.older_comments_button);

        // Each click loads up to 5 older comments: 5 to 10, then 10 to 14 with only 4 left. Row 1
        // is then the oldest loaded, and after the last page the whole older-comments layout is
        // hidden.
        button.performClick();
        TestSupport.waitFor(() -> comments() == 10);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("erin Worth waking up for", text(row(list, 1), R.id.comment_text));

        button.performClick();
        TestSupport.waitFor(() -> comments() == 14);
        assertEquals("bruno Beautiful colours", text(row(list, 1), R.id.comment_text));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.older_comments_layout).getVisibility());

        // A comment posted now comes once, after all the others.
        post("late one");
        // Once the server holds the comment, 15 rows show that it was added once, and not again by
        // the paging.
        TestSupport.waitFor(() -> stored("late one") == 1);
        assertEquals(15, comments());
    }

    @Test
    public void deleteOnTheCommentsScreenDeletesTheFeatAndClosesTheScreen() {
        // Feat 12 is deleted through the options dialog of its header row.
        open(12);
        row(list, 0).findViewById(R.id.option_button).performClick();
        ((OFFeatOptionsDialog) ShadowDialog.getLatestDialog()).deleteButton.performClick();

        // The screen finishes at once on delete. The wait then checks that the backend has removed
        // feat 12.
        assertTrue(screen.isFinishing());
        TestSupport.waitFor(() -> {
            synchronized (backend.server) {
                return !backend.server.feats.containsKey(12);
            }
        });
    }
}
