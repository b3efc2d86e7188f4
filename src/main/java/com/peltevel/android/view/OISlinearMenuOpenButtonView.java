/*
 * Draws a translucent white circle into one 120 by 120 bitmap and shows it twice. A faded still
 * copy serves as the backdrop, while the copy on top keeps growing from nothing to full size
 * around its centre, making a pulsing button that takes clicks.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Open button of the linear menu
 */
public class OISlinearMenuOpenButtonView extends RelativeLayout {

	private Context		context;
	
	/**
	 * C'tor
	 * 
	 * @param context
	 */
	public OISlinearMenuOpenButtonView(Context context)  {
		super(context);
		this.context = context;

		// set background image
		ImageView	iBack 			= new ImageView(context);		
		ImageView 	iFront 			= new ImageView(context);		
		
		int 		width 			= 120;
		int 		height 			= 120;
		
		Bitmap 		bitmap 			= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Bitmap 		mutableBitmap 	= bitmap.copy(bitmap.getConfig(), true);
		Canvas 		backCanvas		= new Canvas(mutableBitmap);
		Paint 		paintBack 		= new Paint();						
		
		paintBack.setAntiAlias(true);	
		paintBack.setColor(Color.argb(128, 255, 255, 255));
		paintBack.setStyle(Paint.Style.FILL_AND_STROKE);
		paintBack.setStrokeWidth(4.5f);
		paintBack.setAlpha(128);
		// A centre of 60,60 and radius 55 leave a 5 pixel margin inside the 120 pixel bitmap, room
		// for half of the 4.5 pixel stroke.
		backCanvas.drawCircle(60, 60, 55, paintBack);
		iBack.setImageBitmap(mutableBitmap);	
		// 85 of 255 makes the still copy fainter than the animated one, which is added second and
		// so drawn over it.
		iBack.setAlpha(85);
		iFront.setImageBitmap(mutableBitmap);

		this.addView(iBack);
		this.addView(iFront);
		
		// Scales from 0 to 1 on both axes about the view's own centre (0.5, 0.5), each pass taking
		// 300 ms after a 2000 ms start offset.
		ScaleAnimation trans = new ScaleAnimation(0f, 1f, 0f, 1f,  
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,  
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f );  
		
		trans.setInterpolator(new DecelerateInterpolator());
		trans.setDuration(300);
		trans.setStartOffset(2000);
		trans.setRepeatCount(Animation.INFINITE);
		trans.setRepeatMode(Animation.INFINITE);
		trans.setFillAfter(false);
		iFront.startAnimation(trans);
		
		this.setClickable(true);			
	}	
}
