package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** Stand-in for Facebook Audience Network: a banner that shows nothing; loadAd reports NO_FILL to the listener later on the main looper. */
public class AdView extends FrameLayout implements Ad {
    private AdListener mListener;
    private boolean mDestroyed;

    /**
     * The placement id and size are ignored.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed && mListener != null) {
                mListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        // This only blocks the pending report.
        mDestroyed = true;
    }
}
