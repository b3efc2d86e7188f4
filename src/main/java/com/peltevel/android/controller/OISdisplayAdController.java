/*
 * Builds the controller set for display ads around one OISmodel and exposes start, resize, skip
 * and listener hooks. The constructor creates each sub-controller on the same model. The countdown
 * and display controllers shown register their listeners on it, so the model can drive them.
 * startAd begins the flow through the main controller's onBeforeContent. skipAllAds sends a skip
 * tracker for the current ad, tells each sub-controller to skip, then closes any open VPAID,
 * display-ad or web view. Listeners set here are stored as fields on the model for other code to
 * call.
 */
package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.model.OISmodel;
import com.peltevel.android.utils.OISlog;

public class OISdisplayAdController {

    private OISmainController mainController;
    private OISdisplayAdConfigController configController;
    private OISlinearController linearController;
    private OISnonLinearController nonLinearController;
    private OIScountdownController countdownController;
    private OIScloseButtonController closeButtonController;
    private OISsponsorController sponsorController;
    private OISvpaidController vpaidController;
    private OISdisplayController displayAdController;
    private OISlinearMenuController linearMenuController;

    private OISmodel model;

    /**
     * Sub-controllers are created here, before the config is returned to the app. So config
     * changes made before startAd are already seen by them.
     */
    public OISdisplayAdController (OISmodel model) {
        this.model = model;
        this.mainController = new OISmainController(model);
        this.configController = new OISdisplayAdConfigController(model.getConfig());
        this.linearController = new OISlinearController(model);
        this.nonLinearController = new OISnonLinearController(model);
        this.countdownController = new OIScountdownController(model);
        this.closeButtonController = new OIScloseButtonController(model);
        this.sponsorController = new OISsponsorController(model);
        this.vpaidController = new OISvpaidController(model);
        this.displayAdController = new OISdisplayController(model);
        this.linearMenuController = new OISlinearMenuController(model);
        // Writes the SDK version string to the info log at initialisation.
        OISlog.i("Init OIS Android v1.13.3");
    }

    public void resize() {
        OISlog.d("resize");
        // Asks the model to update its dimensions. The ResponseListener's updateDimensions can
        // return adjusted sizes.
        this.model.updateDimensions();
    }

    public void startAd () {
        OISlog.d("onBeforeContent");
        // Starts the ad flow through the main controller, using whatever ads are in the config at
        // that moment.
        this.mainController.onBeforeContent();
    }

    public OISdisplayAdConfigController config () {
        return this.configController;
    }

    public void setTrackingListener(OIS.TrackingListener listener) {
        // Writes straight into a model field. A later call replaces the earlier listener.
        this.model.tListener = listener;
    }

    public void setResponseListener(ResponseListener listener) {
        this.model.darListener = listener;
    }

    /**
     * The skip tracker is sent first, while the current ad is still set, before the
     * sub-controllers and views are torn down.
     */
    public void skipAllAds () {
        OISlog.d("skipAllAds");

        if (this.model != null) {
            if (this.model.getCurrentAd() != null) {
                this.model.getCurrentAd().callTracker("skip");
            }
        }
        this.linearController.skip();
        this.nonLinearController.skip();
        this.countdownController.skip();
        this.closeButtonController.skip();
        this.sponsorController.skip();

        // Each view is closed only if the model currently holds one.
        if (this.model.getVpaidView() != null) this.model.getVpaidView().close();
        if (this.model.getDisplayAdView() != null) this.model.getDisplayAdView().close();
        if (this.model.getWebView() != null) this.model.getWebView().close();
        
        this.linearMenuController.skip();
    }

    public void fireClickThruTracker() {
        // Requires a current ad, since getCurrentAd is dereferenced without a null check.
        model.getCurrentAd().callTracker("click");
    }
    
    public RelativeLayout getAdHolder() {
    	return model.getAdHolder();
    }

    /**
     * App callbacks for load failure, imminent display, click-through handling and size updates.
     * The boolean and int[] results are read by model-side code.
     */
    public interface ResponseListener {
        void didFailLoad();
        void willShowAd();
        boolean handleClickThru(String url);
        int[] updateDimensions(int width, int height);
    }
}
