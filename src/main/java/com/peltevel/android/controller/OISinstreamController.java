package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

/** The controller where everything begins.
*/
public class OISinstreamController {
    private OISmodel model;
    private OISmainController mainController;
    private OISInstreamConfigController configController;
    private OISlinearController linearController;
    private OISnonLinearController nonLinearController;
    private OIScountdownController countdownController;
    private OIScloseButtonController closeButtonController;
    private OISsponsorController sponsorController;
    private OISvpaidController vpaidController;
    private OISdisplayController displayAdController;
    private OISlinearMenuController linearMenuController;

    // Listener that callbacks to application
    public static interface ResponseListener {
        public void proceedStart();
        public void proceedEnd();
        public void pauseContent(boolean pause);
        public void updateProgress(int duration, int currentPosition, int bufferPercent);
        public boolean handleClickThru(String url);
        public void hideControls();
        public void showControls();
        public void midrollIsActive(boolean isActive);
        public void didFailLoad();
        public void willShowAd();
        public int[] updateDimensions(int width, int height);
        public void linearPreparedToPlay();
    }

    // Controller (MVC)
    public OISinstreamController(OISmodel _model) {
        // Every sub-controller shares this one model; the linear controller registers its listener
        // on it while being built.
        model = _model;
        mainController = new OISmainController(model);
        configController = new OISInstreamConfigController(model.getConfig());
        linearController = new OISlinearController(model);
        nonLinearController = new OISnonLinearController(model);
        countdownController = new OIScountdownController(model);
        closeButtonController = new OIScloseButtonController(model);
        sponsorController = new OISsponsorController(model);
        vpaidController = new OISvpaidController(model);
        displayAdController = new OISdisplayController(model);
        linearMenuController = new OISlinearMenuController(model);

        OISlog.i("Init OIS Android v1.13.3");
    }

    // Dimensions have changed
    // Handle resizing of the controller
    public void resize() {
        OISlog.d("resize");
        
        // Update dimensions
        model.updateDimensions();
    }

    // Let application modify config
    public OISInstreamConfigController config() {
        return configController;
    }

    // Add response listener
    public void setResponseListener(ResponseListener _rListener) {
        model.rListener = _rListener;
    }

    // Add tracking listener
    public void setTrackingListener(OIS.TrackingListener _tListener) {
        model.tListener = _tListener;
    }

    // Before video content starts playing
    // Check if we have to show preroll ads
    public void onBeforeContent() {
        OISlog.d("onBeforeContent");
        // Clears any leftover ad views from an earlier break before the main controller decides on
        // prerolls.
        resetDisplay();
        mainController.onBeforeContent();
    }

    // Content video has finished playing
    // Check if postroll ads should be shown
    public void onAfterContent() {
        OISlog.d("onAfterContent");
        mainController.onAfterContent();
    }

    // Check if an ad is playing at this moment
    public boolean adIsPlaying() {
        // Compares the model state string exactly; any other state, including a paused linear ad,
        // counts as not playing.
        return model.getState().equals("linear_play");
    }

    // Fire clickthru trackers
    public void fireClickThruTracker() {
        // Assumes a current ad exists; with none set this call fails.
        model.getCurrentAd().callTracker("click");
    }
    
    // Skip all ads
    public void skipAllAds() {
        // Only acts while the model state is "linear_play"; calls in any other state do nothing
        // and fire no trackers.
        if(!adIsPlaying()) { return; }

        OISlog.d("skipAllAds");

        // Fire 'skip' trackers from current ad
        if (model != null && model.getCurrentAd() != null) {
            // The null checks here come after adIsPlaying() has already used the model, so they
            // only guard the current ad.
            model.getCurrentAd().callTracker("skip");
        }

        // Displays are reset before proceedStart() so the listener resumes content with no ad
        // views left on screen.
        resetDisplay();

        // Notify listener
        if (model.rListener != null) { model.rListener.proceedStart(); }
    }
    
    private void resetDisplay() {
        OISlog.d("resetDisplay");

        // Reset all ad displays
        linearController.skip();
        nonLinearController.skip();
        countdownController.skip();
        closeButtonController.skip();
        sponsorController.skip();
    	// VPAID, display and web views are only closed when present, since they may never have
    	// been created.
    	if(model.getVpaidView() != null){
    		model.getVpaidView().close();
    	}
        if(model.getDisplayAdView() != null){
        	model.getDisplayAdView().close();
        }
        if(model.getWebView() != null){
        	model.getWebView().close();
        }
        linearMenuController.skip();
    }


    // Handle status updates
    public void updateContentStatus(int durationMS, int currentPositionMS, boolean isPaused) {
        // Update duration if set, and currentPosition if 0 or higher
        if (durationMS > 0) { model.setContentDuration(durationMS); }
        // Zero is a valid position, so only negative values are ignored; duration needs to be
        // positive to be stored.
        if (currentPositionMS >= 0) { model.setContentPosition(currentPositionMS); }
        model.setContentPaused(isPaused);

        // Check for midroll
        mainController.checkForMidroll();
    }

    // Linear ad was ready and prepared and should start
    public void startLinearAd() {
        OISlog.d("startLinearAd");
        model.startLinear();
    }

    // Linear ad should be paused
    public void pauseLinearAd() {
        OISlog.d("pauseLinearAd");
        model.pauseLinear();
    }

    // Linear ad should resume
    public void resumeLinearAd() {
        OISlog.d("resumeLinearAd");
        model.resumeLinear();
    }
    
    // Linear ad stopped (cancel or error)
    public void stopLinearAd() {
        OISlog.d("stopLinearAd");
        // Reset all ad displays
        resetDisplay();

        // Resumes content through proceedStart() whether the ad was cancelled or failed.
        if (model.rListener != null) model.rListener.proceedStart();
    }
    
    public RelativeLayout getAdHolder(){
    	return model.getAdHolder();
    }
}
