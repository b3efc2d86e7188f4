/*
 * Builds and binds a list row for one Content item, showing its title, a coloured badge with its
 * field label, a thumbnail loaded with Picasso and a play icon for video types. On tap it posts a
 * ClickActionEvent on the EventBus and opens a fragment chosen by the content type. getView reuses
 * a convertView only when its tag is this class's Tag, which carries the ViewHolder of child views
 * found at inflation. The tag also records which content id the view shows, so a view that already
 * shows the same id is returned without rebinding.
 */
package com.lormelor.fanpage.ui.widget.row.recommended;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.VideoRecipeFragment;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class ArticleRecommendedRow extends ArticleAbstractRow {
	Content mContent;
	Context mContext;
	int mLayoutId;
	boolean mAlreadyAnimated = false;
	
	public ArticleRecommendedRow(Content content, Context context) {
		this(content, context, R.layout.listitem_article_recommend);
	}

	public ArticleRecommendedRow(Content content, Context context, int layoutId) {
		mContent = content;
		mContext = context;
		mLayoutId = layoutId;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animated) {
		long start = System.nanoTime();
		ViewHolder viewHolder;
		
		// A new view is inflated when there is none to reuse or its tag is another row type's
		// marker, because only this Tag carries the ViewHolder used below.
		if (convertView == null || !(convertView.getTag() instanceof Tag)) {
			convertView = inflater.inflate(mLayoutId, parent, false);
			viewHolder = new ViewHolder();	
			Log.d("Debug", "Creating " + convertView);
			
			viewHolder.titleView = (EllipsizingTextView) convertView.findViewById(R.id.title);
			viewHolder.areaView = (EllipsizingTextView) convertView.findViewById(R.id.area);
			viewHolder.playView = (ImageView) convertView.findViewById(R.id.play);
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.thumb);	

			FontsUtils.setFont(mContext, "HelveticaNeue.ttf", viewHolder.titleView);
			FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.areaView);
                        
			// The tag records the content id this view is being bound to, and the else branch
			// compares against it.
			Tag tag = new Tag(mContent.id);
			convertView.setTag(tag);
			tag.viewHolder = viewHolder;
		}
		else {
			// A matching id means the view already shows this content, so binding, image loading
			// and the animation check are all skipped. Example: content "a" handed a view tagged
			// "a" returns at once, while content "b" clears the old thumbnail and retags the view
			// with "b".
			if (((Tag) convertView.getTag()).getId().equals(mContent.id)) {
				Log.d("Debug", "View Already Created " + convertView );
				return convertView;
			}
			
			Log.d("Debug", "Recycling " + convertView);
			viewHolder = ((Tag) convertView.getTag()).viewHolder;
			// Clearing the thumbnail keeps the previous content's image from showing while the new
			// one loads, or for good when the new content has no image and nothing is loaded.
			viewHolder.thumb.setImageDrawable(null);
			((Tag) convertView.getTag()).id = mContent.id;
			
		}
		
		EllipsizingTextView title = viewHolder.titleView;
		EllipsizingTextView area = viewHolder.areaView;
        
		// GONE rather than left untouched, so a recycled view that showed a video does not keep
		// its play icon.
		int visibility = isVideo() ? View.VISIBLE : View.GONE; 
		viewHolder.playView.setVisibility(visibility);
		
		title.setText(mContent.title);

		// The area text and background are cleared first, so a recycled view does not keep
		// whatever the previous content set.
		area.setText(null);
		area.setBackgroundDrawable(null);
		if (mContent.field != null) {
			area.setText(mContent.field.label);
			
			// The badge is a rounded rectangle in the field's colour with a 2dp corner radius
			// converted to pixels, registered for the enabled state.
			StateListDrawable stateListDrawable = new StateListDrawable();
	        int radius = (int) UIUtils.convertDpToPixel(2, area.getContext());
	        
	        GradientDrawable d = new GradientDrawable();
	        d.setCornerRadius(radius);
	        d.setColor(mContent.field.color);
			stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, d);

			// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				area.setBackgroundDrawable(stateListDrawable);
			} else {
				area.setBackground(stateListDrawable);
			}
	          
		}

		if (mContent.image != null) {
			String url = mContent.image.url;
			
			// With a non-empty image format the URL is rewritten by UIUtils.getThumbUrl for a
			// "90x90" thumbnail; otherwise the image URL is loaded as given.
			if (mContent.image.format != null && !TextUtils.isEmpty(mContent.image.format)) {
				url = UIUtils.getThumbUrl(url, "90x90");
			}

			Picasso.with(mContext).load(url).into(viewHolder.thumb);
		}
		
		// The animation plays at most once per row object. The flag is set after the first full
		// bind even when animated is false, so a row first shown without animation never animates
		// later.
		if (!mAlreadyAnimated && animated) {
			convertView.startAnimation(getRowAnimation());
		}
		mAlreadyAnimated = true;
	
		// Bind time in milliseconds: the nanoTime difference divided by 1,000,000.
		Log.d("Debug", "Elapsed milliseconds: " + (System.nanoTime() - start) / 1000000);
        return convertView;
	}
	
	/**
	 * The type is read from the first letter of contentType, "v" for video here and "g" for
	 * gallery below; a null type counts as neither and falls to the article branch.
	 */
	private boolean isVideo() {
		return mContent.contentType != null && mContent.contentType.startsWith("v");			
	}
	
	private boolean isGallery() {
		return mContent.contentType != null && mContent.contentType.startsWith("g");			
	}
	
	@Override
	public void onTapped() {
		// Each branch first posts a ClickActionEvent labelled by kind and then loads a fragment.
		// Video content opens VideoRecipeFragment when UIUtils.isVideoRecipe accepts the author
		// label, which requires a non-null author, and VideoFragment otherwise. mContext must be a
		// FragmentActivity, or the cast throws ClassCastException.
		if (isVideo()) {
			EventBus.getDefault().post(new ClickActionEvent("related_video", mContent.url));
			
			if (UIUtils.isVideoRecipe(mContent.author.label)) {
				VideoRecipeFragment f = VideoRecipeFragment.newInstance(mContent.url);
				UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), f);
			} else {
				VideoFragment f = VideoFragment.newInstance(Uri.parse(mContent.url));
				UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), f);
			}
			
		} else if (isGallery()) {
			EventBus.getDefault().post(new ClickActionEvent("related_gallery", mContent.url));
			
			GalleryFragment f = GalleryFragment.newInstance(Uri.parse(mContent.url));
			UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), f);
		}
		else {
			EventBus.getDefault().post(new ClickActionEvent("article", mContent.url));
			
			PaginatedContentsFragment f = PaginatedContentsFragment.newInstance(mContent);
			UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), f);
		}
	}
	
	/**
	 * Holds the four child views found once at inflation, so rebinding a recycled view needs no
	 * findViewById calls.
	 */
	private class ViewHolder {
		public EllipsizingTextView titleView;
		public EllipsizingTextView areaView;
		public ImageView playView;
		public ImageView thumb;
	}
	
	// Marks a row view with the id of the content it currently shows
	private class Tag {
		String id;
		public ViewHolder viewHolder;
		public Tag(String id) {
			this.id = id;
		}
		public String getId() {
			return this.id;
		}
	}	

}
