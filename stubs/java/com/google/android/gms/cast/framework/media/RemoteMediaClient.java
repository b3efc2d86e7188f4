package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/** Stand-in for the Google Cast SDK: plays media on a cast device (none is ever found, so none exists). */
public abstract class RemoteMediaClient {
    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public abstract void addProgressListener(ProgressListener listener, long periodMillis);

    public abstract void removeProgressListener(ProgressListener listener);

    /**
     * These return void here; the library's load, play, pause and seek give a PendingResult.
     */
    public abstract void load(MediaInfo mediaInfo, boolean autoplay, long playPosition);

    public abstract MediaInfo getMediaInfo();

    public abstract boolean hasMediaSession();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract boolean isBuffering();

    public abstract void play();

    public abstract void pause();

    public abstract void seek(long position);

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }
}
