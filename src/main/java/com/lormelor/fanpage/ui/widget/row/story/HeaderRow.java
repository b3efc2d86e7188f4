/*
 * Draws a story's header: its title, a Facebook share counter and a follow button. getView
 * inflates header_story and tags the view. A view that already carries this class's Tag is
 * returned as is, so the binding below runs only on a freshly inflated view. The follow button
 * reports state changes as a FollowActionEvent on the default EventBus. When it needs the user to
 * log in, it starts LoginActivity and asks it to begin Facebook authentication.
 */
package com.lormelor.fanpage.ui.widget.row.story;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.ui.LoginActivity;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

import it.gcacace.android.socialbuttons.FacebookSharesButton;

public class HeaderRow extends ArticleAbstractRow {

    private static class ViewHolder {
        public FacebookSharesButton facebookSharesButton;
        public TextView fbLike;
        public TextView title;
        public FollowButton followButton;
    }

    private class Tag {
        public ViewHolder viewHolder;
    }

    Context mContext;


    String mUrl;

    String mStoryId;

    String mTitle;

    Long mFbShares;

    FanpageApiController mApi;

    boolean mFollowed;

    /**
     * storyId must not be null, since getView strips its prefix with replaceAll.
     */
    public  HeaderRow(Context context, FanpageApiController api, String url, String storyId, boolean followed, String title, Long fbShares) {
        mContext = context;
        mTitle = title;
        mUrl = url;
        mStoryId = storyId;
        mFbShares = fbShares;
        mApi = api;
        mFollowed = followed;
    }

    @Override
    public boolean isTappable() {
        // The header handles its own touches through its buttons, so the row as a whole is not
        // tappable.
        return false;
    }

    @Override
    public void onTapped() {
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean openFullscreen) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof Tag) {
            // an already built header is reused as is
            return convertView;
        } else {
            convertView = inflater.inflate(R.layout.header_story, parent, false);

            holder = new ViewHolder();

            holder.facebookSharesButton = (FacebookSharesButton) convertView.findViewById(R.id.button_share_facebook);
            // The share count label is found inside the share button's own layout, not in the
            // row's root.
            holder.fbLike = (TextView) holder.facebookSharesButton.findViewById(R.id.fb_like_cloud_text);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.followButton = (FollowButton) convertView.findViewById(R.id.buttonFollow);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", holder.fbLike);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.title);

            Tag tag = new Tag();
            tag.viewHolder = holder;
            convertView.setTag(tag);
        }

        holder.facebookSharesButton.setSharesUrl(mUrl);
        // A zero count hides the share button; the count passed in is shown without waiting for a
        // download.
        holder.facebookSharesButton.setHideIfZero(true);
        holder.facebookSharesButton.onSharesDownloaded(mFbShares);
        holder.title.setText(mTitle);
        final Metadata metadata = new Metadata();
        // Strips every "sto-" from the story id, e.g. "sto-42" becomes "42"; an id without the
        // prefix passes through unchanged.
        metadata.id = mStoryId.replaceAll("sto-", "");
        metadata.origin = "story";
        holder.followButton.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {
            @Override public void onFollowChanged(boolean follow, boolean previousState) {
                // The event carries the new state, the previous state, the origin "story" and the
                // story title for whoever subscribes.
                EventBus.getDefault().post(new FollowActionEvent(follow, previousState, "story", mTitle));
            }
            @Override public void onAuthRequired() {
                Intent loginIntent = new Intent();
                // This extra asks LoginActivity to begin Facebook login immediately.
                loginIntent.putExtra("start_facebook_auth", true);
                loginIntent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(loginIntent);
            }
        });

        // The listener is set before init, so any callback from init reaches it.
        holder.followButton.init(mApi, metadata, mFollowed);

        return convertView;
    }
}
