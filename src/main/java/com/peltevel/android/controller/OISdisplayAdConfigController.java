/*
 * Forwards display-ad settings from the app to an OISconfig. Display ad URLs are stored through
 * the preroll methods, so they sit in the config's preroll list, and the log lines name
 * addPreroll. Sponsor setters log and then delegate. The click-through setters delegate without
 * logging. No input is checked here.
 */
package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.utils.OISlog;

public class OISdisplayAdConfigController {

    /**
     * Shared with the model the display-ad controller was built from.
     */
    private OISconfig config;

    public OISdisplayAdConfigController (OISconfig config) {
        this.config = config;
    }

    public void clearDisplayAds () {
        // Clears every ad call through config.clearAdCalls, not just the preroll entries that
        // addDisplayAd adds.
        config.clearAdCalls();
    }

    /**
     * The URL is wrapped as {url} and stored as a preroll entry.
     */
    public void addDisplayAd(String url) {
        OISlog.i("OISconfig.addPreroll (" + url + ")");
        String[] urls = {url};
        config.addPreroll(urls);
    }

    /**
     * The array is logged with toString, which shows its identity rather than the URLs.
     */
    public void addDisplayAd(String[] urls) {
        OISlog.i("OISconfig.addPreroll (" + urls.toString() + ")");
        config.addPreroll(urls);
    }

    /**
     * Sponsor setters match the instream ones and write to the same config fields.
     */
    public void setSponsorEnabled(boolean enabled) {
        OISlog.i("OISconfig.setSponsorEnabled (" + String.valueOf(enabled) + ")");
        config.setSponsorEnabled(enabled);
    }

    public void setSponsorBarColor(String hex) {
        OISlog.i("OISconfig.setSponsorBarColor (" + hex + ")");
        config.setSponsorBarColor(hex);
    }

    public void setSponsorBarPosition(String position) {
        OISlog.i("OISconfig.setSponsorBarPosition (" + position + ")");
        config.setSponsorBarPosition(position);
    }

    public void setSponsorBarAlign(String align) {
        OISlog.i("OISconfig.setSponsorBarAlign (" + align + ")");
        config.setSponsorBarAlign(align);
    }

    public void setSponsorText(String text) {
        OISlog.i("OISconfig.setSponsorText (" + text + ")");
        config.setSponsorText(text);
    }

    public void setSponsorTextSize(int size) {
        OISlog.i("OISconfig.setSponsorTextSize (" + size + ")");
        config.setSponsorTextSize(size);
    }

    public void setSponsorTextColor(String hex) {
        OISlog.i("OISconfig.setSponsorTextColor (" + hex + ")");
        config.setSponsorTextColor(hex);
    }


    /**
     * From here on, setters forward without logging.
     */
    public void setOpenClickThruExternal(boolean enabled) {
        config.setOpenClickThruExternal(enabled);
    }

    public void setClickThruView(RelativeLayout holder) {
        config.setClickThruView(holder);
    }

    public void setclickThruAlertEnabled(boolean enabled) {
        config.setClickThruAlertEnabled(enabled);
    }

    public void setClickThruAlertTitle(String title) {
        config.setClickThruAlertTitle(title);
    }

    public void setClickThruAlertMessage(String message) {
        config.setClickThruAlertMessage(message);
    }

    public void setClickThruAlertCancelButtonTitle(String title) {
        config.setClickThruAlertCancelButtonTitle(title);
    }

    public void setClickThruAlertOpenButtonTitle(String title) {
        config.setClickThruAlertOpenButtonTitle(title);
    }
}
