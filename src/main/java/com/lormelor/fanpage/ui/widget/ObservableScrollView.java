/*
 * Vertical scroll view that passes each scroll change, with its new and old coordinates, to one
 * optional listener after the base handling.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to a listener.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Null until set; while it is null the callback is skipped.
	 */
	private ScrollViewListener mScrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		mScrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
