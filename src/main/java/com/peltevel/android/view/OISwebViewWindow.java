/*
 * A WebView that takes over the back key while visible: it steps back through its own history, and
 * when no history is left it asks an optional listener to close it.
 */
package com.peltevel.android.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class OISwebViewWindow extends WebView
{
	public interface CloseListener
	{
		public void onClose();
	}
	
	private CloseListener cListener;
	
	public OISwebViewWindow(Context context)
	{
		super(context);
	}
	
	public void setCloseListener( CloseListener cListener )
	{
		this.cListener = cListener;
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if( keyCode == KeyEvent.KEYCODE_BACK && this.getVisibility() == View.VISIBLE ) 
		{
			if( this.canGoBack() )
			{
	       		this.goBack();
			} else {
				if( null != this.cListener )
				{
					this.cListener.onClose();
				}
			}
			// The key is consumed even when no listener is set, so in that case back does nothing.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}        
	}
	
}
