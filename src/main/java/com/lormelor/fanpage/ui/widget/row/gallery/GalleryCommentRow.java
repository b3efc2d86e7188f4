/*
 * Renders a top-level comment as a list row, using the same binding steps as the reply row but the
 * plain comment layout. getView returns a recycled view unchanged when its tag holds this
 * comment's id, and rebinds it when the id differs. It inflates a new view when the recycled one
 * carries no such tag. The date, message, author name and square avatar are then filled from the
 * Comment.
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

public class GalleryCommentRow extends AbstractRow {

	Comment mComment;
	Context mContext;

	public GalleryCommentRow(Comment comment, Context context) {
		mComment = comment;
		mContext = context;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {

		View rowView = convertView;
		// reuse views
		if (rowView != null && rowView.getTag() instanceof Tag) {
			// The previously bound comment id, held in the tag, is compared with this row's id.
			if (((Tag) rowView.getTag()).getId().equals(this.mComment.id)) {
				return rowView;
			}
		} else {

			rowView = inflater.inflate(R.layout.listitem_video_comment, parent, false);

			FontsUtils.setFont(mContext, "Helvetica.ttf",
					rowView.findViewById(R.id.author_name));
			FontsUtils.setFont(mContext, "Helvetica.ttf",
					rowView.findViewById(R.id.date));
			FontsUtils.setFont(mContext, "Helvetica.ttf",
					rowView.findViewById(R.id.comment));

		}
		// The tag is replaced on every path that reaches here, so the next getView can detect that
		// this comment is already shown.
		rowView.setTag(new Tag(this.mComment.id));

		TextView dateView = (TextView) rowView.findViewById(R.id.date);
		TextView authorView = (TextView) rowView.findViewById(R.id.author_name);
		TextView commentView = (TextView) rowView.findViewById(R.id.comment);
		ImageView thumbView = (ImageView) rowView.findViewById(R.id.author_thumb);
		// Clearing first stops a recycled row from keeping another author's picture when this
		// comment has no author or the load is slow.
		thumbView.setImageDrawable(null);
		try {
			dateView.setText(FuzzyDateFormatter
					.factory(FuzzyDateFormatter.postedFuzzyDateMessages).format(
							UIUtils.facebookDateToDate(mComment.created_time)));
			dateView.setVisibility(View.VISIBLE);
		} catch (ParseException e) {
			// Hidden on ParseException, so a date that cannot be parsed never leaves the previous
			// row's date visible.
			dateView.setVisibility(View.GONE);
		}
		commentView.setText(mComment.message);

		if(mComment.from != null && mComment.from.id != null && mComment.from.name != null){
			authorView.setText(mComment.from.name);
			authorView.setVisibility(View.VISIBLE);

			// Picasso loads asynchronously into the thumb. The URL is built from the author id: id
			// 123 gives graph.facebook.com/123/picture?type=square.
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
		// Not tappable, which matches the empty onTapped.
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
