/*
 * Data holder of the push level for a single platform.
 */
package com.lormelor.fanpage.api.model;

/**
 * Push level of one platform (0 = off).
 */
public class NotificationEndpoint {
    public int level;
}
