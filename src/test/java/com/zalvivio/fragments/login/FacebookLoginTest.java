/*
 * Robolectric tests of Facebook sign-in in LoginActivity, which MainActivity starts for a result
 * from its right button. setUp repeats that launch and keeps the intent, so a test can feed
 * LoginActivity's result code back into MainActivity with receiveResult. facebookSignIn picks the
 * Facebook identity through LoginButton.standInToken and clicks the sign-in button. The app then
 * calls the in-process backend off the main thread, so tests poll with TestSupport.waitFor rather
 * than assert at once.
 */
package com.zalvivio.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TabHost;

import com.facebook.widget.LoginButton;
import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.server.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Rule public final TestSupport backend = new TestSupport();
    private MainActivity main;
    private ShadowActivity.IntentForResult loginIntent;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rightButton.performClick();
        // Robolectric records started activities without launching them, so setUp builds
        // LoginActivity by hand from the intent this click asked to start for a result.
        loginIntent = shadowOf(main).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(LoginActivity.class, loginIntent.intent).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        // Its fragments stop hearing the stand-in's process-wide Facebook session.
        controller.pause().stop().destroy();
    }

    private Fragment shown() {
        // Fragment transactions and posted work run on the main looper; idling it first lets the
        // lookup see the fragment the latest replace put in, not the one before.
        shadowOf(Looper.getMainLooper()).idle();
        return login.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
    }

    /** Taps "Sign in with Facebook" for the given stand-in identity. */
    private void facebookSignIn(String token) {
        // The field is static, so the identity stays set for later clicks until a test sets it
        // again.
        LoginButton.standInToken = token;
        login.findViewById(R.id.sign_in_facebook).performClick();
    }

    /** Types a name, then lets the debounce delay pass. */
    private void type(String name) {
        EditText field = (EditText) login.findViewById(R.id.username_edittext);
        field.setText(name);
        // Checked straight after the edit: any text change must turn the done button off until a
        // check has come back.
        assertFalse(login.findViewById(R.id.username_done_button).isEnabled());
        // A full second of looper time lets the pending check run; the third test shows that 999
        // ms is not enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void aLinkedFacebookIdentitySignsInWithResult33() {
        BackendServer.User carol = backend.server.linkFacebook(backend.server.register("carol", "carol@example.com", "secret1").id, "fb-carol");
        facebookSignIn("fb-carol");
        TestSupport.waitFor(() -> login.isFinishing());

        assertEquals(33, shadowOf(login).getResultCode());
        assertEquals(carol.token, OFHelper.helper().me.authentication_token);
        // receiveResult plays the result into main's onActivityResult; 33 is the code this flow
        // sets, and main answers with a welcome toast and the Friends tab.
        shadowOf(main).receiveResult(loginIntent.intent, 33, null);
        assertEquals("Welcome carol!", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag("Friends"));
    }

    @Test
    public void anUnknownFacebookIdentityChoosesAFreeUsernameAndRegisters() {
        facebookSignIn("fb-dave");
        TestSupport.waitFor(() -> shown() instanceof ChooseFbUsernameFragment);

        EditText field = (EditText) login.findViewById(R.id.username_edittext);
        field.requestFocus();
        shadowOf(login).setCurrentFocus(field);
        type("dave_d");
        TestSupport.waitFor(() -> login.findViewById(R.id.username_done_button).isEnabled());
        login.findViewById(R.id.username_done_button).performClick();
        TestSupport.waitFor(() -> login.isFinishing());

        // No other user is registered in this test, so the only user is the one the app just
        // created with the chosen name.
        BackendServer.User dave = backend.server.users.values().iterator().next();
        assertEquals("dave_d", dave.username);
        assertEquals("fb-dave", dave.facebookToken);
        assertEquals(dave.token, OFHelper.helper().me.authentication_token);
        shadowOf(main).receiveResult(loginIntent.intent, shadowOf(login).getResultCode(), null);
        assertEquals("Welcome dave_d!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAvailabilityCheckWaitsForTypingToStopAndEnablesOnlyAFreeValidName() {
        backend.server.register("erin", "erin@example.com", "secret1");
        facebookSignIn("fb-new");
        TestSupport.waitFor(() -> shown() instanceof ChooseFbUsernameFragment);
        EditText field = (EditText) login.findViewById(R.id.username_edittext);

        // Two characters held for 999 ms give no toast yet; the next type call restarts the wait,
        // so no check for "er" runs.
        field.setText("er");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, ShadowToast.shownToastCount());
        type("eri");
        // A three-character name is refused without a server round trip, since the toast is read
        // right after the delay.
        assertEquals("Username invalid or too short (4 char. min.)", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        type("erin");
        // A four-character name goes to the server, whose answer arrives later and needs polling;
        // a taken name keeps the button off.
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Username not available", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.username_done_button).isEnabled());
        type("erin2");
        TestSupport.waitFor(() -> login.findViewById(R.id.username_done_button).isEnabled());
        assertEquals("Username available", ShadowToast.getTextOfLatestToast());

        // Back within the delay: the check does not run.
        field.setText("er");
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Three toasts so far: invalid, not available, available; a fourth would mean the check
        // for "er" still ran after leaving.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailureOtherThan404StaysOnTheChoiceWithTheError() {
        TestSupport.settle();
        // With the server down, the sign-in request gets no HTTP status at all, which must not be
        // handled like the 404 of an unknown identity.
        backend.server.stop();
        facebookSignIn("fb-frank");
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);

        assertTrue(shown() instanceof ChooseLoginFragment);
        assertFalse(login.isFinishing());
        // stop() cleared the shared instance, so start() builds a fresh server; putting it back in
        // the rule field keeps later use of backend on a running one.
        backend.server = BackendServer.start();
    }
}
