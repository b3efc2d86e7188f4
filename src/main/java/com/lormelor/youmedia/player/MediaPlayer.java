/*
 * Declares the contract between player logic and the screen showing a video, grouping playback
 * commands, seek bar and storyboard preview updates, progress and buffering containers, control
 * fading, thumbnails, ad hosting and display details. Callers hold a MediaPlayer and drive the
 * view only through these methods, so the logic never touches widgets directly. The shared string
 * constants give the intent extra keys used to pass the user, the video, URLs, a seek position and
 * ad options to the player.
 */
package com.lormelor.youmedia.player;

import android.content.Context;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.lormelor.youmedia.api.model.Video;

public interface MediaPlayer {

    /**
     * Interface fields are implicitly public static final, so these keys are shared by any code
     * that reads or writes the extras.
     */
    final String EXTRA_USER = "user";
    final String EXTRA_VIDEO = "video";
    final String EXTRA_EMBEDDED = "EMBEDDED";
    final String EXTRA_EXTERNAL_VIDEO_URL = "externalvideourl";
    final String EXTRA_YOUMEDIA_VIDEOPAGE_URL = "youmediavideopageurl";
    final String EXTRA_SEEK = "EXTRA_SEEK";
    final String EXTRA_AD_CALL = "adCall";
    final String EXTRA_DISABLE_ADV = "disable_adv";

    /**
     * The same interface uses these enums for the quality choice and for the playback state.
     */
    enum VideoQuality {NORMAL, HIGH}

    enum PlayerState {STOP, PLAY, PAUSE}

    boolean continueAdFailed();
    boolean googleCastEnabled();


    void playPauseVideo(boolean play);
    void seekVideo(int value);
    void stopVideo();
    void setVideoUri(Uri uri);
    void initializeVideo();
    /**
     * The flag passed with the new quality tells whether the quality toggle is shown.
     */
    void setVideoQuality(VideoQuality videoQuality, boolean showToggle);
    void setPlayPauseIcon(boolean play);

    void enableSeekBar();
    void disableSeekBar();
    void startSeekBarUpdating();
    void updateProgress(long currentPosition, long totalLength);
    void setupStoryBoard(Video video);
    void showStoryBoard(double position);
    void hideStoryBoard();

    void showProgressContainer();
    void hideProgressContainer();
    void showVideoContainer();
    void hideBufferingContainer();

    void showProgressMsg(String progressMsg);
    void hideProgressMsg();

    void toggleControlsFade(boolean autoFadeOut);
    void scheduleControlsFadeOut();
    void controlsFadeIn(boolean autoFadeOut);

    void showVideoThumb(String videoThumUrl);
    void showVideoThumb(int duration);

    RelativeLayout getAdViewHolder();
    void showHideAd(boolean visibility);

    int getOrientation();
    DisplayProperties getDisplayProperties();
    Context getContext();
    void showIntroductoryOverlay();

    void destroy();
}
