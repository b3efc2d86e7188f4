/*
 * Singleton whose session state lives only in SharedPreferences, read on each call, apart from a
 * last-access time fixed at construction. withToken keeps concurrent requests to a single guest
 * exchange: the first caller starts it, later ones queue in mWaiting, and release hands them all
 * the same outcome. Every exchange goes through exchange and store. These either save the tokens
 * and role, or park the callback in mPending until receivedChallenge finishes a two-step exchange.
 * The remaining getters and setters keep user settings in the same preferences file.
 */
package com.lormelor.fanpage.api;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.lormelor.fanpage.FanpageApplication;
import com.lormelor.fanpage.GCMIntentService;
import com.lormelor.fanpage.api.model.AuthData;
import com.lormelor.fanpage.api.model.FbToken;
import com.lormelor.fanpage.api.model.GmcToken;
import com.lormelor.fanpage.util.CommonUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Session and user settings, kept in the app's default SharedPreferences. Roles: 1 = device
 * (guest), 2 = user signed in with Facebook. A guest token comes from auth/exchange2 when a request
 * needs one, a user token from auth/exchange with the Facebook token; the push id is bound to the
 * session through auth/exchange too.
 */
public class FanpageAuthApi {

    public interface AuthenticateCallback {
        void onAuthAvailable();

        void onAuthFailed(String errorCode, String message);
    }

    /**
     * No session could be had for a request.
     */
    public static class FanpageException extends Exception {
    }

    /**
     * Gets the access token, null when none could be had.
     */
    interface TokenCallback {
        void onToken(String accessToken);
    }

    /**
     * Roles are compared by number in hasEnoughAuthRole, so a user also satisfies a check for
     * guest.
     */
    public static final int ROLE_GUEST = 1;
    public static final int ROLE_USER = 2;
    /**
     * Preference keys: renaming one loses the value already stored on existing installs.
     */
    private static final String ACCESS_TOKEN = "auth_access_token";
    private static final String DEVICE_TOKEN = "auth_device_token";
    private static final String TEMP_TOKEN = "auth_temp_token";
    private static final String ROLE = "auth_role";
    private static final String AGE = "auth_age";
    private static final String SEX = "auth_sex";
    private static final String LAST_VERSION = "gcm_last_version";
    private static final String LAST_REG_ID = "gcm_last_reg_id";
    private static final String LAST_ACCESS = "home_last_access";
    private static final String HOME_TOPIC = "home_topic";
    private static final String WIZARD = "wizard_displayed";
    private static final String FOLLOW_SOMETHING = "follow_something";
    private static final String WIFI_AUTOPLAY = "video_wifi_autoplay";
    /**
     * These notification keys are written here but read through GCMIntentService, so a setting
     * reads back only if GCMIntentService uses the same keys.
     */
    private static final String SOUND = "home_notification_sound";
    private static final String SOUND_ENABLED = "home_notification_sound_enabled";
    private static final String VIBRATE = "home_notification_vibrate";

    private static FanpageAuthApi sInstance;

    /**
     * May stay null when every caller passes a null context; context() then falls back to the
     * application's static context.
     */
    private Context mContext;
    private final long mLastAccess;
    /**
     * Guarded by its own monitor. A non-empty list means a guest exchange is in flight.
     */
    private final List<TokenCallback> mWaiting = new ArrayList<>();
    /**
     * Set only by store when an exchange answers with a temporary token. A second such exchange
     * overwrites it, and before any exchange the role is 0 and the callback null.
     */
    private AuthenticateCallback mPending;
    private int mPendingRole;

