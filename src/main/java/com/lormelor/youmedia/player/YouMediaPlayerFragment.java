/*
 * Runs the video player screen. It builds the player views and passes each user action and
 * video-view event to YouMediaPlayerPresenter, then carries out the presenter's commands through
 * the MediaPlayer interface. A factory method puts the video source into the fragment arguments,
 * and onResume hands them to the presenter's makeRequest. The presenter then drives the screen
 * through calls such as initializeVideo, setVideoUri, playPauseVideo and startSeekBarUpdating.
 * Layout sizes follow the orientation through DisplayProperties and are rebuilt on each
 * configuration change. Two shared animations and a delayed runnable fade the controls, while a
 * 250 ms runnable posted on the seek bar refreshes the position until pause, finish or destroy
 * removes it.
 */
package com.lormelor.youmedia.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lormelor.youmedia.api.R;
import com.lormelor.youmedia.api.model.Video;
import com.lormelor.youmedia.util.VideoUtils;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusSupportFragment;

@RequiresPresenter(YouMediaPlayerPresenter.class)
public class YouMediaPlayerFragment extends NucleusSupportFragment<YouMediaPlayerPresenter> implements MediaPlayer {

    /**
     * Pending automatic fade-out of the controls, posted on mControlsOverlay by
     * scheduleControlsFadeOut and removed by abortControlsFadeOut and onDestroy.
     */
    private Runnable mFadeOutRunnable;

    private static final String LOG_TAG = "YouMediaPlayerFragment";

    private View mControlsOverlay;
    /**
     * The visibility of this bar is the only signal areControlsVisible reads, so the fade
     * animations set it rather than the overlay's own visibility.
     */
    View mControlsBottom;
    private View mVideoPlayerView;

    PlayerVideoView mVideoView;
    private StoryboardView mStoryboardView;
    private ImageButton mPlayPauseToggle;
    private ImageButton mVideoQualityToggle;
    SeekBar mSeekBarView;
    private TextView mTimeDuration;
    TextView  mTimePosition;
    private RelativeLayout mProgressContainer;
    private FrameLayout mBufferingContainer;
    private TextView mProgressMsg;
    private RelativeLayout mAdvertisingVideoHolder;

    private ProgressBar mProgressBar;
    private AppCompatActivity activity;
    /**
     * Sizes for the preview and the full display, refreshed in updateDisplay from the current
     * orientation and the default display, and shared with the presenter through
     * getDisplayProperties.
     */
    DisplayProperties displayProperties = new DisplayProperties();

    /**
     * Kept in step by the video state listener. The system UI listener reads it to decide whether
     * controls shown again should fade out on their own.
     */
    MediaPlayer.PlayerState mPlayerState = PlayerState.STOP;

    /**
     * Last flags seen by the system UI listener, so each callback can XOR them with the new flags
     * and find which bits changed.
     */
    int mLastSystemUiVis = 0;
    /**
     * True from onCreateView until the next onPause. onResume passes it to the presenter, so a
     * resume right after the view was built can be told apart from a resume of an existing view.
     */
    boolean onCreateViewCalled = false;
    Runnable mRefreshTimeEvery250ms;

    //Chromecast
    MenuItem mediaRouteMenuItem;
    IntroductoryOverlay mIntroductoryOverlay;

    Animation mAnimationFadeIn;
    Animation mAnimationFadeOut;

    /**
     * Each factory stores a different argument key: "_uri", "video" (plus "EXTRA_SEEK" for a
     * resume position), "youmediavideopageurl" or "externalvideourl". onResume passes the bundle
     * unchanged to the presenter's makeRequest.
     */
    protected static YouMediaPlayerFragment newInstance (Uri url) {
        YouMediaPlayerFragment youMediaPlayerFragment = new YouMediaPlayerFragment();

        Bundle args = new Bundle();
        args.putParcelable("_uri", url);

        youMediaPlayerFragment.setArguments(args);
        return youMediaPlayerFragment;
    }

