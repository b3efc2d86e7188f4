/*
 * Shows an article's author with a follow button and, optionally, a name that opens the author's
 * topic page. Each getView reuses or inflates the view. If an author is set, it then stamps the
 * author with fresh metadata and wires the follow button's listener before initialising the button
 * with the API controller and follow state. Last, it attaches the name click handler. Follow
 * changes are broadcast on the default EventBus; a follow attempt that needs authentication
 * launches LoginActivity instead.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import de.greenrobot.event.EventBus;

public class AuthorRow extends ArticleAbstractRow {

	Topic mAuthor;
	Context mContext;
	FanpageApiController mApi;
	boolean mClickable;
	
	public AuthorRow(Context context, FanpageApiController api, Topic author) {
		// Defaults to a clickable author name.
		this(context, api, author, true);
	}
	
	public AuthorRow(Context context, FanpageApiController api, Topic author, boolean clickable) {
		mContext = context;
		mApi = api;
		mAuthor = author;
		mClickable = clickable;
	}

	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
    	ViewHolder holder;
    	
    	if (view != null && (view.getTag() instanceof Tag)) {
    		holder = ((Tag)view.getTag()).viewHolder;
    	} else {
    		view = inflater.inflate(R.layout.listitem_article_author, null);
    		
    		holder = new ViewHolder();
    		
    		holder.authorName = (TextView) view.findViewById(R.id.author_name);
    		holder.authorTitle = (TextView) view.findViewById(R.id.author_acuradi);
    		holder.followButton = (FollowButton) view.findViewById(R.id.buttonFollow);
    		
    		Tag tag = new Tag();
    		tag.viewHolder = holder;
    		view.setTag(tag);
    		
    		FontsUtils.setFont(mContext, "Helvetica.ttf", holder.authorTitle);
    		FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.authorName);
    	}
    	
    	// With no author, none of the row's contents or listeners are set.
    	if (mAuthor != null) {
			holder.authorName.setText(mAuthor.label);
			
			// Metadata is rebuilt on every getView and replaces any the author already had,
			// tagging the follow request with the author id and the origin author.
			Metadata metadata = new Metadata();
			metadata.id = mAuthor.id;
			metadata.origin = "author";
			mAuthor.meta_data = metadata;
			holder.followButton.setOnFollowActionListener(new FollowButton.OnFollowActionListener() {
				@Override
				public void onFollowChanged(boolean followed, boolean follow) {
					// Posts both follow flags with the origin author and the author label on the
					// default bus.
					EventBus.getDefault().post(new FollowActionEvent(followed, follow, "author", mAuthor.label));
				}

				@Override
				public void onAuthRequired() {
			        Intent intent = new Intent();
			        intent.putExtra("start_facebook_auth", true);
					intent.setClass((FragmentActivity)mContext, LoginActivity.class);
					((FragmentActivity)mContext).startActivity(intent);
				}
			});
			holder.followButton.init(mApi, mAuthor.meta_data, mAuthor.followed);
			
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the topic page for the author id with type author; the context must be
					// a FragmentActivity.
					UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), TopicFragment.newInstance(mAuthor.id, "author"));
				}
			};
	    	// The listener is only attached when mClickable is true, so a row built as
	    	// non-clickable never sets one here.
	    	if (mClickable) {
	    		holder.authorName.setOnClickListener(onClickListener);
	    	}
    	}
    	
    	return view;
	}
	
	private static class ViewHolder {
		public TextView authorName;
		public TextView authorTitle;
		public FollowButton followButton;
	}
	
	private class Tag {
		public ViewHolder viewHolder;
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {
	}
	
}
