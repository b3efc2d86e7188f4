/*
 * One page of comments: the comment list plus its paging data.
 */
package com.lormelor.youmedia.api.model;

import java.util.List;

public class Comments {

    public List<Comment> data;
    public CommentsPaging paging;

}
