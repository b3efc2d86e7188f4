/*
 * Page animation for a ViewPager, which calls transformPage for each page with its offset from the
 * current one.
 */
package com.lormelor.fanpage.helper;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The page leaving to the left slides away; the page coming from the right fades in and grows
 * from behind it, as if rising from depth.
 */
public class DepthPagerTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		// Offsets of 1 or more are fully off screen and hidden; from 0 down to -1 the page follows
		// the default slide at full size.
		if (position <= -1 || position >= 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			// Example: at position 0.5 scale is 0.75 + 0.25 * 0.5 = 0.875 and alpha is 0.5; at
			// position 0 the page reaches full size and opacity.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setAlpha(1 - position);
			// Cancels the default slide so the page stays under the one on its left.
			page.setTranslationX(-position * page.getWidth());
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
