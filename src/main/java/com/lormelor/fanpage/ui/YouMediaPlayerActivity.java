/*
 * Activity that hosts the video library's player fragment and passes it the launching intent's
 * extras unchanged as its arguments, so all playback choices come from the intent.
 */
package com.lormelor.fanpage.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.player.YouMediaPlayerFragment;

/**
 * Player screen for a video file given by URL (FpvRow: extras "externalvideourl" and "adCall").
 * Hosts the video library's player fragment, which reads those extras itself: pre-roll, then the
 * file; in landscape the fragment takes the whole screen.
 */
public class YouMediaPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player reports impressions through the video API client, configured here as the
        // other video screens do.
        YouMediaApiController.getInstance(this, CommonUtilities.buildYMConfiguration());
        // Only on a fresh start: after recreation the fragment manager restores the player with
        // its arguments, and adding another would stack a second player.
        if (savedInstanceState == null) {
            YouMediaPlayerFragment player = new YouMediaPlayerFragment();
            player.setArguments(getIntent().getExtras());
            // android.R.id.content is the window's root content view, so no layout is inflated for
            // this screen.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, player).commit();
        }
    }
}
