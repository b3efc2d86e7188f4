/*
 * Recomputes the display size, preview size and diagonal from the given Display each time update
 * runs. Callers read the public fields afterwards, so they reflect the last call.
 */
package com.lormelor.youmedia.player;

import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen metrics for the player: the display size (in landscape the whole screen, bars included),
 * the 16:9 inline preview as wide as the portrait screen, and the physical diagonal in inches that
 * picks the stream quality.
 */
public class DisplayProperties {

    public int mDisplayWidth;
    public int mDisplayHeight;
    public int mPreviewWidth;
    public int mPreviewHeight;
    public double mDisplayInches;

    public void update(int orientation, Display display) {
        Point size = new Point();
        // Landscape uses getRealSize, which includes system bars, while portrait uses getSize, the
        // area left to apps.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            display.getRealSize(size);
        else
            display.getSize(size);
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;
        // The shorter side is the portrait width, so the preview keeps one width in both
        // orientations. For example, 1080 gives round(1080 * 9 / 16f) = round(607.5) = 608.
        mPreviewWidth = Math.min(size.x, size.y);
        mPreviewHeight = Math.round(mPreviewWidth * 9 / 16f);

        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // Pixels divided by dots per inch give inches per axis, and Pythagoras gives the diagonal.
        // For example, 1080 and 1920 pixels at 420 dpi give about 2.57 and 4.57 inches, so about
        // 5.24 inches.
        mDisplayInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2)
                + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
    }
}
