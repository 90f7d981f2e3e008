package com.zalvivio.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvivio.R;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Email sign-up form. A valid form is sent to the server; the created user is saved and
 * LoginActivity finishes with RESULT_OK.
 */
public class ChooseEmailRegistrationFragment extends Fragment {

    private EditText mUsernameView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mConfirmationView;
    private Button mButtonView;
    private LoginActivity parent_activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_activity = (LoginActivity) getActivity();
        parent_activity.setTitle(R.string.title_activity_registration);

        View view = inflater.inflate(R.layout.fragment_registration_mail, container, false);

        ((TextView) view.findViewById(R.id.sign_up_title)).setTypeface(OFHelper.ROBOTO_BLACK_FONT);
        mUsernameView = (EditText) view.findViewById(R.id.username);
        mEmailView = (EditText) view.findViewById(R.id.email);
        mPasswordView = (EditText) view.findViewById(R.id.password);
        mConfirmationView = (EditText) view.findViewById(R.id.password_confirmation_editText);

        mButtonView = (Button) view.findViewById(R.id.register_button);
        mButtonView.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        mButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        return view;
    }

    private void attemptRegister() {
        EditText[] fields = {mUsernameView, mEmailView, mPasswordView, mConfirmationView};
        for (EditText field : fields) field.setError(null);

        String password = mPasswordView.getText().toString();
        // The first failing field, top to bottom, gets the error and the focus.
        EditText wrong = null;
        int error = 0;
        if (!OFHelper.isValidUsername(mUsernameView.getText())) {
            wrong = mUsernameView;
            error = R.string.error_invalid_username;
        } else if (!OFHelper.isValidEmail(mEmailView.getText())) {
            wrong = mEmailView;
            error = R.string.error_invalid_email;
        } else if (!OFHelper.isValidPassword(password)) {
            wrong = mPasswordView;
            error = R.string.error_invalid_password;
        } else if (!password.equals(mConfirmationView.getText().toString())) {
            wrong = mConfirmationView;
            error = R.string.error_password_confirmation;
        }
        if (wrong != null) {
            wrong.setError(getString(error));
            wrong.requestFocus();
            return;
        }

        hideKeyboard(this);
        // Off while the request runs, so a second tap cannot register twice.
        mButtonView.setEnabled(false);

        OFClient.registerUser(mUsernameView.getText().toString(), mEmailView.getText().toString(), password,
                new OFAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                mButtonView.setEnabled(true);
                signedIn(parent_activity, response);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                mButtonView.setEnabled(true);
                showServerError(e, response, Arrays.asList("username", "email", "password", "password_confirmation"),
                        mUsernameView, mEmailView, mPasswordView, mConfirmationView);
            }
        });
    }

    static void hideKeyboard(Fragment fragment) {
        InputMethodManager inputManager = (InputMethodManager)
                fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(fragment.getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Saves the {"user": {...}} of a sign-up or sign-in reply and closes the login screen.
     */
    static void signedIn(LoginActivity activity, String response) {
        JsonObject o = new JsonParser().parse(response).getAsJsonObject();
        if (o.has("user")) {
            User u = new Gson().fromJson(o.getAsJsonObject("user"), User.class);
            OFHelper.helper().saveUserToSettings(u);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Shows each entry of the server's {"errors": {"field": ["message"]}} on the field of that
     * name (names and fields in the same order). Anything else shows the exception's message in a
     * toast.
     */
    static void showServerError(Throwable e, String response, List<String> names, EditText... fields) {
        JsonObject errors = null;
        try {
            errors = new JsonParser().parse(response).getAsJsonObject().getAsJsonObject("errors");
        } catch (RuntimeException ignored) {
            // Not an object of errors: shown as a toast below.
        }
        if (errors == null) {
            Toast.makeText(fields[0].getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        for (Map.Entry<String, JsonElement> error : errors.entrySet()) {
            int i = names.indexOf(error.getKey());
            if (i < 0) {
                Toast.makeText(fields[0].getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                fields[i].setError(error.getKey() + " " + error.getValue().getAsJsonArray().get(0).getAsString());
                fields[i].requestFocus();
            }
        }
    }
}
