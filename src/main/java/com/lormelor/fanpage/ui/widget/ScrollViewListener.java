/*
 * Callback receiving an ObservableScrollView's new and previous scroll offsets.
 */
package com.lormelor.fanpage.ui.widget;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int previousX, int previousY);
}
