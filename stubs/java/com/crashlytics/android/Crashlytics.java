package com.crashlytics.android;

/** Stand-in for Crashlytics: accepts reported exceptions and sends nothing. */
public class Crashlytics {
    public static void logException(Throwable throwable) {
    }
}
