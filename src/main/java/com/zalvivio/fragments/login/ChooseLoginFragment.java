/*
 * Entry screen of the login flow, offering Facebook login, email sign-up and email sign-in. A
 * UiLifecycleHelper built in onCreateView receives this fragment's lifecycle and activity-result
 * calls, so the Facebook SDK can report session changes through callback to onSessionStateChange.
 * When a session opens, the backend facebookLogin call either returns a user, which is saved
 * before the activity finishes with result code 33, or answers 404, which hands the session to
 * ChooseFbUsernameFragment to choose a username. The email buttons replace this fragment through
 * the parent activity's switchContent.
 */
package com.zalvivio.fragments.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivio.R;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.utils.OFSpannableString;

import java.util.Arrays;

import org.apache.http.client.HttpResponseException;

public class ChooseLoginFragment extends Fragment {

    private UiLifecycleHelper uiHelper;

    private LoginActivity parent_activity;

    private TextView titleText;
    private TextView haveAnAccountTextView;
    private Button signInEmailButton;
    private LoginButton facebookButton;


    /**
     * The Facebook SDK calls this for every session state change; it only forwards to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_activity = (LoginActivity) getActivity();

        // Built here, so onResume, onPause, onActivityResult, onSaveInstanceState and onDestroy
        // below depend on onCreateView having run first.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_choose_login, container, false);

        titleText = (TextView)view.findViewById(R.id.sign_in_title);
        titleText.setTypeface(OFHelper.ROBOTO_BLACK_FONT);

        facebookButton = (LoginButton) view.findViewById(R.id.sign_in_facebook);
        facebookButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.f);
        facebookButton.setBackgroundResource(R.drawable.btn_fb);
        facebookButton.setTextColor(Color.WHITE);
        // The login button asks only for the email and user_location read permissions.
        facebookButton.setReadPermissions(Arrays.asList("email", "user_location"));
        // Routes the login result to this fragment's onActivityResult, which passes it on to
        // uiHelper to complete the session.
        facebookButton.setFragment(this);
        // Extends the button's own LoginClickListener and calls super.onClick, so an analytics
        // event is logged and the normal login flow still starts. Dropping super.onClick would
        // stop login.
        facebookButton.setOnClickListener(facebookButton.new LoginClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("CONNECT_WITH_FACEBOOK_OPEN");
                super.onClick(v);
            }
        });

        signInEmailButton = (Button)view.findViewById(R.id.sign_in_email);
        signInEmailButton.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        signInEmailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("SIGN_UP_WITH_EMAIL_OPEN");

                ChooseEmailRegistrationFragment fg = new ChooseEmailRegistrationFragment();
                parent_activity.switchContent(fg);

            }
        });

        haveAnAccountTextView = (TextView) view.findViewById(R.id.have_an_account);
        haveAnAccountTextView.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
        // Builds one line of text from two strings joined by a space, with only the second part in
        // bold.
        OFSpannableString accountSpannable = new OFSpannableString();
        accountSpannable.addString(getResources().getString(R.string.action_have_an_account) + " ");
        accountSpannable.addString(getResources().getString(R.string.action_login_here), new StyleSpan(Typeface.BOLD));
        haveAnAccountTextView.setText(accountSpannable.text);

        haveAnAccountTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FlurryAgent.logEvent("SIGN_IN_WITH_EMAIL_OPEN");

                ChooseEmailLoginFragment fg = new ChooseEmailLoginFragment();
                parent_activity.switchContent(fg);
            }
        });



        return view;
    }


    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // Touching outside cannot close the activity while a session is being handled. Only the
        // 404 branch below turns it back on.
        getActivity().setFinishOnTouchOutside(false);

        final Session sessionf = session;

        // Only an opened session leads to the backend login. Other states, such as closing or a
        // failed open, do nothing here.
        if (session.isOpened() && !session.isClosed()) {

            OFClient.facebookLogin(sessionf, new OFAsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();

                    JsonParser parser = new JsonParser();
                    JsonObject o = parser.parse(response).getAsJsonObject();

                    if (o.has("user")) {
                        User u = gson.fromJson( o.get("user").getAsJsonObject(), User.class);

                        if(u!=null) {
                            OFHelper.helper().saveUserToSettings(u);
                            // The activity finishes with result code 33 after the user is saved.
                            parent_activity.setResult(33);
                            parent_activity.finish();
                        }

                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // 404 means no account is linked to this Facebook user yet
                    if (e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 404) {

                        ChooseFbUsernameFragment fg = new ChooseFbUsernameFragment();
                        // The session is set before the switch, so the new fragment's onCreateView
                        // finds it non-null when it loads the picture. Registration uses the same
                        // session.
                        fg.fbSession = sessionf;
                        getActivity().setFinishOnTouchOutside(true);
                        parent_activity.switchContent(fg);
                    } else {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            })
            ;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the SDK finish the login round trip that the login button started.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the helper store session state so it can be restored through
        // uiHelper.onCreate(savedInstanceState).
        uiHelper.onSaveInstanceState(outState);
    }
}
