/*
 * Pager adapter whose page count is the size of an element list it owns; every change to that list
 * notifies the pager so its pages are rebuilt.
 */
package com.lormelor.fanpage.helper;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter backed by a list: subclasses build one fragment per element. Fragments of pages
 * far from the current one are destroyed and their state kept, as pages can be many.
 */
public abstract class FragmentArrayListPagerAdapter<T> extends FragmentStatePagerAdapter {

	/**
	 * setData copies the elements in, so later changes to the caller's list do not change the
	 * pages until setData is called again.
	 */
	private final ArrayList<T> mData = new ArrayList<T>();

	public FragmentArrayListPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public T getElement(int position) {
		return mData.get(position);
	}

	/**
	 * Puts the elements after the ones already held when append is true, in their place otherwise.
	 */
	public void setData(ArrayList<T> data, boolean append) {
		// With append false the old elements are dropped first, so the pages show exactly the
		// given list; an empty list passed with append false empties the pager.
		if (!append) {
			mData.clear();
		}
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void add(T element) {
		mData.add(element);
		notifyDataSetChanged();
	}

	public void clear() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}
}
