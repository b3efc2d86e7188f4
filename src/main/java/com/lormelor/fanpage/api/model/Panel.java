/*
 * Data holder pairing the user's settings with the topics they follow.
 */
package com.lormelor.fanpage.api.model;

/**
 * The account panel: user settings and followed topics.
 */
public class Panel {
    public Settings settings;
    public Followed followed;
}
