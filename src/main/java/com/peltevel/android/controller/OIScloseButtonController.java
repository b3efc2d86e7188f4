/*
 * Registers one listener on the model at construction and answers its show and hide events by
 * changing the visibility of the two close buttons the model owns. skip hides both buttons at once
 * without any model event.
 */
package com.peltevel.android.controller;

import android.view.View;

import com.peltevel.android.model.OISmodel;

/**
 * Shows and hides the close buttons of linear and non-linear ads from model callbacks.
 */
public class OIScloseButtonController {

    private OISmodel model;

    public OIScloseButtonController (OISmodel model) {
        this.model = model;
        setCloseButtonListener();
    }

    private void setCloseButtonListener () {
        model.setCloseButtonListener(new OISmodel.CloseButtonListener() {
            @Override
            public void onShowLinearCloseButton() {
                // Raised within its parent before it is shown, so sibling views added later do not
                // cover it.
                model.getLinearCloseButton().bringToFront();
                model.getLinearCloseButton().setVisibility(View.VISIBLE);
            }

            @Override
            public void onShowNonLinearCloseButton() {
                model.getNonLinearCloseButton().bringToFront();
                model.getNonLinearCloseButton().setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideLinearCloseButton() {
                // GONE rather than INVISIBLE, so the hidden button takes no layout space.
                model.getLinearCloseButton().setVisibility(View.GONE);
            }

            @Override
            public void onHideNonLinearCloseButton() {
                model.getNonLinearCloseButton().setVisibility(View.GONE);
            }
        });
    }

    public void skip() {
        model.getLinearCloseButton().setVisibility(View.GONE);
        model.getNonLinearCloseButton().setVisibility(View.GONE);
    }

}
