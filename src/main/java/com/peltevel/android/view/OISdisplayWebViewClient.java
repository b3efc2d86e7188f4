/*
 * Handles page events for the display-ad WebView. When a page finishes, it keeps the background
 * transparent and asks for software layering. A loaded resource ending in mraid.js is reported to
 * one listener, and every link navigation is sent to an external activity instead of loading in
 * the view.
 */
package com.peltevel.android.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevel.android.model.OISmodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class OISdisplayWebViewClient extends WebViewClient {
	
	public interface OISdisplayWebViewClientListener{
		public void onMraidTrigger();
	}
	
	private OISdisplayWebViewClientListener listener;
	
	public void setOISdisplayWebViewClientListener(OISdisplayWebViewClientListener paraListener){
		listener = paraListener;
	}
	
	@Override
	public void onPageFinished(WebView view, String url){
		super.onPageFinished(view, url);
		view.setBackgroundColor(Color.TRANSPARENT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(view);
		}
	}
	
	/**
	 * Reflection keeps this running on platforms without setLayerType. A missing method is ignored
	 * silently, and the other reflection errors are only printed.
	 */
	private void setLayerType(WebView v){
		try {
			Method viewSetLayerType = v.getClass().getMethod("setLayerType", new Class[] { int.class, WebView.class });
			viewSetLayerType.invoke(v, new Object[] { 0x1, null }); // 0x1 = WebView.LAYER_TYPE_SOFTWARE
		} catch (NoSuchMethodException e){
			// Fail silently.
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e){
			e.printStackTrace();
		} catch (InvocationTargetException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoadResource(WebView view, String url){
		// Fallback to activate MRAID if the file 'mraid.js' is loaded by the webview
		if(url.toLowerCase(Locale.ENGLISH).endsWith("mraid.js")){
			if(listener != null){
				listener.onMraidTrigger();
			}
		}else{
			super.onLoadResource(view, url);
		}
	}
    
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	    browserIntent.setData(Uri.parse(url));
	    // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
	    // set here.
	    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	        OISmodel.getContext().startActivity(browserIntent);
	    } catch (ActivityNotFoundException e) {
	        e.printStackTrace();
	    }
	    // Returning true stops the WebView from loading the URL itself, even when no activity
	    // could handle it.
	    return true;
	}
	
}
