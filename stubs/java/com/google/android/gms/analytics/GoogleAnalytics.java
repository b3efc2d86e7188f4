package com.google.android.gms.analytics;

import android.content.Context;

/** Stand-in for Google Analytics: hands out Trackers that send nothing. */
public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        // A new instance each call, not shared.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
