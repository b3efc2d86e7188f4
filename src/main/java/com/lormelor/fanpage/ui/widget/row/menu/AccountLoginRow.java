/*
 * A menu row that shows the login list item with a bold title typeface and, when tapped, posts an
 * AuthenticationRequired event on the default EventBus, leaving the login flow to its subscribers.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.event.AuthenticationRequired;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

public class AccountLoginRow extends AbstractRow {
    Context mContext;

    private class Tag {
        
    }

    public AccountLoginRow(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected){
        // A recycled view is reused only if its tag is this class's Tag; views from other row
        // types are replaced by a fresh inflation.
        if(convertView==null || !(convertView.getTag() instanceof Tag)){
            convertView = inflater.inflate(R.layout.listitem_menu_account_login, parent, false);
            FontsUtils.setFont(mContext,"HelveticaNeue-Bd.ttf", convertView.findViewById(R.id.title));
        }

        convertView.setTag(new Tag());
        return convertView;
    }


    @Override
    public void onTapped() {
        EventBus.getDefault().post(new AuthenticationRequired());

    }
}
