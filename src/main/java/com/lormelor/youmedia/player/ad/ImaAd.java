/*
 * Drives Google IMA ads behind the AdManager interface. addPreroll sends an ad request; when the
 * loader delivers an AdsManager, this object subscribes to its events and errors and initialises
 * it. The LOADED event hides the player controls and starts the ad, and CONTENT_PAUSE_REQUESTED
 * marks an ad as showing and pauses content. CONTENT_RESUME_REQUESTED, an ad error, or skipAllAds
 * while an ad shows give control back through showControls and proceedStart. The player's
 * AdListener is held weakly, and the methods for click-through alerts, countdowns, resizing and
 * content status change no state.
 */
package com.lormelor.youmedia.player.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import java.lang.ref.WeakReference;

public class ImaAd implements AdManager, AdErrorEvent.AdErrorListener, AdEvent.AdEventListener {

    /**
     * Set on CONTENT_PAUSE_REQUESTED and cleared on CONTENT_RESUME_REQUESTED or skipAllAds;
     * adIsPlaying reports it.
     */
    boolean mIsAdDisplayed = false;
    /**
     * Null until the loader delivers a manager and again after destroy; pause, resume, skip and
     * the error handler check it for null first.
     */
    AdsManager mAdsManager;
    ImaSdkFactory mSdkFactory;
    AdsLoader mAdsLoader;
    AdDisplayContainer mAdDisplayContainer;

    /**
     * Weak, so this object does not keep the player alive; every callback checks both the
     * reference and its target.
     */
    WeakReference<AdListener> callback;

    /**
     * adUiContainer is the layout the SDK draws ad UI into; one loader and one display container
     * serve every later preroll request.
     */
    public ImaAd(Context context, RelativeLayout adUiContainer) {

        mSdkFactory = ImaSdkFactory.getInstance();

        mAdsLoader = mSdkFactory.createAdsLoader(context);

        mAdsLoader.addAdErrorListener(this);

        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

                mAdsManager = adsManagerLoadedEvent.getAdsManager();


                mAdsManager.addAdErrorListener(ImaAd.this);
                mAdsManager.addAdEventListener(ImaAd.this);

                // Playback is not started here; it waits for the LOADED event in onAdEvent.
                mAdsManager.init();

            }
        });

        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setAdContainer(adUiContainer);

    }

    @Override
    public boolean adIsPlaying() {
        return mIsAdDisplayed;
    }

    @Override
    public void skipAllAds() {

        if (mAdsManager != null) {
            // Nulled after destroy so later pause and resume calls do nothing.
            mAdsManager.destroy();
            mAdsManager = null;
        }

        // Control is handed back only if an ad was on screen; skipping before any ad shows calls
        // no listener method.
        if (mIsAdDisplayed) {
            mIsAdDisplayed = false;

            if (callback != null) {
                AdListener add = callback.get();
                if (add != null) {

                    add.showControls();
                    add.proceedStart();
                }
            }
        }

    }

    @Override
    public void resumeLinearAd() {

        if (mAdsManager != null) {
            mAdsManager.resume();
        }

    }

    @Override
    public void pauseLinearAd() {

        if (mAdsManager != null) {
            mAdsManager.pause();
        }
    }

    @Override
    public void resize() {

    }

    @Override
    public void setResponseListener(AdListener add) {

        // The caller must keep its own strong reference, or callbacks stop once the listener is
        // collected.
        callback = new WeakReference<AdListener>(add);

    }

    @Override
    public void onBeforeContent() {

    }

    @Override
    public void updateContentStatus(int duration, int position, boolean isPaused) {

    }

    @Override
    public void setclickThruAlertEnabled(boolean enabled) {

    }

    @Override
    public void setClickThruAlertTitle(String title) {

    }

    @Override
    public void setClickThruAlertMessage(String message) {

    }

    @Override
    public void setClickThruAlertOpenButtonTitle(String title) {

    }

    @Override
    public void setClickThruAlertCancelButtonTitle(String title) {

    }

    @Override
    public void addPreroll(String preroll) {

        // Each call sends a separate request through the shared loader; the outcome arrives in the
        // loaded listener or in onAdError.
        AdsRequest request = mSdkFactory.createAdsRequest();

        request.setAdTagUrl(preroll);

        request.setAdDisplayContainer(mAdDisplayContainer);

        mAdsLoader.requestAds(request);
    }

    @Override
    public void setCountdownEnabled(boolean enabled) {

    }

    @Override
    public void setCountdownProgressEnabled(boolean enabled) {

    }

    @Override
    public void setCountdownBarPosition(String position) {

    }

    @Override
    public void setCountdownText(String text) {

    }

    /**
     * Not part of AdManager; forwards progress to the listener if it is still reachable.
     */
    public void updateProgress(int duration, int position, int bufferPercent) {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.updateProgress(duration, position, bufferPercent);

            }

        }

    }

    public int[] updateDimensions(int videoWidth, int videoHeight) {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                return add.updateDimensions(videoWidth, videoHeight);

            }

        }

        // Null when no listener is set or it has been collected.
        return null;

    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {

        if(callback != null) {

            AdListener add = callback.get();
            if (add != null) {

                AdError error = new AdError();
                // The numeric code is turned into a string by concatenation.
                error.errorCode =  adErrorEvent.getError().getErrorCodeNumber() + "";
                error.errorMessage = adErrorEvent.getError().getMessage();

                // The ad id and wrapper systems are filled only while a current ad exists;
                // otherwise they stay null.
                if (mAdsManager != null && mAdsManager.getCurrentAd() != null) {

                    error.adId = mAdsManager.getCurrentAd() != null ? mAdsManager.getCurrentAd().getAdId() : null;
                    error.adWrapperSystems = mAdsManager.getCurrentAd() != null ? mAdsManager.getCurrentAd().getAdWrapperSystems() : new String[0];

                }

                add.didFailLoad(error);

                // After the failure is reported, content gets control back, as on
                // CONTENT_RESUME_REQUESTED.
                add.showControls();
                add.proceedStart();
            }
        }

    }

    @Override
    public void onAdEvent(AdEvent adEvent) {

        switch (adEvent.getType()) {

            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback.
                if(callback != null) {
                    AdListener add = callback.get();
                    if (add != null) {

                        add.hideControls();
                        add.willShowAd();
                    }
                }
                // Started even when no listener is reachable.
                mAdsManager.start();
                break;

            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                // ad is played.
                mIsAdDisplayed = true;

                if(callback != null) {
                    AdListener add = callback.get();
                    if (add != null) {

                        add.pauseContent(true);
                    }
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                // and you should start playing your content.
                mIsAdDisplayed = false;

                if(callback != null) {
                    AdListener add = callback.get();
                    if (add != null) {

                        add.showControls();
                        add.proceedStart();
                    }
                }
                break;

            case ALL_ADS_COMPLETED:

                // Destroyed once all ads finish, so later pause, resume and skip calls find no
                // manager.
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                break;
            default:
                break;
        }

    }
}
