package im.ene.toro;

import android.view.View;

/** Stand-in for Toro's ToroPlayer: a list item that Toro can choose to play. */
public interface ToroPlayer {

    String getMediaId();

    View getPlayerView();

    /** Whether the item itself wants to play now (e.g. it is visible enough). */
    boolean wantsToPlay();

    float visibleAreaOffset();

    /** The item's place in its list; FIRST_PLAYABLE_TOP_DOWN plays the lowest. */
    int getPlayOrder();

    /** False keeps Toro from choosing it (e.g. after a playback error). */
    boolean isPrepared();

    boolean isPlaying();

    void preparePlayer(boolean playWhenReady);

    void releasePlayer();

    void start();

    void pause();

    void stop();

    void seekTo(long position);

    void setVolume(float volume);

    long getCurrentPosition();

    long getDuration();

    int getBufferPercentage();

    void onActivityActive();

    void onActivityInactive();

    void onVideoPreparing();

    void onVideoPrepared();

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onPlaybackCompleted();

    boolean onPlaybackError(Exception error);
}
