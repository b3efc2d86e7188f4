/*
 * Popup wrapper: the constructor builds one focusable PopupWindow around the root view, and show
 * places it at the anchor's left edge. It measures the content each time to decide whether the
 * popup fits under the anchor on screen or must go above it.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * Popup of action rows shown by an anchor view: below it when there is room, else above it. A
 * tap outside or back closes it.
 */
public class QuickAction {

	private final PopupWindow mWindow;
	private final View mContent;

	/**
	 * root is the popup's view, content the part of it that holds the rows; rows is their count
	 * (the popup takes the measured size of the content).
	 */
	public QuickAction(Context context, int animationStyle, RelativeLayout root, RelativeLayout content,
			PopupWindow.OnDismissListener onDismissListener, int rows) {
		mContent = content;
		// The last argument makes the popup focusable, which lets back close it.
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setAnimationStyle(animationStyle);
		// The transparent background lets touches outside close the popup without drawing anything
		// behind the rows.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(onDismissListener);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Unspecified measure specs give the content's natural height, since the popup has not
		// been laid out yet.
		mContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int height = mContent.getMeasuredHeight();
		int y = location[1] + anchor.getHeight();
		// Example: anchor top 1700, anchor height 100, content 300, screen 1920: 1800 + 300
		// exceeds 1920, so y becomes 1700 - 300 = 1400, above the anchor.
		if (y + height > anchor.getResources().getDisplayMetrics().heightPixels) {
			y = location[1] - height;
		}
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], y);
	}
}
