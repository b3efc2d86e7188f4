package com.facebook.ads;

/** Stand-in for Facebook Audience Network: banner sizes. */
public final class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize();
}
