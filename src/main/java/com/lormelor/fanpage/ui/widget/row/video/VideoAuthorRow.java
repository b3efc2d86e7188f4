/*
 * Renders the author block under a video. Channel name, video-view count and avatar come straight
 * from the User passed in. An author lookup is then started through FanpageApiController, and its
 * successful reply wires up the follow button. One ViewHolder per inflated view is kept in a
 * private Tag, so a reused view skips the findViewById calls. The follow state appears only after
 * the asynchronous callback runs, and each getView call issues a fresh request keyed by the
 * video's author id.
 */
package com.lormelor.fanpage.ui.widget.row.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.youmedia.api.model.User;
import com.lormelor.youmedia.api.model.Video;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class VideoAuthorRow extends ArticleAbstractRow {
    FanpageApiController mApi;
    Context mContext;
    Video mVideo;
    User mUser;

    public VideoAuthorRow(Context ctx, FanpageApiController api, Video video, User author) {
        mContext = ctx;
        mApi = api;
        mVideo = video;
        mUser = author;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup arg2, boolean recycled) {
        ViewHolder holder;

        // A convertView is reused only when its tag is this class's Tag. Any other view, or null,
        // leads to a fresh inflate, so rows of other types never hand over their holders.
        if(convertView != null && convertView.getTag() instanceof Tag) holder = ((Tag) convertView.getTag()).viewHolder;
        else {
            holder = new ViewHolder();
            // Inflated without a parent, so the list supplies no layout params from the layout's
            // root.
            convertView = inflater.inflate(R.layout.fragment_video_author, null);
            holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
            holder.authorViews = (TextView) convertView.findViewById(R.id.author_views);
            holder.authorThumb = (ImageView) convertView.findViewById(R.id.author_thumb);
            holder.followButton = (FollowButton) convertView.findViewById(R.id.button_follow);
            Tag tag = new Tag();
            tag.viewHolder = holder;
            convertView.setTag(tag);
        }

        holder.authorName.setText(mUser.channel_name);
        // count_videoviews is shown through toString, so it has to be non-null, and no number
        // formatting is applied.
        holder.authorViews.setText(mUser.count_videoviews.toString());
        Picasso.with(mContext).load(mUser.picture).into(holder.authorThumb);
        try {
            // Copied into a final local so the anonymous callback can capture it. When the reply
            // arrives, the callback writes into whichever view this holder belongs to at that
            // moment.
            final ViewHolder final_holder = holder;
            FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {
                @Override
                public void onFailure(Exception e) {
                }

                @Override
                public void onSuccess(FanpageApiController.ApiResponse response) {
                    try {
                        final int responseCode = response.getCode();
                        // Only 2xx codes count as success. For example, a 404 is routed to
                        // onFailure with "404" as the message; that handler does nothing, so the
                        // follow button is left uninitialised.
                        if(responseCode >= 200 && responseCode < 300) {
                            final Topic author = mApi.parseAuthorResponse(response).topic;
                            // The follow button needs a Metadata carrying the topic id and the
                            // fixed origin "author". It is attached to the topic here and read
                            // back when init is called.
                            Metadata metadata = new Metadata();
                            metadata.id = author.id;
                            metadata.origin = "author";
                            author.meta_data = metadata;

                            final_holder.followButton.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {
                                @Override
                                public void onFollowChanged(boolean isFollowed, boolean isFollowedOld) {
                                    // Each toggle is broadcast on the default EventBus with the
                                    // new and previous state and the author label, for subscribers
                                    // elsewhere to react to.
                                    EventBus.getDefault().post(new FollowActionEvent(isFollowed, isFollowedOld, "author", author.label));
                                }

                                @Override
                                public void onAuthRequired() {
                                }
                            });
                            // init runs after the listener is installed and is seeded with the
                            // followed flag from the parsed reply.
                            final_holder.followButton.init(mApi, author.meta_data, author.followed);
                        } else this.onFailure(new Exception("" + responseCode));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onInsufficientPrivileges(int level) {
                }

                @Override
                public void onComplete() {
                }
            };
            // The lookup URL is derived from the video's author_id, not from mUser.
            mApi.getAuthor(callback, null, CommonUtilities.getYMUserUrl(mVideo.author_id), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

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
        public TextView authorName;
        public TextView authorViews;
        public ImageView authorThumb;
        public FollowButton followButton;
    }

    private class Tag {
        public ViewHolder viewHolder;
    }
}
