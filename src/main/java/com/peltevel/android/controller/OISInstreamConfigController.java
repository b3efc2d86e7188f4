/*
 * Forwards instream ad settings from the app to one OISconfig. Most methods first write an info
 * log line naming the config call and its arguments, then delegate. The click-through,
 * loading-view and bitrate setters at the end delegate without logging. Single-URL overloads wrap
 * the URL in a one-element array so that the array form of the config method is reused. Nothing is
 * validated here, so ranges, nulls and duplicates are left to OISconfig. Settings take effect only
 * through whatever later reads the same config object.
 */
package com.peltevel.android.controller;

import android.widget.RelativeLayout;

import com.peltevel.android.model.OISconfig;
import com.peltevel.android.utils.OISlog;

public class OISInstreamConfigController {
    /**
     * Shared config object, passed in rather than created here, so changes are seen by every
     * holder of the same instance.
     */
    private OISconfig config;

    public OISInstreamConfigController (OISconfig config) {
        this.config = config;
    }

    /**
     * Delegates to config.clearAdCalls. Which ad lists this empties is decided by OISconfig.
     */
    public void clearAdCalls () {
        OISlog.i("OISconfig.clearAdCalls");
        config.clearAdCalls();
    }

    public void clearPrerolls () {
        OISlog.i("OISconfig.clearPrerolls");
        config.clearPrerolls();
    }

    public void clearMidrolls () {
        OISlog.i("OISconfig.clearMidrolls");
        config.clearMidrolls();
    }

    /**
     * The position is passed through unchanged. Its unit and its meaning when nothing is scheduled
     * there are decided by OISconfig.
     */
    public void clearMidrollsAt (int position) {
        OISlog.i("OISconfig.clearMidrollsAt (" + String.valueOf(position) + ")");
        config.clearMidrollsAt(position);
    }

    public void clearPostrolls () {
        OISlog.i("OISconfig.clearPostrolls");
        config.clearPostrolls();
    }

    public void clearOverlay () {
        OISlog.i("OISconfig.clearOverlay");
        config.clearOverlay();
    }

    /**
     * Wraps the URL as {url}, so one URL and a one-element array end in the same config call.
     */
    public void addPreroll(String url) {
        OISlog.i("OISconfig.addPreroll (" + url + ")");
        String[] urls = {url};
        config.addPreroll(urls);
    }

    /**
     * Logging an array with toString prints its type and hash code, not the URLs it holds.
     */
    public void addPreroll(String[] urls) {
        OISlog.i("OISconfig.addPreroll (" + urls.toString() + ")");
        config.addPreroll(urls);
    }

    /**
     * This overload passes the single URL and maxAds straight through, with no array wrapping.
     */
    public void addPreroll(String url, int maxAds) {
        OISlog.i("OISconfig.addPreroll (" + url + ", " + String.valueOf(maxAds) + ")");
        config.addPreroll(url, maxAds);
    }

    /**
     * With no time given, this passes 50 as the position that addMidrollAt otherwise receives in
     * seconds. For example, addMidroll("u") becomes addMidrollAt({"u"}, 50).
     */
    public void addMidroll(String url) {
        OISlog.i("OISconfig.addMidroll (" + url + ")");
        String[] urls = {url};
        config.addMidrollAt(urls, 50);
    }

    /**
     * Same fixed position of 50 as the single-URL form, applied to the whole array.
     */
    public void addMidroll(String[] urls) {
        OISlog.i("OISconfig.addMidroll (" + urls.toString() + ")");
        config.addMidrollAt(urls, 50);
    }

    /**
     * Uses the same fixed position of 50, plus a cap on ads that goes to config unchanged.
     */
    public void addMidroll(String url, int maxAds) {
        OISlog.i("OISconfig.addMidroll (" + url + ", " + String.valueOf(maxAds) + ")");
        config.addMidrollAt(url, 50, maxAds);
    }

    /**
     * Integer-seconds form. The URL is wrapped into an array before delegating.
     */
    public void addMidrollAt(String url, int seconds) {
        OISlog.i("OISconfig.addMidrollAt (" + url + ", " + String.valueOf(seconds) + ")");
        String[] urls = {url};
        config.addMidrollAt(urls, seconds);
    }

