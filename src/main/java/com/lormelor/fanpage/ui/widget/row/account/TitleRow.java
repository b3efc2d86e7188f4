/*
 * Renders a non-tappable section title row for an account list, with an optional add button that
 * swaps in the topics screen. getView reuses a recycled view only when its tag is this class's
 * Tag, so views built by other row types are never reused. Otherwise it inflates the layout,
 * caches its children in a ViewHolder and sets the font once. Title text, button visibility and
 * the click listener are reapplied on every call, so a recycled view always shows this row's
 * state.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.TopicsContainerFragment;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;

public class TitleRow extends AbstractRow {

	String mLabel;
	Context mContext;
	boolean mShowAddButton;
	
	public TitleRow(Context context, String label, boolean showAddButton) {
		mContext = context;
		mLabel = label;
		mShowAddButton = showAddButton;
	}

	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean hasFocus) {
    	ViewHolder holder;
    	
    	if (view != null && (view.getTag() instanceof Tag)) {
    		holder = ((Tag)view.getTag()).viewHolder;
    	} else {
    		view = inflater.inflate(R.layout.listitem_account_title_follow, parent, false);
    		
    		holder = new ViewHolder();
    		
    		holder.title = (EllipsizingTextView) view.findViewById(R.id.title);
    		holder.addButton = (ImageButton) view.findViewById(R.id.addButton);
    		
    		FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", holder.title);
    		
    		Tag tag = new Tag();
    		tag.viewHolder = holder;
    		view.setTag(tag);
    	}
    	
		holder.title.setText(mLabel);
		// GONE rather than INVISIBLE, so a hidden button takes no space in the row.
		holder.addButton.setVisibility(mShowAddButton ? View.VISIBLE : View.GONE);
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context passed to the constructor must be a FragmentActivity, or this cast
				// throws when the button is clicked.
				FragmentActivity activity = (FragmentActivity) mContext;
				UIUtils.replaceFragment(activity.getSupportFragmentManager(), TopicsContainerFragment.newInstance());
			}
		});

    	return view;
	}
	
	private static class ViewHolder {
		public ImageButton addButton;
		public EllipsizingTextView title;
	}
	
	private class Tag {
		public ViewHolder viewHolder;
		public String id;
	}

	@Override
	public void onTapped() {
	}

	@Override
	public boolean isTappable() {
		return false;
	}

}
