/*
 * Binds one Related media item, a video or a gallery, into a list row and opens it when tapped.
 * getView reuses a recycled view through its Tag and returns it untouched when it already shows
 * the same item id. Otherwise it inflates the layout, caches the lookups in a ViewHolder, and lets
 * showYoumediaVideo fill the text, thumbnail and icons. onTapped posts a ClickActionEvent on the
 * default EventBus and loads a VideoFragment or GalleryFragment into MainActivity's fragment
 * manager.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.model.Related;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class MediaBoxRow extends AbstractRow {

    public static final String ROW_NAME = "MediaBoxRow";

    Context mContext;
    Related mVideo;

    boolean mAlreadyAnimated = false;
    /**
     * Unboxed in showYoumediaVideo, so it must not be null.
     */
    Boolean mShowAll;
    View.OnClickListener mShowAllListener;

    /**
     * Stored as the row view's tag: the id of the item last bound there and the holder for its
     * child views.
     */
    private class Tag {
        public ViewHolder viewHolder;
        String id;

        public Tag(String id) {
            this.id = id;
        }
        public String getId() {
            return id;
        }

    }

    private static class ViewHolder {

        public TextView titleView;
        public TextView descriptionView;
        public TextView lenght;
        public View progressView;
        public View contentView;
        public ImageView imageView;
        public ImageView playView;
        public ImageView photoView;
        public View showAll;

    }

    public MediaBoxRow(Related video, Context context, Boolean showAll, View.OnClickListener showAllListener) {

        mContext = context;
        mVideo = video;
        mShowAll = showAll;
        mShowAllListener = showAllListener;

    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
        final ViewHolder holder;

        // A matching id means the view already shows this item, so it is returned without
        // rebinding or animating; a different id reuses the holder and records the new id.
        if (convertView != null && convertView.getTag() instanceof Tag) {
            if (((Tag)convertView.getTag()).getId().equals(mVideo.id)) {
                return  convertView;
            } else {
                ((Tag)convertView.getTag()).id = mVideo.id;
                holder = ((Tag)convertView.getTag()).viewHolder;
            }
        } else {

            convertView = inflater.inflate(R.layout.listitem_home_mediabox, parent, false);

            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
            holder.lenght = (TextView) convertView.findViewById(R.id.lenght);
            holder.progressView = convertView.findViewById(R.id.canvas_content_progress);
            holder.contentView = convertView.findViewById(R.id.boxContainer);
            holder.imageView = (ImageView) convertView.findViewById(R.id.thumb);
            holder.playView = (ImageView) convertView.findViewById(R.id.play);
            holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
            holder.showAll = convertView.findViewById(R.id.show_all);


            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.titleView);
            FontsUtils.setFont(mContext, "Helvetica.ttf", holder.descriptionView);
            FontsUtils.setFont(mContext, "Helvetica.ttf", holder.lenght);


            Tag tag = new Tag(mVideo.id);
            convertView.setTag(tag);
            tag.viewHolder = holder;
        }

        // Resets the reused view: clears the previous thumbnail and swaps content for progress
        // until showYoumediaVideo flips them back at its end.
        holder.imageView.setImageDrawable(null);
        holder.contentView.setVisibility(View.INVISIBLE);
        holder.progressView.setVisibility(View.VISIBLE);

        if (mVideo.type==null) {
            mVideo.type = "v";// paremetro opzionale quindi se null è sicuramente un video
        }


        // The check here ignores case, so "V" also counts as a video for the thumbnail choice.
        showYoumediaVideo(holder, mVideo.type.equalsIgnoreCase("v"));


        if (!mAlreadyAnimated && animate) {
            convertView.startAnimation(getRowAnimation());
        }
        mAlreadyAnimated = true;

        return convertView;
    }

    private void showYoumediaVideo(final ViewHolder holder, boolean isVideo) {
        holder.showAll.setVisibility((mShowAll) ? View.VISIBLE : View.GONE);
        // The listener hides the button before forwarding the click to mShowAllListener, so the
        // button is used once per bind.
        holder.showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.showAll.setVisibility(View.GONE);
                mShowAllListener.onClick(v);
            }
        });

        holder.titleView.setText(mVideo.title);
        // Views are grouped by the default locale, for example 12345 becomes "12,345" in an
        // English locale, followed by the author.
        holder.descriptionView.setText(NumberFormat.getInstance().format(mVideo.views) + " • di " + mVideo.author);

        // Thumbnail URLs are rewritten before loading: videos replace "212x119" with "pd", other
        // items replace "c212x119" with "c446x251". A URL without the pattern loads unchanged, and
        // a null thumb loads nothing, leaving the image cleared.
        if (mVideo.thumb!=null && isVideo) {
            Picasso.with(mContext).load(mVideo.thumb.replace("212x119","pd")).into(holder.imageView);
        } else if (mVideo.thumb!=null && !isVideo) {
            Picasso.with(mContext).load(mVideo.thumb.replace("c212x119","c446x251")).into(holder.imageView);
        }
        holder.playView.setVisibility(View.VISIBLE);

        // Only exactly "v" shows the play icon, and any other type shows the photo icon; the
        // length text is shown in both cases.
        if (mVideo.type!=null && !mVideo.type.equals("v")) {
            holder.lenght.setVisibility(View.VISIBLE);
            holder.lenght.setText(mVideo.length);
            holder.playView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
        } else {
            holder.lenght.setVisibility(View.VISIBLE);
            holder.lenght.setText(mVideo.length);
            holder.playView.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.GONE);
        }
        holder.titleView.setMaxLines(3);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.progressView.setVisibility(View.GONE);

    }


    @Override
    public void onTapped() {
        // Types other than "v" and "g" do nothing. The context must be a MainActivity; a failed
        // cast, a null type, or any other exception is caught and its stack trace printed.
        try {
            if (mVideo!=null) {
                String type = mVideo.type;
                String url = mVideo.url;

                if (type.equals("v")) {
                    EventBus.getDefault().post(new ClickActionEvent("related_video", url));
                    VideoFragment videoFragment = VideoFragment.newInstance(Uri.parse(url));
                    UIUtils.loadFragment(((MainActivity) mContext).getSupportFragmentManager(), videoFragment);
                } else if (type.equals("g")) {
                    EventBus.getDefault().post(new ClickActionEvent("related_gallery", url));
                    GalleryFragment galleryFragment = GalleryFragment.newInstance(Uri.parse(url));
                    UIUtils.loadFragment(((MainActivity) mContext).getSupportFragmentManager(), galleryFragment);
                }

            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }


}
