package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the Google Mobile Ads SDK: a banner view that shows nothing. loadAd reports
 * ERROR_CODE_NO_FILL to the current listener, later on the main looper, unless the view was
 * destroyed first.
 */
public class PublisherAdView extends FrameLayout {
    private AdListener mAdListener;
    private boolean mDestroyed;
    private final String mAdUnitId;

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdUnitId = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "adUnitId");
    }

    /**
     * The sizes are ignored.
     */
    public void setAdSizes(AdSize... sizes) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * Never throws when no ad size or unit id is set, as the SDK does; the request is ignored.
     */
    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!mDestroyed && mAdListener != null) {
                mAdListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
