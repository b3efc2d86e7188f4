/*
 * Renders a summary row for a group of followed topics: a heading, a count line and a strip of up
 * to three square thumbnails. Tapping it opens the full list of those topics. getView binds the
 * heading and count, clears the thumbnail container and then calls setupContainerView. Subclasses
 * override that method to draw different tiles into the same container. The ViewHolder and Tag are
 * protected, so subclasses such as the weather locations row share the recycling scheme.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.TopicsListFragment;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FollowedTopicsRow extends AbstractRow {

    Context mContext;
    String mLabel;
    String mType;
    ArrayList<Topic> mTopics;
    /**
     * Both are string resource ids: a plurals resource used for a non-empty list and a plain text
     * resource shown when the list is empty.
     */
    int mQuantityString;
    int mZeroString;

    protected static class ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public LinearLayout topicsContainer;
    }

    protected class Tag {
        public ViewHolder viewHolder;
        public String mType;
    }

    public FollowedTopicsRow(Context context, String label, String type, ArrayList<Topic> topics, int quantityString, int zeroString) {
        mContext = context;
        mLabel = label;
        mType = type;
        mTopics = topics;
        mQuantityString = quantityString;
        mZeroString = zeroString;
    }

    @Override
    public View getView(final LayoutInflater inflater, View view, final ViewGroup parent, boolean animate) {

        ViewHolder viewHolder;
        // A view whose tag is this class's Tag came from this row type or a subclass, so its
        // cached holder is reused. Any other view is replaced by a fresh inflation.
        if (view != null && view.getTag() instanceof Tag) {
            Log.d("Debug", "Recycling " + view);
            viewHolder = ((Tag) view.getTag()).viewHolder;
        } else {
            view = inflater.inflate(R.layout.listitem_account_followedtopics, parent, false);
            Log.d("Debug", "Creating " + view);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.descriptionView = (TextView) view.findViewById(R.id.title_description);
            viewHolder.topicsContainer = (LinearLayout) view.findViewById(R.id.topics_container);

            // Fonts set
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", viewHolder.titleView);
            FontsUtils.setFont(mContext, "Helvetica.ttf", viewHolder.descriptionView);

            Tag tag = new Tag();
            tag.viewHolder = viewHolder;
            tag.mType = mType;

            view.setTag(tag);
        }

        viewHolder.titleView.setText(mLabel);

        if (!mTopics.isEmpty()) {
            // The count both picks the plural form and fills the format argument; for example, one
            // topic selects the singular form with 1 substituted.
            viewHolder.descriptionView.setText(view.getResources().getQuantityString(mQuantityString, mTopics.size(), mTopics.size()));
        }
        else {
            viewHolder.descriptionView.setText(view.getResources().getText(mZeroString));
        }

        // Clearing first stops a recycled view from piling new thumbnails on top of those from its
        // previous binding.
        viewHolder.topicsContainer.removeAllViews();
        setupContainerView(inflater, view, viewHolder);

        return view;
    }

    public void setupContainerView(LayoutInflater inflater, View view, ViewHolder holder) {
        int displayWidth = view.getResources().getDisplayMetrics().widthPixels;
        float padding = UIUtils.convertDpToPixel(50, view.getContext());
        // Three square thumbnails share the width minus the padding. For example, 1080 px with
        // padding converting to 150 px gives 310 px each.
        int thumbWidth = (int) ((displayWidth - padding) / 3);

        holder.topicsContainer.setVisibility(mTopics.isEmpty() ? View.GONE : View.VISIBLE);

        int i = 0;

        for (Topic topic : mTopics) {

            View v = inflater.inflate(R.layout.listitem_account_followedtopics_thumb, null);

            EllipsizingTextView title = (EllipsizingTextView) v.findViewById(R.id.title);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", title);

            ImageView thumb = (ImageView) v.findViewById(R.id.thumb);
            // Stories are captioned by title and other types by label, upper-cased with the
            // default locale.
            title.setText((mType.equals("story") ? topic.title : topic.label).toUpperCase());

            // Without an image, the placeholder depends on the type: ph_category for categories
            // and autore_default otherwise.
            if (topic.image != null) {
                Picasso.with(mContext)
                        .load(topic.image.url)
                        .into(thumb);
            }
            else {
                thumb.setImageResource(R.drawable.ph_category);
                if (mType.equals("category")) {
                    thumb.setImageResource(R.drawable.ph_category);
                } else {
                    thumb.setImageResource(R.drawable.autore_default);
                }
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
            // Only the first two thumbnails get a 5 dp right margin, which forms the gap between
            // neighbours.
            if (i < 2) {
                lp.setMargins(0, 0, (int) UIUtils.convertDpToPixel(5, view.getContext()), 0);
            }
            v.setLayoutParams(lp);

            holder.topicsContainer.addView(v);

            i++;
            // At most three thumbnails are drawn however many topics are followed, while the
            // description still reports the full count.
            if (i == 3) break;
        }
    }

    @Override
    public void onTapped() {
        // Passes the whole topic list and the type to the list screen; mContext must be a
        // FragmentActivity.
        UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), TopicsListFragment.newInstance(mTopics, mType));
    }

}
