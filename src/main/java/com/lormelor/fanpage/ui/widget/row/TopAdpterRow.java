/*
 * An adapter row that only inflates a top spacer layout into a view holder whose lifecycle hooks
 * do nothing. Binding and cleaning are empty, and the row cannot be tapped.
 */
package com.lormelor.fanpage.ui.widget.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.adapter.AbstractAdapterRow;
import com.lormelor.fanpage.ui.adapter.ImprovedViewHolder;

public class TopAdpterRow extends AbstractAdapterRow {
    /**
     * The holder keeps no per-row state, so its recycling and window callbacks are empty.
     */
    private class ViewHolder extends ImprovedViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void onViewRecycled() { /* empty */ }
        @Override
        public void onAttachedToWindow() { /* empty */ }

        @Override
        public void onDetachedFromWindow() { /* empty */ }
    }

    /* Section title */
    String mSectionTitle;
    /* Layout resource file for this row */
    int mLayoutId;

    public TopAdpterRow() {
        // The default uses listitem_top with no section title.
        this(R.layout.listitem_top, null);
    }

    public TopAdpterRow(int layoutId, String sectionTitle) {
        super(layoutId);
        mLayoutId = layoutId;
        mSectionTitle = sectionTitle;
    }

    @Override
    public int getViewType() {
        // Hash of the runtime class, so every instance of one class reports the same view type
        // whatever its layout or title.
        return TopAdpterRow.this.getClass().hashCode();
    }

    @Override
    public ImprovedViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflates the inherited mLayout, not the local mLayoutId; parent supplies layout params
        // but the view is not attached to it.
        View v = inflater.inflate(mLayout, parent, false);
        return new TopAdpterRow.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImprovedViewHolder holder, int position) { /* empty */ }

    @Override
    public void clean() { /* empty */ }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onTapped() { /* empty */ }
}
