/*
 * Sizes an image view so its height follows the drawable's proportions at whatever width the
 * parent offers. When that height can't be computed, it falls back to normal ImageView measuring.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Example: a 400x300 drawable in a 1080 px wide spec gives 300*1080/400 = 810. A null
            // drawable, or an intrinsic width of zero in this integer division, throws, and the
            // catch measures normally instead.
            int height = getDrawable().getIntrinsicHeight() * width / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
