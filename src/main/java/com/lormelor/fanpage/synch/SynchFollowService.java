/*
 * Background service that pushes locally queued TopicAction follow states to the remote follow
 * API. Each run reads all queued topics. If the device is online and the user holds at least the
 * guest role, it calls the API once per topic, each inside its own Realm transaction. A topic is
 * deleted on success, with its state mirrored into the default shared preferences, and its retry
 * count is raised on failure. When the topic list reports entries after the loop, an alarm
 * restarts the service after SYNCH_INTERVAL.
 */
package com.lormelor.fanpage.synch;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.persistence.dao.TopicActionDAO;
import com.lormelor.fanpage.persistence.model.TopicAction;

import io.realm.Realm;

import java.util.List;

public class SynchFollowService extends IntentService {

    private static final String LOG_TAG = "SynchFollowService";

    private static final String ACTION_SYNCH_FOLLOW = "com.lormelor.fanpage.synch.action.ACTION_SYNCH_FOLLOW";

    /**
     * 20000 ms on the elapsed-realtime clock, the delay before the rescheduled run.
     */
    private static final long SYNCH_INTERVAL = 20000l;
    /**
     * A failing topic is deleted once its retry is already 5 or more. A topic stored with retry 0
     * therefore gets six attempts: failures at retry 0 to 4 increment it, and the sixth failure
     * deletes it.
     */
    private static final long MAX_RETRY = 5;

    /**
     * onHandleIntent checks this action string, so intents without it do nothing.
     */
    public static void startActionSynchFollow(Context context) {
        Intent intent = new Intent(context, SynchFollowService.class);
        intent.setAction(ACTION_SYNCH_FOLLOW);
        context.startService(intent);
    }

    public SynchFollowService() {
        super("SynchFollowService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNCH_FOLLOW.equals(action)) {
                handleActionSynch(intent);
            }
        }
    }

    private void handleActionSynch(Intent intent) {
        Log.d(LOG_TAG, "handleActionSynch");
        FanpageApiController controller = FanpageApiController.getInstance();
        FanpageAuthApi auth = FanpageAuthApi.getInstance(this);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        boolean hasEnoughAuthRole = auth.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST);
        Realm realm = Realm.getDefaultInstance();

        // per ogni topic
        // chiamo il service del follow
        List<TopicAction> list = new TopicActionDAO().list(TopicAction.class, realm);
        // Copies the references into an array so that topics deleted inside the loop don't change
        // what is iterated.
        TopicAction[] topics = list.toArray(new TopicAction[list.size()]);
        if (isConnected && hasEnoughAuthRole) {
            for (TopicAction topic : topics) {
                // Each topic gets its own transaction, opened before the network call, so its
                // deletion or retry update commits on its own.
                realm.beginTransaction();
                Log.d(LOG_TAG, "synching " + topic.getUrl() + " followed " + topic.isFollowed());
                try {
                    Metadata metadata = new Metadata();
                    metadata.id = topic.getId();
                    metadata.origin = "category";

                    // Sends the wanted followed state for the topic's id. Any exception lands in
                    // the catch and counts as a failed attempt.
                    controller.follow(metadata, false, topic.isFollowed());
                    if (topic.isFollowed()) {
                        auth.setFollowSomething(true);
                    }
                    Log.d(LOG_TAG, "ok synch " + topic.getUrl());

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    // metadata.id was just set from the topic, so the key is follow_category_
                    // followed by the id. Only a null id falls back to the origin value.
                    String origin = metadata.id != null ? metadata.id : metadata.origin;
                    prefs.edit().putBoolean(("follow_" + metadata.origin + "_" + origin), topic.isFollowed()).commit();

                    // Removed only after the API call and the preference write have both
                    // succeeded.
                    topic.deleteFromRealm();

                } catch (Exception e) {
                    Log.d(LOG_TAG, "problem synching");
                    e.printStackTrace();
                    if (topic.getRetry() >= MAX_RETRY) {
                        Log.d(LOG_TAG, "Max retry reached. Deleting...");
                        topic.deleteFromRealm();
                    } else {
                        // topic is a managed object inside the open transaction, so the new retry
                        // value is stored when the transaction commits.
                        topic.setRetry(topic.getRetry() + 1);
                        realm.copyToRealmOrUpdate(topic);
                    }
                }
                // Reached after both the success and the failure path, committing this topic's
                // outcome before the next one starts.
                realm.commitTransaction();
            }
        } else {
            Log.d(LOG_TAG, "Stop Synch isConnected " + isConnected + " hasEnoughAuthRole " + hasEnoughAuthRole);
        }

        Intent synchIntent = new Intent(this, SynchFollowService.class);
        synchIntent.setAction(ACTION_SYNCH_FOLLOW);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this service, so
        // each new alarm replaces any earlier one set with it.
        PendingIntent pendingIntent =
                PendingIntent.getService(getApplicationContext(), 0, synchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Also reached when offline or without the role, so queued topics are retried every
        // SYNCH_INTERVAL until none remain.
        if (list.size() > 0) {
            Log.d(LOG_TAG, "remain to synch " + list.size() + " elements");
            Log.d(LOG_TAG, "reschedule synch");
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + SYNCH_INTERVAL, pendingIntent);
        }
        // Closes the Realm opened at the start of this run. Managed topics can't be used after
        // this.
        realm.close();
    }
}
