/*
 * Text view that sets end truncation when it is constructed, so text beyond the line limit set on
 * it ends with an ellipsis.
 */
package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text, cut at its maximum number of lines, ends with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
