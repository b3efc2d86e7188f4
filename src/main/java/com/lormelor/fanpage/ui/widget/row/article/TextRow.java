/*
 * Turns an HTML fragment into a Spannable and shows it in a TextView whose link clicks are routed
 * by this row. The constructor and appendText both rebuild the Spannable: Html.fromHtml parses the
 * markup, then RichTextUtils.replaceAll swaps each ImprovedURLSpan for a FanpageContentLinkSpan. A
 * link click opens an article or topic fragment, hands "youmedia" links to UIUtils, or opens the
 * URL externally, depending on the site pattern and the anchor's data attributes. Every touch on
 * the text is also fed to the shared GestureDetector, and getView sets the current Spannable on
 * every call.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.conf.Config;
import com.lormelor.fanpage.ui.ArticleFragment;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.TopicFragment;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.Html;
import com.lormelor.fanpage.util.HtmlToSpannedConverter;
import com.lormelor.fanpage.util.RichTextUtils;
import com.lormelor.fanpage.util.UIUtils;

import java.util.regex.Matcher;

import org.xml.sax.Attributes;

public class TextRow extends ArticleAbstractRow {
    /**
     * Stored in each Tag and checked in getView before a view is recycled.
     */
    public static final String ROW_NAME = "TextRow";

	private class Tag {
		public String id;
		public ViewHolder viewHolder;
	}

	private static class ViewHolder {
		public TextView textView;
	}

	Context mContext;
	String mHtmlText;
	Spannable mSpannableText;
	/**
	 * Shared detector that sees every touch on the text, so gestures still reach it while links
	 * handle taps.
	 */
	GestureDetector mGestureDetector;

	public TextRow(Context context, GestureDetector detector, String item) {
		super();

		mContext = context;
		mGestureDetector = detector;
		mHtmlText = item;

		updateSpannable();
	}

	/**
	 * Concatenates raw HTML and reparses the whole string, so a tag split across two calls is
	 * parsed as one; views already bound show the old text until getView runs again.
	 */
	public void appendText(String text) {
		mHtmlText += text;
		updateSpannable();
	}

	/**
	 * Parses mHtmlText from scratch and replaces every ImprovedURLSpan in the result, so onClick
	 * can later read data-origin and data-id from the kept attributes.
	 */
	private void updateSpannable() {
		mSpannableText = RichTextUtils.replaceAll(Html.fromHtml(mHtmlText),
                HtmlToSpannedConverter.ImprovedURLSpan.class,
                new URLSpanConverter());
	}
	
	/**
	 * Builds each replacement span from the old span's attributes only.
	 */
	class URLSpanConverter implements RichTextUtils.SpanConverter<HtmlToSpannedConverter.ImprovedURLSpan, FanpageContentLinkSpan> {

		@Override
		public FanpageContentLinkSpan convert(HtmlToSpannedConverter.ImprovedURLSpan oldSpan) {
			return new FanpageContentLinkSpan(oldSpan.getAttributes());
		}

	}

    class FanpageContentLinkSpan extends HtmlToSpannedConverter.ImprovedURLSpan {
        public FanpageContentLinkSpan(Attributes attributes) {
            super(attributes);
        }

        /**
         * Checked in order: a site-pattern match whose group 1 is "youmedia" goes to the media
         * handler. Otherwise data-origin "content" opens an ArticleFragment by data-id, or by URL
         * when data-id is absent. "category" or "author" opens a TopicFragment by data-id, or the
         * browser without one; any other origin, or none, also opens the browser. For example,
         * data-origin="author" with data-id="42" calls TopicFragment.newInstance("42", "author").
         */
        @Override
        public void onClick(View widget) {
            Matcher matcher = Config.PATTERN_FANPAGE_SUBDOMAIN.matcher(getURL());

            if (matcher.find()) {
                if (matcher.group(1).equals("youmedia")) {
                    // Casts the context to MainActivity, so this branch needs the row to have been
                    // built with that activity.
                    UIUtils.openYouMediaLink(mContext, ((MainActivity) mContext).getSupportFragmentManager(),
                            Uri.parse(getURL()), ((MainActivity) mContext).getAdvertisingManager());
                } else {
                    Attributes attrs = getAttributes();
                    // Attributes are looked up by empty namespace URI and local name.
                    String dataOrigin = attrs.getValue("", "data-origin");

                    if (dataOrigin != null) {

                        if (dataOrigin.equals("content")) {
                            String dataId = attrs.getValue("", "data-id");
                            ArticleFragment articleFragment = null;
                            if (dataId != null) {
                                articleFragment = ArticleFragment.newInstance(dataId, null);
                            } else {
                                articleFragment = ArticleFragment.newInstance(null, getURL());
                            }

                            com.lormelor.fanpage.util.UIUtils
                                    .loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(),
                                            articleFragment);
                            // Returns so the external-open fallback below is skipped.
                            return;
                        }

                        if (dataOrigin.equals("category") || dataOrigin.equals("author")) {
                            String dataId = attrs.getValue("", "data-id");

                            if (dataId != null) {
                                TopicFragment topicFragment = TopicFragment.newInstance(dataId, dataOrigin);
                                com.lormelor.fanpage.util.UIUtils.loadFragment(((FragmentActivity) mContext)
                                        .getSupportFragmentManager(), topicFragment);
                            } else {
                                UIUtils.openExternalUrl(mContext, getURL());
                            }

                            return;
                        }
                    }

                    UIUtils.openExternalUrl(mContext, getURL());
                }
            } else if (!getURL().startsWith("#")) {
                UIUtils.openExternalUrl(mContext, getURL());
            }
        }
    }
	
	/**
	 * Shows each event to the shared detector first, then lets LinkMovementMethod handle link
	 * clicks; the detector's result is ignored, so it never blocks a link tap.
	 */
	class LinkTouchMovementMethod extends LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			mGestureDetector.onTouchEvent(event);
	        return super.onTouchEvent(widget, buffer, event);
	    }
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {}

	@Override
	public View getView(LayoutInflater inflater, View oldView, ViewGroup container, boolean hidden) {
		View view = null;
		ViewHolder holder = null;
		
		long tic = System.nanoTime();

		// Reuse needs both this class's Tag type and the ROW_NAME id.
		if (oldView != null 
				&& oldView.getTag() instanceof Tag
				&& ((Tag) oldView.getTag()).id.equals(ROW_NAME)) {
			Log.d("Debug", "Recycling " + oldView);
			view = oldView;
			holder = ((Tag) view.getTag()).viewHolder;
		} else {
			// Inflated with a null parent, so the layout params of the XML root are not applied
			// here.
			view = inflater.inflate(R.layout.listitem_article_text, null);
			holder = new ViewHolder();

			Log.d("Debug", "Creating " + view);

			TextView textView = (TextView) view.findViewById(R.id.text);
            FontsUtils.setFont(mContext, "Helvetica.ttf", textView);
			// Sets a size of 17 in the TextView default unit, scaled pixels; setFontSize runs
			// after it on every bind.
			textView.setTextSize(17);
			textView.setTextColor(mContext.getResources().getColor(R.color.body_text));
			textView.setLinkTextColor(mContext.getResources().getColor(android.R.color.black));
			textView.setMovementMethod(new LinkTouchMovementMethod()); 
			holder.textView = textView;

			Tag tag = new Tag();
			tag.id = ROW_NAME;
			tag.viewHolder = holder;

			view.setTag(tag);
		}
		
		// The SPANNABLE buffer type keeps the link spans active for the movement method.
		holder.textView.setText(mSpannableText, TextView.BufferType.SPANNABLE);
		FontsUtils.setFontSize(mContext, view);
        setWeakView(view);

		long toc = System.nanoTime();
		// Integer division by 1,000,000 turns nanoseconds into whole milliseconds, so 2,400,000 ns
		// logs as 2.
		Log.d("Debug", "Elapsed milliseconds: " + (toc - tic)/1000000);
		return view;
	}
}
