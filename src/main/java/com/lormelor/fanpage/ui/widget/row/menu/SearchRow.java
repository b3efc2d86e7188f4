/*
 * A menu row that inflates the search view layout without a parent and, when tapped, posts a
 * PerformSearchEvent with an empty query on the default EventBus; it overrides isTappable to
 * return true.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.event.PerformSearchEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;

import de.greenrobot.event.EventBus;

public class SearchRow extends AbstractRow {
    Context mContext;

    private class Tag {

    }

    public SearchRow(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected){
        if(convertView==null || !(convertView.getTag() instanceof Tag)) {
            convertView = inflater.inflate(R.layout.searchview_compat, null);
        }

        // Tagging every returned view lets the next getView call recognise and reuse it instead of
        // inflating again.
        convertView.setTag(new Tag());
        return convertView;
    }

    @Override
    public boolean isTappable() {
        return true;
    }

    @Override
    public void onTapped() {
        EventBus.getDefault().post(new PerformSearchEvent(""));
    }
}
