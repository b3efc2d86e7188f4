package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** Stand-in for Facebook Audience Network: a native ad that never loads (so it has no texts); loadAd reports NO_FILL to the listener later on the main looper. */
public class NativeAd implements Ad {
    private NativeAdListener mListener;
    private boolean mDestroyed;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed && mListener != null) {
                mListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    /**
     * Nothing is registered, so no clicks or impressions on the view are reported, unlike the SDK.
     */
    public void registerViewForInteraction(View view, MediaView mediaView) {
    }

    public void destroy() {
        mDestroyed = true;
    }
}
