package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: an ad request (its tag url is never fetched). */
public class AdsRequest {
    public void setAdTagUrl(String url) {
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
    }
}
