/*
 * Shows a topic's HTML description in a TextViewCompat with a show-more button and a fade overlay.
 * Tapping show-more hides both and sets the text's line count to its current full count, expanding
 * it. The Tag stores the description the view was built for. A recycled view with the same
 * description is returned untouched, keeping any expansion, while one with a different description
 * gets new text but keeps its old tag and its expanded or collapsed state.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.TextViewCompat;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.Html;

public class TopicHeaderDescriptionRow extends AbstractRow {

	private class Tag {
		/**
		 * Holds the description text itself, compared with mTitle by exact string equality.
		 */
		private String id;
		public ViewHolder viewHolder;
		public Tag(String id) { this.id = id; }
		public String getId() { return id; }
	}

	private static class ViewHolder {
		public TextViewCompat titleView;
        public Button showMore;
        public View fadeView;
	}
	
	Context mContext;
	String mTitle;

	public TopicHeaderDescriptionRow(Context context, String title) {
		super();
		
		mContext = context;
		mTitle = title;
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

		if (oldView != null 
				&& oldView.getTag() instanceof Tag) {
			String id = ((Tag) oldView.getTag()).getId();

			// An identical HTML string returns early, skipping the Html.fromHtml parse and the
			// setText call.
			if (id.equals(mTitle)) {
				return oldView;
			}
			view = oldView;
		} else {
			view = inflater.inflate(R.layout.topic_header_title, container, false);

            holder = new ViewHolder();
			holder.titleView = (TextViewCompat) view.findViewById(R.id.title);
            holder.showMore = (Button) view.findViewById(R.id.show_more);
            holder.fadeView = view.findViewById(R.id.fade_view);

			FontsUtils.setFont(mContext, "Helvetica.ttf", holder.titleView);
			FontsUtils.setFont(mContext, "Lato-Regular.ttf", holder.showMore);
			
			// A final copy lets the anonymous listener reach this view's own holder.
			final ViewHolder holderForListener = holder;
			holder.showMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holderForListener.showMore.setVisibility(View.GONE);
                    holderForListener.fadeView.setVisibility(View.GONE);
					// Fixing the line count at getLineCount() shows every line the text currently
					// lays out to.
					holderForListener.titleView.setLines(holderForListener.titleView.getLineCount());
				}
			});
			
			Tag tag = new Tag(mTitle);
			tag.viewHolder = holder;

			view.setTag(tag);
		}
		
    	// Read back from the tag, so the fresh and the reused branch both bind through the same
    	// holder.
    	holder = ((Tag) view.getTag()).viewHolder;
    	Spanned spanned = Html.fromHtml(mTitle);
		holder.titleView.setText(spanned);

		return view;
	}	
}
