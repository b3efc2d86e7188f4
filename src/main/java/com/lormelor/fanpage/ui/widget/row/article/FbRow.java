package com.lormelor.fanpage.ui.widget.row.article;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormelor.fanpage.R;

/**
 * Embedded Facebook post kept as a single WebView for this row; list recycling is bypassed.
 */
public class FbRow extends ArticleAbstractRow {
	String mUrl;
	View mView;

	public FbRow(String url) {
		mUrl = url;
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
		// The cached view comes back with timers and JavaScript on, as they may have been paused.
		if (mView != null) {
			WebView webView = (WebView) mView.findViewById(R.id.webView);
			webView.resumeTimers();
			webView.onResume();
			webView.getSettings().setJavaScriptEnabled(true);
			return mView;
		}

		mView = inflater.inflate(R.layout.listitem_article_twitter, null);
		WebView webView = (WebView) mView.findViewById(R.id.webView);

		String html = "<html><body><div id=\"fb-root\"></div>"
				+ "<script async defer src=\"//connect.facebook.net/it_IT/sdk.js#xfbml=1&version=v2.5\"></script>"
				+ "<div class=\"fb-post\" data-href=\"" + TextUtils.htmlEncode(String.valueOf(mUrl))
				+ "\" data-width=\"auto\"></div></body></html>";

		webView.getSettings().setJavaScriptEnabled(true);
		// The HTTPS base URL lets the protocol-relative script source resolve over HTTPS.
		webView.loadDataWithBaseURL("https://www.facebook.com", html, "text/html", "utf-8", null);
		return mView;
	}

	@Override
	public void cleanView() {
		mView = null;
	}
}
