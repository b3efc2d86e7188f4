/*
 * Opens the system chooser for a plain-text ACTION_SEND that carries the title as subject and the
 * URL as text, with mHeader as the chooser title. Any exception is printed and the click otherwise
 * does nothing.
 */
package com.lormelor.fanpage.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormelor.fanpage.api.model.Content;

public class ShareClickListener implements View.OnClickListener {

	protected String mTitle;
	protected String mUrl;
	protected String mHeader;
	
	public ShareClickListener(Content content, String header) {
		// Content must be non-null. Its url and title are copied into fields once, so later
		// reassignments on the Content object are not seen.
		this(content.url, content.title, header);
	}

	public ShareClickListener(String url, String title, String header) {
		mTitle = title;
		mUrl = url;
		mHeader = header;
	}
	
	@Override
	public void onClick(View v) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain"); 
			Uri uri = Uri.parse(mUrl);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle); 
			sendIntent.putExtra(Intent.EXTRA_TEXT, uri.toString() );
			
			v.getContext().startActivity(Intent.createChooser(sendIntent, mHeader));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
