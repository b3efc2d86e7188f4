/*
 * Plain holder for an authentication result with its tokens and user info.
 */
package com.lormelor.fanpage.api.model;

public class AuthData {
    public String result;
    public String device_token;
    public String temp_token;
    public String access_token;
    public UserInfo user_info;
}
