/*
 * Static entry point that builds a fresh converter on every call, so no state carries over between
 * conversions.
 */
package com.lormelor.fanpage.util;

import android.text.Spanned;

/**
 * Like android.text.Html.fromHtml, but links become HtmlToSpannedConverter.ImprovedURLSpan,
 * which keep all the attributes of their tag.
 */
public final class Html {

	private Html() {
	}

	public static Spanned fromHtml(String source) {
		return new HtmlToSpannedConverter(source).convert();
	}
}
