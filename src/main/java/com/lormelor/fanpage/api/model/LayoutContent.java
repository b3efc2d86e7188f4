/*
 * Groups a topic with contents, topics, media boxes and news boxes, each wrapped in the generic
 * response-package GetResponse rather than the callback class.
 */
package com.lormelor.fanpage.api.model;

import com.lormelor.fanpage.api.response.GetResponse;

public class LayoutContent {
    public Topic topic;
    public GetResponse<Content> contents;
    public GetResponse<Topic> topics;
    public GetResponse<MediaBox> media_boxes;
    public GetResponse<NewsBox> news_boxes;
    public com.lormelor.youmedia.api.model.Contents you_media_contents;
}
