/*
 * Embeds one tweet in a WebView by loading a small HTML page with a tweet blockquote and the
 * platform's widgets script. The row caches its inflated view in mView and returns it on every
 * later getView, ignoring oldView, so the page loads once. cleanView drops the cache, so the next
 * getView inflates and loads the page again. When mConversation is false, the blockquote asks for
 * the tweet without its conversation thread.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormelor.fanpage.R;

public class TwitterRow extends ArticleAbstractRow {
	String mUrl;
	boolean mConversation;
    /**
     * Root view owned by this row and kept apart from the list's recycling.
     */
    View mView;

	public TwitterRow(String url, boolean conversation) {
		super();
		
		mUrl = url;
        mConversation = conversation;
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {}

	@Override
	public View getView(LayoutInflater inflater, View oldView, ViewGroup container, boolean hidden) {
        if (mView != null) {
            WebView webView = ((WebView) mView.findViewById(R.id.webView));
            // Resumes timers and the WebView before a cached view is reused; resumeTimers acts on
            // every WebView in the process.
            webView.resumeTimers();
            webView.onResume();
            webView.getSettings().setJavaScriptEnabled(true);

            return mView;
        }

        mView = inflater.inflate(R.layout.listitem_article_twitter, null);
        WebView webView = (WebView) mView.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL(baseUrl(), embedHtml(), "text/html",
                "utf-8", null);

        return mView;
	}

	/** The page that embeds the post, loaded in the row's WebView. */
	protected String embedHtml() {
        StringBuilder html = new StringBuilder();
		html.append("<html><body><blockquote class=\"twitter-tweet\"");
		if (!mConversation) {
            html.append(" data-conversation=\"none\"");
        }
        html.append("><a href=\"")
            .append(TextUtils.htmlEncode(String.valueOf(mUrl)))
            .append("\"></a></blockquote><script src=\"//platform.twitter.com/widgets.js\" " +
            		"charset=\"utf-8\"></script></body></html>");
        return html.toString();
	}

	/** The base URL of the embedding page, which its protocol-relative script resolves against. */
	protected String baseUrl() {
		return "https://platform.twitter.com";
	}

    @Override
    public void cleanView() {
        mView = null;
    }
}
