/*
 * Builds a rounded button from two bitmaps that setSize draws: an outlined rounded rectangle
 * behind, a filled translucent one in front, and centred black text on top. The constructor's 1 by
 * 1 size only gives the views images until the caller passes the real size to setSize, which
 * redraws both bitmaps and resizes the text area to match.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Button with text for linear menu
 */
public class OISlinearMenuTextButtonView extends RelativeLayout {
	
	private ImageView	iBack, iFront;
	private TextView	text;
	private Context		context;
	private int			width, height;
	
	/**
	 * C'tor
	 * 
	 * @param context
	 * @param text
	 */
	public OISlinearMenuTextButtonView(Context context, String text)  {
		super(context);

		this.context 	= context;
		iBack 			= new ImageView(context);		
		iFront 			= new ImageView(context);
		this.text 		= new TextView(context);

		this.text.setTextSize(13);
		this.text.setText(text);
		this.text.setGravity(Gravity.CENTER);
		this.text.setTextColor(Color.BLACK);

		this.setSize(1, 1);
		// Children are drawn in the order they are added, so the text sits over the fill and the
		// fill over the outline.
		this.addView(iBack);
		this.addView(iFront);
		this.addView(this.text);

		this.setClickable(true);		
	}	
	
	/**
	 * Set size for button
	 * 
	 * @param width
	 * @param height
	 */
	public void setSize(int width, int height) {
		this.width 					= width;
		this.height 				= height;
		
		Bitmap 		bitmap 			= Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		Bitmap 		mutableBitmap 	= bitmap.copy(bitmap.getConfig(), true);		
		Canvas 		backCanvas		= new Canvas(mutableBitmap);
		
		Bitmap 		bitmap2 		= Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
		Bitmap 		mutableBitmap2 	= bitmap2.copy(bitmap2.getConfig(), true);
		Canvas 		frontCanvas		= new Canvas(mutableBitmap2);
		
		Paint 		paint 			= new Paint();		

		paint.setAntiAlias(true);	
		paint.setColor(Color.argb(128, 255, 255, 255));	
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4.5f);
		paint.setAlpha(128);
		// The outline is inset 5 pixels and the fill 7. For setSize(200, 60) the outline runs from
		// (5,5) to (195,55) and the fill from (7,7) to (193,53), both with 30 pixel corner radii.
		backCanvas.drawRoundRect(new RectF(5, 5, this.width-5, this.height-5), 30, 30, paint);
		
		// The same paint is reused, so the fill keeps the 4.5 stroke width and takes a stronger
		// alpha of 150.
		paint.setColor(Color.argb(150, 255, 255, 255));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);	
		frontCanvas.drawRoundRect(new RectF(7, 7, this.width-7, this.height-7), 30, 30, paint);

		// set images
		iBack.setImageBitmap(mutableBitmap);	
		iFront.setImageBitmap(mutableBitmap2);			
		
		// text layout
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.width, this.height);	
		this.text.setLayoutParams(params);
	}	
}
