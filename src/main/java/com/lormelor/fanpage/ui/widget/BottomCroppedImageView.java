package com.lormelor.fanpage.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image to cover the view and anchors it at the top-left, so any overflow is cut from
 * the bottom and right.
 */
public class BottomCroppedImageView extends ImageView {

	public BottomCroppedImageView(Context context) {
		super(context);
		setup();
	}

	public BottomCroppedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public BottomCroppedImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// The larger of the two ratios makes both axes fill the view. Example: a 100x50 drawable
		// in a 300x300 frame gives 6.
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}
		float scaleFactor = Math.max((r - l) / (float)getDrawable().getIntrinsicWidth(), (b - t) / (float)getDrawable().getIntrinsicHeight());
		// Must run before super.setFrame so the matrix is already set when the new frame is
		// applied. It is skipped when no drawable is set.
		Matrix matrix = getImageMatrix();
		matrix.setScale(scaleFactor, scaleFactor, 0, 0);	
		setImageMatrix(matrix);
		return super.setFrame(l, t, r, b);
	}
}
