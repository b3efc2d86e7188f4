package com.google.android.gms.cast;

/** Stand-in for the Google Cast SDK: media to load on a cast device (no cast device is ever found). */
public final class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private MediaMetadata mMetadata;

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * This builder keeps only the metadata; the library's also keeps the content id, types and
     * duration.
     */
    public static class Builder {
        private final MediaInfo mInfo = new MediaInfo();

        public Builder(String contentId) {
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public Builder setStreamDuration(long duration) {
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
