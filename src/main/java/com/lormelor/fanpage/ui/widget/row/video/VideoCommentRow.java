/*
 * Binds one top-level video comment into the listitem_video_comment layout: message, fuzzy posted
 * date, author name and a Facebook Graph profile picture. Views are reused by comment id through a
 * private Tag. A view already showing this comment is returned as is, while any other tagged view
 * is rebound.
 */
package com.lormelor.fanpage.ui.widget.row.video;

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

public class VideoCommentRow extends AbstractRow {
    Comment mComment;
    Context mContext;

    public VideoCommentRow(Comment comment, Context ctx) {
        this.mComment = comment;
        this.mContext = ctx;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup arg2, boolean recycled) {
        if(convertView != null && convertView.getTag() instanceof Tag) {
            Tag tag = (Tag) convertView.getTag();
            // Same comment id means nothing has changed, so the view is returned without
            // rebinding; another id is rebound below.
            if(tag.getId().equals(mComment.id)) return convertView;
        } else {
            convertView = inflater.inflate(R.layout.listitem_video_comment, arg2, false);
            // Typefaces are set once at inflate time and survive reuse, so they are not reapplied
            // on rebind.
            FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.author_name));
            FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.date));
            FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.comment));
        }

        // Retagging on every bind keeps the early-return check in step with the displayed comment.
        convertView.setTag(new Tag(mComment.id));

        TextView dateView = (TextView) convertView.findViewById(R.id.date);
        TextView authorNameView = (TextView) convertView.findViewById(R.id.author_name);
        TextView commentView = (TextView) convertView.findViewById(R.id.comment);
        ImageView thumbView = (ImageView) convertView.findViewById(R.id.author_thumb);

        // Reset so a recycled view does not keep an old avatar while Picasso loads, or when the
        // author is missing.
        thumbView.setImageDrawable(null);
        try {
            String date = FuzzyDateFormatter.factory(FuzzyDateFormatter.postedFuzzyDateMessages).format(UIUtils.facebookDateToDate(mComment.created_time));
            dateView.setText(date);
            dateView.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            dateView.setVisibility(View.GONE);
        }
        commentView.setText(mComment.message);
        // All three of from, from.id and from.name must be present before the name and picture are
        // shown; otherwise the name view is hidden.
        if(mComment.from == null || mComment.from.id == null || mComment.from.name == null) {
            authorNameView.setVisibility(View.GONE);
        } else {
            authorNameView.setText(mComment.from.name);
            authorNameView.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(
                    "http://graph.facebook.com/" + mComment.from.id + "/picture?type=square").into((ImageView) convertView.findViewById(R.id.author_thumb));
        }

        return convertView;
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() {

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
