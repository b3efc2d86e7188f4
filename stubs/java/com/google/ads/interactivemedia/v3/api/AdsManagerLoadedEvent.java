package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: the event carrying a loaded AdsManager (never sent: no ad loads). */
public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
