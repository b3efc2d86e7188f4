/*
 * Adapts an instream ad controller to the AdManager interface and relays its callbacks to the
 * player. The controller is built once in the constructor for the given container; playback calls
 * go to it directly, and alert, countdown and preroll settings go to its config(). As the
 * controller's ResponseListener, this object passes each event on to the player's AdListener, held
 * through a weak reference, and does nothing when that listener is gone.
 */
package com.lormelor.youmedia.player.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISinstreamController;

import java.lang.ref.WeakReference;

public class OISinstreamAd implements AdManager, OISinstreamController.ResponseListener {

    /**
     * Assigned only in the constructor, so every AdManager method here calls it without a null
     * check.
     */
    OISinstreamController mInstreamSDKinstreamController;

    /**
     * Weak, so this adapter does not keep the player alive; each relay method checks both the
     * reference and its target.
     */
    WeakReference<AdListener> callback;

    public OISinstreamAd(Context context, RelativeLayout adUiContainer) {
        // The controller draws ads into adUiContainer.
        mInstreamSDKinstreamController = new OIS(context).instreamController(adUiContainer);
    }

    @Override
    public boolean adIsPlaying() {

        // The answer comes from the controller; this class keeps no playback flag of its own.
        return mInstreamSDKinstreamController.adIsPlaying();
    }

    @Override
    public void skipAllAds() {

        mInstreamSDKinstreamController.skipAllAds();
    }

    @Override
    public void resumeLinearAd() {

        mInstreamSDKinstreamController.resumeLinearAd();
    }

    @Override
    public void pauseLinearAd() {

        mInstreamSDKinstreamController.pauseLinearAd();
    }

    @Override
    public void resize() {

        mInstreamSDKinstreamController.resize();
    }

    @Override
    public void setResponseListener(AdListener add) {

        // Held weakly; once the listener is collected, the relay methods below do nothing,
        // handleClickThru returns false and updateDimensions returns null.
        callback = new WeakReference<AdListener>(add);

        // The controller only reports back to this object while a listener is set.
        mInstreamSDKinstreamController.setResponseListener(add == null ? null : this);
    }

    @Override
    public void onBeforeContent() {

        mInstreamSDKinstreamController.onBeforeContent();
    }

    @Override
    public void updateContentStatus(int duration, int position, boolean isPaused) {

        // Passed straight through on each call; this class keeps no copy of content progress.
        mInstreamSDKinstreamController.updateContentStatus(duration, position, isPaused);
    }

    @Override
    public void setclickThruAlertEnabled(boolean enabled) {

        // This setter and the others below change the controller's config() rather than state in
        // this object.
        mInstreamSDKinstreamController.config().setclickThruAlertEnabled(enabled);
    }

    @Override
    public void setClickThruAlertTitle(String title) {

        mInstreamSDKinstreamController.config().setClickThruAlertTitle(title);
    }

    @Override
    public void setClickThruAlertMessage(String message) {

        mInstreamSDKinstreamController.config().setClickThruAlertMessage(message);
    }

    @Override
    public void setClickThruAlertOpenButtonTitle(String title) {

        mInstreamSDKinstreamController.config().setClickThruAlertOpenButtonTitle(title);
    }

    @Override
    public void setClickThruAlertCancelButtonTitle(String title) {

        mInstreamSDKinstreamController.config().setClickThruAlertCancelButtonTitle(title);
    }

    @Override
    public void addPreroll(String preroll) {

        // Unlike ImaAd, a preroll is added to the configuration instead of being requested at
        // once.
        mInstreamSDKinstreamController.config().addPreroll(preroll);
    }

    @Override
    public void setCountdownEnabled(boolean enabled) {

        mInstreamSDKinstreamController.config().setCountdownEnabled(enabled);
    }

    @Override
    public void setCountdownProgressEnabled(boolean enabled) {

        mInstreamSDKinstreamController.config().setCountdownProgressEnabled(enabled);
    }

    @Override
    public void setCountdownBarPosition(String position) {

        mInstreamSDKinstreamController.config().setCountdownBarPosition(position);
    }

    @Override
    public void setCountdownText(String text) {

        mInstreamSDKinstreamController.config().setCountdownText(text);
    }

    /**
     * Controller callbacks start here; each reads the weak reference and returns quietly when the
     * listener is gone.
     */
    public void proceedStart() {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.proceedStart();

            }

        }

    }

    public void proceedEnd() {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {
                add.proceedEnd();

            }

        }

    }

    public void showControls() {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.showControls();

            }

        }
    }

    public void hideControls() {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {
                add.hideControls();

            }

        }

    }

    public void updateProgress(int duration, int position, int bufferPercent) {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.updateProgress(duration, position, bufferPercent);

            }

        }

    }

    /**
     * The flag is passed on unchanged as the listener's hideController argument.
     */
    public void pauseContent(boolean hideControllerImmediately) {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.pauseContent(hideControllerImmediately);

            }

        }

    }

    public void midrollIsActive(boolean active) {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.midrollIsActive(active);

            }

        }

    }

    public int[] updateDimensions(int videoWidth, int videoHeight) {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                // Returns the listener's values as they are, or null if no listener is reachable.
                return add.updateDimensions(videoWidth, videoHeight);

            }

        }

        return null;

    }

    public void linearPreparedToPlay() {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.linearPreparedToPlay();

            }

        }

    }

    public void willShowAd() {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                add.willShowAd();

            }

        }

    }

    public void didFailLoad() {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                // The callback brings no details, so the listener gets an AdError whose fields are
                // all null.
                add.didFailLoad(new AdError());

            }

        }

    }

    public boolean handleClickThru(String clickThruUrl) {

        if(callback != null) {

            AdListener add = callback.get();

            if (add != null) {

                return add.handleClickThru(clickThruUrl);

            }

        }

        // Also false when no listener is set or it has been collected.
        return false;

    }

}
