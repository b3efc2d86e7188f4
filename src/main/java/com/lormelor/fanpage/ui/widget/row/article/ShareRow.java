/*
 * A single share-option row: an icon, a label and a divider, with a caller-supplied click listener
 * on the whole row. Unlike ShareBarRow, it rebinds label, icon, divider and listener on every
 * getView call, so a recycled view shows this row's data. The hidden flag given at construction,
 * not the hidden argument of getView, decides whether the divider shows.
 */
package com.lormelor.fanpage.ui.widget.row.article;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.util.FontsUtils;

public class ShareRow extends ArticleAbstractRow {

	private class Tag {
		public ViewHolder viewHolder;
	}

	private static class ViewHolder {
		public ImageView thumb;
		public TextView title;
		public View divider;
	}

	Context mContext;
	String mItemTitle;
	String mItemUrl;
    String mShareTitle;
    boolean mHidden;
    int mIconDrawable;
    /**
     * Attached to the root view on each bind, so a tap anywhere on the row fires it; a null
     * listener clears whatever listener the recycled view had.
     */
    View.OnClickListener mListener;

    public ShareRow(Context context, String title, String url, int iconDrawable, String shareTitle, View.OnClickListener listener, boolean hidden) {
        super();
        mContext = context;
        mItemTitle = title;
        mItemUrl = url;
        mShareTitle = shareTitle;
        mIconDrawable = iconDrawable;
        mListener = listener;
        mHidden = hidden;
    }

	@Override
	public boolean isTappable() {
		return false;
	}

	@Override
	public void onTapped() {}
	
	@Override
	public View getView(LayoutInflater inflater, View oldView, ViewGroup container, boolean hidden) {
		ViewHolder holder = null;
		View view = null;

		long tic = System.nanoTime();

		// A view tagged with this class's Tag is reused, and its holder already points at the
		// child views.
		if (oldView != null && oldView.getTag() instanceof Tag) {
			Log.d("Debug", "Recycling " + oldView);
			view = oldView;
			holder = ((Tag) view.getTag()).viewHolder;
		} else {
			view = inflater.inflate(R.layout.listitem_article_share, container, false);
			Log.d("Debug", "Creating " + view);

			holder = new ViewHolder();
			holder.thumb = (ImageView) view.findViewById(R.id.thumb);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.divider = view.findViewById(R.id.divider);

			// The font is set only at inflation; recycled views keep the typeface they already
			// have.
			FontsUtils.setFont(mContext, "HelveticaNeue.ttf", holder.title);

			Tag tag = new Tag();
			tag.viewHolder = holder;

			view.setTag(tag);
		}

        holder.title.setText(mShareTitle);
        holder.thumb.setImageResource(mIconDrawable);
        // INVISIBLE rather than GONE keeps the divider's space, so the row height is the same
        // whether or not the divider shows.
        holder.divider.setVisibility(mHidden? View.INVISIBLE : View.VISIBLE);

        view.setOnClickListener(mListener);

		return view;
	}
}
