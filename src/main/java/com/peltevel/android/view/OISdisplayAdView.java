/*
 * A WebView that renders a display ad with a transparent background, JavaScript turned on, and no
 * scrollbars, zoom or caching. It owns the client that handles page loads and exposes it through
 * getClient, so callers can attach a listener. The view starts hidden; placeTo sizes it inside a
 * RelativeLayout parent, and close blanks its content and hides it again.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class OISdisplayAdView extends WebView {

	public interface TouchListener{
		public void onTouch();
	}
	
	private OISdisplayWebViewClient client;
	
	public OISdisplayAdView(Context c){
		super(c);
        init();
    }
	
	public OISdisplayWebViewClient getClient(){
		return client;
	}
	
	private void init(){
		client = new OISdisplayWebViewClient();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
		setBackgroundColor(Color.TRANSPARENT);
		setBackgroundDrawable(null);
		// setLayerType is called by reflection because it exists only from Honeycomb on; software
		// layering is requested, and any failure is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			try{
				View.class.getMethod("setLayerType", int.class, Paint.class).invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
	        }catch(Exception ignore){}
		}		
		setPadding(0,0,0,0);
		setId(222);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        // Returning true marks every console message from the page as handled.
        class OISwebChromeClient extends WebChromeClient {
           public boolean onConsoleMessage(ConsoleMessage cm) {
               return true;
           }
        }
        setWebChromeClient(new OISwebChromeClient());
        setWebViewClient(client);
        setClickable(true);
        setVisibility(View.GONE);
	}
	
	/**
	 * Sets a fresh width-by-height box whose left edge sits at the parent's left and whose top
	 * sits topMargin pixels down.
	 */
	public void placeTo(int width, int height, int topOffset, int topMargin, boolean viewStyleStatic){
        RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(width, height);
        lP.leftMargin = 0;
        lP.topMargin = topMargin;
        setLayoutParams(lP); 
	}

	public void close(){
		// A view that is already hidden is left untouched, so repeated close calls do nothing.
		if(getVisibility() != GONE){
			clearView();
			clearCache(true);
			clearHistory();
			clearFocus();
			setVisibility(GONE);
		}
	}
	
}
