/*
 * Declares what a player needs from an ad system: playback control, content status updates,
 * click-through alert, countdown and preroll settings, and the AdListener callbacks through which
 * an implementation reports back.
 */
package com.lormelor.youmedia.player.ad;

public interface AdManager {

    boolean adIsPlaying();

    void skipAllAds();

    void resumeLinearAd();

    void pauseLinearAd();

    void resize();

    void setResponseListener(AdListener add);

    void onBeforeContent();

    void updateContentStatus(int duration, int position, boolean isPaused);

    void setclickThruAlertEnabled(boolean enabled);

    void setClickThruAlertTitle(String title);

    void setClickThruAlertMessage(String message);

    void setClickThruAlertOpenButtonTitle(String title);

    void setClickThruAlertCancelButtonTitle(String title);

    void addPreroll(String preroll);

    void setCountdownEnabled(boolean enabled);

    void setCountdownProgressEnabled(boolean enabled);

    void setCountdownBarPosition(String position);

    void setCountdownText(String text);

    /**
     * Implemented by the player; ImaAd calls showControls and then proceedStart whenever it hands
     * playback back to content.
     */
    public interface AdListener {

        void proceedStart();

        void proceedEnd();

        void showControls();

        void hideControls();

        void updateProgress(int duration, int position, int bufferPercent);

        void pauseContent(boolean hideController);

        void linearPreparedToPlay();

        void willShowAd();

        void didFailLoad(AdError error);

        boolean handleClickThru(String url);

        void midrollIsActive(boolean active);

        /**
         * Both implementations return null when no listener is reachable, so a null array means
         * nobody answered.
         */
        int[] updateDimensions(int videoWidth, int videoHeight);

    }
}
