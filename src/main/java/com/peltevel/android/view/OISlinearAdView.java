/*
 * A VideoView for a linear ad that fits the video into a holder area and reports touches and
 * playback changes to two optional listeners. Callers give the holder size and offsets through
 * setDimensions and the video size through setMediaDimensions. onMeasure then picks the drawn size
 * from the display mode and sets the view's margins within its RelativeLayout parent. Until both
 * sizes are positive, the view measures to the holder size.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class OISlinearAdView extends VideoView {
	
	public interface TouchListener{
		public void onTouch();
	}
	
	public interface StateListener{
		public void onFocus();
		public void onPause();
		public void onPlay();
		public void onFinish();
	}
	
	public enum DisplayMode{
        ORIGINAL_UNSCALED,
        ORIGINAL_SCALED,
        SCALED_NOASPECT
	}
	
	private int addOffsetX = 0;
	private int addOffsetY = 0;
	private int holderWidth = 0;
	private int holderHeight = 0;
	private int mediaWidth = 0;
	private int mediaHeight = 0;
	private boolean resizeable = true;
	private TouchListener tListener;
	private StateListener sListener;
	private DisplayMode screenMode = DisplayMode.ORIGINAL_SCALED;
	
	public OISlinearAdView(Context c){
		super(c);
		init();
        addListener();
	}
	
	private void init(){
		// Starts at zero size; resizeable is still true at this point, so the call takes effect.
		setDimensions(0, 0, 0, 0);
        setClickable(true);
        bringToFront();
        setVisibility(INVISIBLE);  
        setId(111);
	}
	
	private void addListener(){
		setOnTouchListener(new View.OnTouchListener(){
			@Override
		    public boolean onTouch(View v, MotionEvent event){
				// Every touch event is consumed, but the listener is told only on finger-up.
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(tListener != null){
						tListener.onTouch();
					}
			    }
				return true;

		    } 
		});
		setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
            public void onCompletion(MediaPlayer mp){
            	if(sListener != null){
            		sListener.onFinish();
            	}
            }
		});	
	}
	
	public void setDimensions(int width, int height, int offsetX, int offsetY){
		// When resizing is turned off, new holder sizes and offsets are dropped and the current
		// ones stay.
		if(resizeable){
			holderWidth = width;
			holderHeight = height;
			addOffsetX = offsetX;
			addOffsetY = offsetY;
			getHolder().setFixedSize(holderWidth, holderHeight);
			requestLayout();
			invalidate();
		}
	}
	
	public void setMediaDimensions(int width, int height){
		mediaWidth = width;
		mediaHeight = height;
	}
	
	public void setTouchListener(TouchListener paraTouchListener){
		tListener = paraTouchListener;
	}
	
	public void setStateListener(StateListener paraStateListener){
		sListener = paraStateListener;
	}
	
	public boolean isResizeable() {
		return resizeable;
	}

	public void setResizeable(boolean resizeable) {
		this.resizeable = resizeable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		if(holderWidth > 0 && holderHeight > 0 && mediaWidth > 0 && mediaHeight > 0){
			int viewX = 0;
			int viewY = 0;
			int viewWidth;
			int viewHeight;
			if(screenMode == DisplayMode.ORIGINAL_SCALED){
				double holderRatio = (double)holderWidth / holderHeight;
				double videoRatio = (double)mediaWidth / mediaHeight;
				// Fits the video inside the holder while keeping its aspect. A 1280x720 holder
				// (ratio 1.78) with a 640x480 video (ratio 1.33) takes the narrower branch: height
				// 720, width round(640/480*720) = 960, centred with viewX (1280-960)/2 = 160. A
				// 1920x800 video (ratio 2.4) instead gets width 1280, height 533 and viewY
				// (720-533)/2 = 93 by integer division.
				if(videoRatio < holderRatio){			
					viewWidth = (int)Math.round((double)mediaWidth / mediaHeight * holderHeight);
					viewHeight = holderHeight;
					viewX = Math.round((holderWidth - viewWidth)/2);
				}else{
					viewWidth = holderWidth;
					viewHeight = (int)Math.round((double)mediaHeight / mediaWidth * holderWidth);
					viewY = Math.round((holderHeight - viewHeight)/2);
				}
			}else if(screenMode == DisplayMode.SCALED_NOASPECT){
				viewHeight = holderHeight;
				viewWidth = holderWidth;
			}else if(screenMode == DisplayMode.ORIGINAL_UNSCALED){
				viewHeight = mediaHeight;
				viewWidth = mediaWidth;
			}else{
				viewWidth = 1;
				viewHeight = 1;
			}
			// The centring offsets plus the caller's offsets become margins, so the parent must be
			// a RelativeLayout and the view's params must already be set.
			RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) getLayoutParams();
			lP.leftMargin = viewX + addOffsetX;
			lP.topMargin = viewY + addOffsetY;
			setLayoutParams(lP);
			setMeasuredDimension(viewWidth, viewHeight);
		}else{
			setMeasuredDimension(holderWidth, holderHeight);
		}
	}
	
	public void setScreenMode(DisplayMode paraScreenMode){
		screenMode = paraScreenMode;
	}
	
	@Override
	public void pause(){
		super.pause();
		if(sListener != null){sListener.onPause();}
	}
	
	@Override
	public void start(){
		super.start();
		if(sListener != null){sListener.onPlay();}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Only gaining window focus is reported.
		if(hasFocus && sListener != null){sListener.onFocus();}
	}

}
