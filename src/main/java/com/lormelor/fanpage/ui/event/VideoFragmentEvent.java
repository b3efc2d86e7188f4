/*
 * Carries a Video and a closed flag set by the constructor, in the same shape as
 * GalleryFragmentEvent.
 */
package com.lormelor.fanpage.ui.event;

import com.lormelor.youmedia.api.model.Video;

public class VideoFragmentEvent {
    public Video video;
    public boolean closed;

    public VideoFragmentEvent(Video video, boolean closed) {
        this.video = video;
        this.closed = closed;
    }
}
