package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class OISlinearImageView extends WebView {
	/**
	 * Same transparent WebView setup as the icon view, but with caching turned off.
	 */
	private OISvpaidWebViewClient 		client;							// client of the webview
	private TouchListener 				tListener;						// sending interaction events if needed
	private boolean						resizeable = true;
	
	/**
	 * Standard constructor for webview
	 * 
	 * @param context 		The affected context
	 */
	public OISlinearImageView(Context context)  {
		super(context);
		this.init();
		this.addListener();
	}	
	
	/**
	 * Initiate at startup
	 */
	private void init() {
		// hide standard scroll bars
		this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);		

		// make transparent
		this.setBackgroundColor(0x00000000);	
		this.setBackgroundDrawable(null);	
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Reflective call keeps older API levels working; errors are ignored.
				View.class.getMethod("setLayerType", int.class, Paint.class).invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
			} catch (Exception e) {}
		}
		
		// no paddings
		this.setPadding(0, 0, 0, 0);
		this.setId(444);
	
		// enable js and disable cache
		WebSettings webSettings = this.getSettings();				
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		
		// event listeners for webkit
		client = new OISvpaidWebViewClient();
		client.setClientListener(new OISvpaidWebViewClient.ClientListener() {
			
			/**
			 * Executed on finished loading for linear image
			 */
			public void onFinish() {
				onLoadFinish();
			}
			
		});				
		
		// js console
		class OISWebChromeClient extends WebChromeClient {
			/**
			 * Swallows all page console messages.
			 */
			public boolean onConsoleMessage(ConsoleMessage cm) {
			    return true;
			}
		}
		this.setWebChromeClient(new OISWebChromeClient());	
		
		// bind client to webview
		this.setWebViewClient(client);
	}
	
	/**
	 * Executed when banner load is finished
	 */
	private void onLoadFinish() {
		// execute size of image
		this.loadUrl("javascript:scaleAd();");	
	}

	/**
	 * Add listener which notifies the touch listener on touch up
	 */
	private void addListener() {
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // Only touch up notifies; every event is consumed, so parents get none.
			    if(event.getAction() == MotionEvent.ACTION_UP){	
			    	if (tListener != null)
			    		tListener.onTouch();
			    	
			    }
			    return true;
			}
		});		
	}	
	
	
	/**
	 * Dimensions of the linear image
	 * 
	 * @param x				Target width
	 * @param y				Target height
	 * @param width			Not used
	 * @param height		Margin to top
	 */
	public void setDimensions(int x, int y, int width, int height) {
		  // The flag starts true and is never changed in this class, so every call applies.
		  if (resizeable) {
			  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(x, y);
	
			  params.leftMargin = 0;
			  params.topMargin  = height;
			  this.setLayoutParams(params);  
		  }
	}

	
	public interface TouchListener {
		public void onTouch();
	}
	
	/**
	 * Adds a listener for user interaction (click on image)
	 * 
	 * @param listener
	 */
	public void setTouchListener(TouchListener listener) {
		this.tListener = listener;
	}
}
