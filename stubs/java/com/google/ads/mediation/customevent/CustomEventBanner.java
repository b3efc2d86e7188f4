package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/** Stand-in for the legacy AdMob mediation API: a banner custom event the mediation layer would call (no mediation runs here). */
public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
                         AdSize size, MediationAdRequest mediationAdRequest, Object customEventExtra);

    void destroy();
}
