package com.lormelor.fanpage.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.util.UIUtils;

import java.net.URLEncoder;

public class WaShareClickListener implements View.OnClickListener {

	protected String mUrl;
	protected String mTitle;
	
	public WaShareClickListener(Content content) {
		this(content.url, content.title);
	}

	public WaShareClickListener(String url, String title) {
		mUrl = url;
		mTitle = title;
	}
	
	@Override
	public void onClick(final View v) {
		try {
			
			if (mUrl == null || mUrl.isEmpty()) return;
			
			Uri uri = Uri.parse(mUrl);
			// The suffix depends on the query: a URL without one gets ?ref=wha, and one with p=1
			// gets &ref=wha. A null title becomes the text null.
			String text = mTitle + " " + uri.toString()
					+ ((uri.getQuery() == null || uri.getQuery().isEmpty())
							? "?ref=wha" : "&ref=wha");
			
			try {
				// URLEncoder form-encodes the whole text, so spaces become + and the URL's ? and &
				// are escaped inside the text parameter.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text="
						+ URLEncoder.encode(text)));
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				v.getContext().startActivity(i);
			} catch (Exception e) {
				UIUtils.showAlertDialog(v.getContext(), "Errore", "Impossibile aprire il contenuto");
				return;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
