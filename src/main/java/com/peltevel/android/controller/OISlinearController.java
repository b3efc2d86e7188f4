/*
 * Plays, pauses, resumes and hides the linear ad on behalf of the shared model. The constructor
 * registers a listener, so the model's start, stop, pause and resume calls run the private methods
 * here, and each one branches on the current ad's media type. Video ads play in the model's ad
 * view, with a screen mode chosen from the ad's scalable and aspect-ratio flags. Image ads are
 * shown as an HTML page in the image web view, scaled by a bundled script and timed by the model's
 * linear image timer. Pausing a video saves its position, so resuming can seek back to it.
 */
package com.peltevel.android.controller;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.peltevel.android.model.OISmodel;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.view.OISlinearAdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Manages all linear ad stuff
*/
public class OISlinearController {
    private OISmodel model;
    /**
     * Video position read at the last video pause and sought to by resumeLinear; it stays 0 until
     * a video is first paused.
     */
    private int videoPositionOnPause = 0;

    // Constructor
    public OISlinearController(OISmodel _model) {
        // MVC model
        model = _model;

        // Bind listeners
        model.setLinearListener(new OISmodel.LinearListener(){
            // Each callback only forwards to the private method for the same action, so the model
            // drives this controller without holding a reference to it.
            @Override
            public void onStartLinear(){ startLinear(); }
            @Override
            public void onStopLinear(){ stopLinear(); }
            @Override
            public void onPauseLinear(boolean doNotChangeDimensions){ pauseLinear(doNotChangeDimensions); }
            @Override
            public void onResumeLinear(){ resumeLinear(); }
        });
    }


