/*
 * Handles page events and link clicks for a WebView. When a page finishes, it notifies an optional
 * listener, makes the view's background transparent and, on newer platform levels, sets the view's
 * layer type by reflection. Links with a tel or sms scheme are handed to dialer and messaging
 * activities started from OISmodel's context, and any other URL loads in the view as usual.
 */
package com.peltevel.android.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevel.android.model.OISmodel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OISvpaidWebViewClient extends WebViewClient
{
	public interface ClientListener
	{
		public void onFinish();
	}
	
	private ClientListener cListener;
	
	public void setClientListener( ClientListener cListener )
	{
		this.cListener = cListener;
	}
	
	@Override
	public void onPageFinished( WebView view, String url )
	{
		super.onPageFinished(view, url);
		// The listener is optional; with none set, only the background and layer changes run.
		if( null != this.cListener )
		{
			this.cListener.onFinish();
		}
		view.setBackgroundColor(Color.TRANSPARENT);
		// Set web view to software layer 
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB )
		{
			this.setLayerType(view);
		}
	}
	
	private void setLayerType(WebView view)
	{
		try {
			// The method is looked up by reflection, so the class builds against platforms that
			// lack it; if it is absent, NoSuchMethodException is swallowed and the layer is left
			// unchanged.
			Method setLayerType = view.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
			setLayerType.invoke(view, 1, null);
		} catch (NoSuchMethodException e) {

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Tel and sms links return true, so the WebView never loads them, even when no activity
		// can handle the intent and the exception is ignored.
		if( Uri.parse(url).getScheme().equals("tel") )
		{
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL);
	    		intent.setData(Uri.parse(url));
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		OISmodel.getContext().startActivity(intent);
			}catch( android.content.ActivityNotFoundException anfe )
			{
				// Fail silenty, just don't connect
			}
			return true;
		}
		else if( Uri.parse(url).getScheme().equals("sms") )
		{
			try{
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	        
	            //SMS address and message parsing
	            String address = null;
	            String smsBody = null;
	            // The URL is split at the first '?'. For sms:123?body=hi the address is 123 and
	            // the body extra is hi; with no '?', everything after sms: is the address. Only a
	            // query that starts with body= sets the body extra.
	            int urlParmIndex = url.indexOf('?');
	            if( -1 == urlParmIndex )
	            {
	            	address = url.substring("sms:".length());
	            } else {
	            	address = url.substring("sms:".length(), urlParmIndex);
	            	String parms = url.substring(urlParmIndex + "?".length());
	                if( parms.startsWith("body=") )
	                {
	                	smsBody = parms.substring("body=".length());
	                	intent.putExtra("sms_body", smsBody); 
	                }
	            }
	        
	            //Prefix the destination phone number with "sms:"
	            Uri smsUri = Uri.parse("sms:" + address);
	            intent.setData(smsUri);
	            intent.putExtra("address", address);
	            intent.setType("vnd.android-dir/mms-sms");
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
	            OISmodel.getContext().startActivity(intent);
	        }catch( android.content.ActivityNotFoundException anfe )
			{
				// Fail silenty, just don't connect
			}
			return true;
		}
		
		return false;
	}
	
}
