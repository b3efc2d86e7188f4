package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK: a banner size in dp (the stand-in views show nothing, so it is not kept). */
public final class AdSize {
    public AdSize(int width, int height) {
    }
}
