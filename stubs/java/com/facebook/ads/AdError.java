package com.facebook.ads;

/** Stand-in for Facebook Audience Network: why an ad did not load (the stand-ins always report NO_FILL). */
public final class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String mMessage;

    private AdError(String message) {
        mMessage = message;
    }

    public String getErrorMessage() {
        return mMessage;
    }
}
