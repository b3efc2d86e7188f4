package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: an ad playback event (the stand-in loads no ad, so none is sent). */
public interface AdEvent {
    AdEventType getType();

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
