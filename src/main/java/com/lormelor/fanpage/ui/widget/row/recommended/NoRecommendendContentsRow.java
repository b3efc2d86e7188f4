/*
 * Renders a non-tappable placeholder row with a title, a description and a button that replaces
 * the current fragment with a new TopicsContainerFragment. Views are inflated and styled only when
 * convertView is not already marked with this class's Tag. A reused view keeps the fonts and click
 * listener it got when it was inflated.
 */
package com.lormelor.fanpage.ui.widget.row.recommended;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.TopicsContainerFragment;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;

public class NoRecommendendContentsRow extends AbstractRow {
	Context mContext;
	int mLayoutId;
	
	public NoRecommendendContentsRow(Context context) {
		this(context, R.layout.listitem_recommend_nocontents);
	}
	
	public NoRecommendendContentsRow(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animated) {
		// The Tag holds no data, so any view this row type built is reused as is, since there is
		// nothing content-specific to rebind.
		if (convertView == null || !(convertView.getTag() instanceof Tag)) {
			convertView = inflater.inflate(mLayoutId, parent, false);
			
	 		TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView description = (TextView) convertView.findViewById(R.id.description);
			Button topicChoiseButton = (Button) convertView.findViewById(R.id.topicChoiseButton);

			// Each child is optional, because a layout passed to the second constructor may lack
			// it, and the null checks skip that child's setup.
			if (title != null) {
				FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", title);
			}
			if (description != null) {
				FontsUtils.setFont(mContext, "Helvetica.ttf", description);
			}

			if (topicChoiseButton != null) {
				// The button's typeface is fetched and applied directly rather than through
				// FontsUtils.setFont.
				Typeface font = FontsUtils.getTypeface(mContext, "Lato-Regular.ttf");
				topicChoiseButton.setTypeface(font);
				topicChoiseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mContext must be a FragmentActivity for this cast to succeed when the
						// button is clicked.
						UIUtils.replaceFragment(((FragmentActivity) mContext).getSupportFragmentManager(), TopicsContainerFragment.newInstance());
					}
				});
			}
		}
		
        // Set on every call, reuse included, so the view always carries a fresh marker for the
        // next reuse check.
        convertView.setTag(new Tag());

        return convertView;
	}

	@Override
	public boolean isTappable() {
		// Tapping the row does nothing, and onTapped is empty; the button is the only action.
		return false;
	}

	@Override
	public void onTapped() {
	}
	
	/**
	 * Empty marker: its type alone identifies views built by this row.
	 */
	private class Tag {		
		public Tag() {}
	}
}
