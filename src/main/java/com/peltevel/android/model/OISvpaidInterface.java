/*
 * Relays ad lifecycle events to the listener held by the model, logging the event name first.
 * Covered events include start and stop, quartiles, clicks, user actions, and size and state
 * updates. Each forwarding method asks the model for its current listener at call time and stops
 * after the log when that is null. Events that arrive before a listener is set are therefore
 * dropped, not queued.
 */
package com.peltevel.android.model;

import com.peltevel.android.utils.OISlog;

public class OISvpaidInterface {

    /**
     * No listener reference is kept here, so setting a new listener on the model redirects later
     * events without rebuilding this object.
     */
    private OISmodel model;

    /**
     * model must not be null, because every method dereferences it before it checks for a
     * listener.
     */
    public OISvpaidInterface(OISmodel model) {
        this.model = model;
    }

    public void onStartAd() {
        OISlog.d("OISvpaidInterface.onStartAd");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onStartAd();
    }

    public void onStopAd() {
        OISlog.d("OISvpaidInterface.onStopAd");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onStopAd();
    }

    /**
     * Skip, stop and start keep no state here: repeated or out-of-order calls each reach the
     * listener.
     */
    public void onSkipAd() {
        OISlog.d("OISvpaidInterface.onSkipAd");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onSkipAd();
    }

    public void onAdLoaded() {
        OISlog.d("OISvpaidInterface.onAdLoaded");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdLoaded();
    }

    public void onAdLinearChange() {
        OISlog.d("OISvpaidInterface.onAdLinearChange");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdLinearChange();
    }

    public void onAdSizeChange() {
        OISlog.d("OISvpaidInterface.onAdSizeChange");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdSizeChange();
    }

    public void onAdExpandedChange() {
        OISlog.d("OISvpaidInterface.onAdExpandedChange");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdExpandedChange();
    }

    public void onAdSkippableStateChange() {
        OISlog.d("OISvpaidInterface.onAdSkippableStateChange");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdSkippableStateChange();
    }

    public void onAdDurationChange() {
        OISlog.d("OISvpaidInterface.onAdDurationChange");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdDurationChange();
    }

    public void onAdRemainingTimeChange() {
        OISlog.d("OISvpaidInterface.onAdRemainingTimeChange");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdRemainingTimeChange();
    }

    public void onAdVolumeChange() {
        OISlog.d("OISvpaidInterface.onAdVolumeChange");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdVolumeChange();
    }

    /**
     * Impressions are not deduplicated; every call produces one listener call.
     */
    public void onAdImpression() {
        OISlog.d("OISvpaidInterface.onAdImpression");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdImpression();
    }

    /**
     * All three arguments pass through uninspected, so opening the url or leaving it to the player
     * is decided by the listener.
     */
    public void onAdClickThru(String url, String id, boolean playerHandles) {
        OISlog.d("OISvpaidInterface.onAdClickThru");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdClickThru(url, id, playerHandles);
    }

    /**
     * The interaction id is forwarded as given, null included.
     */
    public void onAdInteraction(String id) {
        OISlog.d("OISvpaidInterface.onAdInteraction");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdInteraction(id);
    }

    public void onAdVideoStart() {
        OISlog.d("OISvpaidInterface.onAdVideoStart");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdVideoStart();
    }

    /**
     * Quartile events are forwarded one for one. Nothing here checks that start, first quartile,
     * midpoint, third quartile and complete arrive in order or only once.
     */
    public void onAdVideoFirstQuartile() {
        OISlog.d("OISvpaidInterface.onAdVideoFirstQuartile");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdVideoFirstQuartile();
    }

    public void onAdVideoMidpoint() {
        OISlog.d("OISvpaidInterface.onAdVideoMidpoint");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdVideoMidpoint();
    }

    public void onAdVideoThirdQuartile() {
        OISlog.d("OISvpaidInterface.onAdVideoThirdQuartile");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdVideoThirdQuartile();
    }

    public void onAdVideoComplete() {
        OISlog.d("OISvpaidInterface.onAdVideoComplete");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdVideoComplete();
    }

    public void onAdUserAcceptInvitation() {
        OISlog.d("OISvpaidInterface.onAdUserAcceptInvitation");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdUserAcceptInvitation();
    }

    public void onAdUserMinimize() {
        OISlog.d("OISvpaidInterface.onAdUserMinimize");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdUserMinimize();
    }

    public void onAdUserClose() {
        OISlog.d("OISvpaidInterface.onAdUserClose");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdUserClose();
    }

    public void onAdPaused() {
        OISlog.d("OISvpaidInterface.onAdPaused");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdPaused();
    }

    public void onAdPlaying() {
        OISlog.d("OISvpaidInterface.onAdPlaying");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdPlaying();
    }

    /**
     * Only the event name is logged; the message text reaches the listener alone.
     */
    public void onAdError(String message) {
        OISlog.d("OISvpaidInterface.onAdError");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdError(message);
    }

    /**
     * Same split as onAdError: the log gets the method name, and the listener gets the text.
     */
    public void onAdLog(String message) {
        OISlog.d("OISvpaidInterface.onAdLog");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().onAdLog(message);
    }

    /**
     * The boolean is passed unchanged, and no current linear state is kept here to compare
     * against.
     */
    public void updateAdLinear(boolean linear) {
        OISlog.d("OISvpaidInterface.updateAdLinear");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().updateAdLinear(linear);
    }

    /**
     * The width reaches the listener without range checks, so 0 or negative values pass through.
     */
    public void updateAdWidth(int width) {
        OISlog.d("OISvpaidInterface.updateAdWidth");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().updateAdWidth(width);
    }

    /**
     * Handled like updateAdWidth: no clamping or check against the width.
     */
    public void updateAdHeight(int height) {
        OISlog.d("OISvpaidInterface.updateAdHeight");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().updateAdHeight(height);
    }

    /**
     * Forwards the expanded flag as received, without comparing it to any earlier value.
     */
    public void updateAdExpanded(boolean expanded) {
        OISlog.d("OISvpaidInterface.updateAdExpanded");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().updateAdExpanded(expanded);
    }

    /**
     * Passes the skippable state through, so the listener alone decides whether to show a skip
     * control.
     */
    public void updateAdSkippableState(boolean state) {
        OISlog.d("OISvpaidInterface.updateAdSkippableState");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().updateAdSkippableState(state);
    }

    public void updateAdRemainingTime(int time) {
        OISlog.d("OISvpaidInterface.updateAdRemainingTime");
    }

    public void updateAdDuration(int duration) {
        OISlog.d("OISvpaidInterface.updateAdDuration");
    }

    /**
     * Pause and play requests for the content video go straight to the listener. Nothing records
     * whether content is paused, so repeated calls reach it repeatedly.
     */
    public void setContentVidPause() {
        OISlog.d("OISvpaidInterface.setContentVidPause");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().setContentVidPause();
    }

    public void setContentVidPlay() {
        OISlog.d("OISvpaidInterface.setContentVidPlay");
        if (model.getVpaidInterfaceListener() != null)
            model.getVpaidInterfaceListener().setContentVidPlay();
    }
}
