/*
 * Builds the header above a video's details: title, description, upload day and time, an
 * Italian-formatted view count, a share button, the whatsapp button, and Facebook and Twitter
 * share-count buttons. One ViewHolder is cached in a private Tag so fonts and view lookups happen
 * only on inflate. Every getView rebinds all text and listeners from mVideo. On each bind the
 * Facebook and Twitter buttons are pointed at the video URL and told to fetch their share counts.
 */
package com.lormelor.fanpage.ui.widget.row.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.ui.listener.ShareClickListener;
import com.lormelor.fanpage.ui.listener.WaShareClickListener;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.model.Video;

import it.gcacace.android.socialbuttons.FacebookSharesButton;
import it.gcacace.android.socialbuttons.TwitterSharesButton;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class VideoHeaderRow extends ArticleAbstractRow {
    Context mContext;
    Video mVideo;
    FanpageApiController mApi;

    public VideoHeaderRow(Context ctx, FanpageApiController api, Video video) {
        mContext = ctx;
        mApi = api;
        mVideo = video;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup arg2, boolean recycled) {
        ViewHolder holder;

        // Reuse requires this class's Tag; a null view or one tagged by another row type is
        // inflated anew.
        if(convertView != null && convertView.getTag() instanceof Tag) holder = ((Tag) convertView.getTag()).viewHolder;
        else {
            holder = new ViewHolder();
            // Inflated with a null root, so no parent layout params are applied.
            convertView = inflater.inflate(R.layout.fragment_recipe_videodetails, null);
            holder.videoTitle = (TextView) convertView.findViewById(R.id.title);
            holder.videoDescription = (TextView) convertView.findViewById(R.id.subtitle);
            holder.videoDate = (TextView) convertView.findViewById(R.id.date);
            holder.videoTime = (TextView) convertView.findViewById(R.id.time);
            holder.videoViews = (TextView) convertView.findViewById(R.id.views);
            Tag tag = new Tag();
            tag.viewHolder = holder;
            convertView.setTag(tag);

            // Fonts are set only here, on inflate, because a reused view keeps its typefaces.
            FontsUtils.setFont(mContext, "Helvetica.ttf", holder.videoDate);
            FontsUtils.setFont(mContext, "Helvetica.ttf", holder.videoTime);
            FontsUtils.setFont(mContext, "Helvetica.ttf", holder.videoViews);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.videoTitle);
            FontsUtils.setFont(mContext, "Merriweather-LightItalic.ttf", holder.videoDescription);

            holder.facebookSharesButton = (FacebookSharesButton) convertView.findViewById(R.id.button_share_facebook);
            holder.share = (ImageButton) convertView.findViewById(R.id.button_share);
            holder.whatsapp = (ImageButton) convertView.findViewById(R.id.button_share_wa);
            holder.twitterSharesButton = (TwitterSharesButton) convertView.findViewById(R.id.button_share_twitter);
            // The count text view is looked up inside the Facebook button, since that id belongs
            // to the widget's own layout.
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", holder.facebookSharesButton.findViewById(R.id.fb_like_cloud_text));
        }

        holder.videoTitle.setText(mVideo.title);
        holder.videoDescription.setText(mVideo.description);
        // The day and the time are both formatted by UIUtils from this one Date.
        Date upload_date = new Date(mVideo.upload_date);
        String day = UIUtils.dateToLocalizedDay(upload_date);
        holder.videoDate.setText(day);
        String time = UIUtils.dateToTime(upload_date);
        holder.videoTime.setText(time);
        // Italian grouping uses a dot, so 12345 views display as "12.345" whatever the device
        // locale.
        NumberFormat formatter = NumberFormat.getInstance(Locale.ITALY);
        holder.videoViews.setText(formatter.format(mVideo.views));
        // Listeners are replaced on every bind so a reused header shares the current video, not
        // the one it was first inflated for.
        holder.share.setOnClickListener(new ShareClickListener(mVideo.url, mVideo.title, "Condividi video"));
        holder.whatsapp.setOnClickListener(new WaShareClickListener(mVideo.url, mVideo.title));

        // URL and options are set on each share button before fetchShares is called, so the fetch
        // runs with this video's values.
        holder.facebookSharesButton.setSharesUrl(mVideo.url);
        holder.facebookSharesButton.setHideIfZero(true);
        holder.facebookSharesButton.fetchShares();

        holder.twitterSharesButton.setSharesUrl(mVideo.url);
        // The Twitter button also gets the video title as prefix and a fixed suffix.
        holder.twitterSharesButton.setSharesPrefix(mVideo.title);
        holder.twitterSharesButton.setSharesSuffix("via @examplechannel");
        holder.twitterSharesButton.fetchShares();

        return convertView;
    }

    @Override
    public void onTapped() {
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    private static class ViewHolder {
        public TextView videoTitle;
        public TextView videoDescription;
        public TextView videoDate;
        public TextView videoTime;
        public TextView videoViews;
        public FacebookSharesButton facebookSharesButton;
        public ImageButton share;
        public ImageButton whatsapp;
        public TwitterSharesButton twitterSharesButton;
    }

    private class Tag {
        public ViewHolder viewHolder;
    }
}
