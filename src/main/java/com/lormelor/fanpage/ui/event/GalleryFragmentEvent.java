/*
 * Carries a Gallery together with a closed flag, both set by the constructor, so one type serves
 * both open and closed states.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.youmedia.api.model.Gallery;

public class GalleryFragmentEvent {
    public Gallery gallery;
    public boolean closed;

    public GalleryFragmentEvent(Gallery gallery, boolean closed) {
        this.gallery = gallery;
        this.closed = closed;
    }
}
