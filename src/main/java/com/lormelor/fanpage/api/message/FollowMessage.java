/*
 * Plain holder pairing a channel string with a list of follow entries.
 */
package com.lormelor.fanpage.api.message;

import com.lormelor.fanpage.api.model.Follow;

import java.util.ArrayList;

public class FollowMessage {
    public String channel;
    public ArrayList<Follow> follows;
}
