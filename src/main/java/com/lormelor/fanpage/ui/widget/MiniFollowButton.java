/*
 * A FollowButton that registers the mini follow and unfollow drawables.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lormelor.fanpage.R;

public class MiniFollowButton extends FollowButton {
    public MiniFollowButton(Context context) {
        super(context);
    }

    public MiniFollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MiniFollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        // Runs from the parent constructor's init() call; setDrawables only stores the ids, so
        // calling it before super.init() inflates the labels is fine.
        setDrawables(R.drawable.button_topic_follow_mini, R.drawable.button_topic_unfollow_mini);
        super.init();
    }

}
