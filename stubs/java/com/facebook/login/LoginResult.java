package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/** Stand-in for Facebook Login: the token and permissions a login gave. */
public final class LoginResult {
    private final AccessToken mAccessToken;
    private final Set<String> mGranted;

    /**
     * Package-private here; the Facebook SDK's LoginResult constructor is public.
     */
    LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        mAccessToken = accessToken;
        mGranted = recentlyGrantedPermissions;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return mGranted;
    }
}
