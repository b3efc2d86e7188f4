/*
 * Shows one related item, a video or a photo gallery, as a list row and opens it when tapped.
 * getView inflates or reuses a tagged view, sets the title and description fonts and text, and
 * picks the play or photo badge from the type. After layout, it splits six lines between title and
 * description. onTapped posts a click event on the EventBus and loads a video, video recipe or
 * gallery fragment into the hosting activity. That activity must be a FragmentActivity for the
 * casts to succeed.
 */
package com.lormelor.fanpage.ui.widget.row.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.GalleryFragment;
import com.lormelor.fanpage.ui.VideoFragment;
import com.lormelor.fanpage.ui.VideoRecipeFragment;
import com.lormelor.fanpage.ui.event.ClickActionEvent;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.api.model.Related;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class RelatedRow extends AbstractRow {

	Related mRelated;
	Context mContext;
	/**
	 * Set after the first getView, so the entry animation plays at most once per row instance.
	 */
	boolean mAlreadyAnimated = false;

	public RelatedRow(Related related, Context context) {
		mRelated = related;
		mContext = context;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {

		View rowView = convertView;
		// reuse views
		if (rowView != null && rowView.getTag() instanceof Tag) {
			// A matching id returns early, which also skips the layout listener and the animation
			// below.
			if (((Tag) rowView.getTag()).getId().equals(this.mRelated.id)) {
				return rowView;
			}
		} else {

			rowView = inflater.inflate(R.layout.listitem_video, parent, false);

			FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf",
					rowView.findViewById(R.id.title));
			FontsUtils.setFont(mContext, "Helvetica.ttf",
					rowView.findViewById(R.id.description));

		}
		rowView.setTag(new Tag(this.mRelated.id));

		final EllipsizingTextView titleView = (EllipsizingTextView) rowView.findViewById(R.id.title);
		final EllipsizingTextView descriptionView = (EllipsizingTextView) rowView
				.findViewById(R.id.description);

		titleView.setText(mRelated.title);
		descriptionView.setText(mRelated.description);

		// A null type counts as video. For example, "v" or null shows the play icon, while "g" or
		// any other value shows the photo icon.
		if (mRelated.type != null && !mRelated.type.equals("v")) {
			rowView.findViewById(R.id.play).setVisibility(View.GONE);
			rowView.findViewById(R.id.photo).setVisibility(View.VISIBLE);
		} else {
			rowView.findViewById(R.id.play).setVisibility(View.VISIBLE);
			rowView.findViewById(R.id.photo).setVisibility(View.GONE);
		}

		// first do some layouting
		final ViewTreeObserver vto = titleView.getViewTreeObserver();
		if (vto.isAlive()) {
			// The line count is known only after layout, so the split is done in a one-shot
			// listener that removes itself on its first call.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					int numLines = titleView.getLineCount();
					// Title and description share six lines. A 2-line title leaves the description
					// 4 lines, and 5 or more title lines hide the description.
					if (numLines >= 5) {
						descriptionView.setVisibility(View.GONE);
					} else {
						descriptionView.setMaxLines(6 - numLines);
						descriptionView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			// Without a live observer the split cannot be measured, so both fields fall back to
			// three lines each.
			titleView.setMaxLines(3);
			descriptionView.setMaxLines(3);
		}

		ImageView thumbView = (ImageView) rowView.findViewById(R.id.thumb);
		// Cleared so a recycled row shows no old thumbnail when this item has none.
		thumbView.setImageDrawable(null);
		if (mRelated.thumb != null) {
			Picasso.with(mContext).load(mRelated.thumb)
					.into(((ImageView) rowView.findViewById(R.id.thumb)));
		}
		if (!mAlreadyAnimated && animate) {
			rowView.startAnimation(getRowAnimation());
		}
		// Set even when animate was false, so a row first shown without animation is never
		// animated later.
		mAlreadyAnimated = true;
		return rowView;
	}

	@Override
	public void onTapped() {
		String type = mRelated.type;
		String url = mRelated.url;
		// A null type is treated like a video, as in getView; only "v" and "g" open
		// anything.
		if (type == null || type.equals("v")) {
			EventBus.getDefault().post(new ClickActionEvent("related_video", url));
			// The recipe check applies only when author is a String. Any other author opens the
			// plain VideoFragment with the URL parsed into a Uri.
			if (mRelated.author instanceof String && UIUtils.isVideoRecipe((String) mRelated.author)) {
				VideoRecipeFragment fragment = VideoRecipeFragment.newInstance(url);
				UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
			} else {
				VideoFragment fragment = VideoFragment.newInstance(Uri.parse(url));
				UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
			} 
		} else if (type.equals("g")) {
			EventBus.getDefault().post(new ClickActionEvent("related_gallery", url));
			GalleryFragment fragment = GalleryFragment.newInstance(Uri.parse(url));
			UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), fragment);
		}
	}

	private class Tag {

		private String id;

		public Tag(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
