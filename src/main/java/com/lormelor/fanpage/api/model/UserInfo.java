/*
 * Data holder of a user's gender string and integer age.
 */
package com.lormelor.fanpage.api.model;

/**
 * User data of an auth exchange, kept for ad targeting.
 */
public class UserInfo {
    public String gender;
    public int age;
}
