package com.facebook;

/** Stand-in for the Facebook SDK: the access token of a logged-in user. */
public final class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
