/*
 * Turns a SeekBar into a two-state toggle over a 0 to 100 range. When the user lets go, the thumb
 * snaps to whichever end is nearer, the checked state is set, and the registered listener is told.
 * The SeekBar's own change-listener and progress setters are disabled, so the state moves only
 * through setChecked or a finished drag.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Custom SeekBar widget that acts like a Switch
 */
public class Switch extends SeekBar{
    /*
     * Interface implementation for custom SeekBar
     * change listener
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(Switch seekBar, boolean checked);
    }
    OnCheckedChangeListener mOnCheckedChangeListener = null;

    /*
     * State of the view
     */
    boolean mChecked = false;

    public Switch(Context context) {
        super(context);
        initSwitch();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSwitch();
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSwitch();
    }

    private void initSwitch() {
        // A range of 0 to 100 makes 50 the midpoint that decides the snapped state on release.
        setMax(100);
    }

    /**
     * Sets the interface for the listener
     * @param listener OnCheckedChangeListener
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        // Calls super because this class's own setOnSeekBarChangeListener ignores its argument;
        // each call replaces the internal listener.
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: a release at progress 62 gives checked and snaps to 100; a release at
                // 49 gives unchecked and snaps to 0.
                mChecked = (getProgress() >= 50) ? true : false;
                setChecked(mChecked);

                // The listener fires only after a drag ends, never from setChecked.
                if (mOnCheckedChangeListener != null)
                    mOnCheckedChangeListener.onCheckedChanged(Switch.this, mChecked);
            }
        });
    }

    /**
     * Sets if this is checked or not
     * @param checked boolean
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Goes through super because the overriding setProgress below does nothing.
        super.setProgress((mChecked) ? 100 : 0);
    }

    /**
     * Use OnCheckedChangeListener instead
     * @param listener OnSeekBarChangeListener
     */
    @Deprecated
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {}

    /**
     * Use setChecked() instead
     * @param progress int
     */
    @Deprecated
    @Override
    public void setProgress(int progress) {}
}
