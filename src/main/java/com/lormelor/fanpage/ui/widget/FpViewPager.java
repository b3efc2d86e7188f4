/*
 * View pager that adds no behaviour of its own; only the layout inflation constructor is provided.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the home tabs.
 */
public class FpViewPager extends ViewPager {

	public FpViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
