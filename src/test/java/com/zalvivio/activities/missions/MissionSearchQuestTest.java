/*
 * Walks the mission, search and quest screens under Robolectric, building each activity from the
 * intent its predecessor started. List contents are read from the ListFragment tagged TAG_FRAGMENT
 * or from the search screen's list. Camera launches are checked by assertCameraFor, which looks
 * for the mission's name in the JSON carried by the intent's mission extra. Data loaded in the
 * background is awaited with waitFor on a visible result. Search results are settled by idling the
 * main looper after the text changes. Backend data comes from the TestSupport rule; the first test
 * also posts two feats and one like of its own.
 */
package com.zalvivio.activities.missions;

import static com.zalvivio.TestSupport.row;
import static com.zalvivio.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.camera.CameraActivity;
import com.zalvivio.activities.quests.QuestActivity;
import com.zalvivio.activities.search.SearchActivity;
import com.zalvivio.adapters.FeatScrollAdapter;
import com.zalvivio.adapters.FeatThumbScrollAdapter;
import com.zalvivio.server.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissionSearchQuestTest {

    /**
     * Supplies the backend server used below to register a user, post feats and like one of them.
     */
    @Rule public final TestSupport backend = new TestSupport();

    private static ListFragment fragment(FragmentActivity a, String tag) {
        // Mission and quest screens add their list fragment under the tag TAG_FRAGMENT; a missing
        // fragment gives null, and another fragment type fails the cast.
        return (ListFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void assertCameraFor(String mission, Intent intent) {
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        // The mission extra is JSON text, so the check is a substring match on the quoted pair,
        // e.g. "name":"Cooking"; a space around the colon would make it fail.
        assertTrue(intent.getStringExtra("mission").contains("\"name\":\"" + mission + "\""));
    }

    private static BaseAdapter adapter(ListFragment f) {
        // Cast only to BaseAdapter for getCount; callers cast further to the adapter type of the
        // current mode, thumb pairs for Top and cards for Recent.
        return (BaseAdapter) f.getListAdapter();
    }

    @Test
    public void missionScreenShowsHeaderTogglesRulesSwitchesModesAndOpensTheCamera() {
        BackendServer.User bob = backend.server.register("bob", "bob@example.com", "secret1");
        // Two feats are posted for mission 2 and only the first is liked, so the Top ordering by
        // likes and the Recent ordering by time put different feats first.
        int liked = backend.server.postFeat(bob.id, 2, "wall", "http://127.0.0.1:1/a.jpg").id;
        backend.server.postFeat(bob.id, 2, "wall again", "http://127.0.0.1:1/b.jpg");
        backend.server.like(bob.id, liked);

        // Main screen, Hot feed: the feat of the day's mission button opens the mission.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment hot = page(main, 1);
        // The feat-of-the-day header loads in the background, so its mission button is tapped only
        // once it is shown.
        TestSupport.waitFor(() -> hot.getView().findViewById(R.id.fotd_header_mission).isShown());
        hot.getView().findViewById(R.id.fotd_header_mission).performClick();
        MissionActivity a = Robolectric.buildActivity(MissionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListFragment f = fragment(a, "TAG_FRAGMENT");
        // The header title is awaited in upper case, which is how it is rendered once the mission
        // has loaded.
        TestSupport.waitFor(() -> "STREET ART".equals(((TextView) a.findViewById(R.id.mission_header_title)).getText().toString()));
        TextView rules = (TextView) a.findViewById(R.id.mission_header_description);
        assertEquals("Find a painted wall and shoot it.", rules.getText().toString());

        // Tapping the header swaps title for rules: the description becomes visible and the title
        // gone; a second tap brings the title back.
        a.findViewById(R.id.mission_layout_clickable).performClick();
        assertEquals(View.VISIBLE, rules.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mission_header_title).getVisibility());
        a.findViewById(R.id.mission_layout_clickable).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mission_header_title).getVisibility());

        // Top: thumb pairs, most liked first; Recent: cards, newest first; and back.
        assertEquals(liked, ((FeatThumbScrollAdapter) adapter(f)).getItem(0).first.id);
        a.findViewById(R.id.mission_recent_button).performClick();
        // Switching to Recent swaps the adapter for cards; waiting until the first item is no
        // longer the liked feat shows the newer feat now leads.
        TestSupport.waitFor(() -> ((FeatScrollAdapter) adapter(f)).getItem(0).id != liked);
        // Both posted feats are listed, and the first card's first comment is the caption the
        // newer feat was posted with.
        assertEquals(2, adapter(f).getCount());
        assertEquals("wall again", ((FeatScrollAdapter) adapter(f)).getItem(0).comments.get(0).comment);
        a.findViewById(R.id.mission_top_button).performClick();
        // Back in Top, the first thumb pair again starts with the liked feat once the reload
        // finishes.
        TestSupport.waitFor(() -> ((FeatThumbScrollAdapter) adapter(f)).getItem(0).first.id == liked);

        a.findViewById(R.id.do_it_button_view_real).performClick();
        // The do-it button starts the camera for a result, carrying the mission in its extras.
        assertCameraFor("Street Art", shadowOf(a).getNextStartedActivityForResult().intent);
    }

    /** Main screen, Hot feed: the search input opens the search screen; the text is typed. */
    private SearchActivity search(String text) {
        // Each call builds a new main screen; page 1 is the Hot feed, which holds the search
        // input.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListFragment hot = page(main, 1);
        hot.getView().findViewById(R.id.mission_search_input).performClick();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(R.id.search_box)).setText(text);
        // Setting the text starts the search; idling lets the posted results reach the list before
        // the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.search_title)).getText().toString();
    }

    @Test
    public void searchListsMatchingQuestsAndMissionsAndOpensThemOrTheCamera() {
        // The query in matches three entries: the quest, titled in upper case as MORNING, before
        // the missions Cooking and Rainy Day.
        SearchActivity s = search("in");
        ListView list = (ListView) s.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("MORNING", title(row(list, 0)));
        assertEquals("Cooking", title(row(list, 1)));
        assertEquals("Rainy Day", title(row(list, 2)));

        // A row's own do-it button starts the camera directly, without going through the row
        // click.
        row(list, 1).findViewById(R.id.doit_button).performClick();
        assertCameraFor("Cooking", shadowOf(s).getNextStartedActivityForResult().intent);
        // Clicking the mission row opens it with mission id 5, while clicking the quest row passes
        // quest id 1 under a different extra.
        list.performItemClick(row(list, 1), 1, 0);
        assertEquals(5, shadowOf(s).getNextStartedActivity().getIntExtra("current_mission_id", 0));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(1, shadowOf(s).getNextStartedActivity().getIntExtra("current_quest_id", 0));

        ((EditText) s.findViewById(R.id.search_box)).setText(" ");
        shadowOf(Looper.getMainLooper()).idle();
        // A query of a single space leaves the list empty rather than matching every entry.
        assertEquals(0, list.getAdapter().getCount());

        // A tap on the action bar's back arrow reaches the arrow, not the title, and goes back.
        View back = s.customActionBarView.findViewById(R.id.back_button);
        // The centre of the back arrow in window coordinates is computed so a real down and up
        // pair can be sent through the decor view, which exercises hit-testing instead of calling
        // performClick.
        int[] at = new int[2];
        back.getLocationInWindow(at);
        float x = at[0] + back.getWidth() / 2f;
        float y = at[1] + back.getHeight() / 2f;
        // Down time and event time share one timestamp; an instant tap is enough for a click.
        long t = SystemClock.uptimeMillis();
        s.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        s.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the click posted on touch up run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());
    }

    @Test
    public void questScreenListsItsMissionsFromTheCatalogueAndOpensThemOrTheCamera() {
        // Searching home puts the quest in the first row, and clicking it starts the quest screen.
        SearchActivity s = search("home");
        ListView results = (ListView) s.findViewById(android.R.id.list);
        results.performItemClick(row(results, 0), 0, 0);
        QuestActivity q = Robolectric.buildActivity(QuestActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        ListView list = fragment(q, "TAG_FRAGMENT").getListView();
        // Four adapter items: position 0 is not a mission row, so the three mission names are read
        // from positions 1 to 3.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("HOME", ((TextView) q.findViewById(R.id.quest_header_title)).getText().toString());
        assertEquals("Good times at home.", ((TextView) q.findViewById(R.id.quest_header_desc)).getText().toString());
        String[] names = { "Best Friend", "Cooking", "Pet Portrait" };
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) row(list, i + 1).findViewById(R.id.mission_name)).getText().toString());
        }

        // Row 2 is Cooking, whose mission id 5 matches the one opened from the search screen.
        list.performItemClick(row(list, 2), 2, 0);
        assertEquals(5, shadowOf(q).getNextStartedActivity().getIntExtra("current_mission_id", 0));
        // Row 3's do-it button starts the camera for Pet Portrait without opening the mission.
        row(list, 3).findViewById(R.id.do_it_button).performClick();
        assertCameraFor("Pet Portrait", shadowOf(q).getNextStartedActivityForResult().intent);
    }
}
