/*
 * Row section adapter that forces each subclass to decide whether MergeAdapter gives it a header
 * position, rather than inheriting false.
 */
package com.lormelor.fanpage.helper;

import android.content.Context;
import android.view.LayoutInflater;

import com.lormelor.fanpage.ui.widget.row.AbstractRow;

/**
 * Section of rows for a MergeAdapter; each section says whether it shows a header.
 */
public abstract class ImprovedAbstractRowAdapter extends ImprovedArrayAdapter<AbstractRow> {

	public ImprovedAbstractRowAdapter(Context context, LayoutInflater inflater) {
		super(context, inflater);
	}

	@Override
	public abstract boolean hasHeaderView();
}
