/*
 * Base holder whose lifecycle hooks ImprovedRecylerViewAdapter calls; the default false from
 * onFailedToRecycle tells RecyclerView not to reuse that holder.
 */
package com.lormelor.fanpage.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ImprovedViewHolder extends  RecyclerView.ViewHolder {

	public ImprovedViewHolder(View itemView) {
		super(itemView);
	}

	public abstract  void onAttachedToWindow();

	public abstract void onDetachedFromWindow();

    protected boolean onFailedToRecycle() {
        return false;
    }
	
	public abstract void onViewRecycled();
}
