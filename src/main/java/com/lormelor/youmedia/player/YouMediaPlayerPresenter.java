/*
 * Runs one video player screen. makeRequest gets the video from its extras, either directly or
 * through an API call whose result comes back on EventBus to onEvent(Video). init then picks a
 * quality and sets up a preroll ad, and content starts in startPlayback, either in the local view
 * or on a Cast receiver. Playback state lives in fields (mPlayerState, mLocation, mSavedPosition,
 * seek) that outlast view attach and detach: onTakeView wires Cast listeners and syncs with the
 * remote player, and onDropView pauses and unwires. AdManager callbacks (willShowAd, proceedStart,
 * didFailLoad) decide when content begins, and Cast session events switch mLocation and restart
 * playback at the saved position.
 */
package com.lormelor.youmedia.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lormelor.youmedia.YoumediaApplication;
import com.lormelor.youmedia.api.YouMediaApiController;
import com.lormelor.youmedia.api.exception.YouMediaApiException;
import com.lormelor.youmedia.api.model.Formats;
import com.lormelor.youmedia.api.model.ProgressiveFormat;
import com.lormelor.youmedia.api.model.Video;
import com.lormelor.youmedia.player.ad.AdError;
import com.lormelor.youmedia.player.ad.AdManager;
import com.lormelor.youmedia.player.ad.ImaAd;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.UUID;

import nucleus.presenter.Presenter;

/**
 * Ad, Cast, EventBus and delayed handler callbacks all land here, so many methods check getView()
 * for null before touching the view.
 */
public class YouMediaPlayerPresenter extends Presenter<MediaPlayer> implements AdManager.AdListener {

    private static final String LOG_TAG = "YouMediaPlayerPresenter";

    /**
     * Stays null until makeRequest or onEvent fills it, and most playback methods dereference it
     * without a check.
     */
    Video mVideo;

    // Google Cast
    PlaybackLocation mLocation;
    /**
     * Set in onCreate only when Play services and the shared Cast context are both available;
     * onDropView skips Cast cleanup while it is null.
     */
    CastContext mCastContext;
    /**
     * Taken from the session manager in onTakeView and replaced whenever a session connects;
     * loadRemoteMedia and the remote branches of the seek and play/pause handlers read it.
     */
    CastSession mCastSession;
    SessionManagerListener<CastSession> mSessionManagerListener;
    CastStateListener mCastStateListener;
    /**
     * Built in loadRemoteMedia. onTakeView adds it to the remote client again when a view comes
     * back, and onDropView removes it.
     */
    RemoteMediaClient.Listener mcastListener;
    /**
     * Reports the remote position every 250 ms into mSavedPosition; it follows the same attach and
     * detach cycle as mcastListener.
     */
    RemoteMediaClient.ProgressListener mcastProgressListener;

    // YouMediaAPI
    String mAdCall;
    private YouMediaApiController mYouMediaApi;
    /**
     * Start offset from EXTRA_SEEK; -1 means none. startPlayback uses only values above 0 and then
     * resets it to -1. While it is 0 or more, initAdSDK skips the preroll. Example: EXTRA_SEEK 0
     * gives no ad, and playback starts from mSavedPosition because 0 is not above 0.
     */
    private int seek = -1;
    /**
     * Set by init. A later makeRequest then rebuilds the view from the fields instead of reloading
     * the video.
     */
    boolean mInitialized = false;
    /**
     * True once the preroll phase is over (proceedStart, didFailLoad) or when ads are disabled.
     * viewInFocus and setActive drive content directly only while it is true.
     */
    boolean adShowed = false;
    boolean mInFocus = true;

    // AdSDK
    AdManager mAdManager;
    /**
     * Last content position, written by seekBarOnRefresh and the remote progress listener, reset
     * to 0 when the video finishes, and used as the resume point for local seeks and remote loads.
     */
    int mSavedPosition = 0;
    private boolean mDisableAdv = false;

    ConnectivityManager cm;

    /**
     * Random per presenter instance and sent with every postVideoRequest, so all requests from one
     * player share the same id.
     */
    private String mUniqueId = UUID.randomUUID().toString();
    private MediaPlayer.VideoQuality mVideoQuality = MediaPlayer.VideoQuality.NORMAL;
    MediaPlayer.PlayerState mPlayerState = MediaPlayer.PlayerState.STOP;
    private String mAppVersion = "";

    Uri videoUri = null;

    /**
     * Set only by the willShowAd callback. proceedStart and showControls read it to tell whether
     * an ad actually arrived.
     */
    final boolean[] willShowAd = {false};

