package im.ene.toro.exoplayer2;

/** Stand-in for Toro's ExoPlayer 2 PlayerCallback: what ExoVideoView reports of its player. */
public interface PlayerCallback {

    /** playbackState is ExoPlayer's: 1 idle, 2 buffering, 3 ready, 4 ended. */
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    boolean onPlayerError(Exception error);
}
