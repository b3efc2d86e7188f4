/*
 * Row that reuses TwitterRow's embedding with its own HTML, in which the Facebook JavaScript SDK
 * renders the post at mUrl.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.text.TextUtils;

/**
 * Embedded Facebook post, kept as a single WebView for this row like a tweet's.
 */
public class FbRow extends TwitterRow {

	public FbRow(String url) {
		super(url, false);
	}

	@Override
	protected String embedHtml() {
		return "<html><body><div id=\"fb-root\"></div>"
				+ "<script async defer src=\"//connect.facebook.net/it_IT/sdk.js#xfbml=1&version=v2.5\"></script>"
				+ "<div class=\"fb-post\" data-href=\"" + TextUtils.htmlEncode(String.valueOf(mUrl))
				+ "\" data-width=\"auto\"></div></body></html>";
	}

	@Override
	protected String baseUrl() {
		return "https://www.facebook.com";
	}
}
