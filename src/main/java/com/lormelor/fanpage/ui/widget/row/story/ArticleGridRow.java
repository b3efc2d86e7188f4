/*
 * Shows a list of content items as a one- or two-column staggered grid, built from a RecyclerView
 * nested inside one list row. getView inflates a row view or reuses one, keeping the nested
 * RecyclerView in a Tag along with an id taken from the content list's hash code. If a reused view
 * has the same id, it is returned untouched. Otherwise the layout manager is set and a new
 * MyAdapter is attached. MyAdapter fills each cell from mContents, loads its thumbnail with
 * Picasso, and on click opens a video, gallery or paginated-contents fragment. isVideo and
 * isGallery sort items by the first letter of contentType.
 */
package com.lormelor.fanpage.ui.widget.row.story;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.github.captain_miao.optroundcardview.OptRoundCardView;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;

public class ArticleGridRow extends ArticleAbstractRow {

    /**
     * Used for fonts and Picasso, and cast to FragmentActivity when a cell is clicked, so clicks
     * only work when this is a FragmentActivity.
     */
    Context mContext;


    /**
     * Layout inflated for every grid cell by MyAdapter.onCreateViewHolder.
     */
    int mLayoutId;

    List<Content> mContents;

    boolean mAlreadyAnimated = false;

    public ArticleGridRow(List<Content> contents, Context context) {
        // Picks the layout from the item count: 1 item gives listitem_article_grid_big, while 0, 2
        // or more give listitem_article_grid. contents must not be null here.
        this(contents, context, contents.size() == 1 ? R.layout.listitem_article_grid_big : R.layout.listitem_article_grid);
    }

    public ArticleGridRow(List<Content> contents, Context context, int layoutId) {
        mContents = contents;
        mContext = context;
        mLayoutId = layoutId;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean openFullscreen) {
        ViewHolder holder;

        // Only views tagged by this class's Tag are reused; a view tagged by another row type is
        // re-inflated.
        if (convertView != null && convertView.getTag() instanceof Tag) {
            // nuke if the id has now changed.
            if (((Tag)convertView.getTag()).getId().equals("" + mContents.hashCode())) {
                // List.hashCode depends on the elements, so an equal id means the same contents
                // are already bound and nothing is rebuilt.
                return convertView;
            } else {
                ((Tag)convertView.getTag()).id = "" + mContents.hashCode();
                holder = ((Tag)convertView.getTag()).viewHolder;
                // A single item spans the full width in one column; any other count, for example 3
                // items, is laid out in two columns.
                StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(mContents.size() == 1 ? 1 : 2, StaggeredGridLayoutManager.VERTICAL);
                // Auto-measure lets the inner RecyclerView size itself to its content inside the
                // outer list row.
                mLayoutManager.setAutoMeasureEnabled(true);
                holder.recyclerView.setLayoutManager(mLayoutManager);
                // With nested scrolling off, the inner grid does not take scroll gestures, so the
                // outer list scrolls as a whole.
                holder.recyclerView.setNestedScrollingEnabled(false);
            }
        } else {
            convertView = inflater.inflate(R.layout.listitem_horizontal, parent, false);

            holder = new ViewHolder();

            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.my_recycler_view);

            StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(mContents.size() == 1 ? 1 : 2, StaggeredGridLayoutManager.VERTICAL);
            mLayoutManager.setAutoMeasureEnabled(true);

            holder.recyclerView.setLayoutManager(mLayoutManager);
            holder.recyclerView.setNestedScrollingEnabled(false);

            // The id is recorded so a later call with the same contents returns this view at once.
            Tag tag = new Tag("" + mContents.hashCode());
            convertView.setTag(tag);
            tag.viewHolder = holder;
        }

        // A new adapter is made on every non-short-circuited call; it reads mContents, so it
        // always shows this row's current list.
        MyAdapter adapter = new MyAdapter();
        holder.recyclerView.setAdapter(adapter);

