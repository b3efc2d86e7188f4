package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA SDK: an ad error with its numeric code. */
public final class AdError extends Exception {
    private final int mCode;

    AdError(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getErrorCodeNumber() {
        return mCode;
    }
}
