/*
 * Shows one or two related contents side by side in a single list row. Each half has a title, a
 * share count, an optional play icon and a Picasso-loaded thumbnail. getView reuses a convertView
 * only when its tag is this file's Tag type, caching child lookups in a ViewHolder and remembering
 * the content id last bound, so an unchanged view is returned as is. Taps on either half go
 * through ArticleClickListener, which posts a ClickActionEvent and loads a video, gallery or
 * article fragment depending on the content type prefix.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.VideoRecipeFragment;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.event.ShowAd;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.NumberFormat;

public class RelatedArticleRow extends ArticleAbstractRow {

	Content mContent;
	Content mSecondContent;
	Context mContext;
	int mLayoutId;
	/**
	 * Set after the first bind, so the entry animation plays at most once per row instance even if
	 * animate is passed again.
	 */
	boolean mAlreadyAnimated = false;

	public RelatedArticleRow(Content content, Content secondContent, Context context) {
		this.mContent = content;
		this.mSecondContent = secondContent;
		this.mContext = context;
		// The layout is fixed here and must contain both halves (article and article1) plus every
		// id read into the ViewHolder.
		this.mLayoutId = R.layout.listitem_article_2;
	}

	@Override
	public void onTapped() {
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	/**
	 * Picks a destination by content type. A type starting with 'v' opens VideoRecipeFragment when
	 * UIUtils.isVideoRecipe accepts the author label, and VideoFragment otherwise. A type starting
	 * with 'g' opens GalleryFragment. Anything else, including a null type, posts ShowAd as well
	 * and opens PaginatedContentsFragment.
	 */
	public class ArticleClickListener implements View.OnClickListener {

		private Content mContent;

		public ArticleClickListener(Content c) {
			mContent = c;
		}

		@Override
		public void onClick(View view) {			
			if(isVideo(mContent)) {				
				EventBus.getDefault().post(new ClickActionEvent("related_video", mContent.url));
				if(mContent.author != null && mContent.author.label != null && UIUtils.isVideoRecipe(mContent.author.label)) {
					VideoRecipeFragment f = VideoRecipeFragment.newInstance(mContent.url);
					// The cast requires the Context given to the row constructor to be a
					// FragmentActivity; any other Context makes the click throw
					// ClassCastException.
					UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), f);
				} else {
					VideoFragment f = VideoFragment.newInstance(mContent.url);
					UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), f);
				}
			} else if(isGallery(mContent)) {
				EventBus.getDefault().post(new ClickActionEvent("related_gallery", mContent.url));
				GalleryFragment f = GalleryFragment.newInstance(Uri.parse(mContent.url));
				UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), f);
			} else {
				EventBus.getDefault().post(new ClickActionEvent("article", mContent.url));
				EventBus.getDefault().post(new ShowAd());
				PaginatedContentsFragment f = PaginatedContentsFragment.newInstance(mContent);
				UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), f);
			}
		}

	}

	private static class ViewHolder {
		public EllipsizingTextView titleView;
		public ImageView playView;
		public ImageView thumb;
		public TextView fb_like_cloud_text;
		public EllipsizingTextView titleView1;
		public ImageView playView1;
		public ImageView thumb1;
		public View article;
		public View article1;
		public TextView fb_like_cloud_text1;
	}
	
	/**
	 * Marks views inflated by this row type and records the content id last bound. This lets
	 * getView tell apart a foreign view, a view that needs rebinding and a view already showing
	 * this content.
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

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
		long time_start = System.nanoTime();
		
		ViewHolder viewHolder;

		View view = convertView;
		
		// Views from other row types carry a different tag or none, so they are never reused. A
		// fresh layout is inflated using the parent for layout params but not attached to it.
		if (view == null || !(view.getTag() instanceof Tag)) {
            view = inflater.inflate(mLayoutId, parent, false);
        	viewHolder = new ViewHolder();
        	Log.d("Debug", "Creating " + view);

	        viewHolder.titleView = (EllipsizingTextView)view.findViewById(R.id.title);
	        viewHolder.playView = (ImageView)view.findViewById(R.id.play);
	        viewHolder.thumb = (ImageView)view.findViewById(R.id.thumb);
	        viewHolder.fb_like_cloud_text = (TextView)view.findViewById(R.id.fb_like_cloud_text);
	        viewHolder.titleView1 = (EllipsizingTextView)view.findViewById(R.id.title1);
	        viewHolder.playView1 = (ImageView)view.findViewById(R.id.play1);
	        viewHolder.thumb1 = (ImageView)view.findViewById(R.id.thumb1);
	        viewHolder.article = view.findViewById(R.id.article);
	        viewHolder.article1 = view.findViewById(R.id.article1);
	        viewHolder.fb_like_cloud_text1 = (TextView)view.findViewById(R.id.fb_like_cloud_text1);

	        FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", viewHolder.titleView);
	        FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", viewHolder.titleView1);
	        FontsUtils.setFont(mContext, "Helvetica.ttf", viewHolder.fb_like_cloud_text);
	        FontsUtils.setFont(mContext, "Helvetica.ttf", viewHolder.fb_like_cloud_text1);

	        /* Set the size of the font */
	        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

			int width = 0;
			// API 13 and later read the width through Display.getSize; older versions use
			// getWidth. Both give the width in pixels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			       Display display = wm.getDefaultDisplay();
			       Point size = new Point();
			       display.getSize(size);
			       width = size.x;
			} else {
			       Display display = wm.getDefaultDisplay();
			       width = display.getWidth();  // Deprecated
			}

	        // Only screens wider than 320 pixels get 16dp titles. For example, a 480px display
	        // takes the larger size, while exactly 320px keeps the layout's size.
	        if(width > 320) {
	        	viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
	        	viewHolder.titleView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
	        }
	        	        
	        // The tag holds only the first content's id, so the second content plays no part in
	        // deciding whether to rebind.
	        Tag tag = new Tag(mContent.id);
	        view.setTag(tag);
	        tag.viewHolder = viewHolder;
        } else {        	
        	// Only the first content's id is compared. The same id returns the view untouched,
        	// skipping all binding and the animation. A different id updates the tag and falls
        	// through to a full rebind.
        	if(!((Tag)view.getTag()).getId().equals(mContent.id)) {
        		viewHolder = ((Tag)view.getTag()).viewHolder;       
        		((Tag)view.getTag()).id = mContent.id;
        		
        		Log.d("Debug", "Recycling " + view);
        	} else {
        		// View already bound to this content
        		Log.d("Debug", "View Already Created " + view);
        		return view;
        	}
        }

        EllipsizingTextView titleView = viewHolder.titleView;
        ImageView playView = viewHolder.playView;
        playView.setVisibility(isVideo(mContent) ? View.VISIBLE : View.GONE);
        titleView.setText(mContent.title);
        viewHolder.fb_like_cloud_text.setText(NumberFormat.getInstance().format(mContent.fbShares));
        // Clearing the drawable first stops a recycled view from showing the previous image while
        // Picasso loads. It also leaves the thumbnail empty when there is no image.
        viewHolder.thumb.setImageDrawable(null);
        if (mContent.image != null) {
        	String imageUrl = mContent.image.url;
			// A non-empty image format switches to the 200x133 URL from UIUtils.getThumbUrl;
			// otherwise the original image URL is loaded.
			if(mContent.image.format != null && !TextUtils.isEmpty(mContent.image.format)) {
				imageUrl = UIUtils.getThumbUrl(mContent.image.url, "200x133");
			}
            Picasso.with(mContext)
                    .load(imageUrl)
                    .into(viewHolder.thumb);
        }
        
        // With no second content the right half is hidden, so a row can hold a single item.
        if(mSecondContent != null) {        	
        	viewHolder.article1.setVisibility(View.VISIBLE);
        	EllipsizingTextView titleView1 = viewHolder.titleView1;
            ImageView playView1 = viewHolder.playView1;
            playView1.setVisibility(isVideo(mSecondContent) ? View.VISIBLE : View.GONE);
            titleView1.setText(mSecondContent.title);
            viewHolder.thumb1.setImageDrawable(null);
            viewHolder.fb_like_cloud_text1.setText(NumberFormat.getInstance().format(mSecondContent.fbShares));
            
            if (mSecondContent.image != null) {
            	String imageUrl = mSecondContent.image.url;
    			if(mSecondContent.image.format != null && !TextUtils.isEmpty(mSecondContent.image.format)) {
    				imageUrl = UIUtils.getThumbUrl(mSecondContent.image.url, "200x133");
    			}
                Picasso.with(mContext)
                        .load(imageUrl)
                        .into(viewHolder.thumb1);
            }     
        } else {
        	viewHolder.article1.setVisibility(View.GONE);
        }
            
        // Listeners are replaced on every rebind, so a recycled view opens the newly bound content
        // rather than the earlier one.
        viewHolder.article.setOnClickListener(new ArticleClickListener(mContent));
        viewHolder.article1.setOnClickListener(new ArticleClickListener(mSecondContent));
        
        // The flag is set even when animate is false, so a row first shown without animation never
        // animates later.
        if(!mAlreadyAnimated && animate) {
        	view.startAnimation(getRowAnimation());
        }
        
        mAlreadyAnimated = true;
        
        long time_end = System.nanoTime();
        
        // Integer division by 1,000,000 turns nanoseconds into whole milliseconds; for example,
        // 2,500,000 ns logs 2.
        Log.d("Debug", "Elapsed milliseconds: " + (time_end - time_start) / 1000000);
        
        return view;
	}

	/**
	 * Content types are classified by their first letter only, and a null type counts as neither
	 * video nor gallery.
	 */
	boolean isVideo(Content content) {
		return content.contentType != null && content.contentType.startsWith("v");
	}

	boolean isGallery(Content content) {
		return content.contentType != null && content.contentType.startsWith("g");
	}

}
