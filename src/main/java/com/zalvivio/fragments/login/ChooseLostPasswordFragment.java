/*
 * Asks for an email address and requests a password-reset mail for it. The button runs
 * recoverLostPassword. It checks the address locally and hides the keyboard. It then calls
 * lostPassword, whose reply either closes the activity with a confirmation or shows the error.
 */
package com.zalvivio.fragments.login;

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

import com.zalvivio.R;
import com.zalvivio.activities.login.LoginActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.rest.OFClient;

public class ChooseLostPasswordFragment extends Fragment {

    private EditText mEmailView;
    private Button mButtonView;
    private LoginActivity parent_activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parent_activity = (LoginActivity) getActivity();

        parent_activity.setTitle(R.string.action_forgot_password);

        View view = inflater.inflate(R.layout.fragment_choose_lost_password, container, false);

        TextView text = (TextView)view.findViewById(R.id.text);
        text.setTypeface(OFHelper.ROBOTO_REGULAR_FONT);

        mEmailView = (EditText) view.findViewById(R.id.recover_lost_password_email);

        mButtonView = (Button) view.findViewById(R.id.recover_lost_password_button);
        mButtonView.setTypeface(OFHelper.ROBOTO_CONDENSED_BOLD_FONT);
        mButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                recoverLostPassword();
            }
        });

        return view;
    }

    private void recoverLostPassword() {

        // Clears any earlier error so that a corrected address does not keep the old message.
        mEmailView.setError(null);

        // An invalid address shows an error on the field, moves focus there, and returns before
        // any request is sent.
        if (! OFHelper.isValidEmail(mEmailView.getText().toString())) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            mEmailView.requestFocus();
            return;
        }

        InputMethodManager inputManager = (InputMethodManager)
                parent_activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard from the focused view's window so the toast that follows is not
        // covered.
        inputManager.hideSoftInputFromWindow(parent_activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // The toast and finish() wait for the server's answer; a failure shows its message and
        // keeps the screen open.
        OFClient.lostPassword(mEmailView.getText().toString(), new OFAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(parent_activity, "Email sent", Toast.LENGTH_LONG).show();

                parent_activity.finish();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // The activity stays open so the address can be changed and sent again.
                Toast.makeText(parent_activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
