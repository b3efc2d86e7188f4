/*
 * Static site settings: a compiled, case-insensitive url pattern and the fixed list of social
 * login permissions asked for at sign-in.
 */
package com.lormelor.fanpage.conf;

import java.util.regex.Pattern;

/**
 * Site configuration: the sub-domain pattern of the site's urls and the Facebook read permissions.
 */
public class Config {
    /**
     * Group 1 is the sub-domain, e.g. "www" or "youmedia".
     */
    public static final Pattern PATTERN_FANPAGE_SUBDOMAIN =
            Pattern.compile("^https?://([a-z0-9-]+)\\.(?:newsportal|news)\\.example", Pattern.CASE_INSENSITIVE);

    /**
     * Builds a new array on every call, so a caller may change it without affecting any other
     * caller.
     */
    public static String[] getFacebookPermissions() {
        return new String[]{"public_profile", "email", "user_birthday", "user_likes"};
    }
}
