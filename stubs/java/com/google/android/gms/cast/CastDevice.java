package com.google.android.gms.cast;

/** Stand-in for the Google Cast SDK: a cast device (none is ever found, so none exists). */
public abstract class CastDevice {
    public abstract String getFriendlyName();
}
