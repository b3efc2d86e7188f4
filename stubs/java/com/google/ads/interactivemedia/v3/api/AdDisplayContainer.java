package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/** Stand-in for the IMA SDK: where ads would be drawn (none is). */
public class AdDisplayContainer {
    public void setAdContainer(ViewGroup container) {
    }
}
