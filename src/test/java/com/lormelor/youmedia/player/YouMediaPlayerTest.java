/*
 * Opens the player activity for a video page URL with an ad call, then waits until the presenter's
 * pre-roll flag is set and the video view has a URI. The checks cover the stream URL chosen on
 * Wi-Fi for Robolectric's default display and whether the view was started.
 */
package com.lormelor.youmedia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.ui.YouMediaPlayerActivity;
import com.lormelor.youmedia.YoumediaApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** A video opened by its page URL: fetched by id, pre-roll (no ad here), then the chosen stream plays. */
public class YouMediaPlayerTest extends AppTest {

    @Test
    public void videoPlaysTheStreamChosenForTheDisplayAfterThePreroll() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        YoumediaApplication.applicationContext = app;
        // On Wi-Fi the player takes the best stream for the display (Robolectric's default screen:
        // about 3.5 inches, so up to 360p).
        onWifi();

        Intent intent = new Intent(app, YouMediaPlayerActivity.class)
                .putExtra(MediaPlayer.EXTRA_YOUMEDIA_VIDEOPAGE_URL, "http://media.newsportal.example/video/v1")
                .putExtra(MediaPlayer.EXTRA_AD_CALL, "http://localhost:18089/ads/preroll?correlator=[random]");
        // setup takes the activity through create, start and resume, so the player fragment is
        // attached by the next line.
        YouMediaPlayerActivity activity = Robolectric.buildActivity(YouMediaPlayerActivity.class, intent).setup().get();
        YouMediaPlayerFragment player = (YouMediaPlayerFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // Waits up to about five seconds for both the pre-roll flag and a URI on the player's
        // video view.
        for (int i = 0; i < 500 && !(player.getPresenter().adShowed && shadowOf(player.mVideoView).getVideoURIString() != null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(player.getPresenter().adShowed);
        ShadowVideoView video = shadowOf(player.mVideoView);
        assertEquals("http://localhost:18089/video/media/v1-360.mp4", video.getVideoURIString());
        // START shows the view was told to play, not only given the URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
