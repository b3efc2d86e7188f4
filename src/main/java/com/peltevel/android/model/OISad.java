/*
 * Wraps one OISvast2 parser, feeding it ad markup that is either passed in directly or fetched
 * over HTTP, and exposes the parsed fields through getters gated on the parser's current ad type.
 * Markup that mentions "mraid.js" is switched to the "mraid" type and converted by
 * OISvast2wrapper.toVPAID before it is parsed, and toMraid replays the cached raw markup through
 * the same conversion. A getter returns a neutral default ("", 0, false, an empty list or null)
 * when the ad type is not one it supports. Fetch failures reach the caller only through the parser
 * listener held by vast2.
 */
package com.peltevel.android.model;

import com.peltevel.android.OIS;
import com.peltevel.android.utils.OIShttp;

import java.util.ArrayList;

public class OISad {

    /**
     * Directory part of the last URI given to parseFromUri, including its trailing slash; stays ""
     * for direct parses.
     */
    private String httpBase;
    private OISvast2 vast2;
    /**
     * Raw markup from the last parseFromString call, kept before any mraid conversion so toMraid
     * can convert it again.
     */
    private String adCache;
    /**
     * Content type of the last HTTP response that was accepted and parsed; stays "" when markup is
     * passed in directly.
     */
    private String responseType;

    /**
     * String fields start as "" rather than null, so their getters are non-null before any parse.
     */
    public OISad(OISconfig config) {
        httpBase = "";
        adCache = "";
        responseType = "";
        vast2 = new OISvast2(config);
    }

    /**
     * Forces the mraid type regardless of content, then converts the cached markup and reparses it
     * with an empty xslt argument.
     */
    public void toMraid() {

        vast2.setAdTypeTo("mraid");
        String html = null;

        html = OISvast2wrapper.toVPAID(adCache);

        vast2.parseFromString(html, "");
    }

    public void parseFromString(String string, String xslt) {

        // The cache is written before conversion, so it always holds the unconverted input, or
        // null if null was passed.
        adCache = string;

        if (string != null) {

            // The test is > 0, not >= 0, so a string that begins with "mraid.js" at index 0 is not
            // converted. For example, "<script src='mraid.js'>" finds the text at index 13 and is
            // converted.
            if (string.indexOf("mraid.js") > 0) {
                vast2.setAdTypeTo("mraid");
                string = OISvast2wrapper.toVPAID(string);
            }
        }

        // A null string skips the mraid check and is handed to vast2 unchanged, together with the
        // caller's xslt.
        vast2.parseFromString(string, xslt);

    }

    public void parseFromUri(String uri) {

        // Keeps everything up to and including the last slash, so "a/b/c.xml" gives "a/b/". A URI
        // with no slash gives lastIndexOf -1, hence substring(0, 0) and "".
        httpBase = uri.substring(0, uri.lastIndexOf("/") + 1);
        OIShttp http = new OIShttp();
        http.setHttpListener(new OIShttp.HttpListener() {

            public void onResponse(String response, String contentType) {
                // Only HTML, XHTML, XML and JavaScript types are accepted. startsWith lets values
                // with parameters such as "text/xml; charset=utf-8" match. Every other type is
                // reported as a parse error.
                if (contentType.startsWith("text/html") || contentType.startsWith("application/xhtml") || contentType.startsWith("text/xml") || contentType.startsWith("application/xml") || contentType.startsWith("application/x-javascript") || contentType.startsWith("application/javascript")) {
                    // A body of zero or one character counts as empty and is reported as an error;
                    // responseType changes only when a body is accepted.
                    if (response.length() > 1) {
                        responseType=contentType;
                        OISad.this.parseFromString(response, "");
                    } else {
                        // Errors are dropped silently when no parser listener is set, so callers
                        // who need failures must set one before fetching.
                        if (vast2.getParserListener() != null) vast2.getParserListener().onParseError();
                    }
                } else {
                    if (vast2.getParserListener() != null) vast2.getParserListener().onParseError();
                }
            }

            public void onError(String error) {
                if (vast2.getParserListener() != null) vast2.getParserListener().onParseError();
            }
        });

        // The listener is attached first so that the response handler exists when get delivers a
        // result.
        http.get(uri);

    }

    public void setParserListener(OISvast2.ParserListener listener) {
        vast2.setParserListener(listener);
    }

    public void setTrackingListener(OIS.TrackingListener listener){
        vast2.setTrackingListener(listener);
    }

    public String getHttpBase() {
        return httpBase;
    }

    public String getMediaFile() {

        String media = "";
        // Media file and click-through are available only for the vast2 and vpaid types; mraid and
        // display ads return "".
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            media = vast2.getMediaFile();
        }

