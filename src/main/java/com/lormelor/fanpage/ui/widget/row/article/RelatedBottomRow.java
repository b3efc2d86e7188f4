/*
 * Supplies a static footer row for the related-content section, with no bound data and no tap
 * handling.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;

public class RelatedBottomRow extends ArticleAbstractRow {
	
	public static final String ROW_NAME = "RelatedBottomRow";

	@Override
	public void onTapped() {

	}

	@Override
	public boolean isTappable() {
		return false;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
		
		View view = convertView;
		
		// A convertView is reused only if its tag is exactly the ROW_NAME string; any other view
		// is replaced by a newly inflated footer. The tag is reset in both cases.
		if (view == null || !(view.getTag() instanceof String) || !((String)view.getTag()).equals(ROW_NAME))
			view = inflater.inflate(R.layout.listitem_article_related_bottom, parent, false);
		
		view.setTag(ROW_NAME);
		
		return view;
	}

}
