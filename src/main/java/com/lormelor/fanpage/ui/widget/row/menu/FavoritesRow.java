/*
 * A menu row that inflates the favorites item and, when tapped, posts a LoadFavoriteEvent on the
 * default EventBus; it overrides isTappable to return true.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.event.LoadFavoriteEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;

import de.greenrobot.event.EventBus;

public class FavoritesRow extends AbstractRow {
    Context mContext;

    private class Tag {

     }

    public FavoritesRow(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected){
        if(convertView==null || !(convertView.getTag() instanceof Tag)) {
            // Inflated without a parent, so layout parameters declared on the layout's root are
            // not applied; a recycled view is reused only if it carries this class's Tag.
            convertView = inflater.inflate(R.layout.menu_favorite, null);
        }

        convertView.setTag(new Tag());
        return convertView;
    }

    @Override
    public boolean isTappable(){
        return true;
    }

    @Override
    public void onTapped() {
        EventBus.getDefault().post(new LoadFavoriteEvent());
    }
}
