/*
 * Data holder of push notification settings and the preferred home area.
 */
package com.lormelor.fanpage.api.model;

/**
 * User settings, sent as the body of the settings request.
 */
public class Settings {
    public Notifications notifications;
    public PreferredTopic preferred_topic;
}
