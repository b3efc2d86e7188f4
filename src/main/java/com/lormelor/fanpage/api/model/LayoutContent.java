package com.lormelor.fanpage.api.model;

import com.lormelor.fanpage.api.response.GetResponse;

import java.util.ArrayList;

/**
 * All the parts of one layout; the nested GetResponse is the generic response type, not the
 * callback class.
 */
public class LayoutContent {
    public Topic topic;
    public GetResponse<ArrayList<Content>> contents;
    public GetResponse<ArrayList<Topic>> topics;
    public GetResponse<ArrayList<MediaBox>> media_boxes;
    public GetResponse<ArrayList<NewsBox>> news_boxes;
    public com.lormelor.youmedia.api.model.Contents you_media_contents;
}
