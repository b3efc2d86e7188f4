package com.lormelor.fanpage;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lormelor.youmedia.YoumediaApplication;

/**
 * The application: keeps the application context for the classes that have none at hand (also
 * for the video library), and the analytics tracker the app sends its events to.
 */
public class FanpageApplication extends Application {

	public static Context applicationContext;
	public static Tracker mGaTrackerFanpage;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = getApplicationContext();
		YoumediaApplication.applicationContext = applicationContext;
		mGaTrackerFanpage = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
	}
}
