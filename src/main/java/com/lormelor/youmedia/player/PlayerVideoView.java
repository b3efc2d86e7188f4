/*
 * Overrides start and pause to notify a listener and to run a position check on the view's handler
 * once per second. The check marks the view stale when two reads one interval apart match, and
 * clears that mark when the position moves. Completion, pause and destroy stop the check loop.
 */
package com.lormelor.youmedia.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports its playback state: onPlay on start, onPause on pause, onFinish on
 * completion, onStale when the position stops moving while it should play (loading, buffering)
 * and onResume when it moves again.
 */
public class PlayerVideoView extends VideoView {

    public interface OnStateChangedListener {
        void onPlay();
        void onPause();
        void onResume();
        void onFinish();
        void onStale();
    }

    private static final int STALE_CHECK_MS = 1000;

    private OnStateChangedListener mListener;
    private int mLastPosition;
    private boolean mStale;

    private final Runnable mStaleCheck = new Runnable() {
        @Override
        public void run() {
            // The mStale flag makes each transition report only once, however many checks in a row
            // see the same state.
            int position = getCurrentPosition();
            if (position == mLastPosition && !mStale) {
                mStale = true;
                if (mListener != null)
                    mListener.onStale();
            } else if (position != mLastPosition && mStale) {
                mStale = false;
                if (mListener != null)
                    mListener.onResume();
            }
            // Rescheduled unconditionally, so the loop runs until stopStaleCheck removes it.
            mLastPosition = position;
            postDelayed(this, STALE_CHECK_MS);
        }
    };

    public PlayerVideoView(Context context) {
        this(context, null);
    }

    public PlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                // Stops the check first, so the frozen end position is not reported as a stall.
                stopStaleCheck();
                if (mListener != null)
                    mListener.onFinish();
            }
        });
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        super.start();
        // Removing any pending check first keeps a repeated start from running two loops at once.
        stopStaleCheck();
        // -1 differs from any position from 0 upward, so the first check never reports a stall;
        // the earliest stale report comes after two intervals.
        mLastPosition = -1;
        postDelayed(mStaleCheck, STALE_CHECK_MS);
        if (mListener != null)
            mListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        // Stopping the check keeps a deliberate pause from being reported as a stall.
        stopStaleCheck();
        if (mListener != null)
            mListener.onPause();
    }

    private void stopStaleCheck() {
        removeCallbacks(mStaleCheck);
        // Resets the flag so a later start begins unflagged; a stall cut short this way gets no
        // onResume.
        mStale = false;
    }

    public void destroy() {
        stopStaleCheck();
        // Cleared before stopPlayback, so later events from the view reach no listener.
        mListener = null;
        stopPlayback();
    }
}
