/*
 * Plain holder for one follow entry: id, url and two flags.
 */
package com.lormelor.fanpage.api.model;

public class Follow {
    public String id;
    public String url;
    public boolean followed;
    public boolean isFirst;
}
