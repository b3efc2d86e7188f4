package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK: ad events; the stand-in ad views only report onAdFailedToLoad (no fill). */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
