/*
 * Renders one followed topic with a title, a thumbnail and an unfollow button, and opens the
 * matching screen when tapped. The content origin given at construction drives the choices: which
 * field becomes the title, which placeholder image is used and which fragment onTapped opens.
 * Unfollowing goes through a confirmation dialog, then the API controller. On success, the row
 * itself is posted on the EventBus and a preference flag for the topic is set to false. On
 * failure, the exception is posted instead.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.MeteoFragment;
import com.lormelor.fanpage.ui.StoryFragment;
import com.lormelor.fanpage.ui.TopicFragment;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FollowedTopicRow extends AbstractRow {

    Topic mTopic;
    String mContentOrigin;
    ArrayList<Topic> mChannels;
    Context mContext;

    private static class ViewHolder {
        public View channelColorContainer;
        public View channelColor;
        public TextView title;
        public TextView subtitle;
        public ImageView thumb;
        public ImageButton unfollowButton;
    }

    /**
     * Holds the cached views plus the id of the topic last bound to the view, which getView
     * compares to decide whether to skip rebinding.
     */
    private class Tag {
        public ViewHolder viewHolder;
        String id;

        public String getId() {
            return id;
        }

        public Tag(String id) {
            this.id = id;
        }
    }

    /**
     * API controller supplied by the caller; unfollow sends its request and parses the response
     * through it.
     */
    protected FanpageApiController mApi;

    boolean mAlreadyAnimated = false;

    public FollowedTopicRow(FanpageApiController api, Topic topic, String type, ArrayList<Topic> channels, Context context) {
        mApi = api;
        mTopic = topic;
        mContentOrigin = type;
        mChannels = channels;
        mContext = context;
    }

    @Override
    public View getView(final LayoutInflater inflater, View view, final ViewGroup parent, boolean animate) {
        final ViewHolder viewHolder;
        if (view != null && view.getTag() instanceof Tag) {
            // A recycled view already bound to this same topic id is returned untouched, skipping
            // the text, image and listener setup.
            if (((Tag)view.getTag()).getId().equals(mTopic.id)) {
                Log.d("Debug", "View Already Created " + view);
                return view;
            }
            // Otherwise the holder is reused and the tag's id is updated, so the next call for
            // this topic can take the early return.
            viewHolder = ((Tag) view.getTag()).viewHolder;
            ((Tag)view.getTag()).id = mTopic.id;
        } else {
            view = inflater.inflate(R.layout.listitem_account_followedtopic, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            viewHolder.thumb = (ImageView) view.findViewById(R.id.thumb);
            viewHolder.unfollowButton = (ImageButton) view.findViewById(R.id.unfollowButton);
            viewHolder.channelColor = view.findViewById(R.id.channel_color);
            viewHolder.channelColorContainer = view.findViewById(R.id.channel_color_container);

            Tag tag = new Tag(mTopic.id);
            view.setTag(tag);
            tag.viewHolder = viewHolder;
            view.setTag(tag);

            // Font set
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.title);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.subtitle);
        }

        // Story topics take their title field; every other origin uses fullName, falling back to
        // label when fullName is null.
        if (mContentOrigin.equals("story")) {
            viewHolder.title.setText(mTopic.title);
        } else {
            viewHolder.title.setText((mTopic.fullName != null ? mTopic.fullName : mTopic.label));
        }

        if (mContentOrigin.equals("category")) {
            viewHolder.channelColorContainer.setVisibility(View.GONE);
            viewHolder.subtitle.setVisibility(View.GONE);
        } else {
            viewHolder.channelColorContainer.setVisibility(View.GONE);
            viewHolder.subtitle.setVisibility(View.GONE);
        }

        // With an image, Picasso shows the placeholder until the download arrives. Without one,
        // the same placeholder is set directly: ph_category for categories and autore_default
        // otherwise.
        if (mTopic.image != null) {
            Picasso.with(mContext)
                    .load(mTopic.image.url)
                    .placeholder(mContentOrigin.equals("category") ?
                                    R.drawable.ph_category :
                                    R.drawable.autore_default
                    )
                    .into(viewHolder.thumb);
        } else if (mContentOrigin.equals("category")) {
            viewHolder.thumb.setImageResource(R.drawable.ph_category);
        } else {
            viewHolder.thumb.setImageResource(R.drawable.autore_default);
        }

        // The listener is set again on each bind, so it captures this row's unfollow and not that
        // of the row that last used the view.
        viewHolder.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // setCancelable(false) means the dialog closes only through its two buttons, and
                // only the positive one triggers unfollow.
                builder.setMessage("Davvero vuoi smettere di seguire?")
                        .setCancelable(false)
                        .setPositiveButton("Sono sicuro", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                unfollow();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        return view;
    }

    void unfollow() {

        Metadata topicMetaData = new Metadata();
        // replaceAll takes a regular expression and removes every occurrence, so "sto-42" becomes
        // "42"; onTapped adds the prefix back for stories.
        topicMetaData.id = mTopic.id.replaceAll("sto-", "");
        topicMetaData.origin = mContentOrigin;

        FanpageApiController.APICallback apiCallback = new FanpageApiController.APICallback() {
            @Override
            public void onSuccess(FanpageApiController.ApiResponse response) {
                try {
                    mApi.parseFollowResponse(response);
                    // The event object is this row itself. It is posted only after
                    // parseFollowResponse returns; if that throws, no event is posted and no
                    // preference is written.
                    EventBus.getDefault().post(FollowedTopicRow.this);

                    SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    String id = topicMetaData.id != null ? topicMetaData.id : topicMetaData.origin;
                    // The key joins origin and id, falling back to the origin when id is null. For
                    // example, origin "story" and id "42" give follow_story_42. commit() writes
                    // synchronously.
                    defaultSharedPrefs.edit().putBoolean("follow_" + topicMetaData.origin + "_" + id, false).commit();
                }
                catch (Exception e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception error) {
                EventBus.getDefault().post(error);
            }

            @Override
            public void onComplete() {}

            @Override
            public void onInsufficientPrivileges(int authorization) {}
        };
        mApi.followWithCallback(apiCallback, topicMetaData, false, false);
    }

    @Override
    public void onTapped() {
        // Weather topics open by URL and stories by their id with the sto- prefix restored.
        // Anything else opens the topic screen with id and origin. mContext must be a
        // FragmentActivity, or the cast throws.
        if (mContentOrigin.equals("meteo")) {
            final MeteoFragment fragment = MeteoFragment.newInstance(null, mTopic.url);
            UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
        }
        else if (mContentOrigin.equals("story")) {
            final StoryFragment fragment = StoryFragment.newInstance("sto-" + mTopic.id);
            UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
        }
        else {
            UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), TopicFragment.newInstance(mTopic.id, mContentOrigin));
        }
    }

}