    protected static YouMediaPlayerFragment newInstance (Video video, int mSeekMediaResume) {
        YouMediaPlayerFragment youMediaPlayerFragment = new YouMediaPlayerFragment();

        Bundle args = new Bundle();
        args.putParcelable("video", video);
        args.putInt("EXTRA_SEEK", mSeekMediaResume);

        youMediaPlayerFragment.setArguments(args);
        return youMediaPlayerFragment;
    }

    protected static YouMediaPlayerFragment newInstance (Video video) {
        YouMediaPlayerFragment youMediaPlayerFragment = new YouMediaPlayerFragment();

        Bundle args = new Bundle();
        args.putParcelable("video", video);

        youMediaPlayerFragment.setArguments(args);
        return youMediaPlayerFragment;
    }

    protected static YouMediaPlayerFragment newInstance (String url) {
        YouMediaPlayerFragment youMediaPlayerFragment = new YouMediaPlayerFragment();

        Bundle args = new Bundle();
        args.putString("youmediavideopageurl", url);

        youMediaPlayerFragment.setArguments(args);
        return youMediaPlayerFragment;
    }

    protected static YouMediaPlayerFragment newInstanceExternalVideo (String url) {
        YouMediaPlayerFragment youMediaPlayerFragment = new YouMediaPlayerFragment();

        Bundle args = new Bundle();
        args.putString("externalvideourl", url);

        youMediaPlayerFragment.setArguments(args);
        return youMediaPlayerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can add the cast button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        onCreateViewCalled = true;
        // The layout is inflated with no parent, so its root has no parent layout params.
        // updateDisplay later sets explicit sizes on the inner views.
        View root = inflater.inflate(R.layout.fragment_player, null);

        mBufferingContainer = (FrameLayout) root.findViewById(R.id.bufferingContainer);
        mProgressContainer = (RelativeLayout) root.findViewById(R.id.progressContainer);
        mProgressMsg = (TextView) root.findViewById(R.id.progressMsg);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        mAdvertisingVideoHolder = (RelativeLayout) root.findViewById(R.id.advertising_canvas);

        mVideoPlayerView = root.findViewById(R.id.videoPlayer);

        mVideoView = (PlayerVideoView) root.findViewById(R.id.videoView);

        mPlayPauseToggle = (ImageButton) root.findViewById(R.id.toggle_playpause);
        mVideoQualityToggle = (ImageButton) root.findViewById(R.id.toggle_videoquality);

        mStoryboardView = (StoryboardView) root.findViewById(R.id.storyboard);
        mTimeDuration = (TextView) root.findViewById(R.id.duration);
        mTimePosition = (TextView) root.findViewById(R.id.position);
        mControlsOverlay = root.findViewById(R.id.controls_overlay);
        mControlsBottom = root.findViewById(R.id.controls_bottom);

        mSeekBarView = (SeekBar) root.findViewById(R.id.seek_bar);
        // Stays disabled until the presenter calls enableSeekBar, so the user cannot drag before a
        // duration is known.
        mSeekBarView.setEnabled(false);

        // Taps use 150 ms fades; only the automatic fade-out runnable switches to 300 ms for a
        // moment.
        mAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        mAnimationFadeIn.setDuration(150);

        mPlayPauseToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().togglePlayPause(true);
            }
        });

        mVideoQualityToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().toggleVideoQuality();
            }
        });

        mFadeOutRunnable = new Runnable() {
            @Override
            public void run() {

                mAnimationFadeIn.setDuration(300);
                controlsFadeOut();
                mAnimationFadeIn.setDuration(150);
            }
        };

        mAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        mAnimationFadeOut.setDuration(150);

        mFadeOutRunnable = new Runnable() {
            @Override
            public void run() {

                // The animation is nulled in onDestroy, so a callback that runs late does nothing
                // instead of fading.
                if (mAnimationFadeOut != null) {
                    // The automatic fade uses 300 ms while it starts, and the 150 ms tap duration
                    // is set back afterwards. controlsFadeOut returns early when the controls are
                    // hidden, so in that case the change is harmless.
                    mAnimationFadeOut.setDuration(300);
                    controlsFadeOut();
                    mAnimationFadeOut.setDuration(150);
                }
            }
        };

        mControlsOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap on the video area goes to the presenter, which decides whether to toggle
                // the controls.
                getPresenter().onVideoClick();
            }
        });

        mRefreshTimeEvery250ms = new Runnable() {
            public void run() {
                // Position and buffer are only pushed while playing and once the duration is
                // positive, so an unprepared video cannot set a zero max.
                if (mSeekBarView != null && mVideoView.isPlaying() && mVideoView.getDuration() > 0) {

                    updateProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());

                    // The secondary progress is in the same milliseconds as the main progress. For
                    // example, a 12345 ms duration gives 123.45, which the cast cuts to 123, and
                    // at 50 % buffered that is 6150.
                    int bufferPercentage = (int) ((double) mVideoView.getDuration() / 100) * mVideoView.getBufferPercentage();

                    mSeekBarView.setSecondaryProgress(bufferPercentage);
                }

                // The presenter is told on every tick, even when paused or unprepared, and then
                // the runnable posts itself again for 250 ms later. Only removeCallbacks on the
                // seek bar ends the chain.
                getPresenter().seekBarOnRefresh(mVideoView.getDuration(), mVideoView.getCurrentPosition());

                mSeekBarView.postDelayed(mRefreshTimeEvery250ms, 250);
            }
        };
        // On this first call the activity field is still null, because onActivityCreated runs
        // later, so the action bar is not touched here. Later calls from initializeVideo and
        // onConfigurationChanged do show or hide it.
        updateDisplay();
        setOnSystemUiVisibilityChangeListener();

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(LOG_TAG, "onCreateOptionsMenu");
        // The cast menu is added only when Play Services reports SUCCESS and a cast context can be
        // obtained. Otherwise mediaRouteMenuItem stays null, and showIntroductoryOverlay does
        // nothing.
        if(checkPlayServices() && isCastContextAvailable(getActivity())) {
            inflater.inflate(R.menu.video, menu);
            mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getActivity(),
                    menu, R.id.media_route_menu_item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so updateDisplay can show or hide the support action bar. It stays null until this
        // callback runs.
        this.activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume asks the presenter to load from the original arguments. The flag tells it
        // whether the view was just created.
        getPresenter().makeRequest(getArguments(), onCreateViewCalled);

        Log.d(LOG_TAG, "onResume ");
    }

    @Override
    public void onDestroy() {
        /* clean up references */
        if (mVideoPlayerView != null)
            mVideoPlayerView.setOnSystemUiVisibilityChangeListener(null);

        if (mSeekBarView != null) {
            // Pending callbacks are removed while the runnable fields still hold them. After they
            // are nulled below, removeCallbacks would have nothing to match.
            mSeekBarView.removeCallbacks(mRefreshTimeEvery250ms);
            mSeekBarView.setOnSeekBarChangeListener(null);
        }

        if (mVideoView != null) {
            mVideoView.setOnStateChangedListener(null);
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnCompletionListener(null);
            // The video view is destroyed and nulled last among the video work. The refresh
            // runnable, which uses mVideoView, has already been removed above.
            mVideoView.destroy();
            mVideoView = null;
        }

        if (mPlayPauseToggle != null)
            mPlayPauseToggle.setOnClickListener(null);

        if (mVideoQualityToggle != null)
            mVideoQualityToggle.setOnClickListener(null);

        if (mControlsOverlay != null) {
            mControlsOverlay.setOnClickListener(null);
            // Removes a pending automatic fade-out before mFadeOutRunnable is nulled.
            mControlsOverlay.removeCallbacks(mFadeOutRunnable);
        }

        mFadeOutRunnable = null;
        mRefreshTimeEvery250ms = null;

        if (mAnimationFadeIn != null) {
            mAnimationFadeIn.setAnimationListener(null);
            mAnimationFadeIn = null;
        }

        if (mAnimationFadeOut != null) {
            mAnimationFadeOut.setAnimationListener(null);
            mAnimationFadeOut = null;
        }

        super.onDestroy();
    }

    private void showSystemUi(boolean visible) {
        // The current flags are read from the player view and toggled in place, so flags set
        // elsewhere are kept.
        int currentVis = mVideoPlayerView.getSystemUiVisibility();
        // Or-ing a flag and comparing is a test that SYSTEM_UI_FLAG_IMMERSIVE is already set.
        boolean immersive = (currentVis | View.SYSTEM_UI_FLAG_IMMERSIVE) == currentVis;

        // Only two cases change anything: visible while immersive turns the flags off, and hidden
        // while not immersive turns them on. The other two cases already match the request and
        // return.
        if (immersive && visible) {
            Log.i("Debug", "Turning immersive mode mode off. ");
        } else if (!immersive && visible) {
            return;
        } else if (!immersive && !visible) {
            Log.i("Debug", "Turning immersive mode mode on.");
        } else if (immersive && !visible) {
            return;
        }

        // Toggle the layout flags
        currentVis = currentVis ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        // Each flag is flipped only on the API level that supports it, so older devices get a
        // partial toggle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            currentVis = currentVis ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            currentVis = currentVis ^ View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            currentVis = currentVis ^ View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        mVideoPlayerView.setSystemUiVisibility(currentVis);
    }

    private void setOnSystemUiVisibilityChangeListener() {
        // API 14 is ICE_CREAM_SANDWICH; below it no listener is installed.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        // Show the controls again when the navigation bar reappears.
        mVideoPlayerView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int vis) {
                        // XOR of old and new flags leaves only the bits that changed. For example,
                        // old HIDE_NAVIGATION and new 0 give a diff with that bit set.
                        int diff = mLastSystemUiVis ^ vis;
                        mLastSystemUiVis = vis;
                        // Fires only when the navigation bar has just come back, so other flag
                        // changes do not bring up the controls.
                        if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                                && (vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            // Controls auto-hide again only when something is loaded; when stopped
                            // they stay on screen.
                            controlsFadeIn(mPlayerState != MediaPlayer.PlayerState.STOP);
                        }
                    }
                });
    }

    /**
     * Check whether the device has Google Play Services available.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getContext());
        // Any result other than SUCCESS counts as unavailable.
        if(result != ConnectionResult.SUCCESS) {
            return false;
        }

        return true;
    }

    private boolean isCastContextAvailable(Context context) {
        boolean available = false;
        try {
            Log.i(LOG_TAG, "isCastContextAvailable");
            // getSharedInstance can throw a RuntimeException when casting cannot be set up, and
            // that is treated as not available.
            if(CastContext.getSharedInstance(context) != null) {
                available = true;
            }
        } catch (RuntimeException e) {
            available = false;
        }
        return available;
    }

    private void updateDisplay() {

        Display display = null;
        try {
            // Any failure to reach the window manager, such as a detached fragment, leaves display
            // null, and the method returns without resizing.
            display = getActivity().getWindowManager().getDefaultDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(display == null){
            return;
        }

        // The DisplayProperties fields are recomputed first, so both branches below read sizes for
        // the current orientation.
        displayProperties.update(getResources().getConfiguration().orientation, display);

        switch (getResources().getConfiguration().orientation) {

            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait leaves immersive mode and shows the action bar. The video is sized to
                // the preview area above the rest of the screen.
                showSystemUi(true);

                if (activity != null)
                    activity.getSupportActionBar().show();

                if (Build.VERSION.SDK_INT >= 14) {

                    // The overlay ignores system window insets and fills its parent.
                    mControlsOverlay.setFitsSystemWindows(false);
                    mControlsOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                }

                mVideoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mPreviewWidth,
                        displayProperties.mPreviewHeight));

                mProgressContainer.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mPreviewWidth,
                        displayProperties.mPreviewHeight));

                // The ad holder takes the full display width but only the preview height.
                mAdvertisingVideoHolder.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mDisplayWidth,
                        displayProperties.mPreviewHeight));

                mStoryboardView.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mPreviewWidth,
                        displayProperties.mPreviewHeight));

                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape enters immersive mode, hides the action bar and sizes every player
                // layer to the whole display.
                showSystemUi(false);

                if (activity != null) {
                    activity.getSupportActionBar().hide();
                }

                if (Build.VERSION.SDK_INT >= 14) {
                    // In landscape the overlay respects system window insets, so the controls are
                    // padded clear of the bars.
                    mControlsOverlay.setFitsSystemWindows(true);
                }

                Log.d("Debug", "Width " + displayProperties.mDisplayWidth + " mDisplayHeight" + displayProperties.mDisplayHeight);

                mVideoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mDisplayWidth,
                        displayProperties.mDisplayHeight));

                mAdvertisingVideoHolder.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mDisplayWidth,
                        displayProperties.mDisplayHeight));

                mProgressContainer.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mDisplayWidth,
                        displayProperties.mDisplayHeight));

                mStoryboardView.setLayoutParams(new RelativeLayout.LayoutParams(displayProperties.mDisplayWidth,
                        displayProperties.mDisplayHeight));

                break;
            // Square and undefined orientations leave the current layout as it is.
            case Configuration.ORIENTATION_SQUARE:
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }
    }

    /**
     * Called from initializeVideo, so video events and seek bar moves reach the presenter only
     * after the presenter has initialized the video.
     */
    private void setupVideoViewListener() {
        mVideoView.setOnStateChangedListener(new PlayerVideoView.OnStateChangedListener() {
            @Override
            public void onPause() {
                mPlayerState = PlayerState.PAUSE;
                getPresenter().videoOnPause();

                // Pause and finish stop the refresh chain. Play does not restart it;
                // startSeekBarUpdating does that.
                mSeekBarView.removeCallbacks(mRefreshTimeEvery250ms);
            }

            @Override
            public void onPlay() {
                mPlayerState = PlayerState.PLAY;
                getPresenter().videoOnPlay();
            }

            @Override
            public void onFinish() {
                mPlayerState = PlayerState.STOP;
                getPresenter().videoOnFinish();

                mSeekBarView.removeCallbacks(mRefreshTimeEvery250ms);
            }

            @Override
            public void onStale() {
                // Stale and resume bracket a stall. The buffering spinner is shown for the whole
                // stall and hidden again when playback resumes.
                getPresenter().videoOnStale();
                showBufferingContainer();
            }

            @Override
            public void onResume() {
                getPresenter().videoOnResume();
                hideBufferingContainer();
            }
        });

        mVideoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                    // %h prints the hex hash of the boxed Integer, which is its value in hex, next
                    // to the decimal.
                    Log.e("MediaPlayer.onError", String.format("what: %d (%h) - extra: %d (%h)", what, what, extra, extra));
                    // Under the android.media.MediaPlayer.OnErrorListener contract, false reports
                    // the error as not handled here.
                    return false;
                }
        });

        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The position label follows the bar both while dragging and when updateProgress
                // sets it. fromUser lets the presenter seek only for drags.
                mTimePosition.setText(VideoUtils.getFormattedDuration(progress, true));
                getPresenter().seekBarOnProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                getPresenter().seekBarOnStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final bar position in milliseconds goes to the presenter.
                getPresenter().seekBarOnStopTrackingTouch(seekBar.getProgress());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reset so the next onResume without a new view reports false to makeRequest.
        onCreateViewCalled = false;
        Log.d(LOG_TAG, "onPause");
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Layout is rebuilt in place on rotation, because the fragment handles the configuration
        // change itself.
        updateDisplay();
    }

    @Override
    public void setVideoUri(Uri uri) {
        mVideoView.setVideoURI(uri);
        // Loading a source hides the progress container, which uncovers the video view.
        showVideoContainer();
    }

    @Override
    public void seekVideo(int mSeekMediaResume){
        mVideoView.seekTo(mSeekMediaResume);
        showVideoContainer();
    }

    @Override
    public void playPauseVideo(boolean play){

        if (play) {
            // The thumbnail set as the view's background by showVideoThumb is cleared before
            // playback starts, so it no longer covers the video.
            mVideoView.setBackgroundDrawable(null);
            mVideoView.start();
        } else {
            mVideoView.pause();
        }

        setPlayPauseIcon(play);
    }

    @Override
    public void stopVideo() {
        mVideoView.stopPlayback();
    }

    @Override
    public void setPlayPauseIcon(boolean playPause) {
        // The icon shows the action a tap would take: pause while playing, play otherwise.
        mPlayPauseToggle.setImageResource(playPause ? R.drawable.controlbar_pause : R.drawable.controlbar_play);
    }

    @Override
    public void showHideAd(boolean showAd) {
        if(!showAd) {
            mAdvertisingVideoHolder.setVisibility(View.GONE);
            showVideoContainer();

        } else {
            mAdvertisingVideoHolder.setVisibility(View.VISIBLE);
            // When an ad shows, the player controls fade out. When it hides, the progress
            // container is hidden so the video is uncovered.
            controlsFadeOut();
        }
    }

    @Override
    public void showVideoThumb(int resId) {
        mVideoView.setBackgroundResource(resId);
    }

    @Override
    public void showVideoThumb(String videoThumb) {
        Picasso.with(getView().getContext())
                .load(videoThumb)
                .into(new Target() {
                    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        View view = getView();
                        // The image can arrive after the view or the video view is gone. The
                        // result is then dropped instead of used on a released view.
                        if (view == null || mVideoView == null) return;
                        mVideoView.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
                    }

                    @Override public void onBitmapFailed(Drawable errorDrawable) { }

                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
                });
    }

    @Override
    public void setupStoryBoard(Video video) {
        mStoryboardView.setup(video);
    }

    @Override
    public RelativeLayout getAdViewHolder() {
        return this.mAdvertisingVideoHolder;
    }

    @Override
    public void initializeVideo() {
        Log.d(LOG_TAG, "initializeVideo");
        updateDisplay();
        setupVideoViewListener();
    }

    @Override
    public void showStoryBoard(double pos) {
        mStoryboardView.onVideoScroll(pos);
    }

    @Override
    public void hideStoryBoard() {
        mStoryboardView.onVideoStopScrolled();
    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality, boolean visibility) {
        // Only the icon depends on the quality. Values other than NORMAL and HIGH keep the current
        // icon, while visibility is still applied.
        switch(videoQuality) {
            case NORMAL:
                mVideoQualityToggle.setImageResource(R.drawable.controlbar_hq);
                break;
            case HIGH:
                mVideoQualityToggle.setImageResource(R.drawable.controlbar_hq_enabled);
                break;
            default:
                break;
        }

        mVideoQualityToggle.setVisibility(visibility? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableSeekBar() {
        mSeekBarView.setEnabled(true);
        hideBufferingContainer();
    }

    @Override
    public void startSeekBarUpdating() {
        // Starts the refresh chain on the next pass of the looper. Each call adds one more
        // self-reposting chain, and pause, finish and destroy remove the pending callbacks.
        mSeekBarView.post(mRefreshTimeEvery250ms);
    }

    @Override
    public void disableSeekBar() {
        mSeekBarView.setEnabled(false);
    }

    @Override
    public void updateProgress(long current, long duration) {

        if (mSeekBarView == null) {
            return;
        }

        // The max is set before the progress, so the progress is checked against the new duration
        // and not an old one. Both values are milliseconds cast from long to int.
        mSeekBarView.setMax((int) duration);
        mTimeDuration.setText(VideoUtils.getFormattedDuration(duration, true));

        mSeekBarView.setProgress((int) current);
        mTimePosition.setText(VideoUtils.getFormattedDuration(current, true));
    }

    @Override
    public void showProgressMsg(String string) {
        mProgressMsg.setText(string);
        mProgressMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressMsg() {
        mProgressMsg.setVisibility(View.GONE);
    }

    @Override
    public void showVideoContainer() {
        // Hides the whole progress container, message included, whereas hideProgressContainer
        // below hides only the spinner inside it.
        mProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressContainer() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgressContainer() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    void showBufferingContainer() {
        mBufferingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBufferingContainer() {
        mBufferingContainer.setVisibility(View.GONE);
    }

    private boolean areControlsVisible() {
        return mControlsBottom.getVisibility() == View.VISIBLE;
    }

    @Override
    public void toggleControlsFade(boolean autoFadeOut) {
        // The controls' state decides the action, so the same tap either hides them at once or
        // shows them.
        if (areControlsVisible()) {
            controlsFadeOut();
        } else
            controlsFadeIn(autoFadeOut);
    }

    @Override
    public void scheduleControlsFadeOut() {
        // Any earlier pending fade-out is removed first, so only one is ever queued, and calling
        // again restarts the 3000 ms timer.
        abortControlsFadeOut();

        mControlsOverlay.postDelayed(mFadeOutRunnable, 3000);
    }

    @Override
    public void controlsFadeIn(boolean autoFadeOut) {
        // The timer is reset even when the controls are already visible, so a tap on visible
        // controls keeps them up for another 3000 ms.
        abortControlsFadeOut();

        if (autoFadeOut)
            scheduleControlsFadeOut();

        if (areControlsVisible())
            return;

        mAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                // The bar becomes visible when the fade-in starts, so areControlsVisible is true
                // for the whole animation.
                @Override public void onAnimationStart(Animation anim) { mControlsBottom.setVisibility(View.VISIBLE); }
                @Override public void onAnimationEnd(Animation anim) { }
                @Override public void onAnimationRepeat(Animation anim) { }
        });

        mControlsOverlay.startAnimation(mAnimationFadeIn);
    }

    void controlsFadeOut() {
        // A manual fade-out also removes any queued automatic one.
        abortControlsFadeOut();

        if (!areControlsVisible())
            return;

        mAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation anim) { }
                // The bar is hidden only when the fade-out ends. Until then areControlsVisible
                // stays true, and a toggle during the fade starts another fade-out rather than a
                // fade-in.
                @Override public void onAnimationEnd(Animation anim) { mControlsBottom.setVisibility(View.GONE); }
                @Override public void onAnimationRepeat(Animation anim) { }
        });

        mControlsOverlay.startAnimation(mAnimationFadeOut);
    }

    private void abortControlsFadeOut() {
        mControlsOverlay.removeCallbacks(mFadeOutRunnable);
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which checkPlayServices passes to the Play Services
        // availability check.
        return getActivity();
    }

    /**
     * Returns the same instance that updateDisplay refreshes, so the presenter sees the current
     * sizes.
     */
    @Override public DisplayProperties getDisplayProperties() { return displayProperties; }

    @Override public int getOrientation() { return getResources().getConfiguration().orientation; }

    /**
     * Both answers are constants: continue after an ad failure, and cast enabled.
     */
    @Override public boolean continueAdFailed() { return true; }

    @Override public boolean googleCastEnabled() { return true; }

    @Override
    public void showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            // Any overlay still on screen is removed before a new one may be built.
            mIntroductoryOverlay.remove();
        }
        Log.d(LOG_TAG, "showIntroductoryOverlay " + mediaRouteMenuItem);
        if ( (mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            Log.d(LOG_TAG, "showIntroductoryOverlay " + mediaRouteMenuItem.isVisible());
            // The overlay is built on a later pass of the current thread's looper, after the menu
            // item in the toolbar can be used as its anchor.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(getActivity(), mediaRouteMenuItem)
                            .setTitleText("Usa Google Cast per guardare i video sulla tua TV")
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            mIntroductoryOverlay = null;
                                        }
                                    })
                            .build();
                    mIntroductoryOverlay.show();
                }
            });
        }
    }

    @Override
    public void destroy() {

    }
}
