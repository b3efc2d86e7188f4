package com.google.ads.mediation.customevent;

/** Stand-in for the legacy AdMob mediation API: how an interstitial custom event reports back. */
public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
