/*
 * Vertical linear layout manager that adds nothing to its base class; only the context constructor
 * is exposed.
 */
package com.lormelor.fanpage.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager for a RecyclerView inside a list row: it measures its children, so the
 * RecyclerView can wrap its content (LinearLayoutManager does so with auto-measure on).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

	public CustomLinearLayoutManager(Context context) {
		super(context);
	}
}
