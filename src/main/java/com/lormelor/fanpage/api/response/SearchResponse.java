/*
 * Data holder of a search's two result lists, each a separate page with its own next cursor.
 */
package com.lormelor.fanpage.api.response;

import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Topic;

/**
 * Search result: matching contents and matching categories.
 */
public class SearchResponse {
    public GetResponse<Content> contents;
    public GetResponse<Topic> categories;
}
