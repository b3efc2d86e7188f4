/*
 * Renders a list row that shows a text label and, when tapped, asks the system to open the stored
 * URL in any app that can view it. If that fails, it shows an error dialog instead.
 */
package com.lormelor.fanpage.ui.widget.row.account;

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

public class ExternalUrlRow extends AbstractRow {

    String mLabel;
    String mUrl;
    Context mContext;

    private static class ViewHolder {
        public TextView title;
    }

    /**
     * Wraps the holder in a class private to this row, so the instanceof check in getView accepts
     * only views this row type inflated and never reuses another row's layout.
     */
    private class Tag {
        public ViewHolder viewHolder;
    }

    public ExternalUrlRow(final Context context, final String label, final String url) {
        mContext = context;
        mLabel = label;
        mUrl = url;
    }

    @Override
    public View getView(final LayoutInflater inflater, View view, final ViewGroup parent, boolean animate) {
        final ViewHolder viewHolder;
        if (view != null && view.getTag() instanceof Tag) {
            viewHolder = ((Tag) view.getTag()).viewHolder;
        } else {
            // The font is applied only on first inflation; a recycled view keeps the font it
            // already has.
            view = inflater.inflate(R.layout.listitem_account_externalurl, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);

            Tag tag = new Tag();
            tag.viewHolder = viewHolder;
            view.setTag(tag);

            // Font sets
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", viewHolder.title);
        }

        viewHolder.title.setText(mLabel);

        return view;
    }

    @Override
    public void onTapped() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            mContext.startActivity(intent);
        } catch (Exception e) {
            UIUtils.showAlertDialog(mContext, "Errore", "Impossibile aprire il contenuto");
        }
    }

}
