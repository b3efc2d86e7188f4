package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics: accepts hits and records nothing outside the app. */
public class Tracker {
    public void send(Map<String, String> params) {
    }
}
