package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;

public class CopyrightRow extends AbstractRow {
    Context mContext;
    String mUrl;

    private class Tag {
        public ViewHolder viewHolder;
    }

    private static class ViewHolder {
        public TextView title, description;
    }

    public CopyrightRow(Context mContext, String url) {
        this.mContext = mContext;
        this.mUrl = url;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean isSelected) {
        ViewHolder viewHolder;
        if (convertView == null || !(convertView.getTag() instanceof Tag)) {
            convertView = inflater.inflate(R.layout.listitem_menu_copyright, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.description);

            Tag tag = new Tag();
            tag.viewHolder = viewHolder;

            // The tag is set only on inflation; a reused view already carries it from its first
            // bind.
            convertView.setTag(tag);

            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.title);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.description);
        } else {
            viewHolder = ((Tag) convertView.getTag()).viewHolder;
        }

        return convertView;
    }

    @Override
    public void onTapped() {
        try {
            // ACTION_VIEW lets the system choose an installed app able to display this URI.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mUrl));
            // The browsable category restricts matching to activities declared as browsable.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // If no activity matches, startActivity throws and the catch below turns that into an
            // alert dialog instead of a crash.
            mContext.startActivity(intent);
        } catch (Exception e) {
            // No activity can handle the URL: tell the user
            UIUtils.showAlertDialog(mContext, "Errore", "Impossibile aprire il contenuto");
        }
    }
}