    /**
     * Records focus and, only after the ad phase or with ads disabled, pauses or resumes content.
     * It always returns the last saved position so the caller can use it.
     */
    public long viewInFocus(boolean inFocus) {
        mInFocus = inFocus;
        if (!inFocus) {
            if (adShowed || mDisableAdv) {
                Log.d(LOG_TAG, "loss focus adShowed" + adShowed + " " + getView() + " mSavedPosition " + mSavedPosition);
                getView().playPauseVideo(false);
            }
        } else {
            if (adShowed || mDisableAdv) {
                Log.d(LOG_TAG, "get focus adShowed" + adShowed + " " + getView() + " mSavedPosition " + mSavedPosition);
                getView().playPauseVideo(true);
            }
        }
        return mSavedPosition;
    }


    /**
     * The first two branches control content once the ad phase is done; resuming also requires
     * focus. Otherwise a running linear ad is paused or resumed, and nothing happens when no ad is
     * playing.
     */
    public void setActive(boolean active) {
        Log.d("LOG_TAG", "setActive active " + active + " adShowed" + adShowed);
        if (active && getView() != null && adShowed && mInFocus) {
            getView().playPauseVideo(true);
            mSavedPosition = -1;
        } else if (!active && getView() != null && adShowed) {
            getView().playPauseVideo(false);
        } else {
            if (!active && mAdManager != null && mAdManager.adIsPlaying())
                mAdManager.pauseLinearAd();
            else if (active && mAdManager != null && mAdManager.adIsPlaying())
                mAdManager.resumeLinearAd();
        }
    }

