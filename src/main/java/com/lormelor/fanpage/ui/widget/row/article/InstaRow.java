/*
 * Renders an embedded social post inside a WebView row by building an HTML page around the post
 * URL and an optional caption. The inflated view is cached in mView. Later getView calls reuse
 * that same WebView and only resume its timers and JavaScript instead of reloading the page.
 * cleanView drops the cache, so the next call rebuilds the page from scratch.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormelor.fanpage.R;

public class InstaRow extends ArticleAbstractRow {
	
	String mUrl;
	String mCaption;
	View mView;

	public InstaRow(String url, String caption) {
		mUrl = url;
		mCaption = caption;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
		// Reusing the cached view avoids another loadDataWithBaseURL, which would reload the embed
		// each time the row is bound. resumeTimers and onResume restart the WebView and its
		// JavaScript timers if they were paused.
		if(mView != null) {
			WebView webView = (WebView)mView.findViewById(R.id.webView);
			webView.resumeTimers();
			webView.onResume();
			webView.getSettings().setJavaScriptEnabled(true);
			return mView;
		}
	
		mView = inflater.inflate(R.layout.listitem_article_insta, null);
		
		WebView webView = (WebView)mView.findViewById(R.id.webView);
        // Returning true consumes every touch, so the embedded page never receives scrolls or
        // taps.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
		StringBuilder sb = new StringBuilder();
        sb.append("<html><head><script async defer src='//platform.instagram.com/en_US/embeds.js'></script></head><body>");        
        sb.append("<blockquote class='instagram-media'");
        // The captioned attribute is added only when a caption exists. A null caption gives an
        // uncaptioned embed with empty link text.
        if(mCaption != null) {
        	sb.append(" data-instgrm-captioned");
        }
        sb.append(" style='width:-webkit-calc(100% - 2px); width:calc(100% - 2px); margin:0 auto;'>");
        sb.append("<a style='color:#c9c8cd; font-family:Arial,sans-serif; font-size:14px; font-style:normal; font-weight:normal; line-height:17px; text-decoration:none;' href='");
        if(mUrl != null) {
        	// The URL is HTML-escaped because it goes into an attribute, and the caption is
        	// escaped because it goes into element text. A null URL leaves the href empty.
        	sb.append(TextUtils.htmlEncode(mUrl));
        }
        sb.append("' target='_blank'>");
		if(mCaption != null) {
			sb.append(TextUtils.htmlEncode(mCaption));
		}
        	
        sb
        	.append("</a>")
        	.append("</p>")        
        	.append("</blockquote>");
        sb.append("</body></html>");

        
        webView.getSettings().setJavaScriptEnabled(true);
        // The http base URL resolves the protocol-relative script src in the head to an http
        // address.
        webView.loadDataWithBaseURL("http://instagram.com", sb.toString(), "text/html", "utf-8", null);
		return mView;
	}

	@Override
	public void onTapped() {

	}

	@Override
	public boolean isTappable() {
		return false;
	}
	
	@Override
	public void cleanView() {
		mView = null;
	}

}
