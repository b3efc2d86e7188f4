/*
 * Renders the placeholder row for an empty search result, with a title that is shown or hidden by
 * a constructor flag. The one-argument constructor hides it.
 */
package com.lormelor.fanpage.ui.widget.row.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

public class NoSearchContentsRow extends AbstractRow {
	Context mContext;
	int mLayoutId;
	boolean mTitleVisible;
	
	public NoSearchContentsRow(Context context) {
		this(context, R.layout.listitem_search_nocontents, false);
	}
	
	public NoSearchContentsRow(Context context, int layoutId, boolean titleVisible) {
		mContext = context;
		mLayoutId = layoutId;
		mTitleVisible = titleVisible;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animated) {
		// Only inflation is skipped on reuse. Visibility and font are reapplied on every call, so
		// a view reused from an instance with a different flag still gets this instance's
		// visibility.
		if (convertView == null || !(convertView.getTag() instanceof Tag)) {
			convertView = inflater.inflate(mLayoutId, parent, false);
		}
		
 		TextView title = (TextView) convertView.findViewById(R.id.title);
 		int visibility = mTitleVisible ? View.VISIBLE : View.GONE;

		// A custom layout may have no title view, in which case nothing is styled.
		if (title != null) {
			title.setVisibility(visibility);
			FontsUtils.setFont(mContext, "Helvetica.ttf", title);			
		}

		
        // A fresh empty Tag marks the view as this row type for the next reuse check.
        convertView.setTag(new Tag());

        return convertView;
	}

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {
	}
	
	private class Tag {		
		public Tag() {}
	}
}
