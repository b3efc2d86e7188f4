/*
 * Holds the after and before cursor strings of a comment page.
 */
package com.lormelor.youmedia.api.model;

public class CommentsPagingCursors {

    public String after;
    public String before;

}
