/*
 * Follows a feat from the Hot feed's do-it button through a gallery pick, the crop, an upload that
 * needs a sign-in first, and the congrats and medal screens, ending on the main screen signed in
 * with the new feat in the Fresh feed. Each activity is built by Robolectric from the intent the
 * previous one started, and results are handed back with receiveResult, so the order of those
 * calls follows the app's flow. A second test checks that congrats opens one medal screen per tap,
 * the last medal first, and closes after the last one.
 */
package com.zalvivio.activities.camera;

import static com.zalvivio.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.congrats.CongratsActivity;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.activities.medals.MedalActivity;
import com.zalvivio.adapters.FeatScrollAdapter;
import com.zalvivio.fragments.feeds.FriendsScrollFragment;
import com.zalvivio.server.BackendServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crop output, upload, congrats and medals. */
@RunWith(RobolectricTestRunner.class)
public class CameraToCongratsTest {

    /**
     * Gives a fresh backend and app state to each test, and waits for pending requests before the
     * server stops.
     */
    @Rule public final TestSupport backend = new TestSupport();

    private static void idle(long millis) {
        // Unlike a plain idle, this moves the fake clock forward, so work posted with a delay also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap: a down and an up. */
    private static void touch(Activity a) {
        // Both events share the down time t, and the up comes 100 ms after it, so the pair reads
        // as a tap.
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        // 700 ms of fake time lets whatever the tap scheduled run before the caller checks.
        idle(700);
    }

    @Test
    public void galleryCropUploadCongratsMedalThenMainSignedInWithTheFeatInFresh() throws Exception {
        BackendServer.User bob = backend.server.register("bob", "bob@example.com", "secret1");
        BackendServer.User carol = backend.server.register("carol", "carol@example.com", "secret1");
        backend.server.postFeat(carol.id, 1, null, "http://127.0.0.1:1/a.jpg");
        backend.server.postFeat(carol.id, 1, null, "http://127.0.0.1:1/b.jpg");
        backend.server.postFeat(bob.id, 4, null, "http://127.0.0.1:1/c.jpg");

        // Signed out, Hot feed: the feat of the day's do-it opens the camera for Sunrise.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> page(main, 1).getView().findViewById(R.id.fotd_header_do_it).isShown());
        page(main, 1).getView().findViewById(R.id.fotd_header_do_it).performClick();
        Intent cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        assertEquals("YOU ARE ABOUT TO \nSUNRISE", c.titleText.getText().toString());
        // This test declares no camera flash feature, so the flash button stays hidden.
        assertEquals(View.GONE, c.findViewById(R.id.button_flash).getVisibility());

        // The gallery (request 6556).
        c.findViewById(R.id.button_gallery).performClick();
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle(0);
        c.findViewById(R.id.button_valid).performClick();
        idle(0);
        // The valid click writes the cropped JPEG to the file behind picture_uri, and it must come
        // out square at 616 x 616.
        BufferedImage jpeg = ImageIO.read(new File(CameraActivity.picture_uri.getPath()));
        assertEquals(616, jpeg.getWidth());
        assertEquals(616, jpeg.getHeight());

        // Upload: sending needs a signed-in user, so the login screen comes first.
        ((EditText) c.findViewById(R.id.camera_comment_edittext)).setText("Up at five");
        // Turning the share switch on is what later shows up as fbShare on the stored feat.
        c.findViewById(R.id.share_switch).performClick();
        c.findViewById(R.id.send_button).performClick();
        Intent login = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The user is saved before the login result is delivered, so the resumed send finds a
        // signed-in user.
        TestSupport.signIn(bob);
        shadowOf(c).receiveResult(login, Activity.RESULT_OK, null);
        // Sending runs in the background; the activity finishes with RESULT_OK once the backend
        // has taken the feat.
        TestSupport.waitFor(c::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // Bob's only other feat is on mission 4, so filtering on mission 1 finds the new one.
        BackendServer.Feat posted = backend.server.feats.values().stream().filter(f -> f.userId == bob.id && f.missionId == 1).findFirst().get();
        assertTrue(posted.fbShare);
        // The uploaded bytes are matched to the local file by length only.
        assertTrue(backend.server.photos.values().stream().anyMatch(p -> p.length == new File(CameraActivity.picture_uri.getPath()).length()));
        // Robolectric's default (LEGACY) graphics can't decode image files for ImageView; the photo
        // is on the backend now, so the congrats screen is shown without its local copy.
        assertTrue(new File(CameraActivity.picture_uri.getPath()).delete());

        // The camera's next started activity is the congrats screen, built here with its extras.
        CongratsActivity congrats = Robolectric.buildActivity(CongratsActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("You caught the sunrise", ((TextView) congrats.findViewById(R.id.mission_text)).getText().toString());
        // Instead of closing, the first tap opens a medal screen for a result.
        touch(congrats);
        Intent medalIntent = shadowOf(congrats).getNextStartedActivityForResult().intent;
        MedalActivity medal = Robolectric.buildActivity(MedalActivity.class, medalIntent).setup().get();
        assertEquals("EARLY BIRD", ((TextView) medal.findViewById(R.id.medal_title_text)).getText().toString());
        touch(medal);
        assertTrue(medal.isFinishing());
        // Handing the medal's result back lets the next tap move on; with no medal left, that tap
        // finishes congrats.
        shadowOf(congrats).receiveResult(medalIntent, Activity.RESULT_OK, null);
        touch(congrats);
        assertTrue(congrats.isFinishing());

        // The camera's result reaches MainActivity, which now shows the signed-in Friends page
        // first.
        shadowOf(main).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        assertEquals(FriendsScrollFragment.class, page(main, 0).getClass());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        idle(0);
        FeatScrollAdapter fresh = (FeatScrollAdapter) ((ListFragment) page(main, 2)).getListAdapter();
        // Fresh loads from the backend, so the test waits for its adapter to fill; the upload is
        // then first, with Bob's text as its first comment.
        TestSupport.waitFor(() -> !fresh.isEmpty());
        assertEquals(posted.id, fresh.getItem(0).id);
        assertEquals("Up at five", fresh.getItem(0).comments.get(0).comment);
    }

    @Test
    public void eachTouchShowsOneMoreMedalLastFirstThenCloses() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The JSON lists Early Bird before City Explorer; the medal screens come in reverse order.
        String medals = "[{\"genre\":\"Quests\",\"showname\":\"Early Bird\"},{\"genre\":\"Quests\",\"showname\":\"City Explorer\"}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CongratsActivity.class)
                .putExtra("current_feat", "{\"id\":7,\"medals\":" + medals + "}");
        CongratsActivity congrats = Robolectric.buildActivity(CongratsActivity.class, intent).setup().get();
        // Titles are checked upper-cased, as the medal screen shows them.
        for (String name : new String[] { "CITY EXPLORER", "EARLY BIRD" }) {
            touch(congrats);
            Intent medalIntent = shadowOf(congrats).getNextStartedActivityForResult().intent;
            // Only one medal screen starts per tap.
            assertNull(shadowOf(congrats).getNextStartedActivityForResult());
            MedalActivity medal = Robolectric.buildActivity(MedalActivity.class, medalIntent).setup().get();
            assertEquals(name, ((TextView) medal.findViewById(R.id.medal_title_text)).getText().toString());
            assertFalse(congrats.isFinishing());
            // Each result returns control to congrats for the next tap; after the second medal,
            // one more tap finishes it.
            shadowOf(congrats).receiveResult(medalIntent, Activity.RESULT_OK, null);
        }
        touch(congrats);
        assertTrue(congrats.isFinishing());

        // Started without a medal: the title alone.
        MedalActivity bare = Robolectric.buildActivity(MedalActivity.class).setup().get();
        // Built with no extras, the medal screen hides its title text view.
        assertEquals(View.GONE, bare.findViewById(R.id.medal_title_text).getVisibility());
    }
}
