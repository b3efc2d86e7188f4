/*
 * Shows display ads in an OISdisplayAdView when the model calls it. The constructor registers a
 * DisplayAdListener on the model. On init, the current ad's resource is wrapped in a minimal HTML
 * page and loaded into the view. On hide, teardown and the reset of the current ad are posted to
 * the view's UI queue in that order.
 */
package com.peltevel.android.controller;

import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.view.OISdisplayAdView;

public class OISdisplayController {

    private OISmodel model;
    /**
     * Set only by initDisplayAd, so endAd and destroyView need an init to have happened first.
     */
    private OISdisplayAdView view;

    public OISdisplayController (OISmodel model) {
        this.model = model;
        setVpaidListener();
    }

    private void setVpaidListener () {
        model.setDisplayAdListener(new OISmodel.DisplayAdListener() {
            @Override
            public void onInitDisplayAd(OISdisplayAdView view) {
                initDisplayAd(view);
            }

            @Override
            public void onHideDisplayAd() {
                endAd();
            }
        });
    }

    private void initDisplayAd (OISdisplayAdView view) {
        this.view = view;

        String tag = "<html><head></head><body style=\"margin: 0px; padding: 0px;\">";
        tag += this.model.getCurrentAd().getResource() + "</body></html>";

        // JavaScript resource types go inside a script tag. Any other type is inserted as raw body
        // HTML.
        if (this.model.getCurrentAd().getResourceType().startsWith("application/x-javascript") || this.model.getCurrentAd().getResourceType().startsWith("application/javascript")) {
            tag = "<html><head></head><body style=\"margin: 0px; padding: 0px;\"><script>";
            tag += this.model.getCurrentAd().getResource() + "</script></body></html>";
        }

        // The ad's HTTP base is used as the base URL, so relative links in the resource resolve
        // against it.
        view.loadDataWithBaseURL(this.model.getCurrentAd().getHttpBase(), tag, "text/html" ,"UTF-8", null);
        view.setVisibility(View.VISIBLE);
    }

    private void endAd () {
        destroyView();
        // Posted after destroyView's runnable on the same view, so the VPAID teardown runs before
        // the current ad is reset.
        this.view.post(new Runnable() {
            public void run() {
                model.setCurrentAd(model.getCurrentAdSlot());
            }
        });
    }

    public void destroyView() {
        // Runs on the view's UI thread, and only if the model holds a VPAID view, which it hides
        // and then destroys.
        this.view.post(new Runnable() {
            public void run() {
                if (model.getVpaidView() != null) {
                    model.getVpaidView().setVisibility(View.GONE);
                    model.getVpaidView().destroy();
                }
            }
        });
    }

}