    public void addMidrollAt(String[] urls, int seconds) {
        OISlog.i("OISconfig.addMidrollAt (" + urls.toString() + ", " + String.valueOf(seconds) + ")");
        config.addMidrollAt(urls, seconds);
    }

    public void addMidrollAt(String url, int seconds, int maxAds) {
        OISlog.i("OISconfig.addMidrollAt (" + url + ", " + String.valueOf(seconds) + ", " + String.valueOf(maxAds) + ")");
        config.addMidrollAt(url, seconds, maxAds);
    }

    /**
     * String-time overloads pass the text unchanged. How it is parsed is decided by OISconfig.
     */
    public void addMidrollAt(String url, String second) {
        OISlog.i("OISconfig.addMidrollAt (" + url + ", " + second + ")");
        String[] urls = {url};
        config.addMidrollAt(urls, second);
    }

    public void addMidrollAt(String[] urls, String seconds) {
        OISlog.i("OISconfig.addMidrollAt (" + urls.toString() + ", " + seconds + ")");
        config.addMidrollAt(urls, seconds);
    }

    public void addMidrollAt(String url, String seconds, int maxAds) {
        OISlog.i("OISconfig.addMidrollAt (" + url + ", " + seconds + ", " + String.valueOf(maxAds) + ")");
        config.addMidrollAt(url, seconds, maxAds);
    }

    /**
     * Repeating-interval scheduling, as distinct from the fixed position that the addMidrollAt
     * overloads set.
     */
    public void addMidrollInterval(String url, int seconds) {
        OISlog.i("OISconfig.addMidrollInterval (" + url + ", " + String.valueOf(seconds) + ")");
        String[] urls = {url};
        config.addMidrollInterval(urls, seconds);
    }

    public void addMidrollInterval(String[] urls, int seconds) {
        OISlog.i("OISconfig.addMidrollInterval (" + urls.toString() + ", " + String.valueOf(seconds) + ")");
        config.addMidrollInterval(urls, seconds);
    }

    /**
     * Postroll overloads mirror the preroll ones: a single URL is wrapped, while the array and
     * maxAds forms pass straight through.
     */
    public void addPostroll(String url) {
        OISlog.i("OISconfig.addPostroll (" + url + ")");
        String[] urls = {url};
        config.addPostroll(urls);
    }

    public void addPostroll(String[] urls) {
        OISlog.i("OISconfig.addPostroll (" + urls.toString() + ")");
        config.addPostroll(urls);
    }

    public void addPostroll(String url, int maxAds) {
        OISlog.i("OISconfig.addPostroll (" + url + ", " + String.valueOf(maxAds) + ")");
        config.addPostroll(url, maxAds);
    }

    /**
     * Only a single URL is accepted here. It is still wrapped as a one-element array for
     * config.setOverlay.
     */
    public void setOverlay(String url) {
        OISlog.i("OISconfig.setOverlay (" + url + ")");
        String[] urls = {url};
        config.setOverlay(urls);
    }

    public void setOverlayDelay(int seconds) {
        OISlog.i("OISconfig.setOverlayDelay (" + String.valueOf(seconds) + ")");
        config.setOverlayDelay(seconds);
    }

    /**
     * Position strings pass through unchecked. Which values are recognised is decided by
     * OISconfig.
     */
    public void setOverlayPosition(String position) {
        OISlog.i("OISconfig.setOverlayPosition (" + position + ")");
        config.setOverlayPosition(position);
    }

    public void setMinDurationForMidroll(int seconds) {
        OISlog.i("OISconfig.setMinDurationForMidroll (" + String.valueOf(seconds) + ")");
        config.setMinDurationForMidroll(seconds);
    }

    public void setMaxOverlayDuration(int seconds) {
        OISlog.i("OISconfig.setMaxOverlayDuration (" + String.valueOf(seconds) + ")");
        config.setMaxOverlayDuration(seconds);
    }

    public void setMaxLinearImageDuration(int seconds) {
        OISlog.i("OISconfig.setMaxLinearImageDuration (" + String.valueOf(seconds) + ")");
        config.setMaxLinearImageDuration(seconds);
    }

