// Plain stand-in for the Facebook SDK's Session, not the real library: a session is a stand-in
// token held in memory; nothing goes over the network.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;
    // Callbacks of the resumed UiLifecycleHelpers; each hears every change of the active session.
    private static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    private String accessToken;
    private SessionState state = SessionState.OPENED;

    Session(String accessToken) {
        this.accessToken = accessToken;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /** Makes a session for the token the active one and reports it OPENED. */
    public static void openActiveSession(String token) {
        activeSession = new Session(token);
        activeSession.report();
    }

    static void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    static void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        state = SessionState.CLOSED;
        report();
    }

    private void report() {
        for (StatusCallback c : new ArrayList<StatusCallback>(callbacks)) c.call(this, state, null);
    }
}
