/*
 * Runs the ad side of a player for one RelativeLayout holder. It builds the linear video, image,
 * spinner, countdown, sponsor, menu and close-button views in that holder, then works through a
 * slot's list of ad URIs one OISad at a time. A string state moves between "idle", "linear_play"
 * and "overlay_min". Parser callbacks on each OISad pick the next state. Finishing, closing or
 * failing an ad calls setCurrentAd for the same slot again, until the list runs out or the
 * per-slot limit is hit; then the model goes idle and tells the response listener to continue.
 * Most showing, hiding, pausing and resuming is delegated to listeners the host registers.
 */
package com.peltevel.android.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.peltevel.android.OIS;
import com.peltevel.android.controller.OISdisplayAdController;
import com.peltevel.android.controller.OISinstreamController;
import com.peltevel.android.utils.OISlog;
import com.peltevel.android.utils.OIStimer;
import com.peltevel.android.view.OIScloseButtonView;
import com.peltevel.android.view.OIScountdownView;
import com.peltevel.android.view.OISdialogView;
import com.peltevel.android.view.OISdisplayAdView;
import com.peltevel.android.view.OISdisplayWebViewClient;
import com.peltevel.android.view.OISlinearAdView;
import com.peltevel.android.view.OISlinearButtonMenuView;
import com.peltevel.android.view.OISlinearIconMenuView;
import com.peltevel.android.view.OISlinearImageView;
import com.peltevel.android.view.OISoverlayAdView;
import com.peltevel.android.view.OISsponsorView;
import com.peltevel.android.view.OISvpaidAdView;
import com.peltevel.android.view.OISwebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OISmodel {

    /**
     * Static, so every instance shares it and each constructor overwrites it; getContext returns
     * whichever context was stored last.
     */
    private static Context context;
    /**
     * Filled by the background thread started in the constructor; it stays null until that lookup
     * finishes, and also if the lookup throws.
     */
    private static OISenv.AdInfo adInfo;
    /**
     * setState acts on "linear_play", "idle" and "overlay_min"; any other string is stored but
     * triggers nothing.
     */
    private String state;
    private OISenv env;
    private boolean contentPaused;
    /**
     * Remaining ad URIs for the active slot. setCurrentAd parses the first entry and replaces the
     * array with the rest.
     */
    private String[] current;
    /**
     * Non-linear ad text saved from a preroll response. The next overlay request parses it in
     * place of a URI and then clears it.
     */
    private String reminder = "";
    private AudioManager audio;
    private boolean muted;
    /**
     * Video position captured whenever either focus flag is set; resumeLinear seeks back to it.
     */
    private int resumeAdOnPosition;
    /**
     * Content position and duration are kept in whole seconds, rounded from the milliseconds
     * passed in.
     */
    private int contentPosition;
    private int contentDuration;
    private int adViewWidth;
    private int adViewHeight;
    private int offsetTop;
    private int offsetBottom;
    /**
     * True only when the last resizable setDimensions call matched the display size in either
     * orientation.
     */
    private boolean adFullscreen;
    private boolean pauseAdOnFocus = false;
    private boolean resumeAdOnFocus = false;
    /**
     * Keeps prepareLinear's trackers and slot counting to one run per ad. It is cleared whenever a
     * new OISad is created.
     */
    private boolean linearIsPrepared;
    /**
     * Counts prepared ads per slot. Only "preroll", "midroll" and "postroll" are keys, so the
     * limit check in setCurrentAd never applies to "overlay".
     */
    private HashMap<String, Integer> playedAds;
    private OISlinearAdView adView;
    private OISlinearImageView imageView;
    private OIScountdownView countdownView;
    private OISsponsorView sponsorView;
    private ProgressBar progressView;
    private View backgroundView;
    private OIStimer linearImageTimer;
    private OISconfig config;
    private OISad currentAd;
    private String adSlot;
    private OISoverlayAdView overlayView;
    private OISdisplayAdView displayAdView;
    private OISvpaidAdView vpaidView;
    private OIScloseButtonView linearCloseButton;
    private OIScloseButtonView nonLinearCloseButton;
    private OISlinearIconMenuView linearIconMenuView;
    private OISlinearButtonMenuView linearButtonMenuView;
    private RelativeLayout adHolder;
    private OISwebView webView;
    private LinearListener linearListener;
    private NonLinearListener nonLinearListener;
    private CloseButtonListener closeButtonListener;
    private CountdownListener countdownListener;
    private SponsorListener sponsorListener;
    private LinearMenuListener linearMenuListener;
    private VpaidListener vpaidListener;
    private DisplayAdListener displayAdListener;
    private VpaidInterfaceListener vpaidInterfaceListener;

    /**
     * Host callbacks for the linear ad. The onPauseLinear flag carries pauseLinear's userAction
     * argument, and it is false when the pause comes from a click-through.
     */
    public interface LinearListener {
        void onStartLinear();

        void onPauseLinear(boolean dialog);

        void onResumeLinear();

        void onStopLinear();
    }

    public interface NonLinearListener {
        void onStartOverlay();

        void onCloseOverlay();

        void onSkipOverlay();
    }

    /**
     * Lets the host show or hide the two close buttons the model creates and positions.
     */
    public interface CloseButtonListener {
        void onShowLinearCloseButton();

        void onShowNonLinearCloseButton();

        void onHideLinearCloseButton();

        void onHideNonLinearCloseButton();
    }

    public interface CountdownListener {
        void onShowCountdown(int duration, int currentPosition, int percent);

        void onHideCountdown();
    }

    public interface SponsorListener {
        void onShowSponsor();

        void onHideSponsor();
    }

    public interface LinearMenuListener {
        void onShowLinearIconMenu();

        void onFadeLinearIconMenu();

        void onHideLinearIconMenu();

        void onShowLinearButtonMenu();

        void onFadeLinearButtonMenu();

        void onHideLinearButtonMenu();
    }

    public interface VpaidListener {
        void onInitVpaid(OISvpaidAdView vpaidView);

        void onStopVpaid();

        void onSkipVpaid();
    }

    public interface DisplayAdListener {
        void onInitDisplayAd(OISdisplayAdView displayAdView);

        void onHideDisplayAd();
    }

    /**
     * Only stored and returned by the model; no method in this class calls it.
     */
    public interface VpaidInterfaceListener {
        void updateAdExpanded(boolean expanded);

        void updateAdSkippableState(boolean value);

        void updateAdLinear(boolean value);

        void updateAdWidth(int value);

        void updateAdHeight(int value);

        void updateAdDuration(int value);

        void updateAdRemainingTime(int value);

        void onAdError(String message);

        void onAdLoaded();

        void onStartAd();

        void onStopAd();

        void onSkipAd();

        void onAdSkippableStateChange();

        void onAdSizeChange();

        void onAdLinearChange();

        void onAdDurationChange();

        void onAdExpandedChange();

        void onAdRemainingTimeChange();

        void onAdVolumeChange();

        void onAdImpression();

        void onAdVideoStart();

        void onAdVideoFirstQuartile();

        void onAdVideoMidpoint();

        void onAdVideoThirdQuartile();

        void onAdVideoComplete();

        void onAdClickThru(String url, String id, boolean playerHandles);

        void onAdInteraction(String id);

        void onAdUserAcceptInvitation();

        void onAdUserMinimize();

        void onAdUserClose();

        void onAdPaused();

        void onAdPlaying();

        void onAdLog(String message);

        void setContentVidPlay();

        void setContentVidPause();
    }

    /**
     * Fields are set before any view work because later steps read them: resetAdCounter must run
     * before setCurrentAd, and context is needed to build views and read audio state.
     */
    public OISmodel(Context context, RelativeLayout adHolder) {

        // create env object fo further use
        this.env = new OISenv(context);

        this.config = new OISconfig();

        this.state = "idle";

        this.currentAd = new OISad(this.config);

        this.adSlot = "";

        this.resetAdCounter();

        // store context
        this.context = context;

        this.adHolder = adHolder;

        this.offsetTop = 0;
        this.offsetBottom = 0;

        // Runs the advertising-ID lookup off the calling thread and stores the result in the
        // static adInfo. A failure is only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    adInfo = OISenv.getAdvertisingIdInfo(context);
                    Log.i("", "adInfo " + adInfo.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        this.audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Seeds muted from the music stream. The 250 ms poll compares against this value, so mute
        // and unmute trackers fire only on a change.
        if (this.audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            this.muted = true;
        } else {
            this.muted = false;
        }

        // Views are added bottom to top in this order, so later ones draw above earlier ones:
        // background, video, image, spinner, countdown, sponsor, icon menu, button menu,
        // non-linear close button, linear close button.
        if (adHolder != null) {
            // A clickable view behind the ad, so taps around the video also reach
            // handleLinearClick. It stays GONE until a linear ad is prepared or started.
            this.backgroundView = new View(this.context);
            this.backgroundView.setVisibility(View.GONE);
            this.backgroundView.setClickable(true);
            this.backgroundView.setFocusable(false);
            this.adHolder.addView(this.backgroundView);

            this.progressView = new ProgressBar(this.context, null, android.R.attr.progressBarStyleLargeInverse);
            RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.progressView.setLayoutParams(progressLp);
            this.progressView.setVisibility(View.GONE);

            this.backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLinearClick();
                }
            });

            this.adView = new OISlinearAdView(this.context);
            this.adView.setZOrderMediaOverlay(true);
            this.adHolder.addView(this.adView);

            this.imageView = new OISlinearImageView(this.context);
            this.adHolder.addView(this.imageView);

            this.adHolder.addView(this.progressView);

            this.countdownView = new OIScountdownView(this.context);
            this.adHolder.addView(this.countdownView);

            this.sponsorView = new OISsponsorView(this.context);
            this.adHolder.addView(this.sponsorView);

            this.linearIconMenuView = new OISlinearIconMenuView(this.context);
            // An icon-menu tap opens its URL in a new in-app web view. The view is placed in the
            // configured click-through view if there is one, otherwise in the holder. The ad is
            // paused with userAction false, and closing the web view detaches it and resumes the
            // ad.
            this.linearIconMenuView.setClickListener(new OISlinearIconMenuView.ClickListener() {
                @Override
                public void onClick(String url) {
                    webView = new OISwebView(context);
                    if (config.getClickThruView() != null) {
                        config.getClickThruView().addView(webView, 5000, 5000);
                    } else {
                        adHolder.addView(webView, 5000, 5000);
                    }
                    if (linearListener != null) {
                        linearListener.onPauseLinear(false);
                    }
                    webView.setCloseListener(new OISwebView.CloseListener() {
                        @Override
                        public void onClose() {
                            if (webView != null) {
                                if (config.getClickThruView() != null) {
                                    config.getClickThruView().removeView(webView);
                                } else {
                                    adHolder.removeView(webView);
                                }
                                webView.removeAllViews();
                                webView.hide();
                                webView = null;
                            }
                            resumeLinear();
                        }
                    });
                    webView.touch(url);
                }
            });
            this.adHolder.addView(this.linearIconMenuView);

            this.linearButtonMenuView = new OISlinearButtonMenuView(this.context);
            this.adHolder.addView(this.linearButtonMenuView);

            this.nonLinearCloseButton = new OIScloseButtonView(this.context);
            // Only notifies the listener; closing and removing the overlay is left to it.
            this.nonLinearCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nonLinearListener != null) {
                        nonLinearListener.onCloseOverlay();
                    }
                }
            });
            this.adHolder.addView(nonLinearCloseButton);

            this.linearCloseButton = new OIScloseButtonView(this.context);
            // Stops the linear ad, hides its extras, then asks setCurrentAd for the next ad in the
            // same slot, or for idle when none is left.
            this.linearCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linearListener != null) {
                        linearListener.onStopLinear();
                    }
                    if (countdownListener != null) {
                        countdownListener.onHideCountdown();
                    }
                    if (sponsorListener != null) {
                        sponsorListener.onHideSponsor();
                    }
                    if (linearMenuListener != null) {
                        linearMenuListener.onHideLinearIconMenu();
                        linearMenuListener.onHideLinearButtonMenu();
                    }
                    setCurrentAd(adSlot);
                }
            });
            this.adHolder.addView(this.linearCloseButton);
        }

        // A tap on the video counts only if the ad has a click-through URL. Image taps are always
        // passed on, and handleLinearClick does the filtering.
        this.adView.setTouchListener(new OISlinearAdView.TouchListener() {
            @Override
            public void onTouch() {
                if (currentAd.getClickThrough().length() > 0) {
                    handleLinearClick();
                }
            }
        });

        this.imageView.setTouchListener(new OISlinearImageView.TouchListener() {
            @Override
            public void onTouch() {
                handleLinearClick();
            }
        });

        // Each prepare runs prepareLinear and starts a new 250 ms poll. The poll keeps
        // rescheduling itself only while the video view is shown.
        this.adView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepareLinear();
                adView.postDelayed(onEvery250ms, 250);
            }

            // Makes willShowAd go out on the first tick that has playback running with a known
            // duration, rather than at prepare.
            boolean firstProgressUpdate = true;

            // Per tick: reveal the button menu once playback has moved, report progress, toggle
            // countdown and sponsor from config, fire quartile trackers, reschedule, then check
            // volume for mute changes.
            private Runnable onEvery250ms = new Runnable() {
                public void run() {
                    if (adView != null && linearButtonMenuView != null && adView.getCurrentPosition() > 0) {
                        linearButtonMenuView.setVisibility(View.VISIBLE);
                    }

                    if (adView.isPlaying() && adView.getDuration() > 0) {
                        if (firstProgressUpdate) {
                            firstProgressUpdate = false;
                            if (rListener != null) {
                                rListener.willShowAd();
                            }
                            if (darListener != null) {
                                darListener.willShowAd();
                            }
                        }
                        if (rListener != null) {
                            rListener.updateProgress(adView.getDuration(),
                                    adView.getCurrentPosition(),
                                    adView.getBufferPercentage());
                        }
                        // Percent is integer progress. For example, 7,500 ms of a 30,000 ms ad
                        // gives 25, which selects firstQuartile below.
                        int percent = (int) ((double) adView.getCurrentPosition() * 100 / adView.getDuration());
                        if (config.isCountdownEnabled()) {
                            if (countdownListener != null) {
                                countdownListener.onShowCountdown(adView.getDuration(), adView.getCurrentPosition(), percent);
                            }
                        } else if (countdownListener != null) {
                            countdownListener.onHideCountdown();
                        }
                        if (config.isSponsorEnabled()) {
                            if (sponsorListener != null) {
                                sponsorListener.onShowSponsor();
                            }
                        } else if (sponsorListener != null) {
                            sponsorListener.onHideSponsor();
                        }

                        // Checked from the highest quartile down, so one tick requests at most one
                        // tracker. If a seek jumps from 20% to 55%, midpoint is requested and
                        // firstQuartile is never reached by these branches.
                        if (percent >= 75) {
                            currentAd.callTrackerAndDelete("thirdQuartile");
                        } else if (percent >= 50) {
                            currentAd.callTrackerAndDelete("midpoint");
                        } else if (percent >= 25) {
                            currentAd.callTrackerAndDelete("firstQuartile");
                        }
                    }
                    // Once the view is hidden the loop stops; the next onPrepared starts a fresh
                    // one.
                    if (adView.isShown()) {
                        adView.postDelayed(onEvery250ms, 250);
                    }
                    // Runs even on the tick where the loop stops, and reports only transitions:
                    // volume dropping to zero while unmuted, or rising above zero while muted.
                    int curVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (curVolume == 0 && !muted) {
                        muted = true;
                        currentAd.callTracker("mute");
                    } else if (curVolume > 0 && muted) {
                        muted = false;
                        currentAd.callTracker("unmute");
                    }
                }
            };
        });

        this.adView.setStateListener(new OISlinearAdView.StateListener() {
            @Override
            public void onPlay() {
                // At position zero this is the first start, which prepareLinear already tracks, so
                // only later plays count as a resume.
                if (adView.getCurrentPosition() > 0) {
                    currentAd.callTracker("resume");
                }
            }

            @Override
            public void onPause() {
                currentAd.callTracker("pause");
            }

            @Override
            public void onFinish() {
                // Normal end of the video. Same teardown as the close button, after the complete
                // tracker.
                currentAd.callTracker("complete");
                if (linearListener != null) {
                    linearListener.onStopLinear();
                }
                if (countdownListener != null) {
                    countdownListener.onHideCountdown();
                }
                if (sponsorListener != null) {
                    sponsorListener.onHideSponsor();
                }
                if (linearMenuListener != null) {
                    linearMenuListener.onHideLinearIconMenu();
                    linearMenuListener.onHideLinearButtonMenu();
                }
                setCurrentAd(adSlot);
            }

            @Override
            public void onFocus() {
                // The flag is set by click-throughs and by pauseLinear(false). The second test
                // blocks the resume only when the alert is on, links open in-app, and both menu
                // lists exist and are empty.
                if (resumeAdOnFocus) {
                    if (!config.isClickThruAlertEnabled() || config.isOpenClickThruExternal() || (currentAd == null || currentAd.getLinearMenuIcons() == null || !currentAd.getLinearMenuIcons().isEmpty() || currentAd.getLinearMenuButtons() == null || !currentAd.getLinearMenuButtons().isEmpty())) {
                        resumeLinear();
                    }
                }
            }
        });

        this.adView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                // Reports the error, then moves on to the next ad in the slot.
                currentAd.callTracker("error");
                setCurrentAd(adSlot);
                // Returning true tells MediaPlayer the error has been handled here.
                return true;
            }
        });

        // linear image timer
        this.initLinearImageTimer(config.getMaxLinearImageDuration());
    }

    public void setLinearListener(LinearListener listener) {
        this.linearListener = listener;
    }
    public void setNonLinearListener(NonLinearListener listener) {
        this.nonLinearListener = listener;
    }
    public void setCloseButtonListener(CloseButtonListener listener) {
        this.closeButtonListener = listener;
    }
    public void setCountdownListener(CountdownListener listener) {
        this.countdownListener = listener;
    }
    public void setSponsorListener(SponsorListener listener) {
        this.sponsorListener = listener;
    }
    public void setLinearMenuListener(LinearMenuListener listener) {
        this.linearMenuListener = listener;
    }
    public void setVpaidListener(VpaidListener listener) {
        this.vpaidListener = listener;
    }
    public void setDisplayAdListener(DisplayAdListener listener) {
        this.displayAdListener = listener;
    }
    public void setVpaidInterfaceListener(VpaidInterfaceListener listener) {
        this.vpaidInterfaceListener = listener;
    }
    public VpaidInterfaceListener getVpaidInterfaceListener() {
        return this.vpaidInterfaceListener ;
    }

    /**
     * Null until the constructor's background lookup has finished, and still null if it failed.
     */
    public static OISenv.AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * The argument is in seconds and is turned into a millisecond countdown that ticks every 250
     * ms. It drives progress, quartiles and completion for image ads, which have no player
     * position.
     */
    public void initLinearImageTimer(int duration) {
        this.linearImageTimer = new OIStimer(duration * 1000,250) {
            public void onTick(long millisUntilFinished) {
                // Progress is measured against the ad's own duration when it has one, otherwise
                // the configured maximum. With a 10 s ad and 7,500 ms left, position is 2,500 and
                // percent is 25.
                int duration = config.getMaxLinearImageDuration() * 1000;
                if (currentAd.getDuration() > 0) {
                    duration = currentAd.getDuration() * 1000;
                }
                int currentPosition = (int)(duration - millisUntilFinished);
                int percent = (int)((double) currentPosition * 100 / duration);
                if (rListener != null) {
                    // Buffer percent is fixed at 100.
                    rListener.updateProgress(duration, currentPosition, 100);
                }
                if (config.isCountdownEnabled()) {
                    if (countdownListener != null) {
                        countdownListener.onShowCountdown(duration, currentPosition, percent);
                    }
                } else {
                    if (countdownListener != null) {
                        countdownListener.onHideCountdown();
                    }
                }
                if (config.isSponsorEnabled()) {
                    if (sponsorListener != null) {
                        sponsorListener.onShowSponsor();
                    }
                } else {
                    if (sponsorListener != null) {
                        sponsorListener.onHideSponsor();
                    }
                }

                if (percent >= 75) {
                    currentAd.callTrackerAndDelete("thirdQuartile");
                } else if (percent >= 50) {
                    currentAd.callTrackerAndDelete("midpoint");
                } else if (percent >= 25) {
                    currentAd.callTrackerAndDelete("firstQuartile");
                }
            }

            // Image-ad completion; same teardown and advance as the video's onFinish.
            public void onFinish() {
                if (linearListener != null) {
                    linearListener.onStopLinear();
                }
                currentAd.callTracker("complete");
                if (countdownListener != null) {
                    countdownListener.onHideCountdown();
                }
                if (sponsorListener != null) {
                    sponsorListener.onHideSponsor();
                }
                if (linearMenuListener != null) {
                    linearMenuListener.onHideLinearIconMenu();
                    linearMenuListener.onHideLinearButtonMenu();
                }
                setCurrentAd(adSlot);
            }
        };
    }

    public void prepareLinear() {
        // Guarded so trackers and slot counting run once per ad even if the player reports
        // prepared more than once; the flag is cleared when the next ad is set up or the state
        // returns to "idle".
        if (!this.linearIsPrepared) {
            this.linearIsPrepared = true;
            // A midroll pauses the content and marks the midroll active. setCurrentAd undoes both
            // when the midroll slot runs out.
            if (this.adSlot.equals("midroll")) {
                if (rListener != null) {
                    rListener.pauseContent(true);
                    rListener.midrollIsActive(true);
                }
            }
            backgroundView.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException if the configured color string is
            // not a recognized format.
            backgroundView.setBackgroundColor(Color.parseColor(config.getLinearBackgroundColor()));
            this.progressView.setVisibility(View.INVISIBLE);
            // Fired here, once the media is ready, in creativeView, impression, start order.
            currentAd.callTrackerAndDelete("creativeView");
            currentAd.callTrackerAndDelete("impression");
            currentAd.callTrackerAndDelete("start");
            if (linearMenuListener != null && currentAd.getLinearMenuIcons() != null) {
                linearMenuListener.onShowLinearIconMenu();
            }
            // The button menu needs a version that parses to 2 or more. A version that is not a
            // number makes parseFloat throw.
            if (linearMenuListener != null && currentAd.getLinearMenuButtons() != null && Float.parseFloat(currentAd.getLinearMenuVersion()) >= 2) {
                linearMenuListener.onShowLinearButtonMenu();
            }
            if (closeButtonListener != null) {
                closeButtonListener.onShowLinearCloseButton();
            }
            // Counted at prepare, so ads that fail to parse or play don't use up the slot limit.
            // The slot must be one of resetAdCounter's keys, or unboxing the missing value throws.
            int currentCount = playedAds.get(this.adSlot);
            playedAds.put(adSlot, currentCount + 1);
        }
    }

    public void resetProgress() {
        // Only sends a zero reset while a video of at least one second is playing.
        if (adView.isPlaying() && currentAd.getDuration() >= 1) {
            if (rListener != null) {
                rListener.updateProgress(0, 0, 0);
            }
        }
    }

    public void resetAdCounter() {
        // reset ads counter
        playedAds = new HashMap<>();
        playedAds.put("preroll", 0);
        playedAds.put("midroll", 0);
        playedAds.put("postroll", 0);
    }

    /**
     * Asks the response listener and then the display-ad listener for a size. Each answer with
     * exactly two positive values is applied, so when both answer, the display-ad listener's size
     * is the one left in place.
     */
    public void updateDimensions() {
        if (this.rListener != null && currentAd != null) {
           int[] newSize = rListener.updateDimensions(currentAd.getMediaWidth(), currentAd.getMediaHeight());
            if (newSize != null && newSize.length == 2 && newSize[0] > 0 && newSize[1] > 0) {
                this.setDimensions(newSize[0], newSize[1]);
            }
        }
        if (this.darListener != null && currentAd != null) {
            int[] newSize = darListener.updateDimensions(currentAd.getMediaWidth(), currentAd.getMediaHeight());
            if (newSize != null && newSize.length == 2 && newSize[0] > 0 && newSize[1] > 0) {
                this.setDimensions(newSize[0], newSize[1]);
            }
        }
    }

    public void setDimensions(int adViewWidth, int adViewHeight) {

        // store new dimensions
        OISlog.d("setDimensions (" + adViewWidth + ", " + adViewHeight + ")");
        this.adViewWidth = adViewWidth;
        this.adViewHeight = adViewHeight;

        // Cleared on every call and set again only by the resizable branch below, so a
        // non-resizable view never reports fullscreen.
        this.adFullscreen = false;

        // determine offsets
        int offsetLeft = 0;
        // A local that shadows the field; it holds the menu offset for this call only.
        int offsetTop = 0;

        if (this.adView.isResizeable()) {
            // With no menu or an "overlay" menu the media fills the area. Otherwise the menu
            // height is taken off, and a "top" menu also pushes the media down. For example,
            // 1280x720 with an 80-pixel top menu gives 1280x640 at y 80.
            if (this.currentAd.getLinearMenuPosition() == null || this.currentAd.getLinearMenuPosition().equals("overlay")) {
                this.adView.setDimensions(this.adViewWidth, this.adViewHeight, offsetLeft, offsetTop);
                this.imageView.setDimensions(this.adViewWidth, this.adViewHeight, offsetLeft, offsetTop);
            } else {
                if (this.currentAd.getLinearMenuPosition().equals("top")) {
                    offsetTop = this.currentAd.getLinearMenuHeight();
                }
                this.adView.setDimensions(this.adViewWidth, this.adViewHeight - this.currentAd.getLinearMenuHeight(), offsetLeft, offsetTop);
                this.imageView.setDimensions(this.adViewWidth, this.adViewHeight - this.currentAd.getLinearMenuHeight(), offsetLeft, offsetTop);
            }
            // check for fullscreen ad
            WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Both orientations count, so a 720x1280 area matches a 1280x720 display.
            if ((this.adViewWidth == display.getWidth() && this.adViewHeight == display.getHeight()) || (this.adViewWidth == display.getHeight() && this.adViewHeight == display.getWidth())) {
                this.adFullscreen = true;
                currentAd.callTracker("fullscreen");
            }
            // Right-aligned with a 5-pixel margin; a 48-pixel drawable on a 1280-wide area gives x
            // = 1227.
            int xpos = this.adViewWidth - this.linearCloseButton.getDrawable().getIntrinsicHeight() - 5;
            this.linearCloseButton.placeTo(xpos, 5);
        }
        if (this.adSlot.equals("overlay") && this.overlayView != null && this.overlayView.getVisibility() == View.VISIBLE) {
            this.overlayView.placeTo(this.adViewWidth,
                    this.adViewHeight,
                    this.currentAd.getResourceWidth(),
                    this.currentAd.getResourceHeight(),
                    this.config.getOverlayPosition()
            );
            // Horizontal center plus half the overlay width, minus half the button. For 1280 wide,
            // a 728 overlay and a 48 button: 640 + 364 - 24 = 980. With a bottom overlay, y puts
            // the button across the overlay's top edge.
            int xpos = (int)Math.round(this.adViewWidth / 2.0 + this.overlayView.getLayoutParams().width / 2.0 - this.nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
            int ypos = this.adViewHeight - this.overlayView.getLayoutParams().height - (int)Math.round( this.nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);

            if (config.getOverlayPosition().equals("top")) {
                ypos = (int)Math.round(this.nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
            }

            this.nonLinearCloseButton.placeTo(xpos, ypos);
        }

        // Uses the same menu rule as the video, with offsetTop taken from the resizable branch
        // above.
        if (this.currentAd.getLinearMenuPosition() == null || this.currentAd.getLinearMenuPosition().equals("overlay")) {
            if (this.vpaidView != null && this.vpaidView.getVisibility() == View.VISIBLE) {
                this.vpaidView.placeTo(adViewWidth, adViewHeight, offsetLeft, offsetTop, adFullscreen);
            }
            if (this.displayAdView != null && this.displayAdView.getVisibility() == View.VISIBLE) {
                this.displayAdView.placeTo(adViewWidth, adViewHeight, offsetLeft, offsetTop, adFullscreen);
            }
        } else {
            if (this.vpaidView != null && this.vpaidView.getVisibility() == View.VISIBLE) {
                this.vpaidView.placeTo(adViewWidth, adViewHeight - this.currentAd.getLinearMenuHeight(), offsetLeft, offsetTop, adFullscreen);
            }

            if (this.displayAdView != null && this.displayAdView.getVisibility() == View.VISIBLE) {
                this.displayAdView.placeTo(adViewWidth, adViewHeight - this.currentAd.getLinearMenuHeight(), offsetLeft, offsetTop, adFullscreen);
            }
        }

        // Countdown and sponsor layers always span the full area, whatever the menu does.
        if (countdownView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adViewWidth, adViewHeight);
            countdownView.setLayoutParams(lp);
        }

        if (sponsorView != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adViewWidth, adViewHeight);
            sponsorView.setLayoutParams(lp);
            sponsorView.placeTo(config.getSponsorBarPosition(), config.getSponsorBarAlign());
        }

        // The icon menu is placed using the sponsor and countdown bar heights as offsets, and only
        // when it is visible. The button menu always gets zero offsets.
        if (this.linearIconMenuView != null && this.linearIconMenuView.getVisibility() == View.VISIBLE) {
            this.updateOffsets();
            this.linearIconMenuView.placeTo(adViewWidth, adViewHeight, this.offsetTop, this.offsetBottom);
        }

        if (this.linearButtonMenuView != null) {
            this.updateOffsets();
            this.linearButtonMenuView.placeTo(adViewWidth, adViewHeight, 0, 0);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adViewWidth, adViewHeight);
        backgroundView.setLayoutParams(lp);
    }

    /**
     * Each state sets up its views from the current ad's type. For "linear_play", an ad with
     * nothing usable skips straight to the next URI.
     */
    public void setState(String state) {
        this.state = state;
        if (this.state.equals("linear_play")) {
            // A video ad: shows the background, drops any overlay, sizes the views, hides host
            // controls, shows the spinner if configured, then signals the start.
            if (currentAd.getAdType().equals("vast2") && currentAd.getMediaFile().length() > 0) {
                this.backgroundView.setVisibility(View.VISIBLE);
                backgroundView.setBackgroundColor(Color.parseColor(config.getLinearBackgroundColor()));
                if (nonLinearListener != null) {
                    nonLinearListener.onSkipOverlay();
                }
                this.updateDimensions();
                if (this.rListener != null) {
                    this.rListener.hideControls();
                }
                if (linearListener != null) {
                    if (config.isShowLoadingView()) {
                        this.progressView.setVisibility(View.VISIBLE);
                    }
                    linearListener.onStartLinear();
                }
                int xpos = this.adViewWidth - this.linearCloseButton.getDrawable().getIntrinsicHeight() - 5;
                this.linearCloseButton.placeTo(xpos, 5);
                // Lifts the non-linear close button to the top of the holder's children.
                this.adHolder.bringChildToFront(this.nonLinearCloseButton);
            } else if ((currentAd.getAdType().equals("vpaid") || currentAd.getAdType().equals("mraid")) && currentAd.getResource().length() > 0) {
                this.backgroundView.setVisibility(View.VISIBLE);
                backgroundView.setBackgroundColor(Color.parseColor(config.getLinearBackgroundColor()));
                this.updateDimensions();
                // A new VPAID view is built for each ad and passed to the listener before it is
                // added to the holder.
                this.vpaidView = new OISvpaidAdView(this.context);
                this.vpaidView.placeTo(this.adViewWidth, this.adViewHeight, 0, 0, adFullscreen);
                if (vpaidListener != null) {
                    vpaidListener.onInitVpaid(this.vpaidView);
                }
                adHolder.addView(vpaidView);
            } else if (currentAd.getAdType().equals("display") && currentAd.getResource().length() > 0) {
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.setBackgroundColor(Color.parseColor(config.getLinearBackgroundColor()));
                this.updateDimensions();
                this.displayAdView = new OISdisplayAdView(this.context);
                // If the display page triggers MRAID, the current ad is converted through
                // mraidFallback.
                this.displayAdView.getClient().setOISdisplayWebViewClientListener(new OISdisplayWebViewClient.OISdisplayWebViewClientListener() {
                    @Override
                    public void onMraidTrigger() {
                        mraidFallback();
                    }
                });
                this.displayAdView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);
                if (displayAdListener != null) {
                    displayAdListener.onInitDisplayAd(displayAdView);
                }
                adHolder.addView(displayAdView);
            } else {
                // No playable media for this ad type: advance within the slot.
                this.setCurrentAd(this.adSlot);
            }
        } else if (this.state.equals("idle")) {
            // Going idle drops the prepared flag and swaps in an empty OISad, so later reads don't
            // see the finished ad.
            this.linearIsPrepared = false;
            this.currentAd = new OISad(config);
            if (this.rListener != null) {
                this.rListener.showControls();
            }
            if (this.linearListener != null) {
                this.linearListener.onStopLinear();
            }
            if (this.closeButtonListener != null) {
                this.closeButtonListener.onHideLinearCloseButton();
                this.closeButtonListener.onHideNonLinearCloseButton();
            }
        } else if (this.state.equals("overlay_min")) {
            // Overlay ads are placed, shown, and given a tap handler. Their start tracker is fired
            // here because they never go through prepareLinear.
            if (currentAd.getAdType().equals("vast2") && currentAd.getResource().length() > 0) {
                this.updateDimensions();

                this.overlayView = new OISoverlayAdView(context);
                this.overlayView.placeTo(
                        this.adViewWidth,
                        this.adViewHeight,
                        currentAd.getResourceWidth(),
                        currentAd.getResourceHeight(),
                        config.getOverlayPosition()
                );
                this.overlayView.show(
                        currentAd.getResource(),
                        currentAd.getResourceType(),
                        currentAd.getResponseType()
                );
                this.overlayView.setTouchListener(new OISoverlayAdView.TouchListener() {
                    @Override
                    public void onTouch() {
                        handleNonLinearClick();
                    }
                });
                adHolder.addView(overlayView);
                currentAd.callTracker("start");

                // Same close-button placement as in setDimensions, done here because the overlay
                // view has only just been sized.
                int xpos = (int)Math.round(this.adViewWidth / 2.0 + this.overlayView.getLayoutParams().width / 2.0 - this.nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
                int ypos = this.adViewHeight - this.overlayView.getLayoutParams().height - (int)Math.round( this.nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
                if (config.getOverlayPosition().equals("top")) {
                    ypos = (int)Math.round(this.nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
                }

                this.nonLinearCloseButton.placeTo(xpos, ypos);
                if (this.closeButtonListener != null) {
                    this.closeButtonListener.onShowNonLinearCloseButton();
                }

                this.adHolder.bringChildToFront(this.nonLinearCloseButton);

            } else if ((currentAd.getAdType().equals("vpaid") || currentAd.getAdType().equals("mraid")) && currentAd.getResource().length() > 0) {
                // Unlike the linear branch, the non-linear VPAID and display branches don't show
                // the background, and an ad with nothing usable gets no fallback.
                this.updateDimensions();
                this.vpaidView = new OISvpaidAdView(this.context);
                this.vpaidView.placeTo(this.adViewWidth, this.adViewHeight, 0, 0, adFullscreen);
                if (vpaidListener != null) {
                    vpaidListener.onInitVpaid(this.vpaidView);
                }
                adHolder.addView(vpaidView);
            } else if (currentAd.getAdType().equals("display") && currentAd.getResource().length() > 0) {
                this.updateDimensions();
                this.displayAdView = new OISdisplayAdView(this.context);
                this.displayAdView.getClient().setOISdisplayWebViewClientListener(new OISdisplayWebViewClient.OISdisplayWebViewClientListener() {
                    @Override
                    public void onMraidTrigger() {
                        mraidFallback();
                    }
                });
                this.displayAdView.placeTo(adViewWidth, adViewHeight, 0, 0, adFullscreen);
                if (displayAdListener != null) {
                    displayAdListener.onInitDisplayAd(displayAdView);
                }
                adHolder.addView(displayAdView);
            }
        }
    }

    /**
     * Called from the display web view client's MRAID trigger.
     */
    private void mraidFallback() {
        currentAd.toMraid();
    }

    public void handleLinearClick() {
        // Clicks in the first moments of video playback are ignored; image ads, whose video
        // position stays at zero, are not affected.
        if (adView.getCurrentPosition() <= 1 && !currentAd.getMediaType().equals("image")) {
            return;
        }
        // When the ad has menu icons, a tap only fades the icon menu; click-throughs then go
        // through the menu's own handler.
        if (linearMenuListener != null && currentAd.getLinearMenuIcons() != null && currentAd.getLinearMenuIcons().size() > 0) {
            linearMenuListener.onFadeLinearIconMenu();
        } else if (currentAd.getClickThrough().length() > 0 && adView != null) {
            boolean proceed = false;
            // The click extension is a package name. If the device has a launch intent for it,
            // that app is opened and the ad resumes when it regains focus.
            if (!currentAd.getClickExtension().equals("")) {
                PackageManager pm = getContext().getPackageManager();
                try {
                    Intent launchIntent = pm.getLaunchIntentForPackage(currentAd.getClickExtension());
                    if (launchIntent != null) {
                        // the click counts as handled even if the app cannot be started
                        proceed = true;
                        try {
                            currentAd.callTracker("click");
                            setResumeAdOnFocus(true);
                            getContext().startActivity(launchIntent);
                        } catch (ActivityNotFoundException e) {
                            // do nothing
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // do nothing
                }
            }
            // allow clickThru in publisher app by click listener
            if (!proceed && rListener != null && currentAd != null) {
                // The response listener and then the display-ad listener may take the click. The
                // first to return true stops the chain.
                proceed = rListener.handleClickThru(currentAd.getClickThrough());
            }

            // allow clickThru in publisher app by click listener
            if (!proceed && darListener != null && currentAd != null) {
                proceed = darListener.handleClickThru(currentAd.getClickThrough());
            }
            // The ad is paused before any dialog, whoever handles the click.
            if (linearListener != null) {
                linearListener.onPauseLinear(false);
            }
            // Nobody handled it, so the user is asked. Yes opens an external browser or an in-app
            // web view, fires the click tracker, and marks the ad to resume on focus; No resumes
            // at once.
            if (!proceed) {
                OISdialogView dialog = new OISdialogView(config);
                dialog.setClickListener(new OISdialogView.OISdialogClickListener() {
                    @Override
                    public void onClick(boolean positive) {
                        if (positive) {
                            if (config.isOpenClickThruExternal()) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(currentAd.getClickThrough()));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(browserIntent);
                            } else {
                                webView = new OISwebView(context);
                                if (config.getClickThruView() != null) {
                                    config.getClickThruView().addView(webView, 5000, 5000);
                                } else {
                                    adHolder.addView(webView, 5000, 5000);
                                }
                                webView.setCloseListener(new OISwebView.CloseListener() {
                                    @Override
                                    public void onClose() {
                                        if (webView != null) {
                                            if (config.getClickThruView() != null) {
                                                config.getClickThruView().removeView(webView);
                                            } else {
                                                adHolder.removeView(webView);
                                            }
                                            webView.removeAllViews();
                                            webView.hide();
                                            webView = null;
                                        }
                                        resumeLinear();
                                    }
                                });
                                webView.touch(currentAd.getClickThrough());
                            }
                            currentAd.callTracker("click");
                            setResumeAdOnFocus(true);
                        } else {
                            resumeLinear();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    public LinearListener getLinearListener() {
        return this.linearListener;
    }

    /**
     * Like handleLinearClick, but it pauses the content instead of an ad. A confirmed click closes
     * the overlay, and closing the web view or declining unpauses the content.
     */
    public void handleNonLinearClick() {
        if (currentAd.getClickThrough().length() > 0) {
            boolean proceed = false;
            // allow clickThru in publisher app by click listener
            if (rListener != null && currentAd != null) {
                proceed = rListener.handleClickThru(currentAd.getClickThrough());
            }
            // allow clickThru in publisher app by click listener
            if (!proceed && darListener != null && currentAd != null) {
                proceed = darListener.handleClickThru(currentAd.getClickThrough());
            }
            if (!proceed) {
                if (rListener != null) {
                    rListener.pauseContent(true);
                }
                OISdialogView dialog = new OISdialogView(config);
                dialog.setClickListener(new OISdialogView.OISdialogClickListener() {
                    @Override
                    public void onClick(boolean positive) {
                        if (positive) {
                            if (config.isOpenClickThruExternal()) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                browserIntent.setData(Uri.parse(currentAd.getClickThrough()));
                                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(browserIntent);
                            } else {
                                webView = new OISwebView(context);
                                if (config.getClickThruView() != null) {
                                    config.getClickThruView().addView(webView, 5000, 5000);
                                } else {
                                    adHolder.addView(webView, 5000, 5000);
                                }
                                webView.setCloseListener(new OISwebView.CloseListener() {
                                    @Override
                                    public void onClose() {
                                        if (webView != null) {
                                            if (config.getClickThruView() != null) {
                                                config.getClickThruView().removeView(webView);
                                            } else {
                                                adHolder.removeView(webView);
                                            }
                                            webView.removeAllViews();
                                            webView.hide();
                                            webView = null;
                                        }
                                        if (rListener != null) {
                                            rListener.pauseContent(false);
                                        }
                                    }
                                });
                                webView.touch(currentAd.getClickThrough());
                            }
                            currentAd.callTracker("click");
                            if (nonLinearListener != null) {
                                nonLinearListener.onCloseOverlay();
                            }
                        } else {
                            if (rListener != null) {
                                rListener.pauseContent(false);
                            }
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    public String getState() {
        return this.state;
    }

    /**
     * Picks the URI list for the slot and starts its first ad. "midroll" is not matched here, so
     * setCurrentMidrollAt must fill the list beforehand.
     */
    public void setCurrentAdSlot(String adSlot) {

        this.adSlot = adSlot;
        if (this.adSlot.equals("preroll")) {
            // A preroll starts a new content cycle: counters, content times and midroll setup are
            // reset, and any open click-through web view is closed.
            this.resetAdCounter();
            this.contentPosition = 0;
            this.contentDuration = 0;
            this.config.setMidrollInit(false);
            if (this.webView != null) {
                this.webView.close();
            }
            this.current = config.getPreroll();
        } else if (this.adSlot.equals("postroll")) {
            this.current = config.getPostroll();
        } else if (this.adSlot.equals("overlay")) {
            this.current = config.getOverlay();
        }

        this.setCurrentAd(this.adSlot);
    }

    private void checkReminder() {
        // Only preroll responses keep a reminder; it is played later by the overlay slot.
        if (this.adSlot.equals("preroll") && currentAd.getReminder().length() > 0) {
            this.reminder = currentAd.getReminder();
        }
    }

    /**
     * Overlays show at once. Linear ads either start right away, or wait for startLinear after the
     * host is told they are ready.
     */
    private void setStateAfterParsing() {
        if (this.adSlot.equals("overlay")) {
            this.setState("overlay_min");
        } else if (config.isLinearAutostart()) {
            // start immediately
            this.setState("linear_play");
        } else {
            if (this.rListener != null) {
                this.rListener.linearPreparedToPlay();
            }
        }
    }

    /**
     * Even after a parse error the play state is entered. setState then moves to the next URI if a
     * linear ad has nothing usable; the overlay branch has no such step.
     */
    private void setStateAfterParsingError() {
        if (this.adSlot.equals("overlay")) {
            this.setState("overlay_min");
        } else {
            this.setState("linear_play");
        }
    }

    public void startLinear() {
        // With autostart on, linear_play was already entered after parsing, so this does nothing.
        if (!config.isLinearAutostart()) {
            this.setState("linear_play");
        }
    }

    public void pauseLinear() {
        this.pauseLinear(true);
    }

    public void pauseLinear(boolean userAction) {
        if (this.linearListener != null) {
            this.linearListener.onPauseLinear(userAction);
            // A pause that is not from the user marks the ad to resume on focus and records the
            // position to seek back to.
            if (!userAction) {
                this.setResumeAdOnFocus(true);
            }
        }
    }

    public void resumeLinear() {
        this.resumeLinear(false);
    }

    /**
     * A pending pauseAdOnFocus wins: it only seeks, without calling the listener. Otherwise the
     * listener resumes and a pending resumeAdOnFocus adds a seek. A user action makes sure
     * onResumeLinear is called in the first case too.
     */
    public void resumeLinear(boolean userAction) {
        Log.i("resumeLinear", String.valueOf(userAction));
        Log.i("pauseAdOnFocus", String.valueOf(pauseAdOnFocus));
        Log.i("resumeAdOnFocus", String.valueOf(resumeAdOnFocus));
        boolean resumed = false;
        if (this.pauseAdOnFocus) {
            this.pauseAdOnFocus = false;
            this.adView.seekTo(this.resumeAdOnPosition);
        } else {
            if (this.linearListener != null) {
                this.linearListener.onResumeLinear();
                resumed = true;
            }
            if (this.resumeAdOnFocus) {
                this.resumeAdOnFocus = false;
                this.adView.seekTo(this.resumeAdOnPosition);
            }
        }
        if (userAction && !resumed && this.linearListener != null) {
            this.linearListener.onResumeLinear();
        }
    }

    public void setCurrentAd(String adSlot) {
        boolean maxReached = false;
        // The limit applies only to slots in playedAds and only when the configured maximum is
        // above zero. With a maximum of 2 and 2 prerolls played, the slot ends.
        if (this.playedAds.containsKey(adSlot) && this.playedAds.get(adSlot) >= config.getMaxAdSlotsFor(adSlot) && (config.getMaxAdSlotsFor(adSlot) > 0)) {
            OISlog.i("max ads per slot reached");
            maxReached = true;
        }
        // The slot ends when no URIs remain (unless an overlay has a stored reminder) or the limit
        // is reached. The host is told to start, continue or end the content to match the slot.
        if ((this.current.length <= 0 && (!adSlot.equals("overlay") || this.reminder.length() <= 0)) || maxReached) {
            this.setState("idle");
            if (adSlot.equals("preroll")) {
                if (rListener != null) {
                    rListener.proceedStart();
                }
                if (nonLinearListener != null) {
                    nonLinearListener.onStartOverlay();
                }
            } else if (adSlot.equals("midroll")) {
                if (rListener != null) {
                    rListener.pauseContent(false);
                    rListener.midrollIsActive(false);
                }
                if (nonLinearListener != null) {
                    nonLinearListener.onStartOverlay();
                }
            } else if (adSlot.equals("postroll")) {
                if (nonLinearListener != null) {
                    nonLinearListener.onSkipOverlay();
                }
                if (rListener != null) {
                    rListener.proceedEnd();
                }
            }
            // Hidden as INVISIBLE, so it keeps its place in the layout.
            backgroundView.setVisibility(View.INVISIBLE);
            return;
        }
        // A fresh OISad is created for every attempt, so trackers already fired and deleted on the
        // previous ad do not carry over, and it is prepared anew.
        this.currentAd = new OISad(config);
        this.linearIsPrepared = false;
        currentAd.setTrackingListener(tListener);
        currentAd.setParserListener(new OISvast2.ParserListener() {
            @Override
            public void onParseComplete() {
                checkReminder();
                setStateAfterParsing();
            }

            @Override
            public void onParseError() {
                if (rListener != null) {
                    rListener.didFailLoad();
                }
                if (darListener != null) {
                    darListener.didFailLoad();
                }
                setStateAfterParsingError();
            }
        });
        // The checks above ensure the list is not empty here. For example, ["a", "b", "c"] parses
        // "a" and leaves ["b", "c"]; an overlay with a reminder parses that text instead and
        // clears it.
        if (!adSlot.equals("overlay") || this.reminder.length() <= 0) {
            currentAd.parseFromUri(this.current[0]);
            // remove current index
            List<String> temp = new ArrayList<String>();
            for (int i = 1; i < this.current.length; i++) {
                temp.add(this.current[i]);
            }
            this.current = new String[temp.size()];
            this.current = temp.toArray(this.current);
        } else {
            currentAd.parseFromString(this.reminder, "NonLinearAds");
            this.reminder = "";
        }
    }

    public void setContentDuration(int contentDuration) {
        // Rounded to whole seconds: 90,400 ms becomes 90. The first call after a preroll reset
        // also lays out the midroll points for that duration.
        this.contentDuration = (int)Math.round((double)contentDuration / 1000);
        // could be first call, so prepare intervals
        if (!this.config.isMidrollInit()) {
            this.config.initMidrolls(this.contentDuration);
        }
    }

    public void setContentPosition(int contentPosition) {
        this.contentPosition = (int)Math.round((double)contentPosition / 1000);
    }

    public boolean isContentPaused() {
        return contentPaused;
    }

    public void setContentPaused(boolean contentPaused) {
        this.contentPaused = contentPaused;
    }

    public int getContentPosition() {
        // content position can only be valid, if both group variables are set
        if (this.contentPosition <= 0 || this.contentDuration <= 0) {
            return 0;
        }
        return this.contentPosition;
    }

    public void setCurrentMidrollAt(int position) {
        // Loads the URI list for the midroll at this position; it is meant to be followed by
        // setCurrentAdSlot("midroll").
        this.current = config.getMidrollAt(position);
    }

    public OISad getCurrentAd() {
        return this.currentAd;
    }

    public OISoverlayAdView getOverlayView() {
        return this.overlayView;
    }

    public OISdisplayAdView getDisplayAdView() {
        return this.displayAdView;
    }

    public OISvpaidAdView getVpaidView() {
        return this.vpaidView;
    }

    public OIScloseButtonView getLinearCloseButton() {
        return this.linearCloseButton;
    }

    public OIScloseButtonView getNonLinearCloseButton() {
        return this.nonLinearCloseButton;
    }

    public CloseButtonListener getCloseButtonListener() {
        return this.closeButtonListener;
    }

    public OISlinearAdView getAdView() {
        return this.adView;
    }

    public OISlinearImageView getImageView() {
        return this.imageView;
    }

    public OISwebView getWebView() {
        return this.webView;
    }

    public OIScountdownView getCountdownView() {
        return this.countdownView;
    }

    public OISsponsorView getSponsorView() {
        return sponsorView;
    }

    public OISlinearIconMenuView getLinearIconMenuView() {
        return this.linearIconMenuView;
    }

    public OISlinearButtonMenuView getLinearButtonMenuView() {
        return this.linearButtonMenuView;
    }

    public OISconfig getConfig() {
        return this.config;
    }

    public int getAdViewHeight() {
        return adViewHeight;
    }

    public int getAdViewWidth() {
        return adViewWidth;
    }

    /**
     * Static and shared, returning the context of the most recently built model.
     */
    public static Context getContext() { return context; }

    public OIStimer getLinearImageTimer() {
        return this.linearImageTimer;
    }

    public OISinstreamController.ResponseListener getResponseListener() {
        return this.rListener;
    }

    /**
     * Public and assigned directly by the host; every use in this class checks for null first.
     */
    public OISinstreamController.ResponseListener rListener;

    public OISdisplayAdController.ResponseListener darListener;

    public OIS.TrackingListener tListener;

    public String getCurrentAdSlot() {
        return this.adSlot;
    }

    public boolean getAdFullscreen() {
        return this.adFullscreen;
    }

    public View getBackgroundView() {
        return this.backgroundView;
    }

    public boolean isPauseAdOnFocus() {
        return pauseAdOnFocus;
    }

    /**
     * Also stores the current video position, which resumeLinear seeks to.
     */
    public void setPauseAdOnFocus(boolean pauseAdOnFocus) {
        this.pauseAdOnFocus = pauseAdOnFocus;
        this.resumeAdOnPosition = this.adView.getCurrentPosition();
    }

    public boolean isResumeAdOnFocus() {
        return this.resumeAdOnFocus;
    }

    /**
     * Stores the position the same way, so setting the flag from a click-through records where to
     * resume.
     */
    public void setResumeAdOnFocus(boolean resumeAdOnFocus) {
        this.resumeAdOnFocus = resumeAdOnFocus;
        this.resumeAdOnPosition = this.adView.getCurrentPosition();
    }

    public RelativeLayout getAdHolder() {
        return adHolder;
    }

    /**
     * Recomputed on each call, since bar heights depend on current layout and config.
     */
    public int getOffsetTop() {
        this.updateOffsets();
        return this.offsetTop;
    }

    public int getOffsetBottom() {
        this.updateOffsets();
        return this.offsetBottom;
    }

    /**
     * Adds the height of each enabled bar to the edge it sits on. A 40-pixel top sponsor bar and a
     * 30-pixel bottom countdown bar give top 40 and bottom 30; with both at the top, top is 70.
     * Before layout, the heights read as 0.
     */
    private void updateOffsets() {
        int offsetTop = 0;
        int offsetBottom = 0;

        // calculate offsets
        if (this.sponsorView != null && config.isSponsorEnabled()) {
            int height = this.sponsorView.getTextView().getHeight();
            if (config.getSponsorBarPosition().equals("top")) {
                offsetTop += height;
            } else {
                offsetBottom += height;
            }
        }

        if (this.countdownView != null && config.isCountdownEnabled()) {
            int height = this.countdownView.getTextView().getHeight();
            if (config.getCountdownBarPosition().equals("top")) {
                offsetTop += height;
            } else {
                offsetBottom += height;
            }
        }

        this.offsetTop = offsetTop;
        this.offsetBottom = offsetBottom;
    }
}
