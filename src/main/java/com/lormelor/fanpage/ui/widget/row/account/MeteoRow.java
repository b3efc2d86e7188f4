/*
 * A tappable row with a weather settings title that opens MeteoLocalityFragment through
 * UIUtils.loadFragment when tapped.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Panel;
import com.lormelor.fanpage.ui.MeteoLocalityFragment;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;

public class MeteoRow extends AbstractRow {

    Context mContext;
    Panel mPanel;


    public MeteoRow(Context context, Panel panel) {
        this.mContext = context;
        this.mPanel = panel;
    }

    @Override
    public void onTapped() {
        // The stored context must be a FragmentActivity, because the cast gives access to its
        // support fragment manager; any other context throws ClassCastException here.
        UIUtils.loadFragment(((FragmentActivity)mContext).getSupportFragmentManager(), MeteoLocalityFragment.newInstance());
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean overlaySelectedIfNeeded) {
        // convertView is overwritten, so a new layout is inflated on every call.
        convertView = inflater.inflate(R.layout.listitem_account_externalurl, parent, false);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText("Impostazioni meteo");
        FontsUtils.setFont(mContext,"HelveticaNeue-Bd.ttf", (TextView)convertView.findViewById(R.id.title));

        return convertView;
    }

}
