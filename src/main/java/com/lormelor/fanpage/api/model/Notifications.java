/*
 * Data holder grouping push settings; only the Android platform has a field.
 */
package com.lormelor.fanpage.api.model;

/**
 * Push settings per platform.
 */
public class Notifications {
    public NotificationEndpoint android;
}
