/*
 * A non-tappable list row that only inflates a spacer layout, by default listitem_bottom. It
 * reuses a recycled view when that view carries this class's tag, and it ignores the animate flag.
 */
package com.lormelor.fanpage.ui.widget.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;

/**
 * Specific {@link com.lormelor.fanpage.ui.widget.row.AbstractRow} implementation for
 * adding a bottom padding in the scroll list.
 * @see com.lormelor.fanpage.ui.widget.row.AbstractRow
 */
public class BottomRow extends AbstractRow {
    public static final String ROW_NAME = "BottomRow";

    /* Layout resource file for this row */
    int mLayoutId;

    public BottomRow() {
        this(R.layout.listitem_bottom);
    }

    public BottomRow(int layoutId) {
        mLayoutId = layoutId;
    }

    /**
     * Required method for including any row in the list.
     * @param inflater
     * @param convertView see {@link android.widget.ArrayAdapter}
     * @param parent
     * @return Rendered view
     */
    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate) {
        View v = convertView;

        // Determine whether the view should be reused or not
        if (v == null || v.getTag() == null || !(v.getTag() instanceof String) || (String)v.getTag() != ROW_NAME) {
            // If so, inflate the layout for this view
            v = inflater.inflate(mLayoutId, parent, false);
        }
        // Tagging every returned view lets a later call recognise and reuse it.
        v.setTag(ROW_NAME);

        return v;
    }

    /**
     * Required method for including any row in the list.
     * This row is not tappable.
     * @return boolean
     */
    @Override
    public boolean isTappable() {
        // Tapping is disabled, so onTapped stays empty.
        return false;
    }

    /**
     * Required method for including any row in the list.
     */
    @Override
    public void onTapped() {}
}
