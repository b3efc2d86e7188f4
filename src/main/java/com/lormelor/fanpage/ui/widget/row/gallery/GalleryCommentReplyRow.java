/*
 * Binds one comment reply into a list row. It either inflates the reply layout and sets its fonts,
 * or reuses a view whose tag marks it as a comment row, then fills in the date, text, author name
 * and avatar. A view already tagged with this comment's id is returned untouched, so the binding
 * work runs only when the id changes.
 */
package com.lormelor.fanpage.ui.widget.row.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.model.Comment;
import com.lormelor.youmedia.util.FuzzyDateFormatter;
import com.squareup.picasso.Picasso;

import java.text.ParseException;

public class GalleryCommentReplyRow extends AbstractRow {

	Comment mComment;
	Context mContext;

	public GalleryCommentReplyRow(Comment comment, Context context) {
		mComment = comment;
		mContext = context;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {

		View rowView = convertView;
		// reuse views
		if (rowView != null && rowView.getTag() instanceof Tag) {
			// A matching id means the view already shows this reply. A different id falls through,
			// and the same view is rebound below.
			if (((Tag) rowView.getTag()).getId().equals(this.mComment.id)) {
				return rowView;
			}
		} else {

			// Fonts are applied only here, on inflation; recycled views keep the typefaces set
			// when they were created.
			rowView = inflater.inflate(R.layout.listitem_video_comment_reply, parent, false);

			FontsUtils.setFont(mContext, "Helvetica.ttf",
					rowView.findViewById(R.id.author_name));
			FontsUtils.setFont(mContext, "Helvetica.ttf",
					rowView.findViewById(R.id.date));
			FontsUtils.setFont(mContext, "Helvetica.ttf",
					rowView.findViewById(R.id.comment));

		}
		rowView.setTag(new Tag(this.mComment.id));

		TextView dateView = (TextView) rowView.findViewById(R.id.date);
		TextView authorView = (TextView) rowView.findViewById(R.id.author_name);
		TextView commentView = (TextView) rowView.findViewById(R.id.comment);
		ImageView thumbView = (ImageView) rowView.findViewById(R.id.author_thumb);
		// Cleared before binding so a recycled view does not show the previous author's avatar
		// while the new one loads, or at all when no author is known.
		thumbView.setImageDrawable(null);
		try {
			dateView.setText(FuzzyDateFormatter
					.factory(FuzzyDateFormatter.postedFuzzyDateMessages).format(
							UIUtils.facebookDateToDate(mComment.created_time)));
			dateView.setVisibility(View.VISIBLE);
		} catch (ParseException e) {
			// An unparseable created_time hides the date rather than leaving stale text from a
			// recycled view.
			dateView.setVisibility(View.GONE);
		}
		commentView.setText(mComment.message);

		// All three author fields are required: the id builds the picture URL and the name fills
		// the text. Otherwise the name is hidden and the avatar stays empty.
		if(mComment.from != null && mComment.from.id != null && mComment.from.name != null){
			authorView.setText(mComment.from.name);
			authorView.setVisibility(View.VISIBLE);

			Picasso.with(mContext)
			.load("http://graph.facebook.com/" + mComment.from.id + "/picture?type=square")  
			.into(((ImageView) rowView.findViewById(R.id.author_thumb)));
		} else {
			authorView.setVisibility(View.GONE);
		}
		return rowView;
	}

	@Override
	public void onTapped() {
	}

	@Override
	public boolean isTappable() {
		// Reply rows are display-only, so onTapped does nothing.
		return false;
	}

	private class Tag {

		private String id;

		public Tag(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
