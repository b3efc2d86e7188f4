package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: plays loaded ads (none is ever loaded here). */
public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();

    Ad getCurrentAd();
}
