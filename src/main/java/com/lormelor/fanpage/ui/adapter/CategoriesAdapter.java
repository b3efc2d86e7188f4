/*
 * Shows topics as square grid cards, each marked followed or not from a shared map keyed by topic
 * URL. Tapping a card flips that map entry and either saves a TopicAction in Realm or, if one is
 * already stored for the topic id, deletes it, so a second tap undoes the first. After each tap
 * the card is redrawn and a CategoryUserInteraction event is posted on the default EventBus.
 * updateDataSet swaps the list, the map and the redazionale flag together.
 */
package com.lormelor.fanpage.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.persistence.dao.TopicActionDAO;
import com.lormelor.fanpage.persistence.model.TopicAction;
import com.lormelor.fanpage.ui.event.CategoryUserInteraction;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

	final Context mContext;
	private ArrayList<Topic> mTopics;
	/**
	 * Side length applied to both the width and the height of every card.
	 */
	private int mItemDimension;
	Realm mRealm;
	
	/**
	 * Follow state per topic URL; the map is stored as given, so the caller's map sees every
	 * change this adapter makes.
	 */
	Map<String, Boolean> mTopicFollowed;
	TopicActionDAO topicActionDAO = new TopicActionDAO();
	boolean mRedazionale;

	public CategoriesAdapter(ArrayList<Topic> topics, Map<String, Boolean> topicFollowed, boolean redazionale, Context context, Realm realm, int itemDimension) {
		super();
		this.mTopics = topics;
		this.mContext = context;
		this.mTopicFollowed = topicFollowed;
		this.mRealm = realm;
		this.mRedazionale = redazionale;
		this.mItemDimension = itemDimension;
	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.griditem_category, parent, false);
        // The cast relies on the RecyclerView using a GridLayoutManager, whose params the inflater
        // generates for the parent.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
        layoutParams.height = layoutParams.width = mItemDimension;
        CardView card = (CardView) itemView;
        card.setLayoutParams(layoutParams);
        return new ViewHolder(itemView);
    }
    
    @Override
    public void onViewRecycled(ViewHolder holder) {
    	// Resets to the placeholder so a reused card does not show the previous topic's image
    	// while the next one loads.
    	holder.imageView.setImageResource(R.drawable.ph_category);
    }

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Topic topic = mTopics.get(position);
		holder.titleView.setText(topic.label.toUpperCase());
		
		if(topic.image != null){
			// A non-empty image format selects the 200x133 URL from UIUtils.getThumbUrl; otherwise
			// the plain image URL is loaded.
			String thumbURL = topic.image.format != null && !TextUtils.isEmpty(topic.image.format) ? UIUtils.getThumbUrl(topic.image.url, "200x133") : topic.image.url;			
	     	Picasso.with(mContext).load(thumbURL).into(holder.imageView);
		}else{
			holder.imageView.setImageResource(R.drawable.ph_category);
		}
		
		if(mTopicFollowed.containsKey(topic.url) && mTopicFollowed.get(topic.url)) {
			holder.action.setBackgroundResource(R.drawable.added);
			holder.layer.setBackgroundResource(R.drawable.griditem_layer_added);
		} else {
			holder.action.setBackgroundResource(R.drawable.add);
			holder.layer.setBackgroundResource(R.drawable.griditem_layer_not_added);
			// Stores false for unknown topics so the click handler can toggle the entry without
			// finding it missing.
			mTopicFollowed.put(topic.url, false);

		}
		
		holder.container.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        
	        	 // The state flips first, so the value saved below is the new one; an unfollowed
	        	 // topic becomes true and is saved as followed.
	        	 mTopicFollowed.put(topic.url, !mTopicFollowed.get(topic.url));
	        	
				TopicAction topicAction = (TopicAction) topicActionDAO.findByPrimaryKey(TopicAction.class, topic.id, mRealm);
				// If an action for this topic id is already stored, this tap reverses it, so it is
				// deleted rather than joined by a second one.
				if (topicAction != null) {
		         	Log.d("Debug", "Found topicAction discard it");
		         //discard change
		         	topicActionDAO.delete(topicAction, mRealm);
		         
    			} else {
    				Log.d("Debug", "Add Topic Action followed " + mTopicFollowed.get(topic.url));
		         	TopicAction newTopicAction = new TopicAction();
		         	newTopicAction.setId(topic.id);
		         	newTopicAction.setUrl(topic.url);
		         	newTopicAction.setLabel(topic.label);
		         	newTopicAction.setRetry(0);
		         	newTopicAction.setFollowed(mTopicFollowed.get(topic.url));
		         	newTopicAction.setRedazionale(mRedazionale);
		         
		         	topicActionDAO.save(newTopicAction, mRealm);
    			}
	        	
	     		// Redraws only this card so its icon and layer match the new state.
	     		notifyItemChanged(position);
	        	EventBus.getDefault().post(new CategoryUserInteraction());
	         }
	     });
	}
	
	public void updateDataSet(ArrayList<Topic> renditions, Map<String, Boolean> topicFollowed, boolean redazionale){
		this.mTopics = renditions;
		this.mTopicFollowed = topicFollowed;
		this.mRedazionale = redazionale;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mTopics.size();
	}

    public class ViewHolder extends RecyclerView.ViewHolder {

    	public View container;
        public EllipsizingTextView titleView;
        public ImageView imageView;
        public ImageView action;
        public View layer;

        public ViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            titleView = (EllipsizingTextView) itemView.findViewById(R.id.title);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", titleView);
            imageView = (ImageView) itemView.findViewById(R.id.thumb);
            action = (ImageView) itemView.findViewById(R.id.action);
            layer = itemView.findViewById(R.id.layer);
        }
    }
}
