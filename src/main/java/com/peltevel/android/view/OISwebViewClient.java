/*
 * Forwards page start and finish events from a WebView to an optional listener after the default
 * handling, and leaves every URL to load in the view itself.
 */
package com.peltevel.android.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OISwebViewClient extends WebViewClient
{
	public interface ClientListener
	{
		public void onStart();
		public void onFinish();
	}
	
	private ClientListener cListener;
	
	public void setClientListener( ClientListener cListener )
	{
		this.cListener = cListener;
	}
	
	@Override
	public void onPageStarted( WebView view, String url, Bitmap favicon )
	{
		super.onPageStarted(view, url, favicon);
		if( null != this.cListener )
		{
			this.cListener.onStart();
		}
	}
	
	@Override
	public void onPageFinished( WebView view, String url )
	{
		super.onPageFinished(view, url);
		if( null != this.cListener )
		{
			this.cListener.onFinish();
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading( WebView view, String url )
	{
		// Returning false lets the WebView load each link in place instead of passing it to
		// another app.
		return false;
	}
	
}
