/*
 * Plain holder for a comment author's id and name.
 */
package com.lormelor.youmedia.api.model;

public class CommentFrom {

    public String id;
    public String name;

}
