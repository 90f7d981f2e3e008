// Plain stand-in for the Facebook SDK's UiLifecycleHelper, not the real library: while its
// owner is resumed, its callback hears the changes of the active Session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        Session.addCallback(callback);
    }

    public void onPause() {
        Session.removeCallback(callback);
    }

    public void onDestroy() {
        Session.removeCallback(callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    // The stand-in login needs no login screen, so there is no result to take in.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
