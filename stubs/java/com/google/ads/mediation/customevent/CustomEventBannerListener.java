package com.google.ads.mediation.customevent;

import android.view.View;

/** Stand-in for the legacy AdMob mediation API: how a banner custom event reports back. */
public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();

    void onClick();
}
