package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library: no push service can be reached, so registration answers a
 * local id ("local-" + a random UUID, made once and kept in the app's SharedPreferences) and
 * delivers it, as the push service would, by starting the app's <package>.GCMIntentService with a
 * REGISTRATION intent. State (registration id, registered-on-server flag) lives in the same
 * preferences.
 */
public final class GCMRegistrar {
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";

    /**
     * Any device is accepted; the library throws on one without the push service.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * The id is not reset on an app version change, unlike the library.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("localId", null);
        if (id == null) {
            id = "local-" + UUID.randomUUID();
            prefs.edit().putString("localId", id).commit();
        }
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    public static void unregister(Context context) {
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
    }

    /**
     * The flag never expires; the library's flag lapses after a set lifespan.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString("regId", regId).commit();
    }

    private static void deliver(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
