package com.zalvivio.fragments.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivio.R;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.rest.OFClient;

import org.apache.http.client.HttpResponseException;

import java.util.Arrays;

/**
 * Email sign-in form (username or email, and password), with a link to the lost-password form.
 */
public class ChooseEmailLoginFragment extends Fragment {

    private EditText mLoginView;
    private EditText mPasswordView;
    private Button mButtonView;
    private LoginActivity parent_activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parent_activity = (LoginActivity) getActivity();
        parent_activity.setTitle(R.string.title_activity_login);

        View view = inflater.inflate(R.layout.fragment_choose_email_login, container, false);

        ((TextView) view.findViewById(R.id.sign_in_title)).setTypeface(OFHelper.ROBOTO_BLACK_FONT);
        mLoginView = (EditText) view.findViewById(R.id.login);
        mPasswordView = (EditText) view.findViewById(R.id.password);

        mButtonView = (Button) view.findViewById(R.id.sign_in_button);
        mButtonView.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        mButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        TextView lostPassword = (TextView) view.findViewById(R.id.lost_password_textview);
        lostPassword.setTypeface(OFHelper.ROBOTO_CONDENSED_FONT);
        lostPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent_activity.switchContent(new ChooseLostPasswordFragment());
            }
        });
        return view;
    }

    private void attemptLogin() {
        mLoginView.setError(null);
        mPasswordView.setError(null);

        String login = mLoginView.getText().toString();
        String password = mPasswordView.getText().toString();

        // An "@" means the user typed an email address rather than a username.
        if (login.isEmpty()) {
            showError(mLoginView, R.string.error_field_required);
        } else if (login.contains("@") ? !OFHelper.isValidEmail(login) : !OFHelper.isValidUsername(login)) {
            showError(mLoginView, login.contains("@") ? R.string.error_invalid_email : R.string.error_invalid_username);
        } else if (password.isEmpty()) {
            showError(mPasswordView, R.string.error_field_required);
        } else if (!OFHelper.isValidPassword(password)) {
            showError(mPasswordView, R.string.error_invalid_password);
        } else {
            ChooseEmailRegistrationFragment.hideKeyboard(this);
            mButtonView.setEnabled(false);

            OFClient.loginUser(login, password, new OFAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    mButtonView.setEnabled(true);
                    ChooseEmailRegistrationFragment.signedIn(parent_activity, response);
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    super.onFailure(e, response);
                    mButtonView.setEnabled(true);
                    // 401: no user with that login and password.
                    if (e instanceof HttpResponseException && ((HttpResponseException) e).getStatusCode() == 401) {
                        showError(mPasswordView, R.string.error_incorrect_password);
                    } else {
                        ChooseEmailRegistrationFragment.showServerError(e, response, Arrays.asList("login", "password"),
                                mLoginView, mPasswordView);
                    }
                }
            });
        }
    }

    private void showError(EditText field, int error) {
        field.setError(getString(error));
        field.requestFocus();
    }
}
