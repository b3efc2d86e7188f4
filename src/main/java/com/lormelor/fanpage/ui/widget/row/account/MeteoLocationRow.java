/*
 * Shows one weather location as a tappable row that can be highlighted as selected, and gives its
 * label and URL to callers through getLabel and getURL. The view built by getView is kept in mView
 * so that setSelected can restyle it later. A selection made before the view exists is only
 * recorded and is applied when getView runs. onTapped does nothing, so selection is driven from
 * outside through setSelected.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

public class MeteoLocationRow extends AbstractRow {

    Context mContext;
    String mLabel;
    String mUrl;
    /**
     * Holds the last view built by getView. It is null before the first call and replaced on each
     * call, so setSelected only restyles the most recent view.
     */
    View mView;
    boolean mSelected;
    

    public MeteoLocationRow(Context context, String label, String url,boolean selected) {
        this.mContext = context;
        this.mLabel = label;
        this.mUrl = url;
        this.mSelected = selected;

    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean overlaySelectedIfNeeded) {
        mView = inflater.inflate(R.layout.listitem_account_title, parent, false);
        TextView title = (TextView) mView.findViewById(R.id.title);
        title.setText(mLabel);

        // Hides the check mark first. setSelected then shows it again when mSelected is true.
        mView.findViewById(R.id.selected).setVisibility(View.GONE);
        setSelected(mSelected);

        FontsUtils.setFont(mContext,"HelveticaNeue-Bd.ttf", (TextView)mView.findViewById(R.id.title));

        return mView;
    }

    @Override
    public boolean isTappable() {
        return true;
    }

    @Override
    public void onTapped() {

    }

    public void setSelected(boolean selected) {
        mSelected = selected;

        // A selected row gets a near-white background (250) and a slightly darker container tint
        // (230). An unselected row gets 0, which is fully transparent.
        int color = selected ? Color.argb(0xFF, 250, 250, 250) : 0;
        int colorTint = selected ? Color.argb(0xFF, 230, 230, 230) : 0;

        // Before getView has run, only the flag is stored.
        if (mView != null) {
            mView.setBackgroundColor(color);
            mView.findViewById(R.id.container).setBackgroundColor(colorTint);
            mView.findViewById(R.id.selected).setVisibility( selected ? View.VISIBLE : View.GONE);
        }
    }
    
    public String getLabel() {
        return mLabel;
    }
    
    public String getURL() {
        return mUrl;
    }
}
