/*
 * Runs once when the process starts, before any activity or service. It publishes the application
 * context in static fields so code without a Context can reach it, creates the analytics tracker,
 * and gives Realm a default configuration whose migration upgrades older local stores.
 */
package com.lormelor.fanpage;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lormelor.fanpage.persistence.migration.FPRealmMigration;
import com.lormelor.youmedia.YoumediaApplication;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: keeps the application context for the classes that have none at hand (also
 * for the video library), the analytics tracker the app sends its events to, and sets up the local
 * store with its migration.
 */
public class FanpageApplication extends Application {

	public static Context applicationContext;
	public static Tracker mGaTrackerFanpage;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because FanpageApiController's constructor and FanpageAuthApi's fallback
		// context read this static field and would otherwise find it null.
		applicationContext = getApplicationContext();
		YoumediaApplication.applicationContext = applicationContext;
		mGaTrackerFanpage = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		Realm.init(this);
		// FPRealmMigration has the steps from versions 0 and 1, so the current schema is 2.
		Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
				.schemaVersion(2)
				.migration(new FPRealmMigration())
				.build());
	}
}
