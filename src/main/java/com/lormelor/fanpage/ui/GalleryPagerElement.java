/*
 * Operations a gallery page provides: refreshing its banner, scrolling to the top and toggling
 * nested scroll.
 */
package com.lormelor.fanpage.ui;

import android.widget.ScrollView;

public interface GalleryPagerElement {
	
	void updateBanner();
	
	void scrollOnTheTop();
	
	public void disableScroll(Boolean disable, ScrollView scrollView);
}