        return media;
    }

    public String getMediaType() {

        String type = "";
        // This wider gate also admits mraid and display, so those types can report media type,
        // resource and scaling data.
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) {
            type = vast2.getMediaType();
        }

        return type;
    }

    public String getClickThrough() {

        String through = "";
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            through = vast2.getClickThrough();
        }

        return through;
    }

    public String getResource() {

        String resource = "";
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) {
            resource = vast2.getResource();
        }

        return resource;
    }

    public String getResourceType() {

        String type = "";
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) {
            type = vast2.getResourceType();
        }

        return type;
    }

    public String getCreativeType() {
        String type = "";
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) {
            type = vast2.getCreativeType();
        }
        return type;
    }

    public int getResourceWidth() {

        int width = 0;
        // Resource and media dimensions default to 0 for mraid and display, so callers cannot tell
        // a missing size from an unsupported type.
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            width = vast2.getResourceWidth();
        }

        return width;
    }

    public int getResourceHeight() {

        int height = 0;
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            height = vast2.getResourceHeight();
        }

        return height;
    }

    public int getMediaWidth() {
        int width = 0;
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            width = vast2.getMediaWidth();
        }

        return width;
    }

    public int getMediaHeight() {
        int height = 0;
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            height = vast2.getMediaHeight();
        }

        return height;
    }

    public boolean isMediaScalable() {

        boolean status = false;

        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) {
            status = vast2.isMediaScalable();
        }

        return status;
    }

    public boolean isMediaMaintainAspectRatio() {

        boolean status = false;

        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid") || vast2.getAdType().equals("mraid") || vast2.getAdType().equals("display")) {
            status = vast2.isMediaMaintainAspectRatio();
        }

        return status;
    }

    public void callTracker(String event) {

        // Tracking calls are ignored outright for types other than vast2 and vpaid.
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            vast2.callTracker(event);
        }

    }

    public void callTrackerAndDelete(String event) {

        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            vast2.callTrackerAndDelete(event);
        }

    }

    public ArrayList<String> getTracker(String event) {

        // The default is a new empty list on each call, so callers can modify the result without
        // sharing state when the type is unsupported.
        ArrayList<String> tracker = new ArrayList<String>();

        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            tracker = vast2.getTracker(event);
        }

        return tracker;

    }

    public String getReminder() {

        String reminder = "";
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            reminder = vast2.getReminder();
        }

        return reminder;

    }


    public String getAdType() {
        return vast2.getAdType();
    }

    public int getDuration() {
        int duration = 0;

        // Only vast2 reports a duration; vpaid, unlike most of the other gates here, gets 0.
        if (vast2.getAdType().equals("vast2")) {
            duration = vast2.getDuration();
        }

        return duration;
    }

    public String getParams() {

        String params = "";
        if (vast2.getAdType().equals("vast2") || vast2.getAdType().equals("vpaid")) {
            params = vast2.getParams();
        }

        return params;

    }

    public ArrayList<OISvast2.SClinearIcon> getLinearMenuIcons() {

        // The linear menu getters return null rather than an empty value for any type other than
        // vast2, so callers must null-check.
        ArrayList<OISvast2.SClinearIcon> res = null;

        if (vast2.getAdType().equals("vast2")) {
            res = vast2.getLinearMenuIcons();

        }
        return res;
    }

    public ArrayList<OISvast2.SClinearButton> getLinearMenuButtons() {

        ArrayList<OISvast2.SClinearButton> res = null;

        if (vast2.getAdType().equals("vast2")) {
            res = vast2.getLinearMenuButtons();

        }
        return res;
    }

    public String getLinearMenuVersion() {

        String res = null;

        if (vast2.getAdType().equals("vast2")) {
            res = vast2.getLinearMenuVersion();

        }
        return res;
    }

    public String getLinearMenuPosition() {

        String res = null;

        if (vast2.getAdType().equals("vast2")) {
            res = vast2.getLinearMenuPosition();

        }
        return res;
    }

    public int getLinearMenuHeight() {

        int res = 0;

        if (vast2.getAdType().equals("vast2")) {
            res = vast2.getLinearMenuHeight();

        }
        return res;
    }

    /**
     * The height is ignored for other types, and a later getLinearMenuHeight call then returns 0.
     */
    public void setLinearMenuHeight(int height) {
        if (vast2.getAdType().equals("vast2")) {
            vast2.setLinearMenuHeight(height);
        }
    }

    public long getLinearMenuFadeOutAfter() {

        long after = 0;

        if (vast2.getAdType().equals("vast2")) {
            after = vast2.getLinearMenuFadeOutAfter();
        }

        return after;
    }

    public long getLinearMenuFadeOutDuration() {

        long duration = 0;

        if (vast2.getAdType().equals("vast2")) {
            duration = vast2.getLinearMenuFadeOutDuration();
        }

        return duration;
    }

    public int getLinearMenuMaxHeightPercent() {

        int percent = 0;

        if (vast2.getAdType().equals("vast2")) {
            percent = vast2.getLinearMenuMaxHeightPercent();
        }

        return percent;
    }

    /**
     * Defaults to "" rather than null, unlike the linear menu getters above it.
     */
    public String getClickExtension() {
        String extension = "";
        if (vast2.getAdType().equals("vast2")) {
            extension = vast2.getClickExtension();
        }
        return extension;
    }

    public String getResponseType() {
        return responseType;
    }

}
