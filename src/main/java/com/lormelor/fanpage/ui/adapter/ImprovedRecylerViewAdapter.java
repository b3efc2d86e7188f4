/*
 * Drives a RecyclerView from a list of AbstractAdapterRow objects, each row binding its own
 * position. The first row seen for each view type becomes the factory for that type's holders, and
 * holder lifecycle callbacks are forwarded to ImprovedViewHolder. clean releases every row and
 * empties both the list and the type map.
 */
package com.lormelor.fanpage.ui.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImprovedRecylerViewAdapter extends RecyclerView.Adapter<ImprovedViewHolder> {

	private List<AbstractAdapterRow> mRows;
	/**
	 * Keys are view types; entries are only added, never replaced, until clean clears them.
	 */
	private Map<Integer, AbstractAdapterRow> viewTypesHolder = new HashMap<Integer, AbstractAdapterRow>();

	public ImprovedRecylerViewAdapter(List<AbstractAdapterRow> rows) {
		super();
		setHasStableIds(true);
		this.mRows = rows;
		updateViewTypesHolder();
	}
	
	protected void updateViewTypesHolder() {
		for(AbstractAdapterRow row : mRows){
			if(!viewTypesHolder.containsKey(row.getViewType())){
				viewTypesHolder.put(row.getViewType(), row);
			}
		}
		Log.d("Debug", "" + viewTypesHolder);
	}

	public void updateDataSet(List<AbstractAdapterRow> renditions, boolean append) {
		// Appending mutates the list held now, which is the caller's list from the constructor or
		// the last replace.
		if (append) this.mRows.addAll(renditions);
		else this.mRows = renditions;
		updateViewTypesHolder();
		notifyDataSetChanged();
	}

	@Override
	public ImprovedViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		Log.d("Debug", "viewType "+ viewType + " hashMap " + viewTypesHolder);
		// The registered row only creates the holder; data for the real position is applied by
		// that position's row in onBindViewHolder.
		ImprovedViewHolder viewHolder = viewTypesHolder.get(viewType).onCreateViewHolder(parent);
		return viewHolder;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mRows.get(position).getViewType();
	}
	
	@Override
	public void onBindViewHolder(final ImprovedViewHolder holder, int position) {
		mRows.get(position).onBindViewHolder(holder, position);
	}
	
	
    @Override
    public void onViewRecycled(ImprovedViewHolder holder) {
    	holder.onViewRecycled();
    }
    
    @Override
    public void onViewAttachedToWindow(ImprovedViewHolder holder) {
    	 holder.onAttachedToWindow();
    }
    
    @Override
    public void onViewDetachedFromWindow(ImprovedViewHolder holder) {
    	 holder.onDetachedFromWindow();
    }
    
    @Override
    public boolean onFailedToRecycleView(ImprovedViewHolder holder) {
    	 return holder.onFailedToRecycle();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }

	@Override
	public int getItemCount() {
		return mRows.size();
	}
	
	public void clean() {
		viewTypesHolder.clear();
		for(AbstractAdapterRow row : mRows){
			row.clean();
		}
		mRows.clear();
		
	}
}
