/*
 * Builds and shows a share popup anchored on the clicked view, with one row per target: an
 * optional whatsapp row, then rows labelled for facebook and twitter, then a generic chooser row.
 * Each row wraps its own click listener built from the same URL and title, and only the generic
 * ShareClickListener receives the header. Showing the popup dims the container's foreground and
 * fades the clicked view, and the dismiss listener undoes both.
 */
package com.lormelor.fanpage.ui.listener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.widget.QuickAction;
import com.lormelor.fanpage.ui.widget.row.article.ShareRow;
import com.lormelor.fanpage.util.UIUtils;

public class PopupShareClickListener implements View.OnClickListener {

	protected String mUrl;
	protected String mTitle;
	protected String mHeader;
	
	protected FrameLayout mFragmentContainer;
	protected LayoutInflater mLayoutInflater;

	public PopupShareClickListener(Content content, LayoutInflater layoutInflater,
			FrameLayout fragmentContainer, String header) {
		this(content.url, content.title, layoutInflater, fragmentContainer, header);
	}

	public PopupShareClickListener(String url, String title, LayoutInflater layoutInflater,
			FrameLayout fragmentContainer, String header) {
		mUrl = url;
		mTitle = title;
		mLayoutInflater = layoutInflater;
		mFragmentContainer = fragmentContainer;
		mHeader = header;
	}
	
	@Override
	public void onClick(final View v) {
		ViewGroup quickActionGroup;
		RelativeLayout quickActionLayout = (RelativeLayout) mLayoutInflater
				.inflate(R.layout.share_container, null);

		quickActionGroup = (ViewGroup) quickActionLayout.findViewById(R.id.subtopics_container);

		ShareRow row;

		// 1) Init the layout, adding rows

		// Whatsapp
		int i = 4;
		// The whatsapp row is added only when UIUtils.appInstalledOrNot returns true for that
		// package name; otherwise the count drops by one.
		if (UIUtils.appInstalledOrNot(v.getContext().getPackageManager(),
				"com.whatsapp")) {
			row = new ShareRow(v.getContext(), mTitle, mUrl,
					R.drawable.whatsapp_s, "Condividi su whatsapp",
					new WaShareClickListener(mUrl, mTitle), false);
			quickActionGroup.addView(row.getView(mLayoutInflater, null, null));
		} else {
			i--;
		}

		// Facebook
		row = new ShareRow(v.getContext(), mTitle, mUrl, R.drawable.facebook_s,
				"Condividi su facebook", new FbShareClickListener(mUrl, mTitle), false);
		quickActionGroup.addView(row.getView(mLayoutInflater, null, null));

		// Twitter
		row = new ShareRow(v.getContext(), mTitle, mUrl, R.drawable.twitter_s,
				"Condividi su twitter", new TwShareClickListener(mUrl, mTitle), false);
		quickActionGroup.addView(row.getView(mLayoutInflater, null, null));
				
		// Share other
		row = new ShareRow(v.getContext(), mTitle, mUrl, R.drawable.share_s,
				"Condividi", new ShareClickListener(mUrl, mTitle, mHeader), true);
		quickActionGroup.addView(row.getView(mLayoutInflater, null, null));

		//2) Show the QuickAction widget with some little animation

		PopupWindow.OnDismissListener myOnDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mFragmentContainer.getForeground().setAlpha(0);
				v.setAlpha(1f);
			}
		};
        
        QuickAction quickAction =  new QuickAction(v.getContext(),
                R.style.PopupAnimation, quickActionLayout, quickActionLayout,
                myOnDismissListener, i);
		quickAction.show(v);
		mFragmentContainer.getForeground().setAlpha(180);
		// The anchor fades to 0.2 here, further than FollowClickListener's 0.5. The dismiss
		// listener resets it to 1.
		v.setAlpha(0.2f);
	}

}
