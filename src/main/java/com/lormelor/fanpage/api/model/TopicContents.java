/*
 * Data holder pairing a topic with one page of its contents and that page's cursor.
 */
package com.lormelor.fanpage.api.model;

import com.lormelor.fanpage.api.response.GetResponse;

/**
 * A topic with one page of its contents.
 */
public class TopicContents {
    public Topic topic;
    public GetResponse<Content> contents;
}
