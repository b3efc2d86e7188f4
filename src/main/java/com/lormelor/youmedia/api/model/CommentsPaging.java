/*
 * Paging data for a comment page: a next string and cursors.
 */
package com.lormelor.youmedia.api.model;

public class CommentsPaging {

    public String next;
    public CommentsPagingCursors cursors;

}
