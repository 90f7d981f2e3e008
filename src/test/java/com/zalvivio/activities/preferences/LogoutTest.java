/*
 * Follows logout from the settings screen back to the main screen, with the confirmation answered
 * yes or no. setUp signs a new user in, then walks main screen, own profile and settings, each
 * built from the intent its predecessor started for a result, and clicks the logout preference.
 * The two started intents are kept, so results can be handed back up the chain with receiveResult
 * in the order a user returns: settings to profile, then profile to main. After a confirmed logout
 * the tests check the first pager page, the logo and right buttons, the stored user, and a live
 * backend request.
 */
package com.zalvivio.activities.preferences;

import static com.zalvivio.TestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.fragments.feeds.FriendsScrollFragment;
import com.zalvivio.fragments.feeds.WhatsZalvivioScrollFragment;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.rest.OFClient;

import org.apache.http.client.HttpResponseException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Rule public final TestSupport backend = new TestSupport();
    /**
     * Screens and the intents that started them; each intent is needed to route a result to the
     * screen that asked for it.
     */
    private MainActivity main;
    private ShadowActivity.IntentForResult userIntent;
    private UserActivity profile;
    private ShadowActivity.IntentForResult prefsIntent;
    private PreferencesActivity prefs;

    /** Signed in, the user opens their profile, then its settings, and taps Logout. */
    @Before
    public void setUp() {
        TestSupport.signIn(backend.server.register("alice", "alice@example.com", "secret1"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rightButton.performClick();
        userIntent = shadowOf(main).getNextStartedActivityForResult();
        profile = Robolectric.buildActivity(UserActivity.class, userIntent.intent).setup().get();
        View settings = profile.findViewById(R.id.settings_button);
        // The settings button only becomes visible once the profile has loaded as the signed-in
        // user's own.
        TestSupport.waitFor(() -> settings.getVisibility() == View.VISIBLE);
        settings.performClick();
        prefsIntent = shadowOf(profile).getNextStartedActivityForResult();
        prefs = Robolectric.buildActivity(PreferencesActivity.class, prefsIntent.intent).setup().get();
        ListView list = prefs.getListView();
        // The logout preference is found by key among the adapter's items instead of by a fixed
        // position; a null view is enough for performItemClick to reach the list's item handler.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && "logout".equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /** Answers the "Are you sure?" dialog. */
    private void answer(int button) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirms that the latest dialog is the logout question before pressing the given button.
        assertEquals("Are you sure?", shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> firstPage() {
        // Idling first lets the pager reflect the result just delivered.
        shadowOf(Looper.getMainLooper()).idle();
        return page(main, 0).getClass();
    }

    @Test
    public void confirmedLogoutReturnsToALoggedOutMainScreen() {
        answer(AlertDialog.BUTTON_POSITIVE);
        // Yes finishes settings with LOGOUT_OK; the profile receives that code and finishes too,
        // and its own result code is then passed on to the main screen.
        assertTrue(prefs.isFinishing());
        assertEquals(PreferencesActivity.LOGOUT_OK, shadowOf(prefs).getResultCode());
        shadowOf(profile).receiveResult(prefsIntent.intent, shadowOf(prefs).getResultCode(), null);
        assertTrue(profile.isFinishing());
        shadowOf(main).receiveResult(userIntent.intent, shadowOf(profile).getResultCode(), null);

        // Logged out, the pager's first page is the WhatsZalvivio feed, not the friends feed.
        assertEquals(WhatsZalvivioScrollFragment.class, firstPage());
        main.logoButton.performClick();
        // The logo no longer starts the notifications, and the right button starts an activity
        // under request code 1.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        main.rightButton.performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Both the in-memory user and the copy saved in settings are gone.
        assertNull(OFHelper.helper().me);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences(OFHelper.OFSETTINGS, Context.MODE_PRIVATE)
                .contains(OFHelper.OFSETTINGS_ME));
        // Without the API key the backend no longer knows the requester.
        int[] status = {0};
        // The request must now fail: onFailure records the HTTP status, and 0 means no answer has
        // come yet.
        OFClient.get("/notifications.json", null, OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, new OFAsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, String response) {
                status[0] = ((HttpResponseException) e).getStatusCode();
            }
        });
        TestSupport.waitFor(() -> status[0] != 0);
        assertEquals(401, status[0]);
    }

    @Test
    public void declinedOrAbandonedLogoutKeepsTheSession() {
        // No leaves settings open and the user still signed in.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.isFinishing());
        assertNotNull(OFHelper.helper().me);

        // Cancelled results, as the back key gives, keep the profile open and leave the main
        // screen on the friends feed.
        shadowOf(profile).receiveResult(prefsIntent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(profile.isFinishing());
        shadowOf(main).receiveResult(userIntent.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FriendsScrollFragment.class, firstPage());
        assertNotNull(OFHelper.helper().me);
    }
}
