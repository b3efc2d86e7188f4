/*
 * Creates the ad controllers, each around a fresh shared model. Each factory call builds a new
 * OISmodel from the Context stored at construction and the given RelativeLayout holder, then wraps
 * it in an instream or display-ad controller. The model field is overwritten on every call, so it
 * holds only the most recent model. When the licensed flag is false, both factories log an error
 * and return null instead of a controller.
 */
package com.peltevel.android;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.peltevel.android.controller.OISdisplayAdController;
import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.model.OISmodel;

public class OIS {
    /**
     * Event names matching the VAST tracking event types.
     */
    public static final String OISVASTStartTrackEvent = "start";
    public static final String OISVASTFirstQuartileTrackEvent = "firstQuartile";
    public static final String OISVASTMidPointTrackEvent = "midpoint";
    public static final String OISVASTThirdQuartileTrackEvent = "thirdQuartile";
    public static final String OISVASTCompleteTrackEvent = "complete";
    public static final String OISVASTPauseTrackEvent = "pause";
    public static final String OISVASTMuteTrackEvent = "mute";
    public static final String OISVASTCloseTrackEvent = "close";
    public static final String OISVASTCollapseTrackEvent = "collapse";
    public static final String OISVASTExpandTrackEvent = "expand";
    public static final String OISVASTFullscreenTrackEvent = "fullscreen";
    public static final String OISVASTResumeTrackEvent = "resume";
    public static final String OISVASTRewindTrackEvent = "rewind";
    public static final String OISVASTUnMuteTrackEvent = "unmute";
    public static final String OISVASTCreativeViewTrackEvent = "creativeView";
    public static final String OISVASTAcceptInvitationTrackEvent = "acceptInvitation";

    /**
     * Kept from the constructor and passed into every model the factories create.
     */
    private Context context;
    private OISmodel model;

    //LICENSE
    private boolean licensed = true;

    public OIS (Context ctx) {
        context = ctx;
    }

    /**
     * Returns a new controller on every call, each with its own model. Callers must handle null,
     * which is returned only when the licensed flag is false.
     */
    public OISinstreamController instreamController (RelativeLayout holder) {
        if(licensed) {
            model = new OISmodel(context, holder);
            return new OISinstreamController(model);
        } else {
            Log.e("LICENSE", "incorrect");
            return null;
        }
    }

    public OISdisplayAdController displayAdController (RelativeLayout holder) {
        if(licensed) {
            model = new OISmodel(context, holder);
            return new OISdisplayAdController(model);
        } else {
            Log.e("LICENSE", "incorrect");
            return null;
        }
    }

    /**
     * Callback for tracking events, stored on the model by a controller's setTrackingListener.
     */
    public interface TrackingListener {
        void onEvent(String event);
    }

}
