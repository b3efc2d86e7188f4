package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/** Stand-in for the Google Mobile Ads SDK: extra targeting values of a request (unused: no ad server is reached). */
public final class AdMobExtras {
    public AdMobExtras(Bundle extras) {
    }
}
