/*
 * A plain TextView that turns on subpixel text positioning for every instance, whichever
 * constructor builds it, by adding the flag to its paint flags in setup.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Simplest possible text view element that does some small tweaks to the rendering
 * of a {@link TextView} element. See:
 * <ul>
 *     <li>setup(): enables subpixel text positioning</li>
 * </ul>
 *
 * For more info:
 * {@link android.widget.TextView}
 */
public class TextViewCompat extends TextView {

    public TextViewCompat(Context context) {
        super(context);
        setup(context, null, 0);
    }

    public TextViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs, 0);
    }

    public TextViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs, defStyleAttr);
    }

    private void setup(Context context, AttributeSet attrs, int defStyleAttr) {
        // ORing in the flag keeps any paint flags already set by the superclass or by attributes.
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
