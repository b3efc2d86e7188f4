/*
 * Connects GCM device registration with the fanpage backend. register passes the registration id
 * to FanpageAuthApi and reacts through a callback. On success it marks the device as registered on
 * the server in GCMRegistrar. An "invalid_gcm" failure unregisters and registers again with GCM
 * and reports InvalidGCMTokenException to Crashlytics, and any other failure reports a
 * FanpageException. unregister revokes authentication through FanpageApiController and shows a
 * status message.
 */
package com.lormelor.fanpage.util;

import android.content.Context;
import android.util.Log;

import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.InvalidGCMTokenException;
import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

public final class GCMServerUtilities {
    public static final String TAG = "GCMServerUtilities";

    /**
     * Register this account/device pair within the server.
     *
     */
    public static boolean register(final Context context, final String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");
        // The callback runs when the backend answers, so the true returned below does not reflect
        // the outcome of the registration.
        FanpageAuthApi.getInstance(context).registeredToGCM(new FanpageAuthApi.AuthenticateCallback() {
            @Override
            public void onAuthAvailable() {
                Log.i(TAG, "GCMServerUtilities onAuthAvailable");
                GCMRegistrar.setRegisteredOnServer(context.getApplicationContext(), true);
            }

            @Override
            public void onAuthFailed(String error_reason,String error_description) {
                Log.i(TAG, "GCMServerUtilities onAuthFailed");
                // The null check guards the case-insensitive comparison, because a failure may
                // arrive without a reason.
                if (error_reason != null && error_reason.equalsIgnoreCase("invalid_gcm")) {
                    Log.i(TAG, "Register to GCM again");
                    // Unregistering first drops the rejected id before GCM is asked for a new one.
                    GCMRegistrar.unregister(context);
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
                    Crashlytics.logException(new InvalidGCMTokenException());
                } else {
                    Crashlytics.logException(new FanpageAuthApi.FanpageException());
                }
            }
        }, regId);
        return true;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    public static void unregister(final Context context, final String regId, FanpageApiController.APICallback cb) {
        // Delegates to the four-argument overload with a null access token.
        unregister(context, regId, null, cb);
    }

    public static void unregister(final Context context, final String regId, String accessToken, FanpageApiController.APICallback cb) {
        Log.i(TAG, "unregistering device (regId = " + regId + ")");
        Map <String, String> params = new HashMap<String, String>();
        params.put("regId", regId);

        try {
            FanpageAuthApi api = FanpageAuthApi.getInstance(context);
            // The token passed on comes from the FanpageAuthApi instance.
            FanpageApiController.getInstance().revokeAuthentication(cb,api.getAccessToken(),regId);
            // Shown once revokeAuthentication returns without throwing.
            CommonUtilities.displayMessage(context, "Deregistrato dal server GCM");
        }
        catch(Exception e) {
            // Any exception thrown while getting the API or starting the revocation is caught here
            // and only reported as a message. cb is not invoked on this path.
            CommonUtilities.displayMessage(context, "Errore di deregistrazione dal server GCM");
        }
    }
}
