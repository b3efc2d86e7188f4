/*
 * Plain holder wrapping a single url string, with no behavior of its own.
 */
package com.lormelor.fanpage.api.model;

public class CheckUrl {
    public String url;
}
