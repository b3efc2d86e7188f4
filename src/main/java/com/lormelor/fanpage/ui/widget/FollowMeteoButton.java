package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behavior. Its constructors call init() again after the super constructor has already
 * done so.
 */
public class FollowMeteoButton extends FollowButton {

    public FollowMeteoButton(Context context) {
        super(context);
        init();
    }

    public FollowMeteoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FollowMeteoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

}