    /**
     * Colour strings are stored as given. OIScountdownController later passes countdown colours to
     * Color.parseColor, which throws on text it cannot parse.
     */
    public void setLinearBackgroundColor(String hex) {
        OISlog.i("OISconfig.setLinearBackgroundColor (" + hex + ")");
        config.setLinearBackgroundColor(hex);
    }

    public void setCountdownEnabled(boolean enabled) {
        OISlog.i("OISconfig.setCountdownEnabled (" + String.valueOf(enabled) + ")");
        config.setCountdownEnabled(enabled);
    }

    public void setCountdownBarColor(String hex) {
        OISlog.i("OISconfig.setCountdownBarColor (" + hex + ")");
        config.setCountdownBarColor(hex);
    }

    public void setCountdownBarPosition(String position) {
        OISlog.i("OISconfig.setCountdownBarPosition (" + position + ")");
        config.setCountdownBarPosition(position);
    }

    public void setCountdownProgressEnabled(boolean enabled) {
        OISlog.i("OISconfig.setCountdownProgressEnabled (" + String.valueOf(enabled) + ")");
        config.setCountdownProgressEnabled(enabled);
    }

    public void setCountdownProgressColor(String hex) {
        OISlog.i("OISconfig.setCountdownProgressColor (" + hex + ")");
        config.setCountdownProgressColor(hex);
    }

    /**
     * The countdown controller replaces the [percent], [duration], [position] and [remaining]
     * placeholders in this text.
     */
    public void setCountdownText(String text) {
        OISlog.i("OISconfig.setCountdownText (" + text + ")");
        config.setCountdownText(text);
    }

    /**
     * The countdown controller treats "left" and "right" specially and centres the text for any
     * other value.
     */
    public void setCountdownTextAlign(String align) {
        OISlog.i("OISconfig.setCountdownTextAlign (" + align + ")");
        config.setCountdownTextAlign(align);
    }

    public void setCountdownTextSize(int size) {
        OISlog.i("OISconfig.setCountdownTextSize (" + size + ")");
        config.setCountdownTextSize(size);
    }

    public void setCountdownTextColor(String hex) {
        OISlog.i("OISconfig.setCountdownTextColor (" + hex + ")");
        config.setCountdownTextColor(hex);
    }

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
     * Per-phase caps, separate from the maxAds argument of the add overloads.
     */
    public void setMaxPrerollAds(int max) {
        OISlog.i("OISconfig.setMaxPrerollAds (" + String.valueOf(max) + ")");
        config.setMaxPrerollAds(max);
    }

    public void setMaxMidrollAds(int max) {
        OISlog.i("OISconfig.setMaxMidrollAds (" + String.valueOf(max) + ")");
        config.setMaxMidrollAds(max);
    }

    public void setMaxPostrollAds(int max) {
        OISlog.i("OISconfig.setMaxPostrollAds (" + String.valueOf(max) + ")");
        config.setMaxPostrollAds(max);
    }

    public void setLinearCloseButtonDelay(int seconds) {
        OISlog.i("OISconfig.setLinearCloseButtonDelay (" + String.valueOf(seconds) + ")");
        config.setLinearCloseButtonDelay(seconds);
    }

    public void setNonLinearCloseButtonDelay(int seconds) {
        OISlog.i("OISconfig.setNonLinearCloseButtonDelay (" + String.valueOf(seconds) + ")");
        config.setNonLinearCloseButtonDelay(seconds);
    }

    public void setLinearAutostart(boolean shouldStart) {
        OISlog.i("OISconfig.setLinearAutostart (" + String.valueOf(shouldStart) + ")");
        config.setLinearAutostart(shouldStart);
    }

    /**
     * From here to the end of the class, setters delegate without the log line the others write.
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

    public void setShowLoadingView(boolean enabled) {
        config.setShowLoadingView(enabled);
    }

    /**
     * The value is forwarded unchanged. Its unit and its effect on media selection are decided by
     * OISconfig.
     */
    public void setMinBitrate(int bitrate) {
        config.setMinBitrate(bitrate);
    }
}
