/*
 * Builds a fixed menu row labelled YOUMEDIA with a remotely loaded thumbnail, drawn from the
 * subtopic list item layout; tapping it does nothing.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.squareup.picasso.Picasso;

public class YouMediaHomeRow extends AbstractRow {
    Context mContext;

    public YouMediaHomeRow(Context ctx) {
        mContext = ctx;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean invalidate) {
        // A new view is inflated on every call, so convertView and the invalidate flag are never
        // read and no recycled row is reused.
        View v = inflater.inflate(R.layout.listitem_menu_subtopic, parent, false);

        FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", v.findViewById(R.id.title));
        // Picasso loads the image asynchronously into the thumb view, so the row can be returned
        // before the image arrives.
        Picasso.with(mContext).load("https://fbcdn-sphotos-b-a.akamaihd.net/hphotos-ak-prn1/544855_362977683808665_28481375_n.png").into((ImageView) v.findViewById(R.id.thumb));
        ((TextView) v.findViewById(R.id.title)).setText("YOUMEDIA");

        return v;
    }

    @Override
    public void onTapped() {
    }
}
