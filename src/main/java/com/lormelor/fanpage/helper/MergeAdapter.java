/*
 * ListView adapter that lays sections one after another and maps each outer position to a section
 * and an inner position through locate. One shared observer is registered on every added section,
 * so any section's change or invalidation refreshes the whole list. View types are numbered
 * section by section, so rows of different sections never share recycled views.
 */
package com.lormelor.fanpage.helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Joins section adapters into one list, in the order they are added. A section with a header
 * view and at least one row gets its header as an extra, disabled position before its rows.
 * Changes notified by a section are passed on to the list.
 */
public class MergeAdapter extends ArrayAdapter<Object> {

	private final ArrayList<ImprovedArrayAdapter<?>> mAdapters = new ArrayList<ImprovedArrayAdapter<?>>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter(Context context) {
		super(context, 0);
	}

	public void addAdapter(ImprovedArrayAdapter<?> adapter) {
		mAdapters.add(adapter);
		adapter.registerDataSetObserver(mObserver);
		notifyDataSetChanged();
	}

	/**
	 * A header takes a position only while its section has rows, so an empty section takes no
	 * space at all.
	 */
	private static int headerCount(ImprovedArrayAdapter<?> adapter) {
		return adapter.hasHeaderView() && adapter.getCount() > 0 ? 1 : 0;
	}

	/**
	 * Index of the section holding the position, and the position inside it (-1 for its header).
	 */
	private int[] locate(int position) {
		// Example: section A (header, 2 rows) then B (no header, 3 rows); position 0 gives {0,
		// -1}, A's header; position 3 passes A's size of 3, becomes 0 in B and gives {1, 0}.
		for (int i = 0; i < mAdapters.size(); i++) {
			ImprovedArrayAdapter<?> adapter = mAdapters.get(i);
			int header = headerCount(adapter);
			int size = header + adapter.getCount();
			if (position < size) {
				return new int[] { i, position - header };
			}
			position -= size;
		}
		throw new IndexOutOfBoundsException("No item at this position");
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ImprovedArrayAdapter<?> adapter : mAdapters) {
			count += headerCount(adapter) + adapter.getCount();
		}
		return count;
	}

	/**
	 * The row at the position, or null for a header.
	 */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : mAdapters.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] at = locate(position);
		// A header has no id of its own, so its outer position is used.
		return at[1] < 0 ? position : mAdapters.get(at[0]).getItemId(at[1]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		ImprovedArrayAdapter<?> adapter = mAdapters.get(at[0]);
		return at[1] < 0 ? adapter.getHeaderView(convertView, parent)
				: adapter.getView(at[1], convertView, parent);
	}

	/**
	 * Each section has its own range of types: its header type, then its own row types.
	 */
	@Override
	public int getViewTypeCount() {
		// Example: two sections with 1 and 2 row types give 2 + 3 = 5 types; with no sections the
		// count is 1, since a list adapter must report at least one type.
		int count = 0;
		for (ImprovedArrayAdapter<?> adapter : mAdapters) {
			count += 1 + adapter.getViewTypeCount();
		}
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		int base = 0;
		// A section's base is the sum of the ranges before it; its header takes the base and its
		// rows start at base + 1. Example: with the sections above, the second has base 2, header
		// type 2 and row types 3 and 4.
		for (int i = 0; i < at[0]; i++) {
			base += 1 + mAdapters.get(i).getViewTypeCount();
		}
		return at[1] < 0 ? base : base + 1 + mAdapters.get(at[0]).getItemViewType(at[1]);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position, which keeps headers from
		// being clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return at[1] >= 0 && mAdapters.get(at[0]).isEnabled(at[1]);
	}
}
