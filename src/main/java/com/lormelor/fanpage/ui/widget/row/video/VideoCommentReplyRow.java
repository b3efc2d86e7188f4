/*
 * Binds one reply under a video comment into a list item: the message, a fuzzy posted date, the
 * author's name and a square Facebook Graph profile picture. A view tagged with the same comment
 * id is returned untouched. A view tagged for another comment is rebound, and anything else is
 * replaced by a fresh inflate.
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

public class VideoCommentReplyRow extends AbstractRow {
    Comment mComment;
    Context mContext;

    public VideoCommentReplyRow(Comment comment, Context ctx) {
        this.mComment = comment;
        this.mContext = ctx;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup arg2, boolean recycled) {
        if(convertView != null && convertView.getTag() instanceof Tag) {
            Tag tag = (Tag) convertView.getTag();
            // A matching id means the view already shows this reply, so all binding is skipped. A
            // different id falls through and the view is rebound in place.
            if(tag.getId().equals(mComment.id)) return convertView;
        } else {
            convertView = inflater.inflate(R.layout.listitem_video_comment_reply, arg2, false);
            // Fonts are applied only on a fresh inflate; a reused view keeps the typeface it was
            // given then.
            FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.author_name));
            FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.date));
            FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.comment));
        }

        // The tag is replaced on every bind so the id check above compares against the comment the
        // view now shows.
        convertView.setTag(new Tag(mComment.id));

        TextView dateView = (TextView) convertView.findViewById(R.id.date);
        TextView authorNameView = (TextView) convertView.findViewById(R.id.author_name);
        TextView commentView = (TextView) convertView.findViewById(R.id.comment);
        ImageView thumbView = (ImageView) convertView.findViewById(R.id.author_thumb);

        // Cleared first so a reused view never shows the previous author's picture. This holds
        // while the new picture loads and when this reply has no author at all.
        thumbView.setImageDrawable(null);
        try {
            String date = FuzzyDateFormatter.factory(FuzzyDateFormatter.postedFuzzyDateMessages).format(UIUtils.facebookDateToDate(mComment.created_time));
            dateView.setText(date);
            dateView.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            dateView.setVisibility(View.GONE);
        }
        commentView.setText(mComment.message);
        // Name and picture are shown only when from, its id and its name are all present.
        // Otherwise the name is hidden and the thumbnail stays cleared.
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
