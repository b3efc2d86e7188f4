package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: an ad error as delivered to an AdErrorListener. */
public final class AdErrorEvent {
    private final AdError mError;

    AdErrorEvent(AdError error) {
        mError = error;
    }

    public AdError getError() {
        return mError;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
