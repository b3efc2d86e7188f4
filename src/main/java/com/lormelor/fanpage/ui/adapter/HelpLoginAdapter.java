/*
 * Shows a fixed set of help pages, each a title, description and icon taken by position from
 * parallel resource arrays, with custom fonts applied when a holder is created.
 */
package com.lormelor.fanpage.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.util.FontsUtils;

public class HelpLoginAdapter extends RecyclerView.Adapter<HelpLoginAdapter.ViewHolder> {

	final Context mContext;
	/**
	 * Entries at the same index across the three arrays form one page, so the arrays must keep the
	 * same order and length.
	 */
	private int[] titles={R.string.label_save_settings_title,R.string.label_follow_interests_title,R.string.label_notification_title, R.string.label_title_choice};
	private int[] descriptions={R.string.label_save_settings_desc,R.string.label_follow_interests_desc,R.string.label_notification_desc,R.string.label_desc_are_choice};
	private int[] images={R.drawable.icona_3,R.drawable.icona_1,R.drawable.icona_2,R.drawable.icona_4};

	public HelpLoginAdapter(Context context) {
		super();
		this.mContext = context;
	}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_item, parent, false);
        return new ViewHolder(itemView);
    }

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		// Bound positions run from 0 to 2, all valid indexes in the four-entry arrays.
		final int title = titles[position];
		final  int description = descriptions[position];
		final int image = images[position];
		holder.titleView.setText(title);
        holder.descriptionView.setText(description);
        holder.thumb.setImageResource(image);
	}
	
	@Override
	public int getItemCount() {
		// Returns one less than the array length, so only the first three pages are shown and the
		// fourth entry of each array is never bound.
		return titles.length-1;
	}

    public class ViewHolder extends RecyclerView.ViewHolder {

    	public View container;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            this.container = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            descriptionView = (TextView) itemView.findViewById(R.id.description);
            // Fonts are set once per holder rather than on each bind, since a reused holder keeps
            // its views.
            FontsUtils.setFont(mContext, "Helvetica-Light.ttf", titleView);
            FontsUtils.setFont(mContext, "HelveticaNeue.ttf", descriptionView);
            thumb = (ImageView) itemView.findViewById(R.id.icon);
            
        }
    }
}
