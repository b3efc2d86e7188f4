/*
 * Runs a countdown on a main-thread Handler against an absolute end time on the elapsed-realtime
 * clock, so late ticks do not stretch the total. start fixes stopTime from millisLeft, and the
 * tick runnable reschedules itself until that time passes. pause stores the remaining time in
 * millisLeft, and cancel or the end reset it to the full length.
 */
package com.peltevel.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown timer that can be paused: start() after pause() goes on from the time that was
 * left, start() after cancel() or after the end counts the whole time again.
 */
public abstract class OIStimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long millisLeft;
    private long stopTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The remaining time is recomputed from the clock on each tick rather than
            // decremented.
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                // Reset so that a later start runs the full length again.
                millisLeft = millisInFuture;
                onFinish();
            } else {
                onTick(left);
                // The last wait shrinks to what is left; for example, 250 ms left with a 1000 ms
                // interval waits 250 ms and then finishes.
                handler.postDelayed(this, Math.min(countDownInterval, left));
            }
        }
    };

    public OIStimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisLeft = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        stopTime = SystemClock.elapsedRealtime() + millisLeft;
        // The first tick runs on the next main-loop pass, so onTick comes right after start rather
        // than one interval later.
        handler.post(tick);
    }

    public synchronized void pause() {
        if (running) {
            handler.removeCallbacks(tick);
            // Clamped at zero, so a pause at or after the end keeps 0 and the next start finishes
            // on its first tick.
            millisLeft = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            running = false;
        }
    }

    public synchronized void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        millisLeft = millisInFuture;
    }
}
