/*
 * Wraps a creative payload in a fixed VAST 2.0 document holding one NonLinear ad, with the payload
 * inside a CDATA section of its StaticResource. Both methods first try to parse the input as a
 * JSON object and use its "ad" string; input that is not JSON is wrapped as is. toVPAID tags the
 * NonLinear with apiFramework VPAID, while toVAST2 can add a width and height.
 */
package com.peltevel.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OISvast2wrapper {

    public static String toVPAID(String vast) {
        try {
            JSONObject jObject = new JSONObject(vast);
            // JSON lacking an "ad" string also throws JSONException, so the whole JSON text is
            // then wrapped unchanged.
            vast = jObject.getString("ad");
        } catch (JSONException e) {}
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<VAST version=\"2.0\">\n<Ad id=\"VAST2\">\n<InLine>\n<Creatives>\n<Creative id=\"Creative\" sequence=\"1\">\n<NonLinearAds>\n<NonLinear id=\"1\" scalable=\"true\" maintainAspectRatio=\"false\" apiFramework=\"VPAID\">\n<StaticResource creativeType=\"";
        // Only matches after the first character count: "<html>..." matches because "html>" sits
        // at index 1. Anything without such a tag is labelled application/x-javascript.
        if (vast.indexOf("html>") > 0 || vast.indexOf("body>") > 0 || vast.indexOf("style>") > 0) {
            xml += "text/html";
        } else {
            xml += "application/x-javascript";
        }
        xml += "\">\n<![CDATA[";
        xml += vast;
        xml += "]]></StaticResource>\n</NonLinear>\n</NonLinearAds>\n</Creative>\n</Creatives></InLine>\n</Ad>\n</VAST>";
        return xml;
    }

    public static String toVAST2(String vast, int width, int height) {
        try {
            JSONObject jObject = new JSONObject(vast);
            vast = jObject.getString("ad");
        } catch (JSONException e) {}
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<VAST version=\"2.0\">\n<Ad id=\"VAST2\">\n<InLine>\n<Creatives>\n<Creative id=\"Creative\" sequence=\"1\">\n<NonLinearAds>\n<NonLinear id=\"1\" scalable=\"true\" ";
        // Both attributes are written only when both values are positive; a 0 or negative value in
        // either omits both.
        if (width > 0 && height > 0) xml += "width=\"" + width + "\" height=\"" + height + "\"";
        xml += " maintainAspectRatio=\"false\">\n<StaticResource creativeType=\"";
        if (vast.indexOf("html>") > 0 || vast.indexOf("body>") > 0 || vast.indexOf("style>") > 0) {
            xml += "text/html";
        } else {
            xml += "application/x-javascript";
        }
        xml += "\">\n<![CDATA[";
        xml += vast;
        xml += "]]></StaticResource>\n</NonLinear>\n</NonLinearAds>\n</Creative>\n</Creatives></InLine>\n</Ad>\n</VAST>";
        return xml;
    }
}
