package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: the ad an AdsManager is playing. */
public interface Ad {
    String getAdId();

    String[] getAdWrapperSystems();
}
