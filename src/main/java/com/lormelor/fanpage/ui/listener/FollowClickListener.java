/*
 * Opens a popup anchored on the clicked view, listing the content's author followed by each of its
 * categories as RelatedTopicRow views. While the popup is shown, the container's foreground is
 * dimmed and the clicked view is half faded. The dismiss listener restores both.
 */
package com.lormelor.fanpage.ui.listener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.widget.QuickAction;
import com.lormelor.fanpage.ui.widget.row.article.RelatedTopicRow;

public class FollowClickListener implements View.OnClickListener {

	protected Content mContent;
	protected FrameLayout mFragmentContainer;
	protected LayoutInflater mLayoutInflater;

	public FollowClickListener(Content content, LayoutInflater layoutInflater,
			FrameLayout fragmentContainer) {
		mLayoutInflater = layoutInflater;
		mFragmentContainer = fragmentContainer;
		mContent = content;
	}
	
	@Override
	public void onClick(final View v) {
		ViewGroup quickActionGroup;
		RelativeLayout quickActionLayout = (RelativeLayout) mLayoutInflater
				.inflate(R.layout.share_container, null);

		quickActionGroup = (ViewGroup) quickActionLayout.findViewById(R.id.subtopics_container);

		RelatedTopicRow row;
		// categories must be non-null. Its size decides which row gets true as the last
		// RelatedTopicRow argument.
		int numTopics = mContent.categories.size();
		int i;
		// Author
		row = new RelatedTopicRow(mContent.author, v.getContext(), false,
				"author", R.layout.listitem_article_related_follow, false,
				numTopics == 0);
		quickActionGroup.addView(row.getView(mLayoutInflater, null, null));
		// Categories
		i = 1;
		for (Topic category : mContent.categories) {
			i++;
			row = new RelatedTopicRow(category, v.getContext(), false, "category",
					R.layout.listitem_article_related_follow, false, (i - 1) == numTopics);
			quickActionGroup.addView(row.getView(mLayoutInflater, null, null));
		}
		// Equals numTopics + 1, one author row plus one per category (for example 3 for two
		// categories). It is passed to QuickAction.
		int nRows = i;

		//2) Show the QuickAction widget with some little animation

		PopupWindow.OnDismissListener myOnDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				mFragmentContainer.getForeground().setAlpha(0);
				v.setAlpha(1f);
			}
		};
        
        QuickAction quickAction =  new QuickAction(v.getContext(),
                R.style.PopupAnimation, quickActionLayout, quickActionLayout,
                myOnDismissListener, nRows);
		quickAction.show(v);
		// Foreground alpha is on the 0 to 255 scale. The container must have a foreground drawable
		// set, or getForeground() returns null.
		mFragmentContainer.getForeground().setAlpha(180);
		v.setAlpha(0.5f);
	}

}
