/*
 * Registers a sponsor listener on the model at construction. Each show event restyles the sponsor
 * view from the current config, places it, raises it and the linear close button, and makes it
 * visible. Hide and skip only make the bar invisible.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.view.View;

import com.peltevel.android.model.OISmodel;

/**
 * Shows and hides the sponsor bar from model callbacks; styling is read from the config each time
 * the bar is shown.
 */
public class OISsponsorController {

    private OISmodel model;

    public OISsponsorController (OISmodel model) {
        this.model = model;
        setSponsorListener();
    }

    private void setSponsorListener () {
        model.setSponsorListener(new OISmodel.SponsorListener() {
            @Override
            public void onShowSponsor() {
                showSponsor();
            }

            @Override
            public void onHideSponsor() {
                hideSponsor();
            }
        });
    }

    private void showSponsor () {
        // Color.parseColor throws IllegalArgumentException when the configured colour string is
        // not one it recognises, such as "#RRGGBB".
        model.getSponsorView().getBackgroundView().setBackgroundColor(Color.parseColor(this.model.getConfig().getSponsorBarColor()));
        // The one-argument setTextSize reads the value in scaled pixels (sp).
        model.getSponsorView().getTextView().setTextSize(this.model.getConfig().getSponsorTextSize());
        model.getSponsorView().getTextView().setTextColor(Color.parseColor(this.model.getConfig().getSponsorTextColor()));
        model.getSponsorView().getTextView().setText(this.model.getConfig().getSponsorText());
        model.getSponsorView().placeTo(model.getConfig().getSponsorBarPosition(), model.getConfig().getSponsorBarAlign());
        model.getSponsorView().updateBackground();
        model.getSponsorView().bringToFront();
        // Raised after the sponsor bar so the close button stays above it.
        model.getLinearCloseButton().bringToFront();
        // Made visible last, after styling and placement, so the bar never appears with the
        // previous settings.
        model.getSponsorView().setVisibility(View.VISIBLE);
    }

    private void hideSponsor () {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used for the close buttons.
        model.getSponsorView().setVisibility(View.INVISIBLE);
    }

    public void skip() {
        hideSponsor();
    }

}
