/*
 * Builds a settings row whose spinner offers five preset text sizes and hands the chosen size to
 * FontsUtils.setFontSize. getView inflates a new layout on each call. It builds the adapter only
 * on the first call and keeps it in a field for later calls. loadDataIntoSpinner then preselects
 * the entry that matches the size FontsUtils.getFontSize reports.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.Panel;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontDimensionRow extends AbstractRow {
    FanpageAuthApi mApi;
    Context mContext;
    Panel mPanel;
    /**
     * Null until the first getView, then reused, so the size list is built once per row instance.
     */
    TopicsAdapter mTopicsSpinnerAdapter;

    public FontDimensionRow(Context context, Panel panel, FanpageAuthApi api) {
        this.mContext = context;
        this.mApi = api;
        this.mPanel = panel;

    }

    @Override
    public boolean isTappable() {
        // Not tappable because all interaction goes through the spinner.
        return false;
    }

    @Override
    public void onTapped() {
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, final boolean overlaySelectedIfNeeded) {
        // convertView is ignored, so each call inflates a new view and sets its listener and fonts
        // again.
        View view = inflater.inflate(R.layout.listitem_account_preferredarea, parent, false);
        final Spinner spinner = (Spinner)view.findViewById(R.id.spinner_channel);
        // Only the first call builds the list, and both branches end by attaching the shared
        // adapter.
        if (mTopicsSpinnerAdapter == null) {

            ArrayList<FontDimension> dimensionList = new ArrayList<>();
            // Each label comes from a string resource, and its float is the value later passed to
            // setFontSize: 12, 17, 20, 24 or 28.
            dimensionList.addAll(Arrays.asList(new FontDimension[]{
                    new FontDimension(mContext.getString(R.string.text_dimension_1),12f),
                    new FontDimension(mContext.getString(R.string.text_dimension_2),17f),
                    new FontDimension(mContext.getString(R.string.text_dimension_3),20f),
                    new FontDimension(mContext.getString(R.string.text_dimension_4),24f),
                    new FontDimension(mContext.getString(R.string.text_dimension_5),28f)
            }));

            mTopicsSpinnerAdapter = new TopicsAdapter(mContext, R.layout.spinner_item,dimensionList);
            mTopicsSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

            loadDataIntoSpinner(spinner);
        } else {
            loadDataIntoSpinner(spinner);
        }

        // No first-selection guard is set here. The selection the spinner reports after layout
        // also reaches setFontSize and writes the preselected entry's size.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FontDimension dimension = (FontDimension)parent.getItemAtPosition(position);
                // Writes the float of the picked entry, for example 24 for the fourth item.
                FontsUtils.setFontSize(dimension.dimension,view.getContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(R.string.text_dimension);
        TextView description = (TextView)view.findViewById(R.id.description);

        description.setText(R.string.text_dimension_label);

        FontsUtils.setFont(mContext,"HelveticaNeue-Bd.ttf", title);
        FontsUtils.setFont(mContext, "Helvetica.ttf", description);
        return view;
    }


    private void loadDataIntoSpinner(Spinner spinner) {
        spinner.setAdapter(mTopicsSpinnerAdapter);
        // The probe has an empty label and the stored size. ArrayAdapter.getPosition matches by
        // equals, so it finds an entry only if FontDimension.equals accepts this probe against one
        // of the five items.
        FontDimension current = new FontDimension("",FontsUtils.getFontSize(mContext));

        int pos = mTopicsSpinnerAdapter.getPosition(current);
        // -1 when the stored size is none of the presets, for example 15. The spinner then stays
        // on its default first item.
        if (pos != -1) {
            spinner.setSelection(pos);
        }
    }


    /**
     * Uses ArrayAdapter's own item text and only changes the typeface of the standard text1 label,
     * in both the closed view and the dropdown.
     */
    private class TopicsAdapter extends ArrayAdapter<FontDimension> {
        public TopicsAdapter(Context context, int resource, List<FontDimension> objects) {
            super(context, resource, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super may recycle convertView, so the typeface is applied again on every bind.
            View v= super.getView(position, convertView, parent);
            TextView text1= (TextView)v.findViewById(android.R.id.text1);
            FontsUtils.setFont(mContext,"Lato-Regular.ttf",text1);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            View v= super.getDropDownView(position, convertView, parent);
            TextView text1= (TextView)v.findViewById(android.R.id.text1);
            FontsUtils.setFont(mContext,"Lato-Regular.ttf",text1);
            return v;
        }
    }

}
