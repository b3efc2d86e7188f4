/*
 * Binds a topic's label, image and follow state into a list row. The row can be clickable to open
 * the topic's TopicFragment, and its FollowButton posts each change as a FollowActionEvent on the
 * EventBus. getView reuses any convertView carrying this file's Tag, reads the cached ViewHolder
 * and always rebinds every field. Navigation, following and events all use the topic id when it is
 * non-empty and the shortId otherwise. The short constructor sets the defaults: clickable, origin
 * "category", the related layout, all caps and a visible divider.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.LoginActivity;
import com.lormelor.fanpage.ui.TopicFragment;
import com.lormelor.fanpage.ui.event.FollowActionEvent;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class RelatedTopicRow extends ArticleAbstractRow {

	Topic mTopic;
	Context mContext;
	boolean mClickable;
	String mOrigin;
	int mLayout;
	boolean mAllCaps;
	boolean mHidden;
	
	public RelatedTopicRow(Topic topic, Context context) {
		this(topic, context, true, "category", R.layout.listitem_article_related, true, false);
	}
	
	public RelatedTopicRow(Topic topic, Context context, boolean clickable, String origin, int layout, boolean allCaps, boolean isHidden) {
		mTopic = topic;
		mContext = context;
		mClickable = clickable;
		mOrigin = origin;
		mLayout = layout;
		mAllCaps = allCaps;
		mHidden = isHidden;
	}
	
	private static class ViewHolder {
        public ImageView thumb;
        public TextView title;
        public TextView subtitle;
        public View divider;
        public FollowButton followButton;
    }
	
	// Wrapper marking views inflated by this row type
    private class Tag {
    	public ViewHolder viewHolder;
    }
	
	@Override	
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
		
		long time_start = System.nanoTime();
		
		ViewHolder viewHolder;

		View view = convertView;
		
		// No content id is stored in the Tag, so every reused view is fully rebound with this
		// topic.
		if (view == null || !(view.getTag() instanceof Tag)) {
            view = inflater.inflate(mLayout, parent, false);
            Log.d("Debug", "Creating " + view);
        	viewHolder = new ViewHolder();
        	
	        viewHolder.thumb = (ImageView)view.findViewById(R.id.thumb);
	        viewHolder.title = (TextView)view.findViewById(R.id.title);
	        viewHolder.followButton = (FollowButton)view.findViewById(R.id.button_follow);
	        viewHolder.subtitle = (TextView)view.findViewById(R.id.subtitle);
	        viewHolder.divider = view.findViewById(R.id.divider_bt);
	        
	        FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", viewHolder.title);
	        FontsUtils.setFont(mContext, "Helvetica.ttf", viewHolder.subtitle);
	
	        Tag tag = new Tag();
	        view.setTag(tag);
	        tag.viewHolder = viewHolder;
        } else {
        	viewHolder = ((Tag)view.getTag()).viewHolder;
        	Log.d("Debug", "Recycling " + view);
        }
		
		// The divider id is optional in the chosen layout. mHidden makes the divider INVISIBLE, so
		// it still takes up space.
		if(viewHolder.divider != null) {
			viewHolder.divider.setVisibility(mHidden ? View.INVISIBLE : View.VISIBLE);
		}
		
		// All caps uppercases the whole label; otherwise only the first character is uppercased,
		// e.g. 'serie a' becomes 'Serie a'. The label must be non-null and, without all caps, at
		// least one character long.
		viewHolder.title.setText(mAllCaps ? mTopic.label.toUpperCase() : mTopic.label.substring(0, 1).toUpperCase() + mTopic.label.substring(1));
		
		// With an image, Picasso shows the category placeholder while loading. Without one, origin
		// 'category' (case ignored) gets that placeholder and any other origin gets the default
		// author image.
		if(mTopic.image != null) {				
			Picasso.with(mContext)
					.load(mTopic.image.url)
					.placeholder(R.drawable.ph_category)
					.into(viewHolder.thumb);			
		} else { 
			if(mOrigin.equalsIgnoreCase("category")) {
				viewHolder.thumb.setImageResource(R.drawable.ph_category);
			} else {
				viewHolder.thumb.setImageResource(R.drawable.autore_default);
			}
		}
		
		if(mClickable) {
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The topic key falls back to shortId when id is null or empty. The same
					// choice is repeated for the follow metadata and the follow event.
					UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), TopicFragment.newInstance(mTopic.id != null && !mTopic.id.isEmpty() ? mTopic.id : mTopic.shortId, "category"));
				}
			});
		}
		
		Metadata meta = new Metadata();
		meta.id = mTopic.id != null && !mTopic.id.isEmpty() ? mTopic.id : mTopic.shortId;
		meta.origin = mOrigin;
		FollowButton followButton = viewHolder.followButton;
		followButton.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {
																	
			@Override
			public void onFollowChanged(boolean newState, boolean oldState) {
				// The event carries both the new and the old follow state together with the origin
				// and the topic key.
				EventBus.getDefault().post(new FollowActionEvent(newState, oldState, mOrigin, mTopic.id != null && !mTopic.id.isEmpty() ? mTopic.id : mTopic.shortId));
			}
			@Override
			public void onAuthRequired() {
				// Follow actions that need login start LoginActivity with the start_facebook_auth
				// extra set to true.
				Intent i = new Intent();
    			i.putExtra("start_facebook_auth", true);
    			i.setClass(mContext, LoginActivity.class);
    			mContext.startActivity(i);					
			}
		});
		FanpageApiController apiController = FanpageApiController.getInstance();
		// init receives the shared FanpageApiController instance, the metadata holding the topic
		// key and origin, and the topic's current followed flag.
		followButton.init(apiController, meta, mTopic.followed);
		
		long time_end = System.nanoTime();
		
		// Nanoseconds are divided down to whole milliseconds, so anything under 1,000,000 ns logs
		// 0.
		Log.d("Debug", "Elapsed milliseconds: " + (time_end - time_start) / 1000000);		
		
		return view;
	}

	@Override
	public void onTapped() {
		
	}

}
