/*
 * Lets a user who signed in with Facebook but has no account yet pick a username and register.
 * Each edit disables the Done button and restarts a one-second delayed Handler message. When it
 * fires, the name is checked locally and then with the server, and the button is enabled again
 * only when the server says the name still in the field is free. Pressing Done sends the Facebook
 * session and the username to the register call. A reply holding a "user" object is saved to
 * settings and closes the login activity. The caller must set fbSession before the view is
 * created, or the profile picture is not loaded.
 */
package com.zalvivio.fragments.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.ProfilePictureView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivio.R;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.activities.webview.WebViewActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;
import com.zalvivio.utils.ClearableEditText;

public class ChooseFbUsernameFragment extends Fragment {

    private ClearableEditText mUsernameView;
    private Button mButtonView;
    private LoginActivity parent_activity;
    /**
     * Set by the screen that creates this fragment, before it is shown. It is read in onCreateView
     * to load the profile picture and in attemptRegister for registration.
     */
    public Session fbSession;

    private ProfilePictureView mUsernameImageview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        parent_activity = (LoginActivity) getActivity();
        parent_activity.setTitle("One last thing...");

        View view = inflater.inflate(R.layout.fragment_choose_username, container, false);

        mUsernameImageview = (ProfilePictureView) view.findViewById(R.id.username_imageview);
        mUsernameView = (ClearableEditText) view.findViewById(R.id.username_edittext);
        mUsernameView.addTextChangedListener(editTextWatcherHandler);

        mButtonView = (Button) view.findViewById(R.id.username_done_button);
        mButtonView.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        mButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        // The button starts enabled, so a name typed before any edit could be sent unchecked. The
        // first edit disables it until an availability check passes.
        mButtonView.setEnabled(true);


        // With no session, no picture request is made and the picture view stays as laid out.
        if(fbSession!=null) {
            makeMeRequest(fbSession);
        }

        Button termsConditions = (Button)view.findViewById(R.id.terms_conditions);
        termsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra("url", "http://www.app.example/pages/terms?layout=app");
                getActivity().startActivity(i);
            }
        });
        return view;
    }

    /** A check still waiting to run has no screen to report to once the view is gone. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a message still queued would run handleMessage after the view is gone and
        // read mUsernameView and getActivity().
        handler.removeMessages(TRIGGER_SEARCH);
    }

    private void attemptRegister() {

        // Disabled for the duration of the request so a second tap cannot send a second
        // registration. On failure it stays disabled until an edit starts a new check.
        mButtonView.setEnabled(false);

        InputMethodManager inputManager = (InputMethodManager)
                parent_activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard from whichever view holds focus so the toast and next screen are not
        // covered.
        inputManager.hideSoftInputFromWindow(parent_activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        OFClient.facebookRegister(fbSession, mUsernameView.getText().toString(), new OFAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();

                JsonParser parser = new JsonParser();
                JsonObject o = parser.parse(response).getAsJsonObject();

                // A reply with no "user" field, or one that maps to null, leaves the screen open
                // with no message.
                if (o.has("user")) {
                    User u = gson.fromJson( o.get("user").getAsJsonObject(), User.class);

                    if(u!=null) {
                        OFHelper.helper().saveUserToSettings(u);

                        parent_activity.finish();
                    }

                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        })
        ;
    }


    /**
     * The "what" code of the debounce message; afterTextChanged posts it and handleMessage and
     * onDestroyView match on it.
     */
    private final int TRIGGER_SEARCH = 1;
    /**
     * Debounce window. Keys typed 300 ms apart each remove the pending message and post a new one,
     * so "abcd" typed that way is checked once, 1000 ms after the "d".
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;


    TextWatcher editTextWatcherHandler = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A name that has not yet been checked can never be submitted, because every change
            // disables the button first.
            mButtonView.setEnabled(false);
            // Removing before posting keeps at most one check pending, so only the latest text is
            // checked.
            handler.removeMessages(TRIGGER_SEARCH);
            handler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
        }

    };

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * fragment, so handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_SEARCH) {

                // An invalid name only shows a toast. The button stays disabled from
                // afterTextChanged, and no server call is made.
                if (!OFHelper.isValidUsername(mUsernameView.getText())) {

                    Toast.makeText(getActivity(), "Username invalid or too short (4 char. min.)", Toast.LENGTH_LONG).show();

                } else {

                    // The reply must hold a boolean "available". Only true for the name still in
                    // the field enables the button, and any other shape is reported as an error.
                    final String checked = mUsernameView.getText().toString();
                    OFClient.checkUsernameAvailability(checked, new OFAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // A reply that comes after the screen was left has nothing to show.
                            if (!isAdded()) return;

                            JsonParser parser = new JsonParser();
                            JsonObject o = parser.parse(response).getAsJsonObject();

                            if (o.has("available")) {
                                if (o.get("available").getAsBoolean()) {
                                    mButtonView.setEnabled(checked.equals(mUsernameView.getText().toString()));
                                    Toast.makeText(getActivity(), "Username available", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), "Username not available", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(getActivity(), "An error occured", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            super.onFailure(e, response);
                            if (!isAdded()) return;

                            // Any failure of the check leaves registration blocked until the next
                            // edit.
                            mButtonView.setEnabled(false);
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Asks the Graph API for the session's user on a background request. The callback only updates
     * the picture view.
     */
    private void makeMeRequest(final Session session) {
        // Make an API call to get user data and define a
        // new callback to handle the response.
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // If the session is still the active one and the user was loaded
                if (session == Session.getActiveSession()) {
                    if (user != null) {
                        // Set the id for the ProfilePictureView
                        // view that in turn displays the profile picture.
                        mUsernameImageview.setProfileId(user.getId());

                    }
                }
                // The branch is empty, so a failed request just leaves the picture unset.
                if (response.getError() != null) {
                    // Errors are ignored.
                }
            }
        });
        request.executeAsync();
    }


}
