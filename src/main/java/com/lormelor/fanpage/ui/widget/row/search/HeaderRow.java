/*
 * Shows a non-tappable section header with one title string. It reuses views through the same Tag
 * and ViewHolder scheme as the content rows, with the title text as the tag id. A reused view that
 * already shows the same title is returned unchanged.
 */
package com.lormelor.fanpage.ui.widget.row.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

public class HeaderRow extends AbstractRow {
	public static final String ROW_NAME = "TopRow";
	
	int mLayoutId = R.layout.listitem_search_header;
	String mSectionTitle;
	
	public HeaderRow(String title) {
		mSectionTitle = title;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animated) {
		ViewHolder viewHolder;
		
		if (convertView == null || !(convertView.getTag() instanceof Tag)) {
			convertView = inflater.inflate(mLayoutId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView.findViewById(R.id.header);

			// The font comes from the view's own context because this row keeps no Context field.
			FontsUtils.setFont(convertView.getContext(), "Helvetica.ttf", viewHolder.title);
	
			Tag tag = new Tag(mSectionTitle);
			convertView.setTag(tag);
			tag.viewHolder = viewHolder;
		}
		else {
			// Because the title serves as the id, two headers with equal titles treat each other's
			// views as already bound; a different title retags the view and sets the new text.
			if (((Tag) convertView.getTag()).getId().equals(mSectionTitle)) {
				return convertView;
			}
			((Tag) convertView.getTag()).id = mSectionTitle;
			viewHolder = ((Tag) convertView.getTag()).viewHolder;			
		}
		
		viewHolder.title.setText(mSectionTitle);
		
        return convertView;
	}
	
	
	@Override
	public void onTapped() {
	}
	
	private static class ViewHolder {
		public TextView title;
	}
	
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

	@Override
	public boolean isTappable() {
		// Headers are not tappable, and onTapped does nothing.
		return false;
	}
}