        return convertView;
    }

    @Override
    public void onTapped() {

    }


    /**
     * Attached to the row view: the id is the content list's hash code as a string, and viewHolder
     * holds the nested RecyclerView.
     */
    private class Tag {
        public Tag(String id) {
            this.id = id;
        }
        public ViewHolder viewHolder;
        public String getId() { return id; };
        public String id;
    }


    /**
     * Inner, not static, so it reads mContents, mLayoutId and mContext from the enclosing row.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(mLayoutId, parent, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(com.lormelor.fanpage.ui.widget.row.story.ArticleGridRow.MyAdapter.ViewHolder holder, int position) {

            // position runs from 0 to getItemCount() - 1, which is mContents.size().
            final Content mContent = mContents.get(position);

            holder.titleView.setText(mContent.title);
            holder.descriptionView.setText(mContent.description);
            // Play badge for videos, photo badge for galleries; video_photo shows for either, so
            // an article has both hidden.
            holder.playView.setVisibility(isVideo(mContent)?View.VISIBLE:View.GONE);
            holder.photoView.setVisibility(isGallery(mContent)?View.VISIBLE:View.GONE);
            // The share count is formatted for the default locale, e.g. 12345 becomes "12,345" in
            // an English locale.
            holder.fb_like_cloud_text.setText(NumberFormat.getInstance().format(mContent.fbShares));
            holder.video_photo.setVisibility(isGallery(mContent) || isVideo(mContent)?View.VISIBLE:View.GONE);

            // Video and gallery cards get a white title on a dark grey card and show the visit
            // count; the card root must be an OptRoundCardView for the cast.
            if (isGallery(mContent) || isVideo(mContent)) {
                holder.titleView.setTextColor(Color.WHITE);
                ((OptRoundCardView)holder.container).setCardBackgroundColor(Color.rgb(51,51,51));
                holder.views.setText(NumberFormat.getInstance().format(mContent.visits));
            }

            // Load 200x133.
            if (mContent.image != null) {
                String url = mContent.image.url;
                // A thumbnail URL is requested only when the image has a non-empty format;
                // otherwise the original image URL is loaded as is.
                if (mContent.image.format != null && !TextUtils.isEmpty(mContent.image.format)) {
                    url = UIUtils.getThumbUrl(mContent.image.url, "200x133");
                }
                Picasso.with(mContext)
                        .load(url).into(holder.imageView);
            }
            // The listener captures this item's Content, so a recycled holder gets a new listener
            // on every bind.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Video is checked before gallery, and anything that is neither opens as
                    // paginated contents with the whole Content object.
                    if (isVideo(mContent)) {
                        VideoFragment newFragment = VideoFragment.newInstance(mContent.url);
                        UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(),
                                newFragment);
                    } else if (isGallery(mContent)) {
                        // The gallery fragment takes the item URL as a Uri, while the video
                        // fragment takes the plain string.
                        GalleryFragment newFragment = GalleryFragment.newInstance(Uri.parse(mContent.url));
                        UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(),
                                newFragment);
                    }
                    else {
                        PaginatedContentsFragment newFragment = PaginatedContentsFragment.newInstance(mContent);
                        UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(),
                                newFragment);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mContents.size();
        }


        /**
         * Looks up the cell's views and sets their fonts once per inflation, not on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public EllipsizingTextView titleView;
            public EllipsizingTextView descriptionView;
            public ImageView playView;
            public ImageView photoView;
            public ImageView imageView;
            public View video_photo;
            public TextView views;
            public TextView fb_like_cloud_text;

            public ViewHolder(View cont) {
                super(cont);

                container = cont;
                titleView = (EllipsizingTextView)cont.findViewById(R.id.title);
                descriptionView = (EllipsizingTextView)cont.findViewById(R.id.description);

                FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", titleView);
                FontsUtils.setFont(mContext, "Merriweather-LightItalic.ttf", descriptionView);

                playView = (ImageView)cont.findViewById(R.id.play);
                imageView = (ImageView)cont.findViewById(R.id.thumb);
                photoView = (ImageView)cont.findViewById(R.id.photo);
                video_photo = cont.findViewById(R.id.video_photo);
                views = (TextView)cont.findViewById(R.id.views);
                fb_like_cloud_text = (TextView)cont.findViewById(R.id.fb_like_cloud_text);
                FontsUtils.setFont(mContext, "Helvetica.ttf", fb_like_cloud_text);
            }
        }
    }



    /**
     * Row-level holder, separate from MyAdapter.ViewHolder; it only keeps the nested RecyclerView.
     */
    private static class ViewHolder {
        public RecyclerView recyclerView;
    }

    boolean isVideo(Content content) {
        // Matches any contentType starting with a lowercase "v", e.g. "video"; null gives false.
        // isGallery does the same with "g".
        return content.contentType != null && content.contentType.startsWith("v");
    }

    boolean isGallery(Content content) {
        return content.contentType != null && content.contentType.startsWith("g");
    }
}
