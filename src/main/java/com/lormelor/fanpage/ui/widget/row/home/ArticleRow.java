/*
 * Binds a single Content item into an article list row and routes taps to the matching screen.
 * getView caches the looked-up child views in a ViewHolder stored in the row's Tag, so a recycled
 * view is rebound without findViewById or font setup. A view already tagged with this content's id
 * is returned as is. The first letter of contentType picks the play badge and the target fragment,
 * and every navigation casts the Context to FragmentActivity. The caller chooses the layout, which
 * defaults to listitem_article.
 */
package com.lormelor.fanpage.ui.widget.row.home;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.PaginatedContentsFragment;
import com.lormelor.fanpage.ui.StoryFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.article.ArticleAbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class ArticleRow extends ArticleAbstractRow {

	int mLayoutId;
	Content mContent;
	Context mContext;
	/**
	 * Becomes true after the first getView, so the row animation plays at most once per instance.
	 */
	boolean mAlreadyAnimated = false;
	
	public ArticleRow(Content content, Context context) {
		this(content, context, R.layout.listitem_article);
	}
	
	public ArticleRow(Content content, Context context, int layoutId) {
		mContent = content;
		mContext = context;
		mLayoutId = layoutId;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, boolean animate) {
		
		// Timed with nanoTime so the bind time can be logged in milliseconds at the end.
		long startTime = System.nanoTime();
		View rowView = convertView;
		// reuse views
		ViewHolder viewHolder;
		// A new view is inflated when there is none, or when its tag is not this class's Tag, such
		// as a view from another row type.
		if (rowView == null || !(rowView.getTag() instanceof Tag)) {
			rowView = inflater.inflate(mLayoutId, parent, false);
			viewHolder = new ViewHolder();
			Log.d("Debug", "Creating " + rowView);
			viewHolder.titleView = (EllipsizingTextView) rowView.findViewById(R.id.title);
			viewHolder.descriptionView = (EllipsizingTextView) rowView.findViewById(R.id.description);
			viewHolder.playView = ((ImageView) rowView.findViewById(R.id.play));
			viewHolder.thumb = (ImageView) rowView.findViewById(R.id.thumb);
			FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", viewHolder.titleView);
			FontsUtils.setFont(mContext, "Helvetica.ttf", viewHolder.descriptionView);
			// The holder is attached to the tag here, so every view with this Tag also carries its
			// ViewHolder for the recycle branch.
			Tag tag = new Tag(this.mContent.id);
			rowView.setTag(tag);
			tag.viewHolder = viewHolder;
		} else if (!((Tag) rowView.getTag()).getId().equals(this.mContent.id)) {
			Log.d("Debug", "Recycling " + rowView);
			((Tag) rowView.getTag()).id = this.mContent.id;
			viewHolder = ((Tag) rowView.getTag()).viewHolder;
		} else {
			Log.d("Debug", "View Already Created " + rowView);
			// Returning here skips the animation, so a view that is already bound is never
			// animated again.
			return rowView;
		}
		
		final EllipsizingTextView titleView = viewHolder.titleView;
		final EllipsizingTextView descriptionView = viewHolder.descriptionView;

		// Set on every bind because a recycled view may come from a video row.
		viewHolder.playView.setVisibility(isVideo() ? View.VISIBLE : View.GONE);
		titleView.setText(mContent.title);
		descriptionView.setText(mContent.description);


		final ViewTreeObserver vto = titleView.getViewTreeObserver();
		if (vto.isAlive()) {
			// Runs once after layout, when the title's line count is known. The listener removes
			// itself so later layouts keep the chosen limits.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					int numLines = titleView.getLineCount();
					// The two fields share six lines. A 1-line title gives the description 5
					// lines, a 4-line title gives it 2, and 5 or more lines hide it.
					if (numLines >= 5) {
						descriptionView.setVisibility(View.GONE);
					} else {
						descriptionView.setMaxLines(6 - numLines);
						descriptionView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			// When the observer is dead, fixed three-line caps replace the measured split.
			titleView.setMaxLines(3);
			descriptionView.setMaxLines(3);
		}

		// Cleared so no stale image remains when this content has no image.
		viewHolder.thumb.setImageDrawable(null);
		if (mContent.image != null) {
			String imageUrl;
			// A non-empty format selects a resized thumbnail URL of size 200x133. Without a
			// format, the original image URL is loaded.
			if (mContent.image.format != null && !TextUtils.isEmpty(mContent.image.format)) {
				imageUrl = UIUtils.getThumbUrl(mContent.image.url, "200x133");
			} else {
				imageUrl = mContent.image.url;
			}
			Picasso.with(mContext).load(imageUrl).into(viewHolder.thumb);
		}

		if (!mAlreadyAnimated && animate) {
			rowView.startAnimation(getRowAnimation());
		}
		mAlreadyAnimated = true;
		long endTime = System.nanoTime();
		Log.d("Debug", "Elapsed milliseconds: " + (endTime - startTime)/1000000);
		return rowView;
	}

	@Override
	public void onTapped() {
		// Checks run in order: video, gallery, story, then article, each matched by the first
		// letter of contentType. A null contentType falls to the article branch.
		if (isVideo()) {
			EventBus.getDefault().post(new ClickActionEvent("related_video", mContent.url));
			mContent.author.label.equalsIgnoreCase("Cose Buone");
			VideoFragment f = VideoFragment.newInstance(Uri.parse(mContent.url));
			UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(),
					f);

		} else if (isGallery()) {
			EventBus.getDefault().post(new ClickActionEvent("related_gallery", mContent.url));
			GalleryFragment fragment = GalleryFragment.newInstance(Uri.parse(mContent.url));
			UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
		} else if (isStory()) {
			// The story id is the content id with a "sto-" prefix, so id 42 opens "sto-42". Unlike
			// the other branches, this one posts no click event.
			StoryFragment fragment = StoryFragment.newInstance("sto-" + mContent.id);
			UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
		} else {
			EventBus.getDefault().post(new ClickActionEvent("article", mContent.url));
			PaginatedContentsFragment f = PaginatedContentsFragment.newInstance(mContent);
			UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), f);
		}
	}

	private boolean isVideo() {
		return (mContent.contentType != null && mContent.contentType.startsWith("v"));
	}
	
	private boolean isGallery() {
		return (mContent.contentType != null && mContent.contentType.startsWith("g"));
	}
	
	private boolean isStory() {
		return (mContent.contentType != null && mContent.contentType.startsWith("s"));
	}

	/**
	 * Static, so holders keep no reference to a row. One holder is made per inflated view and
	 * reused across contents.
	 */
	static private class ViewHolder {
		public EllipsizingTextView titleView;
		public EllipsizingTextView descriptionView;
		public ImageView playView;
		public ImageView thumb;
	}
	private class Tag {
		
		public ViewHolder viewHolder;

		public Tag(String id) {
			this.id = id;
		}

		String id;
		
		public String getId() {
			return id;
		}
	}
}
