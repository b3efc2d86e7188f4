/*
 * Plain holder for one comment; its own Comments field can carry a nested, paged list of comments.
 */
package com.lormelor.youmedia.api.model;

public class Comment {

    public String created_time;
    public String id;
    public CommentFrom from;
    public String message;
    public Long like_count;
    public Comments comments;

}
