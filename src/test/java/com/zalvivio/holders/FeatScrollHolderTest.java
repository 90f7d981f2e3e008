/*
 * Robolectric tests of what taps on feed cards do. Each test clicks or double-taps views on rows
 * of the Fresh list, asserts the visible change at once, then polls the backend until the same
 * change is stored. setUp loads the seed data, signs in user 1, shows page 2 of the main pager and
 * waits for that list's first rows. exists and liked read backend state under the server's own
 * lock, since its HTTP threads change that state at the same time.
 */
package com.zalvivio.holders;

import static com.zalvivio.TestSupport.row;
import static com.zalvivio.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.likes.LikeActivity;
import com.zalvivio.activities.medals.MedalActivity;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.fragments.OFOnlineListFragment;
import com.zalvivio.server.BackendServer;
import com.zalvivio.views.OFDoubleTapImageView;
import com.zalvivio.views.OFFeatOptionsDialog;
import com.zalvivio.views.OFMedalDialog;
import com.zalvivio.views.OFMedalsDialog;
import com.zalvivio.views.OFTutoLikeDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Likes, sharing, delete and medals on the cards of the Fresh feed, signed in as alice (seed data). */
@RunWith(RobolectricTestRunner.class)
public class FeatScrollHolderTest {

    // Fresh rows, newest first: 0 alice's feat 12, 1 erin's 11 (alice likes it), 3 dave's 9 (no likes),
    // 6 bruno's 6 and 7 alice's 5 (each with a quest medal).
    @Rule public final TestSupport backend = new TestSupport();
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // The seed comes first: the sign-in below takes user 1 from the server, and that user
        // exists only once the seed is loaded.
        backend.server.loadSeed();
        TestSupport.signIn(backend.server.users.get(1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Right after the pager switch, the page fragment or its view may not exist yet, so the
        // test waits before reading the list.
        TestSupport.waitFor(() -> fresh() != null && fresh().getView() != null);
        list = fresh().getListView();
        // A non-empty adapter means the first page of feats has arrived from the backend.
        TestSupport.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
    }

    private OFOnlineListFragment fresh() {
        return page(main, 2);
    }

    private TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    private boolean exists(int featId) {
        // The server's methods and request handling hold this same monitor, so the read cannot see
        // a half-made change or hit a concurrent modification.
        synchronized (backend.server) {
            return backend.server.feats.containsKey(featId);
        }
    }

    private boolean liked(int featId) {
        synchronized (backend.server) {
            return backend.server.likes.stream().anyMatch(l -> l.featId == featId && l.userId == 1);
        }
    }

    private void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // The four events are down, up, down, up at (20, 20). Down times use i/2, giving 0, 0,
            // 100, 100 ms after t, so each tap starts its own gesture. Event times step by 50 ms,
            // giving 0, 50, 100 and 150, so the second tap comes 100 ms after the first, inside
            // Android's 300 ms double-tap timeout.
            v.dispatchTouchEvent(MotionEvent.obtain(t + (i / 2) * 100, t + i * 50, actions[i], 20, 20, 0));
        }
    }

    private void sharedPhoto() {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The shared image must be a real, non-empty file on disk, not just a uri.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void likeButtonLikesWithTheTutorialOnceAndTheLikesLinkListsTheLikers() {
        View card = row(list, 3);
        // Row 3 holds a feat with no likes, so one click must show 1 at once and, as the first
        // like, the tutorial dialog.
        text(card, R.id.like_button).performClick();
        assertEquals("1", text(card, R.id.like_button).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof OFTutoLikeDialog);
        text(row(list, 4), R.id.like_button).performClick();
        // Still one dialog after a second like, so the tutorial appears only once.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        TestSupport.waitFor(() -> liked(9) && liked(8));

        text(row(list, 2), R.id.likes_view).performClick();
        // Started activities are only recorded, so LikeActivity is built from the intent main
        // asked to start.
        LikeActivity likes = Robolectric.buildActivity(LikeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListFragment f = (ListFragment) likes.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
        TestSupport.waitFor(() -> f.getListView().getChildCount() > 3);
        assertEquals("alice", text(f.getListView().getChildAt(2), R.id.username_text).getText().toString());
    }

    @Test
    public void doubleTapAndButtonToggleTheLikeAndItsCount() {
        View card = row(list, 1);
        TextView button = text(card, R.id.like_button);
        OFDoubleTapImageView photo = (OFDoubleTapImageView) card.findViewById(R.id.feat_image);

        doubleTap(photo);
        // Row 1's feat is already liked by user 1, so the first double tap unlikes it; a count of
        // zero shows as empty text on the grey button.
        assertEquals("", button.getText().toString());
        assertEquals(R.drawable.button_grey_off, shadowOf(button.getBackground()).getCreatedFromResId());
        TestSupport.waitFor(() -> !liked(11));

        doubleTap(photo);
        assertEquals("1", button.getText().toString());
        assertEquals(R.drawable.button_red_off, shadowOf(button.getBackground()).getCreatedFromResId());
        // A like made by double tap must not open the like tutorial.
        assertNull(ShadowDialog.getLatestDialog());
        TestSupport.waitFor(() -> liked(11));

        button.performClick();
        assertEquals("", button.getText().toString());
        TestSupport.waitFor(() -> !liked(11));
    }

    @Test
    public void shareButtonAndOwnFeatsOptionsOfferTheLoadedPhoto() {
        View card = row(list, 1);
        // Sharing offers the photo already loaded into the card, so the test waits for the image
        // view's bitmap before clicking.
        TestSupport.waitFor(() -> ((OFDoubleTapImageView) card.findViewById(R.id.feat_image)).currentBitmap != null);
        card.findViewById(R.id.share_button).performClick();
        sharedPhoto();

        View own = row(list, 0);
        // The share button is hidden on the user's own feat, where sharing goes through the
        // options dialog instead.
        assertEquals(View.GONE, own.findViewById(R.id.share_button).getVisibility());
        TestSupport.waitFor(() -> ((OFDoubleTapImageView) own.findViewById(R.id.feat_image)).currentBitmap != null);
        own.findViewById(R.id.option_button).performClick();
        OFFeatOptionsDialog options = (OFFeatOptionsDialog) ShadowDialog.getLatestDialog();
        options.shareButton.performClick();
        assertFalse(options.isShowing());
        sharedPhoto();
    }

    @Test
    public void deleteInTheOptionsRemovesTheRowAndTheFeatOnTheBackend() {
        int rows = list.getCount();
        row(list, 0).findViewById(R.id.option_button).performClick();
        ((OFFeatOptionsDialog) ShadowDialog.getLatestDialog()).deleteButton.performClick();

        // The row disappears at once, before the delete reaches the backend, which is polled
        // afterwards.
        assertEquals(rows - 1, list.getCount());
        assertTrue(text(row(list, 0), R.id.feat_title).getText().toString().startsWith("erin "));
        TestSupport.waitFor(() -> !exists(12));
    }

    private OFMedalsDialog openMedals(int position) {
        row(list, position).findViewById(R.id.feat_medal_real).performClick();
        OFMedalsDialog medals = (OFMedalsDialog) ShadowDialog.getLatestDialog();
        ListView l = (ListView) medals.findViewById(R.id.medals_listview);
        // Idling the main looper lets the dialog's list create its rows, so getChildAt(0) has a
        // view for the item click.
        shadowOf(Looper.getMainLooper()).idle();
        l.performItemClick(l.getChildAt(0), 0, 0);
        return medals;
    }

    @Test
    public void ownFeatsMedalOpensTheMedalScreen() {
        assertEquals("Early Bird", text(row(list, 7), R.id.feat_medal_title_text).getText().toString());
        OFMedalsDialog medals = openMedals(7);

        // A medal on one's own feat keeps the medals dialog open and starts MedalActivity.
        assertTrue(medals.isShowing());
        MedalActivity medal = Robolectric.buildActivity(MedalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("EARLY BIRD", text(medal.getWindow().getDecorView(), R.id.medal_title_text).getText().toString());
    }

    @Test
    public void anotherUsersMedalOpensItsQuestOrElseTheMedalDialog() {
        OFMedalsDialog medals = openMedals(6);
        // On another user's feat, a medal of the backend's default Quests genre closes the dialog
        // and opens its quest; row 6's medal belongs to quest 2.
        assertFalse(medals.isShowing());
        Intent quest = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestActivity.class.getName(), quest.getComponent().getClassName());
        assertEquals(2, quest.getIntExtra("current_quest_id", 0));

        BackendServer.Medal random = new BackendServer.Medal();
        random.questId = 1;
        random.genre = "Random";
        // A medal of another genre is added directly to feat 9, under the server's lock; quest 1
        // is the Early Bird quest, as the title checked below shows.
        synchronized (backend.server) {
            backend.server.feats.get(9).medals.add(random);
        }
        // The refresh reloads the feed from the backend, and the wait holds until row 3 shows the
        // new medal.
        fresh().onRefreshStarted(list);
        TestSupport.waitFor(() -> row(list, 3).findViewById(R.id.feat_medal_real) != null);
        openMedals(3);
        // A medal whose genre is not Quests opens the single medal dialog instead of a quest.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OFMedalDialog);
        assertEquals("Early Bird", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.medal_title).getText().toString());
    }
}
