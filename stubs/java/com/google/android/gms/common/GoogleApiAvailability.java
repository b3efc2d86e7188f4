package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services: reports the services as present, so the code takes its cast paths (where no cast device is ever found). */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