    // Show the ad
    private void startLinear() {
        // Set ad
        if (model.getCurrentAd().getMediaType() == "video") {
            // VIDEO 

            model.getAdView().setResizeable(true);
            // Sizes the view to the model's ad view width and height at offset 0,0, undoing any
            // 1x1 size left by an earlier pause.
            model.getAdView().setDimensions(model.getAdViewWidth(), model.getAdViewHeight(), 0, 0);

            // Stops any earlier playback before the new video path is set and started.
            model.getAdView().stopPlayback();
            model.getAdView().setVisibility(View.VISIBLE);
            model.getAdView().setMediaDimensions(model.getCurrentAd().getMediaWidth(), model.getCurrentAd().getMediaHeight());

            // Scale type
            if (model.getCurrentAd().isMediaScalable()) {
                // Scalable with kept aspect ratio gives ORIGINAL_SCALED, scalable without it gives
                // SCALED_NOASPECT, and not scalable gives ORIGINAL_UNSCALED.
                if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
                    model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.ORIGINAL_SCALED);
                }
                else {
                    model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.SCALED_NOASPECT);
                }
            }
            else {
                model.getAdView().setScreenMode(OISlinearAdView.DisplayMode.ORIGINAL_UNSCALED);
            }

            model.getAdView().setVideoPath(model.getCurrentAd().getMediaFile());
            model.getAdView().setFocusable(false);
            model.getAdView().start();

            // Show background
            model.getBackgroundView().setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException if the configured color string
            // can't be parsed.
            model.getBackgroundView().setBackgroundColor(Color.parseColor(model.getConfig().getLinearBackgroundColor()));
        }
        else if (model.getCurrentAd().getMediaType() == "image") {
            // STILL IMAGE

            String scaleType = "original";
            // Same three cases as for video, passed to the script as the scaleMode variable:
            // "original", "scale" or "noasp".
            if (model.getCurrentAd().isMediaScalable()) {
                if (model.getCurrentAd().isMediaMaintainAspectRatio()) {
                    scaleType = "scale";
                } else {

                    scaleType = "noasp";
                }
            }
            // The URL is HTML-encoded below, since it is placed inside the quoted src attribute.
            String url = OIShttp.setPlaceholder(model.getCurrentAd().getMediaFile());
            String html = "<html>" +
                    "<head>" +
                    "<script type='text/javascript' language='javascript'> " +
                    "var scaleMode = \"" + scaleType + "\"; " +
                    OISimageScalerJS() +
                    "</script>" +
                    "</head>" +
                    "<body onresize=\"scaleAd();\" style=\"margin: 0px; padding: 0px;\">" +
                    "<img src=\"" + TextUtils.htmlEncode(url) + "\" id=\"ad\" onload=\"scaleAd();\"/>" +
                    "</body>" +
                    "</html>";

            model.getImageView().loadDataWithBaseURL("", html, "text/html", "utf-8", null);
            model.prepareLinear();

            model.getImageView().setFocusable(false);
            model.getImageView().setVisibility(View.VISIBLE);

            // Start countdown
            int slotDuration = model.getConfig().getMaxLinearImageDuration();
            // Uses the ad's own duration only when it is positive and shorter than the slot; with
            // a slot of 15, an ad of 10 gives 10, while 0 or 20 gives 15.
            int adDuration = (model.getCurrentAd().getDuration() > 0 && model.getCurrentAd().getDuration() < slotDuration ?  model.getCurrentAd().getDuration() : slotDuration);
            model.initLinearImageTimer(adDuration);
            model.getLinearImageTimer().start();
        }
    }

    /**
     * Reads OISimageScaler.js line by line, looked up relative to OISvpaidInterface's class,
     * adding a newline after each line. On any exception it prints the stack trace and returns an
     * empty string, so the page has no scaler code.
     */
    private String OISimageScalerJS()
    {
        try {
            StringBuffer  stringBuffer = new StringBuffer();
            String        line = null;
            InputStream in = OISvpaidInterface.class.getResourceAsStream("OISimageScaler.js"); 
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            while((line=bufferedReader.readLine()) != null)
            {
                stringBuffer.append(line + "\n");
            }
            
            return stringBuffer.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // Hide the ad
    private void stopLinear() {
        // Stop video
        if (model.getCurrentAd().getMediaType() == "video") {
            model.getAdView().stopPlayback();
            model.getAdView().setVisibility(View.INVISIBLE);
        }
        else if (model.getCurrentAd().getMediaType() == "image") {
            // Cancels the image timer so it can't keep running after the image is hidden.
            model.getLinearImageTimer().cancel();
            model.getImageView().setVisibility(View.INVISIBLE);
        }

        // Hide close button
        if (model.getCloseButtonListener() != null) {
            model.getCloseButtonListener().onHideLinearCloseButton();
        }

        // Progress is reset for both media types, after the close button is hidden.
        model.resetProgress();
    }

    // Pause linear
    private void pauseLinear(boolean doNotChangeDimensions) {
        if (model.getCurrentAd().getMediaType() == "video") {
            model.getAdView().pause();
            videoPositionOnPause = model.getAdView().getCurrentPosition();

            // Unless the caller asks to keep dimensions, shrinks the view to 1x1 and stops it
            // resizing; resumeLinear restores the size and resizing.
            if(!doNotChangeDimensions){
                model.getAdView().setDimensions(1,1,0,0);
                model.getAdView().setResizeable(false);
            }
        }
        else if (model.getCurrentAd().getMediaType() == "image") {
            model.getLinearImageTimer().pause();
        }
    }

    // Resume linear
    private void resumeLinear() {
        if (model.getCurrentAd().getMediaType() == "video") {
            // Seeks to the saved position before starting again.
            model.getAdView().seekTo(videoPositionOnPause);
            model.getAdView().start();

            model.getAdView().setResizeable(true);
            model.getAdView().setDimensions(model.getAdViewWidth(), model.getAdViewHeight(), 0, 0);
        }
        else if (model.getCurrentAd().getMediaType() == "image") {
            model.getLinearImageTimer().start();
        }
    }

    // Skip this try
    public void skip() {
        // Called from OISinstreamController.resetDisplay; it runs the same stop steps, which read
        // the current ad's media type from the model.
        stopLinear();
    }
}
