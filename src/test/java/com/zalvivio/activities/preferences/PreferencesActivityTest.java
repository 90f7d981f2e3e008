/*
 * Exercises the settings screen: the summaries shown for the saved user, edits through text, list
 * and checkbox preferences, the email check, and the entries that open other screens. setUp
 * registers a user on the backend and signs that user in, keeping both the backend record and the
 * app's User. Each change is checked in up to three places: the backend record, awaited with
 * waitFor; OFHelper's in-memory user; and the JSON copy in shared preferences, read back through
 * Gson by saved. The tap, type and choose helpers drive a preference through the list row and the
 * dialog it opens, idling the main looper after each step.
 */
package com.zalvivio.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvivio.R;
import com.zalvivio.TestSupport;
import com.zalvivio.activities.MainActivity;
import com.zalvivio.activities.friends.FindFriendsActivity;
import com.zalvivio.activities.users.UserActivity;
import com.zalvivio.activities.webview.WebViewActivity;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.Country;
import com.zalvivio.models.User;
import com.zalvivio.server.BackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Rule public final TestSupport backend = new TestSupport();
    /**
     * The backend's record of the user, changed when the app saves to the backend; me is the
     * app-side user returned by signIn.
     */
    private BackendServer.User alice;
    private User me;

    @Before
    public void setUp() {
        alice = backend.server.register("alice", "alice@example.com", "secret1");
        me = TestSupport.signIn(alice);
    }

    /** The user as the app saved it. */
    private static User saved() {
        // Reads the JSON under OFSETTINGS_ME; when nothing is stored, getString returns null and
        // Gson turns that into a null User.
        String json = RuntimeEnvironment.getApplication().getSharedPreferences(OFHelper.OFSETTINGS, Context.MODE_PRIVATE).getString(OFHelper.OFSETTINGS_ME, null);
        return new Gson().fromJson(json, User.class);
    }

    private static PreferencesActivity settings() {
        // The main screen is set up first, and settings is then opened directly rather than
        // through the profile.
        Robolectric.buildActivity(MainActivity.class).setup();
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(PreferencesActivity a, String key) {
        ListView list = a.getListView();
        Preference p = a.findPreference(key);
        // Rows are matched by identity with the object findPreference returns; a preference that
        // is not on the list fails with an AssertionError naming the key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == p) {
                list.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key + " not listed");
    }

    private static void type(PreferencesActivity a, String key, String text) {
        tap(a, key);
        ((EditTextPreference) a.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(PreferencesActivity a, String key, int index) {
        tap(a, key);
        // A list preference opens a dialog of entries, and clicking the item at the index selects
        // it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CharSequence summary(PreferencesActivity a, String key) {
        return a.findPreference(key).getSummary();
    }

    @Test
    public void ownProfileSettingsShowTheSavedUserAndSaveAChange() {
        // Extra fields are filled so that every summary has a value; saveUserToSettings stores
        // them before the main screen loads the user.
        me.name = "Alice Moreau";
        me.gender = "f";
        me.city = "Lyon";
        me.country = new Country();
        me.country.id = 250;
        me.country.name = "France";
        me.blurb = "Up early";
        OFHelper.helper().saveUserToSettings(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.rightButton.performClick();
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        TestSupport.waitFor(() -> profile.findViewById(R.id.settings_button) != null && profile.findViewById(R.id.settings_button).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.settings_button).performClick();
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().get();

        assertEquals("alice", ((TextView) prefs.findViewById(R.id.username_text)).getText().toString());
        // Each key's summary must equal the string at the same index; the last key shows the
        // release version, 1.0.
        String[] keys = {"username_editTextPref", "fullname_editTextPref", "gender_ListPref", "city_editTextPref",
                "country_ListPref", "email_editTextPref", "bio_editTextPref", "about_application_release_version_Pref"};
        String[] shown = {"alice", "Alice Moreau", "Female", "Lyon", "France", "alice@example.com", "Up early", "1.0"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(shown[i], summary(prefs, keys[i]));
        }

        type(prefs, "bio_editTextPref", "Up before the sun");
        // The backend update is awaited first; after it, the in-memory user, the saved copy and
        // the summary all carry the new bio.
        TestSupport.waitFor(() -> "Up before the sun".equals(alice.blurb));
        assertEquals("Up before the sun", OFHelper.helper().me.blurb);
        assertEquals("Up before the sun", saved().blurb);
        assertEquals("Up before the sun", summary(prefs, "bio_editTextPref"));
    }

    @Test
    public void listsAndSwitchesChangeTheUserTheBackendAndTheSavedCopy() {
        PreferencesActivity prefs = settings();
        // Gender entry 0 is saved as m and shown as Male; country entry 1 is France, id 250.
        choose(prefs, "gender_ListPref", 0);
        choose(prefs, "country_ListPref", 1);
        // Each tap toggles one checkbox; afterwards the saved settings have notify_service on and
        // the other two flags off.
        tap(prefs, "notifications_mail_others_CheckBoxPref");
        tap(prefs, "notifications_push_CheckBoxPref");
        tap(prefs, "save_picture_to_gallery_CheckBoxPref");

        // Waits until the backend holds gender m, country 250 and notify_service on before the
        // saved copy is checked.
        TestSupport.waitFor(() -> "m".equals(alice.gender) && Integer.valueOf(250).equals(alice.countryId)
                && alice.settings.get("notify_service"));
        assertEquals("Male", summary(prefs, "gender_ListPref"));
        assertEquals("France", summary(prefs, "country_ListPref"));
        User kept = saved();
        assertEquals("m", kept.gender);
        assertEquals("France", kept.country.name);
        assertTrue(kept.settings.notify_service);
        assertFalse(kept.settings.notify_notifications_service);
        assertFalse(kept.settings.save_pictures_to_gallery);
        assertFalse(OFHelper.helper().me.settings.notify_notifications_service);
    }

    @Test
    public void anInvalidEmailIsRefusedAndTheOldOneKept() {
        PreferencesActivity prefs = settings();
        // A malformed address is refused: memory, the saved copy and the summary all keep the old
        // email.
        type(prefs, "email_editTextPref", "alice at example");
        assertEquals("alice@example.com", OFHelper.helper().me.email);
        assertEquals("alice@example.com", saved().email);
        assertEquals("alice@example.com", summary(prefs, "email_editTextPref"));

        type(prefs, "email_editTextPref", "alice@new.example");
        // A well-formed address reaches the backend first, and is then saved and shown as the
        // summary.
        TestSupport.waitFor(() -> "alice@new.example".equals(alice.email));
        assertEquals("alice@new.example", saved().email);
        assertEquals("alice@new.example", summary(prefs, "email_editTextPref"));
    }

    @Test
    public void entriesOpenFindFriendsTheAboutPagesAndTheFeedbackMail() {
        PreferencesActivity prefs = settings();
        tap(prefs, "friends_find_friends");
        // The find-friends entry starts FindFriendsActivity.
        assertEquals(FindFriendsActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());

        tap(prefs, "about_zalvivio_website");
        // The website entry opens the web view screen, which loads the site address.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(prefs).getNextStartedActivity()).setup().get();
        assertEquals("http://www.sample-app.example", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        tap(prefs, "about_send_feedback");
        // Feedback goes out as a chooser that wraps a message/rfc822 send intent addressed to the
        // developer.
        Intent chooser = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("dev@sample-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With checkActivities on, Robolectric refuses to start an activity that no installed app
        // handles, so the second feedback tap ends in the no-email-client toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(prefs, "about_send_feedback");
        assertEquals("There are no email client installed.", ShadowToast.getTextOfLatestToast());
    }
}
