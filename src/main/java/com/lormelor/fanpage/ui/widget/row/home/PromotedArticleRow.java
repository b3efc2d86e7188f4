/*
 * Builds a home-feed row for a single promoted content item: thumbnail, title and a
 * locale-formatted share count. `getView` reuses a view through the same id-tagging scheme as the
 * other home rows, returning an already-bound view unchanged. A tap picks a video, gallery or
 * paginated article fragment from the content type prefix.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.event.ShowAd;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class PromotedArticleRow extends AbstractRow {


    Content mContent;

    Context mContext;


    public PromotedArticleRow(Content content, Context context) {
        mContext = context;
        mContent = content;
    }


    @Override
    public View getView(final LayoutInflater layoutInflater, View v, ViewGroup parent, boolean animate) {
        ViewHolder viewHolder;
        // Only a view tagged by this class's `Tag` is reused; a matching content id returns it as
        // is, while a different id rebinds its holder.
        if (v != null && v.getTag() instanceof Tag) {
            if (((Tag) v.getTag()).getId().equals(mContent.id)) {
                return v;
            } else {
                ((Tag) v.getTag()).id = mContent.id;
                viewHolder = ((Tag) v.getTag()).viewHolder;
            }
        } else {
            v = layoutInflater.inflate(R.layout.listitem_home_article_promoted, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (EllipsizingTextView) v.findViewById(R.id.title);
            viewHolder.thumb = (ImageView) v.findViewById(R.id.thumb);
            viewHolder.fb_like_cloud_text = (TextView) v.findViewById(R.id.fb_like_cloud_text);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", viewHolder.titleView);
            FontsUtils.setFont(mContext, "Helvetica.ttf", viewHolder.fb_like_cloud_text);

            Tag tag = new Tag(mContent.id);
            v.setTag(tag);
            tag.viewHolder = viewHolder;
        }

        // The image is loaded only when an image URL exists; video and gallery content use the
        // original URL, and other types use a 300x225 thumbnail URL built by
        // `UIUtils.getThumbUrl`.
        if (mContent.image != null && mContent.image.url != null) {
            Picasso.with(mContext).load( (isVideo(mContent) || isGallery(mContent) ? mContent.image.url : UIUtils.getThumbUrl(mContent.image.url, "300x225"))).into(viewHolder.thumb);
        }
        viewHolder.titleView.setText(mContent.title);
        // Formatting uses the default locale's grouping, so 12345 shares shows as "12,345" in an
        // English locale.
        viewHolder.fb_like_cloud_text.setText(NumberFormat.getInstance().format(mContent.fbShares));
        return v;
    }

    @Override
    public void onTapped() {
        Fragment fragment;

        // Video is checked before gallery; a type such as "video" opens `VideoFragment`, "gallery"
        // opens `GalleryFragment`, and a null or other type falls through to the article fragment.
        if (isVideo(mContent)) {
            fragment = VideoFragment.newInstance(mContent.url);
            UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), fragment);
            return;
        }
        if (isGallery(mContent)) {
            fragment = GalleryFragment.newInstance(Uri.parse(mContent.url));
            UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), fragment);
            return;
        }


        // `ShowAd` is posted only on the article path, not for video or gallery.
        EventBus.getDefault().post(new ShowAd());
            fragment = PaginatedContentsFragment.newInstance(mContent);
            UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), fragment);

    }

    /**
     * The parameter shadows the field of the same name; a null content type counts as neither
     * video nor gallery.
     */
    boolean isVideo(Content mContent) {
        return mContent.contentType != null && mContent.contentType.startsWith("v");
    }

    boolean isGallery(Content mContent) {
        return mContent.contentType != null && mContent.contentType.startsWith("g");
    }




    private static class ViewHolder {
        public EllipsizingTextView titleView;
        public ImageView thumb;
        public TextView fb_like_cloud_text;
    }

    /**
     * Stores the bound content id and the holder of the row view; the id is overwritten when the
     * view is rebound to other content.
     */
    private class Tag {
        String id;
        public ViewHolder viewHolder;

        public Tag(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }


}
