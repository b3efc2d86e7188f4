package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast SDK: no cast device is ever found, so there is never a session and listeners are never called. */
public class SessionManager {
    public CastSession getCurrentCastSession() {
        return null;
    }

    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
    }
}
