/*
 * Data holder of the id of the user's preferred home area.
 */
package com.lormelor.fanpage.api.model;

/**
 * The preferred home area.
 */
public class PreferredTopic {
    public String id;
}
