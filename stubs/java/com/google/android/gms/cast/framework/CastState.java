package com.google.android.gms.cast.framework;

/** Stand-in for the Google Cast SDK: cast state values. */
public final class CastState {
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
}
