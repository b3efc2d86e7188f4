/*
 * Plain event object carrying a recycled row's url in a public field.
 */
package com.lormelor.fanpage.ui.event;

/**
 * Posted when a row is recycled, carrying its url.
 */
public class YmvpRowRecycled {
    public String url;

    public YmvpRowRecycled(String url) {
        this.url = url;
    }
}
