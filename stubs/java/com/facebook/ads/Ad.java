package com.facebook.ads;

/** Stand-in for Facebook Audience Network: any ad (banner, interstitial, native), as passed to the listeners. */
public interface Ad {
}
