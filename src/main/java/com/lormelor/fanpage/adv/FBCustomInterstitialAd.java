/*
 * Connects a Facebook interstitial to AdMob custom event mediation. requestInterstitialAd stores
 * the AdMob listener, creates a Facebook interstitial for the placement id in serverParameter and
 * starts loading it, with this class as its listener. Facebook callbacks map onto the AdMob
 * listener: loaded becomes received, displayed becomes present screen, dismissed becomes dismiss
 * screen, error becomes failed and click becomes leave application. showInterstitial relies on a
 * successful earlier request and no destroy since then.
 */
package com.lormelor.fanpage.adv;

import android.app.Activity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Custom full-screen event: access to Facebook advertising via Admob mediation.
 */
public class FBCustomInterstitialAd implements CustomEventInterstitial, InterstitialAdListener {


    private InterstitialAd mInterstitialAd;
    private CustomEventInterstitialListener mInterstitialListener;

    public FBCustomInterstitialAd() {
    }

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener listener,
                                      Activity activity,
                                      String label,
                                      String serverParameter,
                                      MediationAdRequest adRequest,
                                      Object customEventExtra) {

    	// The listener is stored before the placement check, so both the immediate failure below
    	// and all later Facebook callbacks can reach it.
    	mInterstitialListener = listener;
    	Log.d("Debug", "[ddd]: placementid: " + serverParameter);
        if (serverParameter == null || serverParameter.length() == 0) {

            mInterstitialListener.onFailedToReceiveAd();
        } else {

            mInterstitialAd = new InterstitialAd(activity, serverParameter);

            mInterstitialAd.setAdListener(this);
            mInterstitialAd.loadAd();
        }
    }

    @Override
    public void showInterstitial() {

        // mInterstitialAd is null if the placement id was empty or destroy has run, and this call
        // then throws.
        mInterstitialAd.show();
    }

    @Override
    public void destroy() {
        // The null check makes destroy harmless when it is called twice or before any ad was
        // created.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        mInterstitialListener.onPresentScreen();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        mInterstitialListener.onDismissScreen();
    }

    @Override
    public void onError(Ad ad, AdError error) {

    	Log.d("Debug", "[ddd]: error: " + error.getErrorMessage());
        mInterstitialListener.onFailedToReceiveAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mInterstitialListener.onReceivedAd();
    }

    @Override
    public void onAdClicked(Ad ad) {

        // A click on the Facebook ad is reported as leaving the application.
        mInterstitialListener.onLeaveApplication();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
