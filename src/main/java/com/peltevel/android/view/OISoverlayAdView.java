package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.utils.OIShttp;

import java.net.URI;

/**
 * Webview to host an overlay ad
 * 
 */
public class OISoverlayAdView extends WebView {
	
	private OISwebViewClient 		client;							// client of the webview
	private TouchListener			tListener;						// click events
	

	/**
	 * Standard constructor for webview
	 * 
	 * @param context 		The affected context
	 */
	public OISoverlayAdView(Context context)  {
		super(context);
		this.init();
	}	
	
	
	/**
	 * Event listener for OISoverlayAdView
	 * 
	 */
	public interface TouchListener {
		public void onTouch();
	}	
	
	/**
	 * Sets listener for clicks on the overlay
	 * 
	 * @param listener			The listener
	 */
	public void setTouchListener(TouchListener listener) {
		this.tListener = listener;
	}	
		
	/**
	 * Init on startup
	 */
	private void init() {
		// hide standard scroll bars
		this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
				
		// make transparent (alpha for older devices)
		this.setBackgroundColor(0x00000000);	
		this.setBackgroundDrawable(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				View.class.getMethod("setLayerType", int.class, Paint.class).invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
			} catch (Exception e) {}
		}
		
		// no padding
		this.setPadding(0,0,0,0);	
		this.setId(222);	
		
		// manage settings of webkit
		WebSettings webSettings = this.getSettings();		
		webSettings.setJavaScriptEnabled(true);				// allow js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(false);
		// Overview mode and wide viewport are off, so content is laid out at its own width instead
		// of zoomed out.
		webSettings.setUseWideViewPort(false);
	
		// client
		client = new OISwebViewClient();
			
		// manage mechanics
		this.setWebViewClient(client);
		// A clickable view keeps touches on the overlay from reaching the parent.
		this.setClickable(true);	// avoid touches on parent
		// Stays hidden until show is called.
		this.setVisibility(View.GONE);	
	}
	
	/**
	 * Shows the overlay ad
	 * 
	 * @param file				URI to the resource/script
	 * @param type				StaticResource/HTMLResource/IFrameResource
	 * @param mime 				The mime type 
	 */
	public void show(String file, String type, String mime) {
		String data = file;
	
		if (type.equals("StaticResource")) {
			try {
				// A StaticResource that parses as a URI is shown as an image; anything else is
				// treated as inline markup or script.
				URI url = new URI(file);
				data = url.toString(); 
			} catch (Exception e) {
				// A JavaScript mime type is wrapped in a script tag; other content is inserted
				// into the body as is.
				if (!mime.startsWith("application/x-javascript"))
					data = "<html><head></head><body style=\"margin: 0px; padding: 0px;\">" + file + "</body></html>";
				else  
					data = "<html><head></head><body style=\"margin: 0px; padding: 0px;\"><script type='text/javascript'>" + file + "</script></body></html>";
				type = "HTMLResource";
			}
		}
		
		try {			
			if (type.equals("StaticResource")) {
				String placeholderized = OIShttp.setPlaceholder(data);				
				data = "<html><body style=\"margin:0px; padding:0px;\"><img src=\"" + TextUtils.htmlEncode(placeholderized) + "\" "
								+ " style=\"width:100%; height:100%;\"></body></html>";
				this.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
			}
			else if (type.equals("HTMLResource")) {
				this.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
			}
			else if (type.equals("IFrameResource")) {
				String placeholderized = OIShttp.setPlaceholder(data);
				this.loadUrl(placeholderized);
			}
		} catch (Exception e) {
			// Overwritten right after by VISIBLE, so the view is shown even when loading fails.
			this.setVisibility(View.GONE);
		}
		
		this.setVisibility(View.VISIBLE);		
	}
	
	
	/**
	 * Places the overlay to the upper or lower part of the player
	 * 
	 * @param fullWidth			The width of the player
	 * @param fullHeight		The height of the player
	 * @param adWidth			Wanted ad width
	 * @param adHeight			Wanted ad height
	 * @param target			Place at "top" or "bottom"
	 */
    public void placeTo(int fullWidth, int fullHeight, int adWidth, int adHeight, String target) {    	
		// Target height is a fifth of the player, e.g. 1080 gives 216.
		double h = (int)Math.round((double)fullHeight/(double)5);
		double stretchFactor = h/(double)adHeight;
		double stretchFactorWidth = (double)fullWidth/(double)adWidth;
		
		// Takes the smaller factor so the ad fits both ways. Example: player 1920x1080, ad 728x90
		// gives h=216 and factor 2.4 against 2.637, so 1747x216. adWidth or adHeight of zero
		// divides to infinity.
		if (!(stretchFactor < stretchFactorWidth))
			stretchFactor = stretchFactorWidth;
		
		adWidth = (int)Math.round(adWidth*stretchFactor);
		adHeight = (int)Math.round(adHeight*stretchFactor);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
		
		params.leftMargin = (int)Math.round(((double)(fullWidth-adWidth)/(double)2));
		// Default is bottom-aligned; any target other than "top" counts as bottom.
		params.topMargin  = fullHeight-adHeight;
		if (target.equals("top"))
			params.topMargin = 0;
		
		this.setLayoutParams(params);  
    }	
	
	/**
	 * Listen to touches
	 */	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if(event.getAction() == MotionEvent.ACTION_UP){	
	    	if (tListener != null)
	    		tListener.onTouch();
	    }
	    // Consumes every touch; only touch up notifies.
	    return true;
	}
	
	@Override 
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pEvent) {
		// Consumes all key presses while focused, including back.
		return true;
	}	
	
}
