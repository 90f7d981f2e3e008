/*
 * Tests email sign-up, sign-in and lost password in LoginActivity, which the main screen's right
 * button starts for a result when no one is signed in. setUp keeps the result intent and the
 * activity controller, so tests can recreate the login screen or hand its result back to the main
 * screen. tap clicks and then idles the main looper. Errors found on the device are asserted right
 * after a tap, while server replies are awaited. Success shows as login finishing with RESULT_OK
 * and the user's token in OFHelper.helper().me.
 */
package com.zalvivio.fragments.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.server.BackendServer;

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
public class EmailAccountTest {

    @Rule public final TestSupport backend = new TestSupport();
    /**
     * Set in setUp: the main screen, its login request, the controller used for recreate, and the
     * current login activity.
     */
    private MainActivity main;
    private ShadowActivity.IntentForResult loginIntent;
    private ActivityController<LoginActivity> loginController;
    private LoginActivity login;

    @Before
    public void setUp() {
        // A new user taps the join button of the main screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no one signed in, the right button starts login for a result.
        main.rightButton.performClick();
        loginIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, loginIntent.requestCode);
        loginController = Robolectric.buildActivity(LoginActivity.class, loginIntent.intent).setup();
        login = loginController.get();
    }

    private void tap(int id) {
        login.findViewById(id).performClick();
        // Runs the queued main-looper tasks without moving the clock, so the form's checks have
        // run before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText field(int id) {
        return (EditText) login.findViewById(id);
    }

    /**
     * Fills all four sign-up fields and submits them.
     */
    private void fillSignUp(String username, String email, String password, String confirmation) {
        field(R.id.username).setText(username);
        field(R.id.email).setText(email);
        field(R.id.password).setText(password);
        field(R.id.password_confirmation_editText).setText(confirmation);
        tap(R.id.register_button);
    }

    @Test
    public void signsUpByEmailAndMainScreenGreetsTheUserSignedIn() {
        // This button shows the email sign-up form.
        tap(R.id.sign_in_email);
        fillSignUp("alice", "alice@example.com", "secret1", "secret1");
        TestSupport.waitFor(() -> login.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The backend was empty, so its first user is the one just created.
        BackendServer.User created = backend.server.users.values().iterator().next();
        assertEquals("alice", created.username);
        assertEquals(created.token, OFHelper.helper().me.authentication_token);
        // Handing the result back by hand plays the return to the main screen. The screen then
        // greets the user, has a Friends tab, and its right button starts the profile with the
        // logout request code.
        shadowOf(main).receiveResult(loginIntent.intent, Activity.RESULT_OK, null);
        assertEquals("Welcome alice!", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getSpecByTag("Friends"));
        main.rightButton.performClick();
        assertEquals(UserActivity.LOGOUT_REQUEST_CODE, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signUpFormShowsItsErrorsAndSendsNothing() {
        tap(R.id.sign_in_email);
        // Each submit has one bad field: "al", "alice@example", "abc", then a mismatched
        // confirmation. A corrected field loses its error, as the username does on the second
        // submit.
        fillSignUp("al", "alice@example.com", "secret1", "secret1");
        assertEquals(login.getString(R.string.error_invalid_username), field(R.id.username).getError().toString());
        fillSignUp("alice", "alice@example", "secret1", "secret1");
        assertNull(field(R.id.username).getError());
        assertEquals(login.getString(R.string.error_invalid_email), field(R.id.email).getError().toString());
        fillSignUp("alice", "alice@example.com", "abc", "abc");
        assertEquals(login.getString(R.string.error_invalid_password), field(R.id.password).getError().toString());
        fillSignUp("alice", "alice@example.com", "secret1", "secret2");
        assertEquals(login.getString(R.string.error_password_confirmation),
                field(R.id.password_confirmation_editText).getError().toString());

        // After idling, neither the server nor the signed-in user has changed, so no request was
        // sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(backend.server.users.isEmpty());
        assertNull(OFHelper.helper().me);
    }

    @Test
    public void signUpWithATakenUsernameAndEmailShowsTheServersRefusal() {
        // The new form differs from the stored account only in case, and the server still refuses
        // both the username and the email, putting its messages on the two fields.
        backend.server.register("alice", "alice@example.com", "secret1");
        tap(R.id.sign_in_email);
        fillSignUp("Alice", "ALICE@example.com", "secret2", "secret2");
        // The username error marks the server's reply, and the email error arrives with it.
        TestSupport.waitFor(() -> field(R.id.username).getError() != null);

        assertEquals("username has already been taken", field(R.id.username).getError().toString());
        assertEquals("email has already been taken", field(R.id.email).getError().toString());
        assertFalse(login.isFinishing());
        assertEquals(1, backend.server.users.size());
    }

    @Test
    public void signsInByUsernameOrEmailAndAWrongPasswordShowsTheError() {
        BackendServer.User bob = backend.server.register("bob_1", "bob@example.com", "secret1");
        tap(R.id.have_an_account);
        // Turning the phone keeps the sign-in form.
        login = loginController.recreate().get();
        // A wrong password by username puts the error on the password field and keeps the screen
        // open.
        field(R.id.login).setText("bob_1");
        field(R.id.password).setText("wrong1");
        tap(R.id.sign_in_button);
        TestSupport.waitFor(() -> field(R.id.password).getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), field(R.id.password).getError().toString());
        assertFalse(login.isFinishing());

        // The same account signs in by email with the right password.
        field(R.id.login).setText("bob@example.com");
        field(R.id.password).setText("secret1");
        tap(R.id.sign_in_button);
        TestSupport.waitFor(() -> login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(bob.token, OFHelper.helper().me.authentication_token);
    }

    @Test
    public void signInFormShowsItsErrorsBeforeSending() {
        tap(R.id.have_an_account);
        // An empty submit flags the login field. "bob@example" gets the email error, "bo" the
        // username error, then the password is checked. The button stays enabled because nothing
        // was sent.
        tap(R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_field_required), field(R.id.login).getError().toString());
        field(R.id.login).setText("bob@example");
        tap(R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_invalid_email), field(R.id.login).getError().toString());
        field(R.id.login).setText("bo");
        tap(R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_invalid_username), field(R.id.login).getError().toString());
        field(R.id.login).setText("bob_1");
        tap(R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_field_required), field(R.id.password).getError().toString());
        field(R.id.password).setText("abc");
        tap(R.id.sign_in_button);
        assertEquals(login.getString(R.string.error_invalid_password), field(R.id.password).getError().toString());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
    }

    @Test
    public void lostPasswordRefusesAnInvalidAddressAndSendsAValidOne() {
        backend.server.register("bob_1", "bob@example.com", "secret1");
        tap(R.id.have_an_account);
        tap(R.id.lost_password_textview);
        EditText email = field(R.id.recover_lost_password_email);
        // The user types in the field; Robolectric's activity reports focus only as told.
        email.requestFocus();
        shadowOf(login).setCurrentFocus(email);
        // An invalid address keeps the form open with the email error.
        email.setText("bob@example");
        tap(R.id.recover_lost_password_button);
        assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
        assertFalse(login.isFinishing());

        // A valid address clears the error and closes the screen with a toast, and the server
        // records it as its first reset request.
        email.setText("bob@example.com");
        tap(R.id.recover_lost_password_button);
        assertNull(email.getError());
        TestSupport.waitFor(() -> login.isFinishing());
        assertEquals("Email sent", ShadowToast.getTextOfLatestToast());
        assertEquals("bob@example.com", backend.server.resetRequests.get(0));
    }
}
