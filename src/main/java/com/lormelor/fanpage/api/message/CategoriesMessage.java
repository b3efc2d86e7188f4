/*
 * Plain holder pairing a channel string with a list of topics.
 */
package com.lormelor.fanpage.api.message;

import com.lormelor.fanpage.api.model.Topic;

import java.util.ArrayList;

public class CategoriesMessage {
    public String channel;
    public ArrayList<Topic> topics;
}
