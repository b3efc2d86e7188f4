package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IMA SDK: requestAds finds no ad and reports an AdErrorEvent (VAST empty
 * response, 1009) to the registered error listeners later on the main looper; no AdsManager is
 * ever loaded.
 */
public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    /**
     * The listener is dropped; it is never stored or called.
     */
    public void addAdsLoadedListener(AdsLoadedListener listener) {
    }

    public void requestAds(AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdErrorEvent event = new AdErrorEvent(new AdError(1009, "No ads in the response"));
            for (AdErrorEvent.AdErrorListener l : new ArrayList<>(mErrorListeners)) {
                l.onAdError(event);
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
