/*
 * Connects a Facebook banner to AdMob custom event mediation. AdMob calls requestBannerAd with the
 * Facebook placement id in serverParameter. The class then creates and loads a Facebook AdView and
 * registers itself as its listener. The loaded, error and click callbacks are forwarded to the
 * stored AdMob listener, and destroy releases the banner.
 */
package com.lormelor.fanpage.adv;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

/**
 * Custom banner event: access to Facebook advertising via Admob mediation.
 */
public class FBCustomAd implements CustomEventBanner, AdListener {

    private AdView mAdView;
    private CustomEventBannerListener mBannerListener;

    public FBCustomAd() {
    }

    @Override
    public void requestBannerAd(CustomEventBannerListener listener,
                                Activity activity,
                                String label,
                                String serverParameter,
                                AdSize size,
                                MediationAdRequest mediationAdRequest,
                                Object customEventExtra) {

    	mBannerListener = listener;
        // A null or empty placement id fails at once, without creating a Facebook view.
        if (serverParameter == null || serverParameter.length() == 0) {

            mBannerListener.onFailedToReceiveAd();
        } else {

            // The banner size is always 320x50; the AdMob size argument is not read.
            mAdView = new AdView(activity, serverParameter, com.facebook.ads.AdSize.BANNER_320_50);

            mAdView.setAdListener(this);
            mAdView.loadAd();
        }
    }

    @Override
    public void destroy() {
        // The null check makes destroy harmless when it is called twice or before any banner was
        // created.
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {

        Log.d(FBCustomAd.class.getSimpleName(), "" + error.getErrorMessage());
        mBannerListener.onFailedToReceiveAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {

        Log.d(FBCustomAd.class.getSimpleName(), "Received " + ad);
        // Hands AdMob the same view created in requestBannerAd, so AdMob places the loaded banner
        // itself.
        mBannerListener.onReceivedAd(mAdView);
    }

    @Override
    public void onAdClicked(Ad ad) {

        mBannerListener.onClick();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
