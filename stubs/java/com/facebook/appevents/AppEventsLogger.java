package com.facebook.appevents;

import android.app.Application;

/** Stand-in for Facebook app events: accepts the calls and records nothing outside the app. */
public class AppEventsLogger {
    public static void activateApp(Application application, String applicationId) {
    }
}
