/*
 * Indents the first lines of a paragraph by a fixed margin to leave room beside them, and draws
 * nothing in that margin.
 */
package com.lormelor.fanpage.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class ImageLeadingMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
	private int lines;
	private int margin;

	ImageLeadingMarginSpan(int lines, int margin) {
		this.margin = margin;
		this.lines = lines;
	}
	  @Override
	  public int getLeadingMargin(boolean first) {
	       if (first == true) {
	           return margin;
	       } else {
	           return 0;
	       }
	  }

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
		
	}

	@Override
	public int getLeadingMarginLineCount() {
		return lines;
	}
}
