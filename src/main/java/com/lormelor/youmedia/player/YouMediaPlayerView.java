/*
 * Hosts a video player screen: it inflates the player layout, wires the playback, quality and
 * overlay controls to the presenter, and carries out the presenter's UI commands through the
 * MediaPlayer methods. A video is set up with setupVideo, which stores its arguments in a Bundle
 * and issues the presenter request once the view is attached to a window. After initializeVideo
 * installs the player and seek bar listeners, player state changes drive the presenter and the
 * buffering indicator. A self-reposting runnable refreshes position, duration and buffered
 * progress every 250 ms while playback continues. The control overlay fades in and out on taps, on
 * system UI changes and after a three-second timer, and the layout resizes per orientation.
 */
package com.lormelor.youmedia.player;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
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
import com.google.android.exoplayer2.ExoPlayer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import im.ene.toro.exoplayer2.ExoVideoView;
import im.ene.toro.exoplayer2.PlayerCallback;

import nucleus.factory.RequiresPresenter;
import nucleus.view.NucleusLayout;

@RequiresPresenter(YouMediaPlayerPresenter.class)
public class YouMediaPlayerView extends NucleusLayout<YouMediaPlayerPresenter> implements MediaPlayer {
    private static final String LOG_TAG = YouMediaPlayerView.class.getSimpleName();
    /**
     * Filled by updateDisplay from the current orientation and default display;
     * getDisplayProperties returns this same instance.
     */
    DisplayProperties displayProperties = new DisplayProperties();
    View mThumbContainer, mVideoPlayerView, mControlsBottom;
    private View mControlsOverlay;
    ExoVideoView mVideoView;
    TextView mTimePosition;
    SeekBar mSeekBarView;
    private ImageButton mVideoQualityToggle;
    boolean mEnableSeekBar;
    VideoQuality mQuality;
    /**
     * Starts as STOP and is set only by the player callback; the system UI listener reads it to
     * decide whether a shown overlay should fade out again.
     */
    MediaPlayer.PlayerState mPlayerState = MediaPlayer.PlayerState.STOP;
    Animation mAnimationFadeIn, mAnimationFadeOut;
    /**
     * Tracks window attachment so setupVideo and onAttachedToWindow issue the presenter request
     * only while the view is attached.
     */
    boolean mAttachedToWindow;
    /**
     * Holds the arguments of the most recent setupVideo call; it stays null until then, which
     * keeps onAttachedToWindow from requesting anything.
     */
    Bundle mVideoArgs;
    private AppCompatActivity activity;

    private RelativeLayout mProgressContainer, mAdvertisingVideoHolder;
    private TextView mProgressMsg, mTimeDuration;
    private ImageButton mPlayPauseToggle;
    private ProgressBar mProgressBar;
    private StoryboardView mStoryboardView;
    private FrameLayout mBufferingContainer;
    private Runnable mFadeOutRunnable;
    Runnable mRefreshTimeEvery250ms;
    /**
     * Last visibility flags reported by the system UI listener, kept so the next callback can work
     * out which flags changed.
     */
    int mLastSystemUiVis = 0;
    boolean mResizeFixedWidth = false;
    boolean mEnableGoogleCast = false;
    boolean mContinueAdFailed = false;

    public YouMediaPlayerView(final Context context) {
        this(context, null);
    }

