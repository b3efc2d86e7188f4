/*
 * Gives FollowButton a separate class name. Its three view constructors each pass straight to the
 * parent, so the parent's init() runs as is.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behavior.
 */
public class FollowMeteoButton extends FollowButton {

    public FollowMeteoButton(Context context) {
        super(context);
    }

    public FollowMeteoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FollowMeteoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