    /**
     * A null context is accepted, as every internal caller passes one, and a later non-null
     * context replaces the stored one with its application context.
     */
    public static synchronized FanpageAuthApi getInstance(Context context) {
        if (sInstance == null) sInstance = new FanpageAuthApi(context);
        else if (context != null) sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    private FanpageAuthApi(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        // the home view of an earlier run: what changed since then is new
        mLastAccess = prefs().getLong(LAST_ACCESS, 0);
    }

    private Context context() {
        return mContext != null ? mContext : FanpageApplication.applicationContext;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    // ---- session

    public boolean hasEnoughAuthRole(int role) {
        // No session stores no role, so it reads 0 and fails every check. Example: a stored 2
        // passes hasEnoughAuthRole(1) and hasEnoughAuthRole(2).
        return prefs().getInt(ROLE, 0) >= role;
    }

    public String getAccessToken() {
        return prefs().getString(ACCESS_TOKEN, null);
    }

    public String getAuthToken() {
        return getAccessToken();
    }

    public String getDevcToken() {
        return prefs().getString(DEVICE_TOKEN, null);
    }

    public int getAuthAge() {
        return prefs().getInt(AGE, 0);
    }

    /**
     * 1 = male, 2 = female, 0 = unknown.
     */
    public int getAuthSex() {
        return prefs().getInt(SEX, 0);
    }

    /**
     * Hands on the access token, first getting a guest one when there is none; requests that
     * arrive meanwhile wait for the same exchange.
     */
    void withToken(TokenCallback cb) {
        String token = getAccessToken();
        // Fast path: the callback runs synchronously on the caller's thread. After an exchange it
        // runs later, on the main thread.
        if (token != null) {
            cb.onToken(token);
            return;
        }
        synchronized (mWaiting) {
            mWaiting.add(cb);
            // Only the first queued caller, at list size 1, starts an exchange. Later callers just
            // wait for release.
            if (mWaiting.size() > 1) return;
        }
        HashMap<String, String> device = new HashMap<>();
        // The device id is sent as a one-element list of maps.
        device.put("device_id", CommonUtilities.getDeviceId(context()));
        exchange(api().requestGuestAuthenticate(null, Collections.singletonList(device), true), ROLE_GUEST, new AuthenticateCallback() {
            @Override
            public void onAuthAvailable() {
                // store has just written the new token, so it is read back from the preferences.
                release(getAccessToken());
            }

            @Override
            public void onAuthFailed(String errorCode, String message) {
                // Every waiting request gets null, which send reports as a FanpageException.
                release(null);
            }
        });
    }

    private void release(String token) {
        List<TokenCallback> waiting;
        synchronized (mWaiting) {
            // Copies and clears under the lock, then calls back outside it. A callback that calls
            // withToken again therefore cannot deadlock, and it starts a fresh exchange.
            waiting = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        for (TokenCallback cb : waiting) cb.onToken(token);
    }

    public void tryAuthenticateUser(String facebookToken, AuthenticateCallback cb) {
        FbToken body = new FbToken();
        body.token = facebookToken;
        // Sends the current token, guest or null, with the Facebook token. On success store
        // records role 2.
        exchange(api().requestGCMAuthenticate(getAccessToken(), body, true), ROLE_USER, cb);
    }

    /**
     * Binds the push id to the session (a guest one if there is none yet). A push id the server
     * refuses is reported as "invalid_gcm".
     */
    public void registeredToGCM(final AuthenticateCallback cb, String regId) {
        final GmcToken body = new GmcToken();
        body.gcm_token = regId;
        body.device_id = CommonUtilities.getDeviceId(context());
        withToken(token -> {
            // Keeps the stronger stored role, so a signed-in user is not downgraded to guest by
            // re-registering. A stored 0 becomes 1.
            if (token == null) cb.onAuthFailed(null, null);
            else exchange(api().requestGCMAuthenticate(token, body, true), Math.max(prefs().getInt(ROLE, 0), ROLE_GUEST), cb);
        });
    }

    /**
     * A push carried the challenge of an exchange that answered with a temporary token: sending
     * both back completes it.
     */
    public void receivedChallenge(String challenge) {
        String temp = prefs().getString(TEMP_TOKEN, null);
        // Does nothing unless an earlier exchange left a temporary token.
        if (temp == null || challenge == null) return;
        HashMap<String, String> body = new HashMap<>();
        body.put("temp_token", temp);
        body.put("challenge", challenge);
        // Completes with the role and callback saved by store. If the answer again holds only a
        // temporary token, they are saved anew.
        exchange(api().requestGCMAuthenticate(getAccessToken(), body, true), mPendingRole, mPending);
    }

    /**
     * Revokes the session, forgets it and starts the app again from its launcher screen.
     */
    public void signOut(Context context) {
        // Revoked first, while the stored token and push id can still be read. The call is
        // asynchronous and its result is dropped.
        FanpageApiController.getInstance().revokeAuthentication(null, getAccessToken(), getLastRegId());
        // Only session keys are removed: push registration, home topic and the other settings
        // survive. commit writes synchronously, so the restarted app sees no session.
        prefs().edit().remove(ACCESS_TOKEN).remove(DEVICE_TOKEN).remove(TEMP_TOKEN).remove(ROLE)
                .remove(AGE).remove(SEX).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // NEW_TASK lets a non-activity context start it, and CLEAR_TASK drops the existing
            // back stack.
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    private ApiRequests api() {
        return FanpageApiController.getInstance().api();
    }

    private void exchange(Call<ResponseBody> call, final int role, final AuthenticateCallback cb) {
        // Uses the raw service rather than send, because these calls create the token that send
        // waits for.
        call.enqueue(new GetResponseCallback(new FanpageApiController.APICallback() {
            @Override
            public void onSuccess(FanpageApiController.ApiResponse response) {
                try {
                    store(FanpageApiController.getInstance().getMapper().readValue(response.getPayload(), AuthData.class), role, cb);
                } catch (IOException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                // An InvalidGCMTokenException becomes the error code "invalid_gcm". Every other
                // failure, including a payload that cannot be parsed, gives a null code.
                if (cb != null) cb.onAuthFailed(e instanceof InvalidGCMTokenException ? "invalid_gcm" : null, null);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onInsufficientPrivileges(int code) {
                // A 401 or 403 from the auth endpoint is treated as a plain failure, so no code is
                // passed on.
                onFailure(new FanpageException());
            }
        }, "auth", NetworkCallType.AUTH_EXCHANGE));
    }

    /**
     * Keeps the tokens of an exchange; one answered with only a temporary token waits for the
     * push challenge.
     */
    private void store(AuthData data, int role, AuthenticateCallback cb) {
        // Three outcomes: with an access token the session is saved, with only a temporary token
        // it waits for the challenge, and with neither it fails using the server's result field as
        // the error code.
        if (data.access_token == null) {
            if (data.temp_token != null) {
                mPending = cb;
                mPendingRole = role;
                prefs().edit().putString(TEMP_TOKEN, data.temp_token).commit();
            } else if (cb != null) {
                cb.onAuthFailed(data.result, null);
            }
            return;
        }
        SharedPreferences.Editor editor = prefs().edit().putString(ACCESS_TOKEN, data.access_token)
                .putInt(ROLE, role).remove(TEMP_TOKEN);
        // An answer without a device token keeps the one saved earlier.
        if (data.device_token != null) editor.putString(DEVICE_TOKEN, data.device_token);
        if (data.user_info != null) {
            String gender = data.user_info.gender;
            editor.putInt(AGE, data.user_info.age)
                    .putInt(SEX, "male".equalsIgnoreCase(gender) ? 1 : "female".equalsIgnoreCase(gender) ? 2 : 0);
        }
        editor.commit();
        if (cb != null) cb.onAuthAvailable();
    }

    // ---- push registration

    public String getLastRegId() {
        return prefs().getString(LAST_REG_ID, null);
    }

    public Integer getLastVersion() {
        // Returns null when no version was ever saved, so a stored 0 can be told apart from none.
        return prefs().contains(LAST_VERSION) ? prefs().getInt(LAST_VERSION, 0) : null;
    }

    public void setLastVersion(int version, String regId) {
        // Version and push id are written together so they always stay in step.
        prefs().edit().putInt(LAST_VERSION, version).putString(LAST_REG_ID, regId).commit();
    }

    // ---- user settings

    /**
     * When the home was viewed in an earlier run (0 if never).
     */
    public long getLastAccess() {
        return mLastAccess;
    }

    public void setHomeViewed(boolean viewed) {
        // Passing false does nothing, and the value seen by getLastAccess in this run never
        // changes.
        if (viewed) prefs().edit().putLong(LAST_ACCESS, System.currentTimeMillis()).commit();
    }

    public String getHomeTopic() {
        return prefs().getString(HOME_TOPIC, null);
    }

    public void setHomeTopic(String topicId) {
        // SharedPreferences treats a null string as removal, so a null topic clears the home
        // filter.
        prefs().edit().putString(HOME_TOPIC, topicId).commit();
    }

    public boolean isWizardDisplayed() {
        return prefs().getBoolean(WIZARD, false);
    }

    public void setWizardDisplayed() {
        prefs().edit().putBoolean(WIZARD, true).commit();
    }

    public void setFollowSomething(boolean followSomething) {
        prefs().edit().putBoolean(FOLLOW_SOMETHING, followSomething).commit();
    }

    public boolean isVideoWifiAutoplay() {
        return prefs().getBoolean(WIFI_AUTOPLAY, false);
    }

    public void setVideoWifiAutoplay(boolean autoplay) {
        prefs().edit().putBoolean(WIFI_AUTOPLAY, autoplay).commit();
    }

    /**
     * True while charging or above 20% charge (or when no battery state is known).
     */
    public boolean isBatteryOkay() {
        // With a null receiver nothing is registered: the call only returns the last sticky
        // battery broadcast.
        Intent battery = context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return true;
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Example: level 15 with scale 100 gives 1500 > 2000, false, so the battery is not okay
        // unless charging. Level 21 gives 2100, true. Exactly 20% fails. Missing extras of -1 give
        // -100 > -20, false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || level * 100 > scale * 20;
    }

    /**
     * Read as GCMIntentService reads them when it shows a notification.
     */
    public Uri getNotificationSound() {
        return GCMIntentService.getNotificationSound(context());
    }

    public void setNotificationSound(Uri sound) {
        // sound must not be null, since its string form is what is stored.
        prefs().edit().putString(SOUND, sound.toString()).commit();
    }

    public boolean getNotificationSoundEnabled() {
        return GCMIntentService.getNotificationSoundEnabled(context());
    }

    public void setNotificationSoundEnabled(boolean enabled) {
        prefs().edit().putBoolean(SOUND_ENABLED, enabled).commit();
    }

    public boolean getNotificationVibrate() {
        return GCMIntentService.getNotificationVibrate(context());
    }

    public void setNotificationVibrate(boolean vibrate) {
        prefs().edit().putBoolean(VIBRATE, vibrate).commit();
    }
}
