/*
 * Builds the non-tappable share bar shown in an article. It holds a generic share button, a
 * WhatsApp share button, and Facebook and Twitter share buttons from the social-buttons library.
 * The article URL, title and Facebook share count are captured at construction and bound only
 * once, when getView inflates a fresh layout. A view whose tag is this row's Tag type is handed
 * back unchanged.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.listener.ShareClickListener;
import com.lormelor.fanpage.ui.listener.WaShareClickListener;
import com.lormelor.fanpage.util.FontsUtils;

import it.gcacace.android.socialbuttons.FacebookSharesButton;
import it.gcacace.android.socialbuttons.TwitterSharesButton;

public class ShareBarRow extends ArticleAbstractRow {

    /**
     * Private marker type: getView treats any old view carrying an instance of it as already built
     * by this class.
     */
    private class Tag {
        public ViewHolder viewHolder;
    }

    private static class ViewHolder {
        public ImageButton share;
        public ImageButton whatsapp;
        public FacebookSharesButton facebookSharesButton;
        public TwitterSharesButton twitterSharesButton;
        public TextView fbLike;
    }

    Context mContext;
    String mTitle;
    String mUrl;
    /**
     * Boxed count handed unchanged to the Facebook button at bind time instead of being fetched by
     * it.
     */
    Long mFbShares;

    public ShareBarRow(Context context, String url, String title, Long fbShares) {
        super();
        mContext = context;
        mTitle = title;
        mUrl = url;
        mFbShares = fbShares;
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() {
    }

    @Override
    public View getView(LayoutInflater inflater, View oldView, ViewGroup container, boolean hidden) {
        View view = null;
        // Reuse is decided by tag type alone, and nothing below runs for a reused view, so it
        // keeps the URL, title and listeners it got when it was first inflated.
        if (oldView != null && oldView.getTag() instanceof Tag) {
            view = oldView;
        } else {
            view = inflater.inflate(R.layout.share_bar_article, container, false);

            ViewHolder holder = new ViewHolder();
            holder.share = (ImageButton) view.findViewById(R.id.button_share);
            holder.whatsapp = (ImageButton) view.findViewById(R.id.button_share_wa);
            holder.facebookSharesButton = (FacebookSharesButton) view.findViewById(R.id.button_share_facebook);
            holder.twitterSharesButton = (TwitterSharesButton) view.findViewById(R.id.button_share_twitter);
            // The like-count text is looked up inside the Facebook button, not the row, so the
            // font is applied to the button's own child view.
            holder.fbLike = (TextView) holder.facebookSharesButton.findViewById(R.id.fb_like_cloud_text);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", holder.fbLike);

            Tag tag = new Tag();
            tag.viewHolder = holder;

            view.setTag(tag);

            // Initialize button click listeners
            holder.share.setOnClickListener(new ShareClickListener(mUrl, mTitle, "Condividi"));
            holder.whatsapp.setOnClickListener(new WaShareClickListener(mUrl, mTitle));

            // Initialize facebook button
            holder.facebookSharesButton.setSharesUrl(mUrl);
            // Set before the count is supplied so that the zero rule already applies to the first
            // value the button receives.
            holder.facebookSharesButton.setHideIfZero(true);
            holder.facebookSharesButton.onSharesDownloaded(mFbShares);

            // Initialize twitter button
            holder.twitterSharesButton.setSharesUrl(mUrl);
            // Besides the URL, the Twitter button gets the article title as prefix and a fixed
            // handle as suffix for its share text.
            holder.twitterSharesButton.setSharesPrefix(mTitle);
            holder.twitterSharesButton.setSharesSuffix("via @sampledaily");
        }

        return view;
    }
}
