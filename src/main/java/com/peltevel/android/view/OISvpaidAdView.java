package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

/**
 * Hosts a VPAID creative whose page is expected to define SCvpaidInstance.
 */
public class OISvpaidAdView extends WebView {
	
	private OISvpaidWebViewClient 		client;							// client of the webview
	/**
	 * Set on the first page finish and never reset, so later loads resize without waiting.
	 */
	private boolean 					initComplete = false;
	private int 						displayWidth, displayHeight;
	/**
	 * Scripts for the page being loaded, run once it has finished: run at once, they would run in the
	 * document it replaces.
	 */
	private String[]					scriptsOnFinish = new String[0];
	
	String	viewMode = "normal";
	
	/**
	 * Standard constructor for webview
	 * 
	 * @param context 		The affected context
	 */
	public OISvpaidAdView(Context context)  {
		super(context);
		this.init();
	}	
	
	
	
	/**
	 * Click listener of vpaid view
	 * 
	 */
	public interface TouchListener {
		public void onTouch();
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
		// Uses the same id as OISoverlayAdView.
		this.setId(222);	
		
		// manage settings of webkit
		WebSettings webSettings = this.getSettings();		
		webSettings.setJavaScriptEnabled(true);				// allow js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(false);
		
		// Lets the ad start media without a user gesture, on API levels that have this setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);		
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
	
		// client
		client = new OISvpaidWebViewClient();
		client.setClientListener(new OISvpaidWebViewClient.ClientListener() {
			
			/**
			 * Executed when the page has finished loading
			 */
			public void onFinish() {
				onLoadFinish();
			}			
		});				
		
		// manage javascript events, e.g. console.log
		class OISWebChromeClient extends WebChromeClient {
			public boolean onConsoleMessage(ConsoleMessage cm) {
				OISlog.d("JS Console (" + cm.lineNumber() + "): " + cm.message());				
			    return true;
			}
		}
		this.setWebChromeClient(new OISWebChromeClient());	
		
		// manage mechanics
		this.setWebViewClient(client);
		this.setClickable(true);	// avoid touches on parent
		this.setVisibility(OISvpaidAdView.GONE);
	}
	
	/**
	 * Loads the given url into the view
	 * 
	 * @param url				The url
	 */
	public void load(String url) {
		try {
			url = OIShttp.setPlaceholder(url);			
			this.loadUrl(url);
		    // Shown as soon as loading starts, not when it finishes.
		    this.setVisibility(OISvpaidAdView.VISIBLE);	
		} catch (Exception e) {
			this.setVisibility(OISvpaidAdView.GONE);	
			// After destroy this view must not be used again.
			this.destroy();				
		}		
	}
	
	
	/**
	 * Loads the given url, then runs the given "javascript:" urls in its page
	 * 
	 * @param url				The url
	 * @param scripts			The scripts
	 */
	public void loadUrlThenRun(String url, String... scripts) {
		this.scriptsOnFinish = scripts;
		this.loadUrl(url);
	}
	
	/**
	 * Set the size of the player
	 * 
	 * @param width				The width
	 * @param height			The height
	 * @param left				Not used
	 * @param top				Margin to top
	 * @param fullscreen		Is fullscreen
	 */
    public void placeTo(int width, int height, int left, int top, boolean fullscreen) {
		this.displayWidth = width;
		this.displayHeight = height;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		
		params.leftMargin = 0;
		params.topMargin  = top;
		this.setLayoutParams(params);  
		
		// after loading has finished, tell the ad about the new size and view mode
		if (this.initComplete) {					
			viewMode = fullscreen ? "fullscreen" : "normal";		
			this.loadUrl("javascript:SCvpaidInstance.resizeAd(" + String.valueOf(this.displayWidth) + ", " + String.valueOf(this.displayHeight) + ", \"" + viewMode +"\");");	
		}
    }		
    
    /**
     * Closes VPAID ad elements
     */
    public void close() {
    	// Does nothing when already GONE, so repeated calls are harmless.
    	if (this.getVisibility() != OISvpaidAdView.GONE) {
    		this.clearView();
    		this.clearCache(true);
    		this.clearHistory();
    		this.clearFocus();
    		this.setVisibility(OISvpaidAdView.GONE);	
    	}
    }
	

	/**
	 * Executed when the page has finished loading
	 */
	private void onLoadFinish() {
		this.initComplete = true;
		String[] scripts = this.scriptsOnFinish;
		this.scriptsOnFinish = new String[0];
		for (String script : scripts) {
			this.loadUrl(script);
		}
	}
}
