package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Stand-in for the Google Cast SDK: the cast context of a place where no cast device is ever
 * found. Its state stays NO_DEVICES_AVAILABLE and it has no session, so state listeners are
 * never called.
 */
public class CastContext {
    private static CastContext sInstance;
    private final SessionManager mSessionManager = new SessionManager();

    /**
     * The context is ignored here; the library reads the app's cast options from it and must be
     * called on the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastContext();
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public int getCastState() {
        return CastState.NO_DEVICES_AVAILABLE;
    }

    public void addCastStateListener(CastStateListener listener) {
    }

    public void removeCastStateListener(CastStateListener listener) {
    }
}