    @Override
    protected void onTakeView(MediaPlayer mediaPlayer) {
        Log.d(LOG_TAG, this + " onTakeView ");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (checkPlayServices() && isCastContextAvailable(YoumediaApplication.applicationContext)) {
            if (mediaPlayer.googleCastEnabled()) {
                mSessionManagerListener = new FPSessionManagerListener();
                mCastStateListener = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int state) {
                        Log.d(LOG_TAG, "onCastStateChanged ");
                        if (state == CastState.NOT_CONNECTED) {
                            // After a disconnect, the introductory overlay is shown 500 ms later
                            // through showOverlayDelayed.
                            showOverlayDelayed(500);
                        }
                    }
                };
                // Picks up a session that may have started while no view was attached.
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
                mCastContext.getSessionManager().addSessionManagerListener(
                        mSessionManagerListener, CastSession.class);
                mCastContext.addCastStateListener(mCastStateListener);
            }
        }
        // With a live session, listeners are attached again and the UI is synced with the
        // receiver. If the receiver plays the same title, local state follows its paused or
        // playing flag; otherwise the player is marked paused, because the receiver holds other
        // media.
        if (mCastSession != null && mCastSession.isConnected()) {
            updatePlaybackLocation(PlaybackLocation.REMOTE);
            if (mcastListener != null)
                mCastSession.getRemoteMediaClient().addListener(mcastListener);
            getView().hideProgressContainer();
            if (mVideo != null) {
                MediaInfo remoteInfo = mCastSession.getRemoteMediaClient().getMediaInfo();
                // A case-insensitive title match is the only test that the receiver still holds
                // this video.
                if (remoteInfo != null && remoteInfo.getMetadata() != null && mVideo.title != null
                        && mVideo.title.equalsIgnoreCase(remoteInfo.getMetadata().getString(MediaMetadata.KEY_TITLE))) {
                    if (mcastProgressListener != null)
                        mCastSession.getRemoteMediaClient().addProgressListener(mcastProgressListener, 250);
                    if (mPlayerState == MediaPlayer.PlayerState.PLAY && mCastSession.getRemoteMediaClient().isPaused()) {
                        mediaPlayer.setPlayPauseIcon(false);
                        mPlayerState = MediaPlayer.PlayerState.PAUSE;
                    } else if (mPlayerState == MediaPlayer.PlayerState.PAUSE && mCastSession.getRemoteMediaClient().isPlaying()) {
                        mediaPlayer.setPlayPauseIcon(true);
                        mPlayerState = MediaPlayer.PlayerState.PLAY;
                    }
                } else {
                    getView().hideProgressMsg();
                    mediaPlayer.setPlayPauseIcon(false);
                    mPlayerState = MediaPlayer.PlayerState.PAUSE;
                }
            }
        } else {
            updatePlaybackLocation(PlaybackLocation.LOCAL);
        }
        // onEvent skips init when no view is attached, so a video that arrived in the meantime is
        // initialized here.
        if (mVideo != null && !mInitialized) {
            init();
        }
    }

    @Override
    protected void onDropView() {
        Log.d(LOG_TAG, this + " onDropView " + mPlayerState + " " + mLocation);
        if (mPlayerState == MediaPlayer.PlayerState.PLAY && mLocation == PlaybackLocation.LOCAL)
            togglePlayPause(true);
        else if (mLocation == PlaybackLocation.REMOTE) {
            mPlayerState = MediaPlayer.PlayerState.PAUSE;
            getView().setPlayPauseIcon(false);
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                if (mcastProgressListener != null)
                    mCastSession.getRemoteMediaClient().removeProgressListener(mcastProgressListener);
                if (mcastListener != null)
                    mCastSession.getRemoteMediaClient().removeListener(mcastListener);
            }
        }
        if (mCastContext != null) {
            mCastContext.removeCastStateListener(mCastStateListener);
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        if (getView() != null) {
            getView().destroy();
        }
        mSessionManagerListener = null;
        mSessionManagerListener = null;
        mCastStateListener = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Log.d(LOG_TAG, "onCreate " + savedState);
        mYouMediaApi = YouMediaApiController.getInstance(YoumediaApplication.applicationContext);
        if (checkPlayServices() && isCastContextAvailable(YoumediaApplication.applicationContext)) {
            mCastContext = CastContext.getSharedInstance(YoumediaApplication.applicationContext);
        }
        try {
            mAppVersion = YoumediaApplication.applicationContext.getPackageManager()
                    .getPackageInfo(YoumediaApplication.applicationContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        cm = (ConnectivityManager) YoumediaApplication.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onSave(Bundle state) {
        Log.d(LOG_TAG, "onSave " + state);
    }


    /**
     * Maps Cast session callbacks onto two actions: started and resumed call
     * onApplicationConnected; ended, resume failed and start failed call
     * onApplicationDisconnected. The in-between callbacks are ignored.
     */
    private class FPSessionManagerListener implements SessionManagerListener<CastSession> {


        FPSessionManagerListener() {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            onApplicationConnected(session);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
            onApplicationDisconnected();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            onApplicationConnected(session);

        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            onApplicationDisconnected();

        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }

        /**
         * If content was playing and no ad is running, it pauses local video and starts remote
         * playback; startPlayback sees REMOTE and loads from mSavedPosition. If an ad is playing,
         * the ad is hidden and every ad is skipped instead.
         */
        private void onApplicationConnected(CastSession castSession) {
            Log.d(LOG_TAG, "onApplicationConnected " + mPlayerState);
            mCastSession = castSession;
            mLocation = PlaybackLocation.REMOTE;
            if (mVideo != null) {
                if (mPlayerState == MediaPlayer.PlayerState.PLAY && (mAdManager == null || !mAdManager.adIsPlaying())) {
                    getView().showProgressContainer();
                    getView().playPauseVideo(false);
                    startPlayback();
                } else if (mAdManager != null && mAdManager.adIsPlaying()) {
                    // mLocation was set to REMOTE just above, so this passes false.
                    getView().controlsFadeIn((mLocation == PlaybackLocation.LOCAL) ? true : false);
                    getView().showHideAd(false);
                    mAdManager.skipAllAds();
                }
            }
        }

        /**
         * Always forces state to PLAY and restarts locally at the saved position, whatever the
         * state was before the session ended.
         */
        private void onApplicationDisconnected() {
            Log.d(LOG_TAG, "onApplicationDisconnected " + mPlayerState);
            updatePlaybackLocation(PlaybackLocation.LOCAL);
            mPlayerState = MediaPlayer.PlayerState.PLAY;
            mLocation = PlaybackLocation.LOCAL;
            getView().controlsFadeIn(false);
            if (mVideo != null)
                startPlayback();
        }
    }


    protected void showOverlayDelayed(long delay) {
        Log.d(LOG_TAG, "CastState.showOverlayDelayed ");
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The view may have been dropped during the delay, so it is checked when the
                // runnable fires.
                if (getView() != null) {
                    getView().showIntroductoryOverlay();
                }
            }
        }, delay);
    }


    /**
     * On an initialized presenter it either resumes a paused ad (when not resuming) or rebuilds
     * the view from the stored fields for the current location. Example: resuming with
     * mSavedPosition 0 matches neither case and falls through to full setup from the extras.
     */
    public void makeRequest(Bundle extras, boolean resuming) {

        if (mCastContext != null && mCastContext.getCastState() == CastState.NOT_CONNECTED)
            showOverlayDelayed(500);

        Log.d(LOG_TAG, "makeRequest " + mInitialized + " mposition " + mSavedPosition + " " + mLocation);
        if (mInitialized) {
            if (!resuming && mAdManager != null && mAdManager.adIsPlaying()) {
                Log.d(LOG_TAG, "makeRequest resume Ad");
                mAdManager.resumeLinearAd();
                return;
            } else if (!resuming || mSavedPosition != 0) {
                if (mLocation == PlaybackLocation.LOCAL) {
                    getView().initializeVideo();
                    getView().setPlayPauseIcon(false);
                    // Duration is in seconds and the view takes milliseconds: 95.5 becomes 95500.
                    getView().updateProgress(mSavedPosition, new Double((mVideo.duration.doubleValue() * 1000)).longValue());
                    getView().setVideoUri(videoUri);
                    getView().seekVideo(mSavedPosition);
                    getView().setupStoryBoard(mVideo);
                    return;
                } else if (mLocation == PlaybackLocation.REMOTE) {
                    getView().initializeVideo();
                    getView().showVideoThumb(mVideo.thumb);
                    getView().updateProgress(mSavedPosition, new Double((mVideo.duration.doubleValue() * 1000)).longValue());
                    getView().enableSeekBar();
                    return;
                }
            }
        }

        Log.d(LOG_TAG, "makeRequest initializes all");

        try {
            // Reads "_uri" first; a "youmediavideopageurl" string, if present, replaces it below.
            videoUri = extras.getParcelable("_uri");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (extras.containsKey("EXTRA_SEEK"))
            seek = extras.getInt("EXTRA_SEEK");

        if (extras.containsKey("youmediavideopageurl")) {
            try {
                videoUri = Uri.parse(extras.getString("youmediavideopageurl"));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        mAdCall = extras.getString("adCall");
        mDisableAdv = extras.getBoolean("disable_adv", false);
        // Turning ads off also marks the ad phase as done, so focus and active changes control
        // content right away.
        adShowed = mDisableAdv ? true : false;
        // Order of sources: a URI means an API fetch whose Video comes back through onEvent; next
        // the "video" parcelable; last an external URL. With none of these, nothing is loaded.
        if (videoUri != null) {
            try {
                Log.d(LOG_TAG, "makeRequest getVideo from API");
                String videoId = YouMediaApiController.getVideoIdFromUri(videoUri);
                // An IndexOutOfBoundsException while extracting the id is caught, and no video is
                // requested.
                mYouMediaApi.getVideo(null, videoId, false);
            } catch (IndexOutOfBoundsException e) {
            }
        } else if (extras.containsKey("video")) {
            mAdCall = extras.getString("adCall");
            mVideo = extras.getParcelable("video");
            init();
        } else if (extras.containsKey("externalvideourl")) {
            mAdCall = extras.getString("adCall");
            // Wraps a bare URL as a video with one progressive format (fid 1); only the formats
            // list is filled in.
            mVideo = new Video();
            mVideo.fmts = new Formats();
            mVideo.fmts.progressive = new ArrayList<>();
            ProgressiveFormat prog = new ProgressiveFormat();
            prog.fid = 1;
            prog.src = extras.getString("externalvideourl");
            mVideo.fmts.progressive.add(prog);
            init();
        }
    }

    public void onEvent(Video video) {
        // EventBus delivers the API result here. init runs only with a view attached; otherwise
        // onTakeView runs it later.
        Log.d(LOG_TAG, "onEvent " + video);
        mVideo = video;
        if (getView() != null) {
            init();
        }
    }

    /**
     * API failures delivered on the bus are ignored here.
     */
    public void onEvent(YouMediaApiException exception) {

    }

    /**
     * Picks the quality: when the formats allow a better one for the screen size, HIGH on Wi-Fi
     * and NORMAL on other networks, with true passed as the second argument. Without an active
     * network, or without a better format, NORMAL is set with false. It then marks the presenter
     * initialized, starts the ad flow and sends impression requests.
     */
    protected void init() {
        getView().initializeVideo();
        if (YouMediaApiController.canToggleToBestQuality(mVideo.fmts, getView().getDisplayProperties().mDisplayInches)) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // mVideoQuality changes only in this branch; the fallbacks below tell the view
                // NORMAL but keep the stored value.
                mVideoQuality = (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) ? MediaPlayer.VideoQuality.HIGH : MediaPlayer.VideoQuality.NORMAL;
                getView().setVideoQuality(mVideoQuality, true);
            } else {
                getView().setVideoQuality(MediaPlayer.VideoQuality.NORMAL, false);
            }
        } else {
            getView().setVideoQuality(MediaPlayer.VideoQuality.NORMAL, false);
        }
        // Set before initAdSDK so a makeRequest during the ad phase takes the restore path.
        mInitialized = true;
        initAdSDK();
        if (mAdManager != null)
            mAdManager.resize();
        trackAnalyticsEvent("video_impression", mAdCall);
        Log.d(LOG_TAG, "[dddd] video_impression req");
        // NullPointerExceptions from the impression calls are caught so tracking cannot stop
        // playback.
        try {
            mYouMediaApi.postVideoRequest(mVideo.id, "video_impression", mUniqueId, mAppVersion);
        } catch (NullPointerException e) {
            Log.d(LOG_TAG, "[dddd] video_impression failed: " + e.toString());
        }
        try {
            mYouMediaApi.postVideoRequestComScore("02");
        } catch (NullPointerException e) {
        }

    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy ");
        if (mAdManager != null) {
            // The listener goes first, so skipping an ad on screen starts no content here.
            mAdManager.setResponseListener(null);
            mAdManager.skipAllAds();
            mAdManager = null;
        }
    }

    /**
     * LOCAL shows the video surface; REMOTE shows the progress container while the receiver works.
     */
    void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
        if (mLocation == PlaybackLocation.LOCAL) {
            getView().showVideoContainer();
        } else {
            getView().showProgressContainer();
        }
    }

    /**
     * A new ImaAd is made only for local playback with no start offset and an ad view holder. A
     * preroll is requested only if ads are enabled and the manager, API and video all exist;
     * content then waits for proceedStart. In every other case content starts at once.
     */
    private void initAdSDK() {
        if (mLocation == PlaybackLocation.LOCAL && seek < 0 && getView().getAdViewHolder() != null) {
            mAdManager = new ImaAd(getView().getContext(), getView().getAdViewHolder());
            mAdManager.setResponseListener(this);
        }
        if (mLocation == PlaybackLocation.LOCAL && seek < 0 && !mDisableAdv && mAdManager != null && mYouMediaApi != null && mVideo != null) {
            Log.d(LOG_TAG, "[adadad] adCall: " + mAdCall);
            // Replaces each "[random]" token in the ad call with the current time in milliseconds.
            String adUrl = mAdCall.replace("[random]", Long.toString(System.currentTimeMillis()));
            trackAnalyticsEvent("preroll_requested", mAdCall);
            mYouMediaApi.postVideoRequest(mVideo.id, "first_preroll_requested", mUniqueId, mAppVersion);
            mYouMediaApi.postVideoRequestComScore("09");
            mAdManager.setclickThruAlertEnabled(true);
            mAdManager.setClickThruAlertTitle("Pubblicità");
            mAdManager.setClickThruAlertMessage("Vuoi accedere al sito web pubblicitario?");
            mAdManager.setClickThruAlertOpenButtonTitle("Sì");
            mAdManager.setClickThruAlertCancelButtonTitle("Annulla");
            mAdManager.addPreroll(adUrl);
            mAdManager.setCountdownEnabled(true);
            mAdManager.setCountdownProgressEnabled(true);
            mAdManager.setCountdownBarPosition("bottom");
            mAdManager.setCountdownText("Pubblicità: [remaining] secondi rimanenti");
            // Hands control to the ad manager; content does not start until its proceedStart
            // callback.
            mAdManager.onBeforeContent();
        } else {
            startPlayback();
            getView().controlsFadeIn((mLocation == PlaybackLocation.LOCAL) ? true : false);
        }

    }

    /**
     * Only stores the value. Unlike toggleVideoQuality, it neither updates the view nor restarts
     * playback.
     */
    public void setVideoQuality(MediaPlayer.VideoQuality quality) {
        mVideoQuality = quality;
    }

    /**
     * Flips between the two qualities, updates the view and restarts through startPlayback, which
     * resumes from mSavedPosition.
     */
    public void toggleVideoQuality() {
        switch (mVideoQuality) {
            case NORMAL:
                mVideoQuality = MediaPlayer.VideoQuality.HIGH;
                break;
            case HIGH:
                mVideoQuality = MediaPlayer.VideoQuality.NORMAL;
                break;
        }
        getView().setVideoQuality(mVideoQuality, true);
        startPlayback();
    }


    /**
     * Stream choice: local NORMAL uses the lowest quality; remote NORMAL uses
     * getBestQualityStreamUrl with 8; local HIGH uses the best stream for this display's inches;
     * remote HIGH uses getBestQualityStreamUrlHDMax. The result is stored in videoUri, which
     * buildMediaInfo reads later. A pending seek is used once, and otherwise the saved position is
     * the start point.
     */
    public void startPlayback() {
        switch (mVideoQuality) {
            case NORMAL:
                videoUri = (mLocation == PlaybackLocation.LOCAL) ? Uri.parse(YouMediaApiController.getLowestQualityStreamUrl(mVideo.fmts)) : Uri.parse(YouMediaApiController.getBestQualityStreamUrl(mVideo.fmts, (double) 8));
                break;
            case HIGH:
                videoUri = (mLocation == PlaybackLocation.LOCAL) ? Uri.parse(YouMediaApiController.getBestQualityStreamUrl(mVideo.fmts, getView().getDisplayProperties().mDisplayInches)) : Uri.parse(YouMediaApiController.getBestQualityStreamUrlHDMax(mVideo.fmts));
                break;
        }
        Log.d(LOG_TAG, "startPlayback " + mLocation);
        if (mLocation == PlaybackLocation.LOCAL) {
            getView().setVideoUri(videoUri);
            getView().playPauseVideo(true);
            // Only a positive seek is used and then cleared; 0 or -1 falls back to mSavedPosition.
            if (seek > 0) {
                Log.d(LOG_TAG, "seek video to " + seek);
                getView().seekVideo(seek);
                seek = -1;
            } else
                getView().seekVideo(mSavedPosition);
        } else {
            getView().showVideoThumb(mVideo.thumb);
            if (seek > 0) {
                Log.d(LOG_TAG, "seek video to " + seek);
                loadRemoteMedia(seek, true);
                seek = -1;
            } else
                loadRemoteMedia(mSavedPosition, true);
        }
        getView().setupStoryBoard(mVideo);
        trackAnalyticsEvent("clip_started", mVideo.url);
    }

    /**
     * Returns without doing anything when there is no session or remote client. Old listeners are
     * removed before new ones are added, so callbacks are not doubled across loads.
     */
    void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        getView().enableSeekBar();
        if (mcastProgressListener != null)
            remoteMediaClient.removeProgressListener(mcastProgressListener);
        mcastProgressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long l, long l1) {
                // The Cast position is in milliseconds and is cast to int so it can serve as the
                // resume point for later loads and local seeks.
                mSavedPosition = (int) l;
                getView().updateProgress(l, l1);
            }
        };
        remoteMediaClient.addProgressListener(mcastProgressListener, 250);
        if (mcastListener != null)
            remoteMediaClient.removeListener(mcastListener);
        mcastListener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                // Maps receiver status to UI and state: playing shows the device name and sets
                // PLAY, paused sets PAUSE, buffering shows a loading message. Any other status
                // only fades the controls in.
                getView().controlsFadeIn(false);
                if (remoteMediaClient.isPlaying()) {
                    getView().hideProgressContainer();
                    mPlayerState = MediaPlayer.PlayerState.PLAY;
                    getView().setPlayPauseIcon(true);
                    getView().showProgressMsg("In riproduzione su " + mCastSession.getCastDevice().getFriendlyName());
                } else if (remoteMediaClient.isPaused()) {
                    mPlayerState = MediaPlayer.PlayerState.PAUSE;
                    getView().hideProgressMsg();
                    getView().hideProgressContainer();
                    getView().setPlayPauseIcon(false);
                } else if (remoteMediaClient.isBuffering()) {
                    getView().showProgressContainer();
                    getView().showProgressMsg("Caricamento...");
                }

            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {
                Log.d(LOG_TAG, "onSendingRemoteMediaRequest");
                getView().showProgressMsg("Caricamento...");
                getView().showProgressContainer();
            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        };
        remoteMediaClient.addListener(mcastListener);
        // Loads the media built from videoUri and mVideo, starting at position milliseconds.
        remoteMediaClient.load(buildMediaInfo(), autoPlay, position);
        trackAnalyticsEvent("cast_remote", mVideo.url);
    }


    /**
     * Duration is truncated to whole seconds before the multiply: 95.7 becomes 95 and then 95000
     * ms, while makeRequest's view update gives 95700 ms for the same value.
     */
    MediaInfo buildMediaInfo() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mVideo.description);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, mVideo.title);
        movieMetadata.addImage(new WebImage(Uri.parse(mVideo.thumb)));

        return new MediaInfo.Builder(videoUri.toString())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("videos/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(mVideo.duration.longValue() * 1000L)
                .build();
    }


    // Ad listener callbacks

    public void proceedStart() {
        // Closes the ad phase. Content starts if an ad was received or the view says to continue
        // after an ad failure; otherwise only the thumbnail is shown until the user starts
        // playback.
        adShowed = true;
        if (willShowAd[0])
            trackAnalyticsEvent("preroll_started", mAdCall);
        if (getView() != null && (willShowAd[0] ||
                getView().continueAdFailed())) {
            startPlayback();
        } else if (getView() != null) {
            getView().showVideoThumb(mVideo.thumb);
        }
    }

    public void proceedEnd() {
    }


    /**
     * Runs only if an ad was received, and then hides the ad layer and brings back the controls.
     */
    public void showControls() {
        if (getView() != null && willShowAd[0]) {
            getView().showHideAd(false);
            getView().controlsFadeIn((mLocation == PlaybackLocation.LOCAL) ? true : false);

        }
    }

    public void hideControls() {
        if (getView() != null) {
            Log.d(LOG_TAG, "hideControls");
            getView().showHideAd(true);
        }
    }

    /**
     * Lets the ad manager pause and resume content around ads when a view is attached.
     */
    public void pauseContent(boolean pause) {
        if (getView() != null) {
            if (pause)
                getView().playPauseVideo(false);
            else {
                getView().playPauseVideo(true);
            }
        }
    }

    public void updateProgress(int duration, int position, int bufferPercent) {
    }

    /**
     * Portrait returns the preview size and landscape the full display size, as {width, height};
     * it returns null when no view is attached.
     */
    public int[] updateDimensions(int videoWidth, int videoHeight) {
        if (getView() != null) {
            if (getView().getOrientation() == Configuration.ORIENTATION_PORTRAIT)
                return new int[]{getView().getDisplayProperties().mPreviewWidth, getView().getDisplayProperties().mPreviewHeight};
            else {
                return new int[]{getView().getDisplayProperties().mDisplayWidth, getView().getDisplayProperties().mDisplayHeight};
            }
        }
        return null;
    }

    public void midrollIsActive(boolean isPlaying) {
    }

    /**
     * Marks that an ad really arrived; proceedStart and showControls read this flag.
     */
    public void willShowAd() {
        willShowAd[0] = true;
        trackAnalyticsEvent("preroll_received", mAdCall);
    }

    /**
     * Sends an analytics event. Example: code 303, category "News", adId "a1", wrappers {"x","y"}
     * gives title "Error 303 (News)" and value "<message> -  (a1) - x > y > ". Without an adId the
     * value ends in "missing info". It ends the ad phase but does not start content.
     */
    public void didFailLoad(AdError error) {
        String title = "Error " + error.errorCode + " (" + (mVideo.category != null ? mVideo.category.label : "") + ")";
        String value = error.errorMessage + " - ";
        if (error.adId != null) {
            value += " (" + error.adId + ") - ";
            if (error.adWrapperSystems != null && error.adWrapperSystems.length != 0)
                for (String s : error.adWrapperSystems) {
                    value += s + " > ";
                }
        } else
            value += "missing info";


        mYouMediaApi.sendAnalyticsEvent(title, value, mVideo.url);
        adShowed = true;
        if (getView() != null) {
            getView().showVideoContainer();
        }
    }

    public void linearPreparedToPlay() {

    }

    public boolean handleClickThru(String url) {
        return false;
    }

    /**
     * Local only, because remote state comes from the Cast status listener.
     */
    public void videoOnPlay() {
        if (mLocation == PlaybackLocation.LOCAL) {
            mPlayerState = MediaPlayer.PlayerState.PLAY;
            getView().enableSeekBar();
            getView().startSeekBarUpdating();
        }
    }

    public void videoOnResume() {

    }

    public void videoOnPause() {
        if (mLocation == PlaybackLocation.LOCAL) {
            mPlayerState = MediaPlayer.PlayerState.PAUSE;
            getView().controlsFadeIn(false);
            getView().hideBufferingContainer();
        }
    }

    public void videoOnStale() {

    }

    /**
     * Resets for a replay: STOP makes the next togglePlayPause call startPlayback, and
     * mSavedPosition 0 starts it from the beginning.
     */
    public void videoOnFinish() {
        if (mLocation == PlaybackLocation.LOCAL && getView() != null) {
            mPlayerState = MediaPlayer.PlayerState.STOP;
            getView().setPlayPauseIcon(false);
            getView().showVideoThumb(android.R.color.black);
            mSavedPosition = 0;
            getView().disableSeekBar();
            getView().controlsFadeIn(false);
            getView().hideBufferingContainer();
            trackAnalyticsEvent("clip_ended", mVideo.url);
        }
    }

    /**
     * The seek bar value is in milliseconds and the storyboard takes seconds: 12500 becomes 12.5.
     */
    public void seekBarOnProgressChanged(int value, boolean fromUser) {
        if (fromUser && mLocation == PlaybackLocation.LOCAL) {
            getView().showStoryBoard((double) value / 1000);
        }
    }

    public void seekBarOnStartTrackingTouch() {
        getView().controlsFadeIn(false);
        // Pauses local content while the user drags. The PAUSE state then comes back through
        // videoOnPause, and the stop-tracking handler resumes from there.
        if (mPlayerState == MediaPlayer.PlayerState.PLAY && mLocation == PlaybackLocation.LOCAL)
            togglePlayPause(false);
    }

    public void seekBarOnStopTrackingTouch(int value) {
        if (mLocation == PlaybackLocation.LOCAL)
            getView().scheduleControlsFadeOut();
        // Resumes whenever the state is PAUSE, which also holds for content the user paused before
        // dragging.
        if (mPlayerState == MediaPlayer.PlayerState.PAUSE)
            togglePlayPause(false);
        if (mLocation == PlaybackLocation.LOCAL)
            getView().seekVideo(value);
        else if (mCastSession != null && mCastSession.isConnected()) {
            // With an active media session the receiver seeks in place; otherwise the media is
            // loaded again at the chosen position.
            if (mCastSession.getRemoteMediaClient().hasMediaSession())
                mCastSession.getRemoteMediaClient().seek(value);
            else
                loadRemoteMedia(value, true);
        }
        if (mLocation == PlaybackLocation.LOCAL)
            getView().hideStoryBoard();
    }


    /**
     * Keeps the resume point current and passes the content status to the ad manager along with a
     * paused flag.
     */
    public void seekBarOnRefresh(int duration, int position) {
        mSavedPosition = position;
        if (mAdManager != null)
            mAdManager.updateContentStatus(duration, position, mPlayerState == MediaPlayer.PlayerState.PAUSE);
    }


    public void onVideoClick() {
        if (mLocation == PlaybackLocation.LOCAL && getView() != null) {
            getView().toggleControlsFade(true);
        }
    }


    /**
     * A three-state switch: STOP starts playback, PLAY pauses and PAUSE resumes. mPlayerState is
     * not changed here; it is updated by videoOnPlay and videoOnPause or by the remote status
     * listener.
     */
    public void togglePlayPause(boolean controls) {
        Log.d(LOG_TAG, "togglePlayPause " + mPlayerState + " " + mLocation);
        switch (mPlayerState) {
            case STOP:
                startPlayback();
                if (controls)
                    getView().scheduleControlsFadeOut();
                break;
            case PLAY:
                if (mLocation == PlaybackLocation.REMOTE) {
                    if (mCastSession != null && mCastSession.isConnected() && mCastSession.getRemoteMediaClient().hasMediaSession())
                        mCastSession.getRemoteMediaClient().pause();
                } else
                    getView().playPauseVideo(false);
                if (controls)
                    getView().controlsFadeIn(false);
                break;
            case PAUSE:
                if (mLocation == PlaybackLocation.REMOTE) {
                    if (mCastSession != null && mCastSession.isConnected()) {
                        // The receiver resumes only if its current media has this video's title;
                        // otherwise the video is loaded again at mSavedPosition.
                        if (mCastSession.getRemoteMediaClient().hasMediaSession() &&
                                mCastSession.getRemoteMediaClient().getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE).equalsIgnoreCase(mVideo.title))
                            mCastSession.getRemoteMediaClient().play();
                        else {
                            getView().showVideoThumb(mVideo.thumb);
                            loadRemoteMedia(mSavedPosition, true);
                        }
                    }
                } else {
                    if (mSavedPosition != 0)
                        getView().seekVideo(mSavedPosition);
                    getView().playPauseVideo(true);
                }
                if (controls && mLocation == PlaybackLocation.LOCAL)
                    getView().scheduleControlsFadeOut();
                break;
        }
    }


    /**
     * Uses the video category label as the event category. Any exception, such as a missing video
     * or category, is printed and ignored so analytics never interrupts playback.
     */
    void trackAnalyticsEvent(String action, String value) {
        try {
            mYouMediaApi.sendAnalyticsEvent(mVideo.category.label, action, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*****************************************************************************
     * Check Cast
     ****************************************************************************/


    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(YoumediaApplication.applicationContext);
        // Only SUCCESS counts as available; every other result code turns Cast off.
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * A RuntimeException from getSharedInstance is treated as Cast being unavailable instead of
     * being passed on.
     */
    private boolean isCastContextAvailable(Context context) {
        boolean isAvailable = false;
        try {
            Log.i(LOG_TAG, "isCastContextAvailable");
            CastContext castContext = CastContext.getSharedInstance(context);
            if (castContext != null) {
                isAvailable = true;
            }
        } catch (RuntimeException e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Where content plays: in the local view or on a Cast receiver. It decides which branch each
     * playback method takes.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }
}
