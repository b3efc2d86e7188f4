/*
 * A menu row that shows the exit list item with a bold title typeface and, when tapped, signs the
 * user out through the FanpageAuthApi given at construction.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

public class AccountLogoutRow extends AbstractRow {
    Context mContext;
    FanpageAuthApi mApi;

    private class Tag {

    }

    public AccountLogoutRow(Context mContext, FanpageAuthApi api){
        this.mContext = mContext;
        this.mApi = api;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected){
        if(convertView==null || !(convertView.getTag() instanceof Tag)){
            convertView = inflater.inflate(R.layout.listitem_menu_account_exit, parent, false);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", convertView.findViewById(R.id.title));
        }

        // The tag is set on every call, whether the view was reused or inflated, so the instanceof
        // check in the next getView call recognises it.
        convertView.setTag(new Tag());
        return convertView;
    }

    @Override
    public void onTapped() {
        mApi.signOut(mContext);
    }


}
