/*
 * Click listener that shares a stored url and title through Facebook: an ACTION_SEND intent aimed
 * at the Facebook app package when it is installed, otherwise a browser view of the web share page
 * with the url encoded into its query string.
 */
package com.lormelor.fanpage.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormelor.fanpage.util.UIUtils;

import java.net.URLEncoder;

/**
 * Shares to the Facebook app if it is installed, otherwise opens the web share page.
 */
public class FbShareClickListener implements View.OnClickListener {

	protected String mUrl;
	protected String mTitle;

	public FbShareClickListener(String url, String title) {
		mUrl = url;
		mTitle = title;
	}

	@Override
	public void onClick(View v) {
		try {
			// With no url there is nothing to share, so the click is ignored.
			if (mUrl == null) return;

			Intent intent;
			if (UIUtils.appInstalledOrNot(v.getContext().getPackageManager(), "com.facebook.katana")) {
				// The Facebook app takes only the link from the shared text.
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
				intent.putExtra(Intent.EXTRA_TEXT, mUrl);
				intent.setPackage("com.facebook.katana");
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(mUrl, "UTF-8")));
			}
			v.getContext().startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
