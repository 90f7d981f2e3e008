// Plain stand-in for the Facebook SDK's LoginButton, not the real library: a tap opens a session
// with a stand-in token at once and reports it OPENED; no login screen, no network.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    /** The Facebook identity the next login gets; tests may change it. */
    public static String standInToken = "fb-token-1";

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new LoginClickListener());
    }

    // Permissions and the result fragment only matter to the real login screen.
    public void setReadPermissions(List<String> permissions) {
    }

    public void setFragment(Fragment fragment) {
    }

    public class LoginClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Session.openActiveSession(standInToken);
        }
    }
}
