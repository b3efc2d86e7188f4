package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast SDK: told of cast state changes (the state never changes here). */
public interface CastStateListener {
    void onCastStateChanged(int newState);
}