    public YouMediaPlayerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouMediaPlayerView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    /**
     * Views are looked up before the listeners and runnables reference them, and the styled
     * attributes are read before the resize mode and seek bar state depend on them. When attrs is
     * null the flags keep their field defaults, so mEnableSeekBar stays false and the seek bar
     * starts disabled.
     */
    protected void initView(AttributeSet attrs) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_player_exo, this);

        mThumbContainer = view.findViewById(R.id.thumbContainer);
        mBufferingContainer = (FrameLayout) view.findViewById(R.id.bufferingContainer);
        mProgressContainer = (RelativeLayout) view.findViewById(R.id.progressContainer);
        mProgressMsg = (TextView) view.findViewById(R.id.progressMsg);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mAdvertisingVideoHolder = (RelativeLayout) view.findViewById(R.id.advertising_canvas);
        mVideoPlayerView = view.findViewById(R.id.videoPlayer);
        mVideoView = (ExoVideoView) view.findViewById(R.id.videoView);

        mPlayPauseToggle = (ImageButton) view.findViewById(R.id.toggle_playpause);
        mVideoQualityToggle = (ImageButton) view.findViewById(R.id.toggle_videoquality);
        mStoryboardView = (StoryboardView) view.findViewById(R.id.storyboard);
        mTimeDuration = (TextView) view.findViewById(R.id.duration);
        mTimePosition = (TextView) view.findViewById(R.id.position);
        mControlsOverlay = view.findViewById(R.id.controls_overlay);
        mControlsBottom = view.findViewById(R.id.controls_bottom);
        mSeekBarView = (SeekBar) view.findViewById(R.id.seek_bar);
        // The fade-in animation runs for 150 ms for taps and system UI changes.
        mAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        mAnimationFadeIn.setDuration(150);

        // Controls listeners
        mPlayPauseToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().togglePlayPause(true);
            }
        });

        mVideoQualityToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().toggleVideoQuality();
            }
        });

        // Controls overlay fade out listeners
        mFadeOutRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAnimationFadeIn != null) {
                    mAnimationFadeIn.setDuration(300);
                    controlsFadeOut();
                    mAnimationFadeIn.setDuration(150);
                }
            }
        };
        mAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        mAnimationFadeOut.setDuration(150);

        mControlsOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onVideoClick();
            }
        });

        // Self-rescheduling loop started by startSeekBarUpdating. It keeps reposting itself every
        // 250 ms until something calls removeCallbacks on the seek bar, which happens on pause, on
        // end and in destroy.
        mRefreshTimeEvery250ms = new Runnable() {
            @Override
            public void run() {
                // Progress is pushed only while playing with a known positive duration, so a
                // paused or unprepared player leaves the bar untouched.
                if (mSeekBarView != null && mVideoView.isPlaying() && mVideoView.getDuration() > 0) {
                    updateProgress(mVideoView.getCurrentPosition(), mVideoView.getDuration());

                    // The cast applies before the division, so the duration is narrowed to int and
                    // divided by 100 with integer division before scaling. For example, 125,050 ms
                    // gives 1250, and at 40 percent buffered that is 50,000 ms of secondary
                    // progress.
                    int progress = (int) (double) mVideoView.getDuration() / 100 * mVideoView.getBufferPercentage();
                    mSeekBarView.setSecondaryProgress(progress);
                }
                // The presenter is told about every tick, including ticks where the progress
                // update above was skipped.
                getPresenter().seekBarOnRefresh((int) mVideoView.getDuration(), (int) mVideoView.getCurrentPosition());
                mSeekBarView.postDelayed(mRefreshTimeEvery250ms, 250);
            }
        };

        if (attrs != null) {
            // Defaults are seek bar enabled, fixed width off, cast off and
            // continue-after-ad-failure off. The TypedArray is recycled in finally even if a
            // lookup throws.
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.YouMediaPlayerView, 0, 0);
            try {
                mEnableSeekBar = a.getBoolean(R.styleable.YouMediaPlayerView_enableSeekBar, true);
                mResizeFixedWidth = a.getBoolean(R.styleable.YouMediaPlayerView_fixedWidth, false);
                mEnableGoogleCast = a.getBoolean(R.styleable.YouMediaPlayerView_enableGoogleCast, false);
                mContinueAdFailed = a.getBoolean(R.styleable.YouMediaPlayerView_continueAdFailed, false);
            } finally {
                a.recycle();
            }
        }

        // The fixed-width attribute chooses between resize modes 1 and 2 of the video view.
        mVideoView.setResizeMode(mResizeFixedWidth ? 1 : 2);
        mSeekBarView.setEnabled(mEnableSeekBar);

        // activity stays null for other hosts, and updateDisplay then skips showing or hiding the
        // action bar.
        if (getActivity() instanceof AppCompatActivity) {
            activity = (AppCompatActivity) getActivity();
        }
        updateDisplay();
        setOnSystemUiVisibilityChangeListener();
    }

    /**
     * Packs the video, ad endpoint, ad switch and start position under the keys the presenter
     * reads from mVideoArgs. If the view is not yet attached, the request is deferred to
     * onAttachedToWindow, which replays these arguments with the stored quality.
     */
    public void setupVideo(Video video, String cAdsVastVideoAppEndPoint, boolean disableAdv, int seekTo, MediaPlayer.VideoQuality quality) {
        mVideoArgs = new Bundle();
        mVideoArgs.putParcelable("video", video);
        mVideoArgs.putString("adCall", cAdsVastVideoAppEndPoint);
        mVideoArgs.putBoolean("disable_adv", disableAdv);
        mVideoArgs.putInt("EXTRA_SEEK", seekTo);
        mQuality = quality;

        if (mAttachedToWindow) {
            getPresenter().setVideoQuality(quality);
            getPresenter().makeRequest(mVideoArgs, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(LOG_TAG, "onAttachedToWindow ");
        mAttachedToWindow = true;
        // Every attach with stored arguments issues a new request, so re-attaching the view
        // repeats the quality setting and the request.
        if (mVideoArgs != null) {
            getPresenter().setVideoQuality(mQuality);
            getPresenter().makeRequest(mVideoArgs, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttachedToWindow = false;
        Log.d(LOG_TAG, "onDetachedFromWindow ");
    }

    /**
     * Passes the focus change to the presenter and returns its value, or 0 when no presenter
     * exists yet.
     */
    public long viewInFocus(boolean hasFocus) {
        if (getPresenter() != null) {
            return getPresenter().viewInFocus(hasFocus);
        } else {
            return 0;
        }
    }

    /**
     * Only runs the detach hook, which clears mAttachedToWindow; a later setupVideo then stores
     * its arguments without issuing a request.
     */
    public void destroyViewAndPresenter() {
        if (getPresenter() != null) {
            onDetachedFromWindow();
        }
    }

    /**
     * Tears down in order: system UI listener, refresh loop and seek bar listener, player callback
     * and player, click listeners, pending fade-out, and finally the runnables and animations. The
     * refresh loop is removed before its field is cleared so no posted tick survives.
     */
    @Override
    public void destroy() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.setOnSystemUiVisibilityChangeListener(null);
        }

        if (mSeekBarView != null) {
            mSeekBarView.removeCallbacks(mRefreshTimeEvery250ms);
            mSeekBarView.setOnSeekBarChangeListener(null);
        }

        if (mVideoView != null) {
            mVideoView.setPlayerCallback(null);
            mVideoView.releasePlayer();
        }

        if (mPlayPauseToggle != null)
            mPlayPauseToggle.setOnClickListener(null);
        if (mVideoQualityToggle != null)
            mVideoQualityToggle.setOnClickListener(null);
        if (mControlsOverlay != null)
            mControlsOverlay.setOnClickListener(null);

        mControlsOverlay.removeCallbacks(mFadeOutRunnable);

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
    }

    /**
     * Sizes the player, progress, storyboard and ad layers to the same rectangle for the current
     * orientation and toggles the system bars and action bar. If the display cannot be obtained
     * the failure is logged and nothing changes; any orientation other than portrait or landscape
     * returns before resizing.
     */
    private void updateDisplay() {
        Display display = null;
        try {
            display = getActivity().getWindowManager().getDefaultDisplay();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (display == null)
            return;

        displayProperties.update(getResources().getConfiguration().orientation, display);
        int layerWidth = 0;
        int layerHeight = 0;

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                showSystemUi(true);

                // The action bar is shown only when the activity has a support action bar.
                if (activity != null && activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().show();
                }
                
                if (Build.VERSION.SDK_INT >= 14) {
                    mControlsOverlay.setFitsSystemWindows(false);
                    // In portrait the overlay stops fitting system windows and is reset to fill
                    // its parent, undoing the landscape inset handling.
                    mControlsOverlay.setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }

                layerWidth = displayProperties.mPreviewWidth;
                // With fixed width the layer is square, using the preview width for both sides;
                // otherwise the preview height is used.
                layerHeight = mResizeFixedWidth ? displayProperties.mPreviewWidth : displayProperties.mPreviewHeight;
                Log.d(LOG_TAG, "Display width " + layerWidth + " height " + layerHeight);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                showSystemUi(false);

                if (activity != null && activity.getSupportActionBar() != null) {
                    activity.getSupportActionBar().hide();
                }

                if (Build.VERSION.SDK_INT >= 14) {
                    mControlsOverlay.setFitsSystemWindows(true);
                }

                // Landscape fills the whole display while the system UI and action bar are hidden.
                layerWidth = displayProperties.mDisplayWidth;
                layerHeight = displayProperties.mDisplayHeight;

                Log.d("Debug", "Width " + layerWidth + " mDisplayHeight" + layerHeight);
                break;

            default:
                return;
        }
        mVideoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(layerWidth, layerHeight));
        mProgressContainer.setLayoutParams(new RelativeLayout.LayoutParams(layerWidth, layerHeight));
        mStoryboardView.setLayoutParams(new RelativeLayout.LayoutParams(layerWidth, layerHeight));
        mAdvertisingVideoHolder.setLayoutParams(new RelativeLayout.LayoutParams(layerWidth, layerHeight));
    }

    /**
     * Acts only when the current immersive flag disagrees with the request: showing while
     * immersive or hiding while not immersive. Otherwise it returns early, so repeated calls with
     * the same argument do not flip the flags back.
     */
    private void showSystemUi(boolean visible) {
        int visibility = mVideoPlayerView.getSystemUiVisibility();
        boolean immersive = (visibility | View.SYSTEM_UI_FLAG_IMMERSIVE) == visibility;

        if (immersive && visible) {
            Log.i("Debug", "Turning immersive mode mode off. ");
        } else if (!immersive && visible) {
            return;
        } else if (!immersive && !visible) {
            Log.i("Debug", "Turning immersive mode mode on.");
        } else if (immersive && !visible) {
            return;
        }
        // The flags are toggled with XOR rather than set or cleared, so this assumes they are all
        // on together or all off together. From 0, hiding turns on layout fullscreen, layout
        // stable, hide navigation, fullscreen and immersive, and the next show turns them all off.
        int newVisibility = visibility
                ^ View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                ^ View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        if (Build.VERSION.SDK_INT >= 14) {
            newVisibility ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        }

        if (Build.VERSION.SDK_INT >= 16) {
            newVisibility ^= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        }

        if (Build.VERSION.SDK_INT >= 18) {
            newVisibility ^= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        mVideoPlayerView.setSystemUiVisibility(newVisibility);
    }

    private void setOnSystemUiVisibilityChangeListener() {
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        mVideoPlayerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int vis) {
                // diff holds the flags that changed since the last callback. The overlay fades in
                // only when hide-navigation has just been cleared, meaning the navigation bar came
                // back. Its fade-out is scheduled unless playback is stopped.
                int diff = mLastSystemUiVis ^ vis;
                mLastSystemUiVis = vis;
                if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                        && (vis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    controlsFadeIn(mPlayerState != MediaPlayer.PlayerState.STOP);
                }
            }
        });
    }

    /**
     * Cancels any pending timed fade first so it cannot fire again. Nothing happens when the
     * bottom controls are already hidden; otherwise the overlay animates out and the bottom bar
     * becomes GONE when the animation ends.
     */
    void controlsFadeOut() {
        abortControlsFadeOut();
        if (!areControlsVisible()) {
            return;
        }

        mAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mControlsBottom.setVisibility(View.GONE);
            }
        });
        mControlsOverlay.startAnimation(mAnimationFadeOut);
    }

    /**
     * Visibility is judged only by the bottom bar, which the fade animations hide and show, even
     * though the animations run on the overlay.
     */
    private boolean areControlsVisible() {
        return (mControlsBottom.getVisibility() == View.VISIBLE);
    }

    private void abortControlsFadeOut() {
        mControlsOverlay.removeCallbacks(mFadeOutRunnable);
    }

    void showBufferingContainer() {
        mBufferingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Installed by initializeVideo, so player states and seek bar changes reach the presenter only
     * after that call. BUFFERING notifies the presenter and shows the spinner without changing
     * mPlayerState.
     */
    private void setupVideoViewListener() {
        mVideoView.setPlayerCallback(new PlayerCallback() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        getPresenter().videoOnStale();
                        showBufferingContainer();
                        break;

                    case ExoPlayer.STATE_ENDED:
                        // Ending sets STOP and stops the refresh loop; only startSeekBarUpdating
                        // starts it again.
                        mPlayerState = MediaPlayer.PlayerState.STOP;
                        getPresenter().videoOnFinish();
                        mSeekBarView.removeCallbacks(mRefreshTimeEvery250ms);
                        break;

                    case ExoPlayer.STATE_READY:
                        // READY with playWhenReady means playing and hides the spinner. READY
                        // without it is a pause, which also stops the refresh loop.
                        if (playWhenReady) {
                            mPlayerState = MediaPlayer.PlayerState.PLAY;
                            getPresenter().videoOnPlay();
                            hideBufferingContainer();
                        } else {
                            mPlayerState = MediaPlayer.PlayerState.PAUSE;
                            getPresenter().videoOnPause();
                            mSeekBarView.removeCallbacks(mRefreshTimeEvery250ms);
                        }
                        break;
                }
            }

            @Override
            public boolean onPlayerError(Exception error) {
                Log.e("MediaPlayer.onError", error.toString());
                return false;
            }
        });

        // Progress is in milliseconds because updateProgress sets the maximum to the duration. The
        // position label updates on every change, including programmatic ones from updateProgress,
        // and fromUser lets the presenter tell them apart.
        mSeekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTimePosition.setText(VideoUtils.getFormattedDuration(progress, true));
                getPresenter().seekBarOnProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                getPresenter().seekBarOnStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getPresenter().seekBarOnStopTrackingTouch(seekBar.getProgress());
            }
        });
    }

    @Override
    public void initializeVideo() {
        Log.d(LOG_TAG, "initializeVideo");
        setupVideoViewListener();
    }

    @Override
    public void setVideoQuality(VideoQuality quality, boolean showToggle) {
        // NORMAL and HIGH each pick their own icon; any other value leaves the current icon and
        // only changes the toggle's visibility.
        switch (quality) {
            case NORMAL:
                mVideoQualityToggle.setImageResource(R.drawable.controlbar_hq);
                break;
            case HIGH:
                mVideoQualityToggle.setImageResource(R.drawable.controlbar_hq_enabled);
                break;
        }
        mVideoQualityToggle.setVisibility(showToggle ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideStoryBoard() {
        mStoryboardView.onVideoStopScrolled();
    }

    /**
     * Does nothing when the layout disabled the seek bar, so the attribute wins over presenter
     * requests; when enabled it also hides the buffering spinner.
     */
    @Override
    public void enableSeekBar() {
        if (mEnableSeekBar) {
            mSeekBarView.setEnabled(true);
            hideBufferingContainer();
        }
    }

    @Override
    public void showVideoContainer() {
        // Showing the video means hiding the progress overlay; the video layer itself is never
        // hidden here.
        mProgressContainer.setVisibility(View.GONE);
    }

    @Override
    public void hideProgressContainer() {
        // Hides only the spinner; the progress container and its message stay visible until
        // showVideoContainer.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgressContainer() {
        mProgressContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public RelativeLayout getAdViewHolder() {
        return mAdvertisingVideoHolder;
    }

    @Override
    public void showIntroductoryOverlay() {

    }

    /**
     * Hiding the ad also hides the progress overlay. Showing it fades the controls out so they do
     * not sit over the ad.
     */
    @Override
    public void showHideAd(boolean showHide) {
        if (!showHide) {
            mAdvertisingVideoHolder.setVisibility(View.GONE);
            showVideoContainer();
        } else {
            mAdvertisingVideoHolder.setVisibility(View.VISIBLE);
            controlsFadeOut();
        }
    }

    @Override
    public void controlsFadeIn(boolean schedule) {
        abortControlsFadeOut();
        if (schedule)
            scheduleControlsFadeOut();
        if (areControlsVisible()) {
            return;
        }

        mAnimationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mControlsBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        mControlsOverlay.startAnimation(mAnimationFadeIn);
    }

    @Override
    public void playPauseVideo(boolean play) {
        if (play) {
            // Clears any thumbnail set as the video view background by showVideoThumb(int) before
            // playback starts, then updates the play or pause icon to match.
            mVideoView.setBackgroundDrawable(null);
            mVideoView.start();
        } else {
            mVideoView.pause();
        }
        setPlayPauseIcon(play);
    }

    @Override
    public void setVideoUri(Uri source) {
        mVideoView.setMedia(source);
        showVideoContainer();
    }

    @Override
    public void seekVideo(int position) {
        mVideoView.seekTo(position);
        showVideoContainer();
    }

    @Override
    public void showVideoThumb(int imageResource) {
        // The thumbnail container is shown only when the seek bar is disabled by the layout.
        if (!mEnableSeekBar) {
            mThumbContainer.setVisibility(View.VISIBLE);
        }
        mVideoView.setBackgroundResource(imageResource);
    }

    @Override
    public void setupStoryBoard(Video video) {
        mStoryboardView.setup(video);
    }

    @Override
    public void showVideoThumb(String thumbUrl) {
        // Hides the bottom controls, then loads the thumbnail asynchronously into the container
        // background. A failed load leaves the background unchanged.
        mControlsBottom.setVisibility(GONE);
        if (!mEnableSeekBar) {
            mThumbContainer.setVisibility(View.VISIBLE);
        }
        Picasso.with(getContext()).load(thumbUrl).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mThumbContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        });
    }

    @Override
    public void updateProgress(long currentPosition, long totalLength) {
        // Sets the maximum before the progress, so the new position is not clamped to an older,
        // shorter maximum. For example, 45,000 of 90,500 ms puts the thumb near the middle.
        if (mSeekBarView != null) {
            // The seek bar unit is milliseconds narrowed to int.
            mSeekBarView.setMax((int) totalLength);
            mTimeDuration.setText(VideoUtils.getFormattedDuration(totalLength, true));
            mSeekBarView.setProgress((int) currentPosition);
            mTimePosition.setText(VideoUtils.getFormattedDuration(currentPosition, true));
        }
    }

    @Override
    public void startSeekBarUpdating() {
        // post runs the first tick right away on the UI thread; later ticks come from the runnable
        // reposting itself.
        mSeekBarView.post(mRefreshTimeEvery250ms);
    }

    @Override
    public void setPlayPauseIcon(boolean playing) {
        mPlayPauseToggle.setImageResource(playing ? R.drawable.controlbar_pause : R.drawable.controlbar_play);
    }

    @Override
    public void hideProgressMsg() {
        mProgressMsg.setVisibility(View.GONE);
    }

    @Override
    public void showProgressMsg(String msg) {
        mProgressMsg.setText(msg);
        mProgressMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBufferingContainer() {
        mBufferingContainer.setVisibility(View.GONE);
    }

    @Override
    public void disableSeekBar() {
        mSeekBarView.setEnabled(false);
    }

    @Override
    public void showStoryBoard(double position) {
        mStoryboardView.onVideoScroll(position);
    }

    /**
     * Cancelling before posting keeps at most one pending fade-out, so repeated taps restart the
     * three-second timer instead of stacking fades.
     */
    @Override
    public void scheduleControlsFadeOut() {
        abortControlsFadeOut();
        mControlsOverlay.postDelayed(mFadeOutRunnable, 3000);
    }

    @Override
    public void toggleControlsFade(boolean fadeOut) {
        if (areControlsVisible()) {
            controlsFadeOut();
        } else {
            controlsFadeIn(fadeOut);
        }
    }

    @Override
    public void stopVideo() {
        mVideoView.stop();
    }

    @Override
    public DisplayProperties getDisplayProperties() {
        return displayProperties;
    }

    @Override
    public int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    @Override
    public boolean googleCastEnabled() {
        return mEnableGoogleCast;
    }

    /**
     * Reflects the continueAdFailed layout attribute, false by default, for the presenter to read.
     */
    @Override
    public boolean continueAdFailed() {
        return mContinueAdFailed;
    }

}
