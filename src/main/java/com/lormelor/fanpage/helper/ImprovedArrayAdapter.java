/*
 * ArrayAdapter whose rows draw themselves: getView hands the recycled view to the AbstractRow at
 * the position, and any other item falls back to ArrayAdapter's text layout. Sections of a
 * MergeAdapter override the header hooks.
 */
package com.lormelor.fanpage.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lormelor.fanpage.ui.widget.row.AbstractRow;

import java.util.Collection;

/**
 * ArrayAdapter of rows: each AbstractRow builds its own view. Items can be added without
 * notifying the list, to publish a batch with the last add.
 */
public class ImprovedArrayAdapter<T> extends ArrayAdapter<T> {

	private final LayoutInflater mLayoutInflater;

	public ImprovedArrayAdapter(Context context, LayoutInflater inflater) {
		// simple_list_item_1 is used only by the fallback getView, for items that are not an
		// AbstractRow.
		super(context, android.R.layout.simple_list_item_1);
		mLayoutInflater = inflater;
	}

	public LayoutInflater getLayoutInflater() {
		return mLayoutInflater;
	}

	public void add(T item, boolean notify) {
		// Notify-on-change is off only for this add and set back to true afterwards, so a later
		// plain add notifies again; an item added with notify false shows after the next notified
		// change.
		setNotifyOnChange(notify);
		super.add(item);
		setNotifyOnChange(true);
	}

	public void add(Collection<? extends T> items, boolean notify) {
		setNotifyOnChange(notify);
		super.addAll(items);
		setNotifyOnChange(true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		if (item instanceof AbstractRow) {
			return ((AbstractRow) item).getView(mLayoutInflater, convertView, parent);
		}
		return super.getView(position, convertView, parent);
	}

	/**
	 * A header view shown above the rows when the adapter is a section of a MergeAdapter.
	 */
	public boolean hasHeaderView() {
		return false;
	}

	/**
	 * Null by default; MergeAdapter asks for it only when hasHeaderView is true and the adapter
	 * has at least one row.
	 */
	public View getHeaderView(View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Lets every row release the view (and the ads or web views in it) that it keeps.
	 */
	public void destroyCachedViews() {
		for (int i = 0; i < getCount(); i++) {
			T item = getItem(i);
			if (item instanceof AbstractRow) {
				((AbstractRow) item).cleanView();
			}
		}
	}
}
