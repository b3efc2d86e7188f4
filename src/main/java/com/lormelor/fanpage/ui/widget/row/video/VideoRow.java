/*
 * Shows one related video in a list, with title and description in ellipsizing text views, a
 * thumbnail and a one-time entrance animation. Once layout is done, the title's line count sets
 * the description's line budget so the two fit in six lines. Tapping posts a click event on
 * EventBus, then loads a VideoFragment through the activity's support fragment manager, so the
 * Context must be a FragmentActivity.
 */
package com.lormelor.fanpage.ui.widget.row.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.model.Video;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class VideoRow extends AbstractRow {
    /**
     * Set after the first full bind, so this row object animates at most once in its lifetime.
     */
    boolean mAlreadyAnimated = false;
    Context mContext;
    Video mVideo;

    public VideoRow(Video video, Context ctx) {
        this.mVideo = video;
        this.mContext = ctx;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup arg2, boolean recycled) {
        if(convertView != null && convertView.getTag() instanceof Tag) {
            Tag tag = (Tag) convertView.getTag();
            // A view already tagged with this video's id is returned untouched, skipping rebinding
            // and the animation logic below.
            if(tag.getId().equals(mVideo.id)) return convertView;
        } else {
            convertView = inflater.inflate(R.layout.listitem_video, arg2, false);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", convertView.findViewById(R.id.title));
            FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.description));
        }

        convertView.setTag(new Tag(mVideo.id));

        final EllipsizingTextView titleView = (EllipsizingTextView) convertView.findViewById(R.id.title);
        final EllipsizingTextView descriptionView = (EllipsizingTextView) convertView.findViewById(R.id.description);

        titleView.setText(mVideo.title);
        descriptionView.setText(mVideo.description);

        ViewTreeObserver vto = titleView.getViewTreeObserver();
        // The line count is known only after layout, so the split is deferred to a global-layout
        // listener. If the observer is no longer alive, title and description fall back to three
        // lines each.
        if(vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener fires once per bind instead of on every later
                    // layout pass.
                    titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int lines = titleView.getLineCount();
                    // For example, a 2-line title leaves 6-2=4 description lines, while 5 or more
                    // title lines hide the description entirely.
                    if(lines >= 5) descriptionView.setVisibility(View.GONE);
                    else {
                        descriptionView.setMaxLines(6-lines);
                        descriptionView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            titleView.setMaxLines(3);
            descriptionView.setMaxLines(3);
        }

        ImageView thumbView = (ImageView) convertView.findViewById(R.id.thumb);
        // Cleared so a reused view shows no old thumbnail; it stays empty when thumb is null.
        thumbView.setImageDrawable(null);
        if(mVideo.thumb != null) Picasso.with(mContext).load(mVideo.thumb).into((ImageView) convertView.findViewById(R.id.thumb));
        // Animates only when recycled is passed and this row has not animated before. A first bind
        // with recycled false still marks the row as animated, so it never animates later.
        if(!mAlreadyAnimated && recycled) convertView.startAnimation(getRowAnimation());
        mAlreadyAnimated = true;
        return convertView;
    }

    @Override
    public void onTapped() {
        EventBus.getDefault().post(new ClickActionEvent("related_video", mVideo.url));
        VideoFragment fragment = VideoFragment.newInstance(mVideo);
        // The cast fails unless mContext is a FragmentActivity.
        UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), fragment);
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
