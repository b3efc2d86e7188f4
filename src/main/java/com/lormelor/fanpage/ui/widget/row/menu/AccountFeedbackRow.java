/*
 * A menu row that shows the feedback list item with a bold title typeface and, when tapped, posts
 * a LoadFeedbackReportEvent on the default EventBus for whichever subscriber handles it. getView
 * reuses a recycled view only when its tag is this class's private Tag, so a view built by another
 * row type is inflated afresh.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.event.LoadFeedbackReportEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import de.greenrobot.event.EventBus;

public class AccountFeedbackRow extends AbstractRow {
    Context mContext;

    private class Tag {

    }

    public AccountFeedbackRow(Context mContext){
        this.mContext = mContext;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected){
        if(convertView==null || !(convertView.getTag() instanceof Tag)) {
            convertView = inflater.inflate(R.layout.listitem_menu_account_feedback, parent, false);
            FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", convertView.findViewById(R.id.title));
        }

        convertView.setTag(new Tag());
        return convertView;
    }

    @Override
    public void onTapped() {
        EventBus.getDefault().post(new LoadFeedbackReportEvent());
    }
}
