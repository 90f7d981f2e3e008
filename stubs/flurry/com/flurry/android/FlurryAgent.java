// Plain stand-in for the Flurry analytics library, not the real one: every call only writes the
// event to the log; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "start session " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "end session " + context.getClass().getSimpleName());
    }

    public static void logEvent(String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.d(TAG, event + " " + parameters);
    }
}
