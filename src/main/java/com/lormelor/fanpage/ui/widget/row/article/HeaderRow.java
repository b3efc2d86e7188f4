/*
 * Renders an uppercase section header and tags each view with the title it shows, so a recycled
 * view already showing the same title is returned untouched.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

public class HeaderRow extends AbstractRow {

	Context mContext;
	String mTitle;
	
	public HeaderRow(Context context, String title) {
		mContext = context;
		mTitle = title;
	}
	
	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
    	if (view != null && (view.getTag() instanceof Tag)) {
    		// Titles must match exactly. A different title falls through to rewrite the text and
    		// tag, and a view with a foreign tag is replaced by a fresh inflation.
    		if (((Tag)view.getTag()).getId().equals(mTitle)) {
    			return view;
    		}
    	} else {
    		view = inflater.inflate(R.layout.listitem_menu_title, parent, false);
	    	FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", view.findViewById(R.id.title));
    	}
    	
		TextView title = (TextView) view.findViewById(R.id.title);
		// toUpperCase uses the default locale.
		title.setText(mTitle.toUpperCase());
    	
    	view.setTag(new Tag(mTitle));

    	return view;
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

	@Override
	public void onTapped() {
	}

	@Override
	public boolean isTappable() {
		return false;
	}

}
