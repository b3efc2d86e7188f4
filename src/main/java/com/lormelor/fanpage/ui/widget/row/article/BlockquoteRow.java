/*
 * Renders a quotation with an optional attribution line. getView reuses views tagged with this
 * class's Tag. A fresh inflation caches the text, author and quote-mark views, sets the oblique
 * font and line spacing, and records the view weakly through setWeakView. Quote and author are
 * reapplied on every call.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.Html;

public class BlockquoteRow extends ArticleAbstractRow {

	Context mContext;
	String mText;
	String mAuthor;
	
	public BlockquoteRow(Context context, String text, String author) {
		mContext = context;
		mText = text;
		mAuthor = author;
	}

	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
    	ViewHolder holder;
    	
    	if (view != null && (view.getTag() instanceof Tag)) {
    		holder = ((Tag)view.getTag()).viewHolder;
    	} else {
    		view = inflater.inflate(R.layout.listitem_article_blockquote, parent, false);

    		holder = new ViewHolder();
    		
    		holder.textView = (TextView) view.findViewById(R.id.text);
    		holder.authorView = (TextView) view.findViewById(R.id.author);
    		holder.verticalLine = view.findViewById(R.id.quotes);
    		
    		Tag tag = new Tag();
    		tag.viewHolder = holder;
    		view.setTag(tag);

    		FontsUtils.setFont(mContext, "HelveticaOblique.ttf", holder.textView);
    		holder.textView.setLineSpacing(2.0f, 1.3f);

    		// keep a weak reference to the inflated row view
    		setWeakView(view);
    	}
    	
		// The quote passes through the app's Html helper, so markup in it is parsed rather than
		// shown as text.
		holder.textView.setText(Html.fromHtml(mText));
		holder.authorView.setText(mAuthor);
		// A null or empty author hides the attribution with GONE, leaving no gap.
		holder.authorView.setVisibility(TextUtils.isEmpty(mAuthor) ? View.GONE : View.VISIBLE);

    	return view;
	}
	
	private static class ViewHolder {
		public TextView textView;
		public TextView authorView;
		public View verticalLine;
	}
	
	private class Tag {
		public ViewHolder viewHolder;
	}

	@Override
	public boolean isTappable() {
		return false;
	}
	
	@Override
	public void onTapped() {
	}
	
}
