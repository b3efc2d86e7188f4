/*
 * Draws the countdown bar of the model's countdown view from model callbacks. The constructor
 * registers a CountdownListener on the model. Each show callback re-reads colours, text size,
 * text, alignment and position from the config, so config changes apply at the next tick. Hide
 * callbacks and skip make the bar invisible.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.peltevel.android.model.OISmodel;

public class OIScountdownController {

    private OISmodel model;

    public OIScountdownController (OISmodel model) {
        this.model = model;
        // Must run in the constructor, or the model would have no listener to drive the bar.
        setCountdownListener();
    }

    private void setCountdownListener () {
        model.setCountdownListener(new OISmodel.CountdownListener() {
            @Override
            public void onShowCountdown(int length, int current, int percent) {
                showCountdown(length, current, percent);
            }

            @Override
            public void onHideCountdown() {
                hideCountdown();
            }
        });
    }

    /**
     * Every style value is re-applied on each call. An invalid colour string in the config makes
     * Color.parseColor throw here.
     */
    private void showCountdown (int length, int current, int percent) {
        // REFRESH COLORS
        model.getCountdownView().getBackgroundView().setBackgroundColor(Color.parseColor(this.model.getConfig().getCountdownBarColor()));
        model.getCountdownView().getProgressView().setBackgroundColor(Color.parseColor(this.model.getConfig().getCountdownProgressColor()));
        model.getCountdownView().getTextView().setTextSize(this.model.getConfig().getCountdownTextSize());
        model.getCountdownView().getTextView().setTextColor(Color.parseColor(this.model.getConfig().getCountdownTextColor()));

        // REPLACE KEYS
        String text = this.model.getConfig().getCountdownText();
        text = text.replaceAll("\\[percent\\]", String.valueOf(percent));
        // Times are given in milliseconds and shown as rounded seconds. For example, length 30000
        // and current 12400 give duration 30, position 12 and remaining round(17.6) = 18. The
        // brackets are escaped because replaceAll takes a regex.
        text = text.replaceAll("\\[duration\\]", String.valueOf(Math.round((double)length/1000d)));
        text = text.replaceAll("\\[position\\]", String.valueOf(Math.round((double)current/1000d)));
        text = text.replaceAll("\\[remaining\\]", String.valueOf(Math.round((double)(length - current)/1000d)));

        // UPDATE COUNTDOWN TEXT
        model.getCountdownView().getTextView().setText(text);

        // Any align value other than "left" or "right", including a wrong-case one, centres the
        // text both ways.
        if (model.getConfig().getCountdownTextAlign().equals("left")) {
            model.getCountdownView().getTextView().setGravity(Gravity.LEFT);
        } else if (model.getConfig().getCountdownTextAlign().equals("right")) {
            model.getCountdownView().getTextView().setGravity(Gravity.RIGHT);
        } else {
            model.getCountdownView().getTextView().setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        }

        // PLACE COUNTDOWN
        model.getCountdownView().placeTo(model.getConfig().getCountdownBarPosition());

        // REFRESH BACKGROUND
        model.getCountdownView().updateBackground();

        // BRING TO FRONT
        model.getCountdownView().bringToFront();
        // Raised after the countdown view so that the close button stays above it.
        model.getLinearCloseButton().bringToFront();

        // SHOW COUNTDOWN
        model.getCountdownView().setVisibility(View.VISIBLE);

        // UPDATE PROGRESS BAR
        if (model.getConfig().isCountdownProgressEnabled()) {
            // When progress is disabled the bar is reset to 0, so no fill from an earlier ad
            // remains.
            model.getCountdownView().setProgress(percent);
        } else {
            model.getCountdownView().setProgress(0);
        }
    }

    private void hideCountdown () {
        // INVISIBLE hides the bar but keeps its layout space.
        model.getCountdownView().setVisibility(View.INVISIBLE);
    }

    public void skip() {
        hideCountdown();
    }

}
