/*
 * Gathers device and environment values for the rest of the SDK through static getters: app label,
 * OS version, screen size, carrier, connection type, orientation, device identifiers, location and
 * the advertising ID. The constructor stores a Context in a static field that the getters read, so
 * one instance must be built first. Most getters compute a value once and keep it in a shared
 * static string map, and several store "" when the lookup throws so it is not retried. initGPS
 * registers two one-shot listeners that fill the coordinate entries later, and
 * getAdvertisingIdInfo binds a service and queries it over raw Parcels.
 */
package com.peltevel.android.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.peltevel.android.utils.OISlog;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class OISenv {
    /**
     * Written by every constructor call, so the newest instance's context serves all getters.
     * Getters that use it outside a try block, such as screenRes and orientation, throw
     * NullPointerException if no instance was built yet.
     */
    private static Context context;

    /**
     * A null lookup means the value has not been computed. Once a key is present, even holding "",
     * the getter returns it without asking the system again. The getters and both location
     * listeners share this map.
     */
    private static HashMap<String, String> cache = new HashMap<String, String>();

    /**
     * Assigned by initGPS. Both listeners call removeUpdates on it, which relies on initGPS having
     * set it before it registered them.
     */
    private static LocationManager mgr;
    /**
     * Fills each coordinate only when no value is stored yet, so a GPS fix that arrived first is
     * kept. It unregisters on its first callback, so each initGPS call gives it at most one fix.
     */
    private static final LocationListener networkLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            mgr.removeUpdates(this);
            if (cache.get("geoLat") == null) {
                try {
                    // %9.6f gives six decimals padded to width nine: 48.137154 stays "48.137154",
                    // while 8.5 becomes " 8.500000" with a leading space.
                    cache.put("geoLat", String.format("%9.6f", location.getLatitude()));
                } catch (Exception e) {
                    cache.put("geoLat", "");
                }
            }
            if (cache.get("geoLong") == null) {
                try {
                    cache.put("geoLong", String.format("%9.6f", location.getLongitude()));
                } catch (Exception e) {
                    cache.put("geoLong", "");
                }
            }
            OISlog.d("networkLocationListener " + String.format("%9.6f", location.getLatitude()) + " " + String.format("%9.6f", location.getLongitude()));
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Unlike the network listener, this one overwrites both coordinates unconditionally, so a GPS
     * fix replaces an earlier network fix. It also unregisters after its first callback.
     */
    private static final LocationListener gpsLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            mgr.removeUpdates(this);
            try {
                cache.put("geoLat", String.format("%9.6f", location.getLatitude()));
            } catch (Exception e) {
                cache.put("geoLat", "");
            }
            try {
                cache.put("geoLong", String.format("%9.6f", location.getLongitude()));
            } catch (Exception e) {
                cache.put("geoLong", "");
            }
            OISlog.d("gpsLocationListener " + String.format("%9.6f", location.getLatitude()) + " " + String.format("%9.6f", location.getLongitude()));
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Only writes the static context.
     */
    public OISenv(Context context) {
        OISenv.context = context;
    }

    /**
     * Loads the application label through the PackageManager and casts it to String. Any failure,
     * including a label that is not a String, is cached as "".
     */
    public static String appName() {
        if (cache.get("appName") == null) {
            try {
                cache.put("appName", (String) context.getApplicationInfo().loadLabel(context.getPackageManager()));
            } catch (Exception e) {
                cache.put("appName", "");
            }
        }
        return cache.get("appName");
    }

    public static String os() {
        return "Android";
    }

    /**
     * Build.VERSION.RELEASE, read once and then served from the cache.
     */
    public static String osVersion() {
        if (cache.get("osVersion") == null) {
            cache.put("osVersion", Build.VERSION.RELEASE);
        }
        return cache.get("osVersion");
    }

    /**
     * Width and height in pixels of the default display, for example "1080x1920". It is not
     * cached, so the result can change between calls as the display rotates.
     */
    public static String screenRes() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return String.valueOf(display.getWidth()) + "x" + String.valueOf(display.getHeight());
    }

    /**
     * Takes the network operator name as is, or "" when it is empty. The result is cached, so a
     * later change of operator is not seen.
     */
    public static String carrier() {
        if (cache.get("carrier") == null) {
            TelephonyManager manager = (TelephonyManager) OISenv.context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = "";
            if (manager.getNetworkOperatorName().length() > 0)
                carrier = manager.getNetworkOperatorName();

            cache.put("carrier", carrier);
        }
        return cache.get("carrier");
    }

    /**
     * Mobile wins when both networks are up. Returns "" when neither is connected or connecting,
     * or when the lookup throws. A missing NetworkInfo counts as not connected.
     */
    public static String connectionType() {
        String type = "";
        try {
            ConnectivityManager conn = (ConnectivityManager) OISenv.context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
            NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                type = "Mobile";
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                type = "WiFi";
            }
        } catch (Exception e) {}
        return type;
    }

    /**
     * Maps the display rotation, not the physical device orientation. ROTATION_90 and ROTATION_270
     * give "landscape", ROTATION_0 and ROTATION_180 give "portrait", and any other value gives "".
     * The result is not cached.
     */
    public static String orientation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getOrientation();
        String orientation = "";
        switch (rotation) {
        case Surface.ROTATION_90:
        case Surface.ROTATION_270:
            orientation = "landscape";
        break;
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
            orientation = "portrait";
            break;
        }
        return orientation;
    }

    /**
     * Removes the colons from the Wi-Fi MAC address, so "a1:b2:c3:d4:e5:f6" becomes
     * "a1b2c3d4e5f6". A missing service or a null address throws, and "" is cached.
     */
    public static String macId() {
        if (cache.get("macId") == null) {
            try {
                WifiManager wifiManager = (WifiManager) OISenv.context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                cache.put("macId", wifiInfo.getMacAddress().replace(":", ""));
            } catch (Exception e) {
                cache.put("macId", "");
            }
        }
        return cache.get("macId");
    }

    /**
     * Settings.Secure.ANDROID_ID, looked up once. If the lookup throws, "" is cached.
     */
    public static String androidId() {
        if (cache.get("androidId") == null) {
            try {
                cache.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
                cache.put("androidId", "");
            }
        }
        return cache.get("androidId");
    }

    /**
     * If getDeviceId returns null, null is stored. That looks like an empty cache slot, so the
     * next call queries the telephony service again, and this call returns null.
     */
    public static String imei() {
        if (cache.get("imei") == null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) OISenv.context.getSystemService(Context.TELEPHONY_SERVICE);
                cache.put("imei", telephonyManager.getDeviceId());
            } catch (Exception e) {
                cache.put("imei", "");
            }
        }
        return cache.get("imei");
    }

    /**
     * Returns "" until setCustomDeviceId stores a value. Storing null there makes the next read
     * reset the entry to "".
     */
    public static String customDeviceId() {
        if (cache.get("customDeviceId") == null) {
            cache.put("customDeviceId", "");
        }
        return cache.get("customDeviceId");
    }

    public static void setCustomDeviceId(String customId) {
        cache.put("customDeviceId", customId);
    }

    /**
     * Returns "0" until a location listener has stored a value. It returns "" if formatting failed
     * inside the listener.
     */
    public static String geoLat() {
        if (cache.get("geoLat") == null)
            return "0";
        return cache.get("geoLat");
    }

    public static String geoLong() {
        if (cache.get("geoLong") == null)
            return "0";
        return cache.get("geoLong");
    }

    /**
     * Registers the network listener with at least 5000 ms and 1 m between updates, and the GPS
     * listener with 3000 ms and 0 m. This LocationManager overload delivers callbacks on the
     * calling thread's Looper, so the calling thread needs one.
     */
    public static void initGPS() {
        try {
            mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 1, networkLocationListener);
            mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, gpsLocationListener);
        } catch (Error e) {}
    }

    /**
     * Immutable pair of the advertising ID and the limit-tracking flag, built only by
     * getAdvertisingIdInfo.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * Blocks until the service connects, so it refuses the main thread: the connection callback
     * arrives there, and waiting there would never return. It first checks that the package
     * com.android.vending is installed, and that lookup's exception propagates. It then binds with
     * an explicit package and makes two binder calls. The finally block unbinds on every path, and
     * a false return from bindService ends in IOException.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {

        if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Cannot be called from the main thread");

        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        // An explicit package is needed because recent Android releases reject implicit intents
        // for bindService.
        intent.setPackage("com.google.android.gms");
        try {
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // getBinder waits here until onServiceConnected has queued the binder.
                AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
                return new AdInfo(adInterface.getId(), adInterface.isLimitAdTrackingEnabled(true));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            context.unbindService(connection);
        }
        throw new IOException("Google Play connection failed");
    }

    /**
     * Passes the binder from the main-thread connection callback to the waiting caller through a
     * queue with capacity one. The retrieved flag allows one getBinder call per connection, and a
     * second call throws IllegalStateException.
     */
    private static final class AdvertisingConnection implements ServiceConnection {
        boolean retrieved = false;
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException localInterruptedException) {}
        }

        public void onServiceDisconnected(ComponentName name) {}

        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved) throw new IllegalStateException(); 
            this.retrieved = true;
            return (IBinder) this.queue.take();
        }
    }

    /**
     * Client for the service's binder interface. Each call writes the interface token, transacts
     * synchronously with flags 0, rethrows any remote exception through readException and then
     * reads the reply. Both Parcels are recycled in finally, even when the call throws.
     */
    private final static class AdvertisingInterface implements IInterface {
        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                // The token must match the descriptor that the remote side checks, or the
                // transaction is rejected.
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero reply counts as true, so 1 gives true and 0 gives false.
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }
}
