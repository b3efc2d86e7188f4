/*
 * Plain holder pairing a gcm_token string with a device_id string.
 */
package com.lormelor.fanpage.api.model;

public class GmcToken {
    public String gcm_token;
    public String device_id;
}
