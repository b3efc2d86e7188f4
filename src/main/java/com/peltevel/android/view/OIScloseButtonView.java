/*
 * A clickable image view showing the platform's clear-all icon and created hidden; placeTo pins
 * its top-left corner at pixel offsets inside a RelativeLayout parent.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class OIScloseButtonView extends ImageView{

	public OIScloseButtonView(Context c){
		super(c);
		setClickable(true);
		setImageResource(android.R.drawable.ic_notification_clear_all);
		setVisibility(ImageView.GONE);
	}

	/**
	 * Replaces any earlier layout params, so x and y become the only margins.
	 */
	public void placeTo(int x, int y){
        RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lP.leftMargin = x;
        lP.topMargin = y;
        setLayoutParams(lP);
        invalidate();
	}

}
