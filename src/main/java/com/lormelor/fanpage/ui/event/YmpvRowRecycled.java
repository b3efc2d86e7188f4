package com.lormelor.fanpage.ui.event;

/**
 * Posted when a row is recycled, carrying its url.
 */
public class YmpvRowRecycled {
    public String url;

    public YmpvRowRecycled(String url) {
        this.url = url;
    }
}
