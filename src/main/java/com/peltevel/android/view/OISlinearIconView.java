package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.peltevel.android.model.OISvast2;
import com.peltevel.android.model.OISvpaidInterface;
import com.peltevel.android.utils.OIShttp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Webview to host an icon of a linear ad
 */
public class OISlinearIconView extends WebView {

	/**
	 * Set through setIcon; loadResource and loadHighlightResource do nothing while it is null, and
	 * touch callbacks pass it through as is, possibly null.
	 */
	private OISvast2.SClinearIcon		icon;							// container for the clinear icon
	private OISvpaidWebViewClient 		client;							// client of the webview
	/**
	 * Only the first loadResource builds the page; later calls swap the image source in place, so
	 * this flag must stay true once the page exists.
	 */
	private boolean						iconIsLoaded = false;
	private FinishListener 				fListener;
	private TouchListener 				tListener;
	
	/**
	 * Standard constructor for webview
	 * 
	 * @param context 		The affected context
	 */
	public OISlinearIconView(Context context)  {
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
				
		// make transparent (alpha for older devices)
		this.setBackgroundColor(0x00000000);	
		this.setBackgroundDrawable(null); 				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// Called reflectively so the class still loads on API levels without setLayerType;
				// software layering is what lets the transparent background show through. Any
				// failure is ignored.
				View.class.getMethod("setLayerType", int.class, Paint.class).invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
			} catch (Exception e) {}
		}		
		
		// no padding
		this.setInitialScale(50);
		this.setPadding(0,0,0,0);	
		this.setId(333);	
		
		// manage settings of webkit
		WebSettings webSettings = this.getSettings();		
		webSettings.setJavaScriptEnabled(true);				// allow js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadsImagesAutomatically(true);		
	
		// client
		client = new OISvpaidWebViewClient();
		// The finish listener is notified before scaling is triggered, so it may run while the
		// image is still unscaled.
		client.setClientListener(new OISvpaidWebViewClient.ClientListener() {			
			public void onFinish() {
				if (fListener != null) {
					fListener.onFinish();
				}				
				// scaleAd is defined by the script inlined in loadResource; pages loaded otherwise
				// would not have it.
				onLoadFinish();
			}			
		});				
		
		// swallow javascript console messages
		class OISWebChromeClient extends WebChromeClient {
			/**
			 * Returning true marks the message as handled, so page console output is dropped.
			 */
			public boolean onConsoleMessage(ConsoleMessage cm) {
			    return true;
			}
		}
		this.setWebChromeClient(new OISWebChromeClient());	
		
		// manage mechanics
		this.setWebViewClient(client);
	}
	
	/**
	 * Called on finished loading
	 */
	private void onLoadFinish() {
		// scale the image
		this.loadUrl("javascript:scaleAd();");	
	}
	

	/**
	 * Sets the linear icon which should be represented
	 * 
	 * @param icon		The linear icon
	 */
	public void setIcon(OISvast2.SClinearIcon icon) {
		this.icon = icon;
	}	
	
	/**
	 * Add listener to webview, detects touches and notifies the touch listener
	 */
	private void addListener() {
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (tListener != null) {
					// Only up and down are forwarded; moves and cancels are swallowed without a
					// callback.
					if(event.getAction() == MotionEvent.ACTION_UP){	
						tListener.onTouchUp(getView(), icon);
					}	
					if(event.getAction() == MotionEvent.ACTION_DOWN){	
						tListener.onTouchDown(getView(), icon);
					}	
				}
			    // Always consumes the event, so parent views never see touches on the icon.
			    return true;
			}
		});	
	}
	
	
	/**
	 * Reads the OISimageScaler.js script for ad scaling
	 * 
	 * @return			The script
	 */
	private String OISimageScalerJS() {		
		// Any read failure yields an empty script, after which the scaleAd calls in the page fail
		// in JavaScript.
		try {			
			StringBuffer 		js = new StringBuffer();
			InputStream 		inputStream = OISvpaidInterface.class.getResourceAsStream("OISimageScaler.js");
			BufferedReader 		reader = new BufferedReader(new InputStreamReader(inputStream));		
			String 				line;
			
			while ((line = reader.readLine()) != null) {
			   // readLine strips line breaks; appending a newline after each line keeps line
			   // comments in the script from swallowing the next line.
			   js.append(line + "\n");
			}			
		
			return js.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}	
	
	/**
	 * Loads the icon
	 */
	public void loadResource() {		
		if (icon != null && icon.resource != null && icon.resource.length() > 0) {			
			String url = OIShttp.setPlaceholder(icon.resource);		
			// The URL is HTML-encoded because it sits inside a double-quoted attribute.
			String data = "<html><head><script type='text/javascript' language='javascript'> "
											+ "var scaleMode = \"scale\"; " + OISimageScalerJS() + "</script></head>"
											+ "<body onresize=\"scaleAd();\" style=\"margin: 0px; padding: 0px;\"><img src=\""+TextUtils.htmlEncode(url)+"\" "
											+ "id=\"ad\" onload=\"scaleAd();\"/></body></html>";									
        if (!iconIsLoaded) {
        	// An empty base URL together with a null history URL loads the page from memory.
        	this.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
        	iconIsLoaded = true;
        }
        else 
        	this.loadUrl("javascript:document.getElementById(\"ad\").src=\""+jsString(url)+"\"");
		}  	
	}
	
	/**
	 * Loads the hi-res icon
	 */
	public void loadHighlightResource() {
		if (icon != null && icon.hiResource != null && icon.hiResource.length() > 0) {
			String url = OIShttp.setPlaceholder(icon.hiResource);
			// Assumes loadResource already built the page; before that, no element with id ad
			// exists.
			this.loadUrl("javascript:document.getElementById(\"ad\").src=\""+jsString(url)+"\"");
		}  	
	}
	
	/**
	 * Encodes a value as the content of a javascript string literal
	 * 
	 * @param value		The value
	 * @return			The encoded value
	 */
	private static String jsString(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// Left-pads the hex to four digits; a char holds at most 16 bits, so it never
				// exceeds four.
				for (int j = hex.length(); j < 4; j++)
					sb.append('0');
				sb.append(hex);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Moves and sets the webview
	 * 
	 * @param x					Target X
	 * @param y					Target Y
	 * @param width				Target width
	 * @param height			Target height
	 */
	public void setDimensions(int x, int y, int width, int height) {
		  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		  // Margins only position the view when its parent is a RelativeLayout.
		  params.leftMargin = x;
		  params.topMargin  = y;
		  this.setLayoutParams(params);  
	}

	/**
	 * Listener for touches
	 */
	public interface TouchListener {
		public void onTouchDown(OISlinearIconView view, OISvast2.SClinearIcon icon);
		public void onTouchUp(OISlinearIconView view, OISvast2.SClinearIcon icon);
	}	
	
	/**
	 * Finish listener
	 */
	public interface FinishListener {
		public void onFinish();
	}
	
	/**
	 * Sets the touch listener
	 */
	public void setTouchListener(TouchListener tListener) {
		this.tListener = tListener;
	}
	
	/**
	 * Sets the finish listener
	 */
	public void setFinishListener(FinishListener fListener) {
		this.fListener = fListener;
	}
	
	/**
	 * Returns this
	 * 
	 * @return					this
	 */
	private OISlinearIconView getView() {
		return this;
	}
}
