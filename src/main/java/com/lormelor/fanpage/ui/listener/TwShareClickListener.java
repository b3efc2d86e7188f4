/*
 * Shares a URL to twitter in up to three steps. First it tries an ACTION_SEND aimed at the twitter
 * app package, if the package manager finds an activity for it. Otherwise it uses an ACTION_VIEW
 * of the web share page with the URL encoded as a query parameter, and as a last resort a plain
 * ACTION_SEND of the raw URL. A null URL makes the click do nothing, and exceptions while starting
 * are printed.
 */
package com.lormelor.fanpage.ui.listener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.lormelor.fanpage.api.model.Content;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class TwShareClickListener implements View.OnClickListener {

	protected String mTitle;
	protected String mUrl;
	
	public TwShareClickListener(Content content) {
		this(content.url, content.title);
	}

	public TwShareClickListener(String url, String title) {
		mTitle = title;
		mUrl = url;
	}
	
	@Override
	public void onClick(final View v) {
		try {
			if (mUrl != null) {
				// First try twitter app
				Intent tweetIntent = new Intent(Intent.ACTION_SEND);
				tweetIntent.setType("text/plain");
				// The text is the title, a space, the URL, then a fixed via suffix. A null title
				// is concatenated as the word null.
				tweetIntent.putExtra(Intent.EXTRA_TEXT, mTitle
						+ " "
						+ mUrl + " via @fanpage");
				tweetIntent.setPackage("com.twitter.android");

				PackageManager packManager = v.getContext()
						.getPackageManager();
				List<ResolveInfo> list = packManager.queryIntentActivities(
						tweetIntent, 0);

				boolean resolved = false;
				if (list != null && !list.isEmpty()) {
					resolved = true;
				} else {
					// Try browsing. Put the adress in the url
					tweetIntent = new Intent();
					try {
						tweetIntent.setData(Uri
								.parse("https://twitter.com/share?url="
										+ URLEncoder.encode(mUrl, "UTF-8")));
						tweetIntent.setAction(Intent.ACTION_VIEW);
						resolved = true;
					} catch (UnsupportedEncodingException e) {
						// Do nothing
					}
				}

				// Reached only if encoding threw, in which case the half-built view intent is
				// replaced.
				if (!resolved) {
					tweetIntent = new Intent();
					tweetIntent.setData(Uri.parse(mUrl));
					tweetIntent.setAction(Intent.ACTION_SEND);
				}
				v.getContext().startActivity(tweetIntent);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
