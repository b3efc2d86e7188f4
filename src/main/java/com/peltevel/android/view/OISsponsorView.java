package com.peltevel.android.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Area for sponsor message
 */
public class OISsponsorView extends RelativeLayout {
	
	private View			backgroundView;					// background area view
	private TextView 		textView;						// text view
	
	/**
	 * C'tor
	 * 
	 * @param context
	 */
	public OISsponsorView(Context context)  {
		super(context);

		backgroundView 				= new View(context);
		this.addView(backgroundView);
		textView 					= new TextView(context);
		this.addView(textView);
		// Created invisible; the caller is expected to show it.
		this.setVisibility(INVISIBLE);
		this.updateBackground();
	}
	
	/**
	 * Places the sponsor area <tt>top</tt> bottom and <tt>left</tt> or right
	 * 
	 * @param when				"top"/"bottom"
	 * @param where				"right"/"left"
	 */
	public void placeTo(String when, String where) {
		// Both casts assume children added by addView received RelativeLayout params, which holds
		// since the parent is a RelativeLayout.
		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();

		// default paddings
		int top = 0;
		int left = 0;
		// Padding goes on the side that faces into the player: bottom when placed at the top, top
		// when placed at the bottom; left when on the right.
		int bottom = 4;
		int right = 4;
		
		// position of text
		if (when.equals("top")) {
			// Rules are only added and never removed, so calling this again with another edge
			// leaves conflicting rules in place.
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			top = 0;
			bottom = 4;
		} else {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			top = 4;
			bottom = 0;
		}
		
		// position of text
		if (where.equals("left")) {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			left = 4;
			right = 0;
		}
		
		textView.setPadding(left, top, right, bottom);
		textView.setLayoutParams(textParams);						
		backgroundView.setLayoutParams(backParams);
	}
	
	@Override
	protected void onSizeChanged( int xNew, int yNew, int xOld, int yOld ) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		// Text size is only known after layout; re-syncing here keeps the background the same size
		// as the text.
		this.updateBackground();
	}
	
	/**
	 * Updates the background dimensions
	 */
	public void updateBackground() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();

		// Before the first layout this is 0, so the background starts empty.
		layoutParams.height 					= textView.getHeight();
		layoutParams.width 						= textView.getWidth();

		backgroundView.setLayoutParams(layoutParams);   	
	}		
	
	/**
	 * Returns the message text view
	 * 
	 * @return					Text view
	 */
	public TextView getTextView() {
		return textView;
	}
	
	/**
	 * Returns the background view
	 * 
	 * @return					Background view
	 */
	public View getBackgroundView() {
		return backgroundView;
	}
}
