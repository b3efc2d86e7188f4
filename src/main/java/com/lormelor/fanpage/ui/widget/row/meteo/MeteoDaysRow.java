/*
 * Builds the horizontal strip of forecast days, with arrow buttons that scroll it and hide
 * themselves near either end. getView fills the container with one MeteoDayRow per CurrentMeteo in
 * mForecast and marks the one whose date string equals mDate as selected. It labels the first two
 * days as today and tomorrow and scrolls the strip toward the selected day. Tapping a day passes
 * its parsed date to the parent MeteoFragment's refreshData.
 */
package com.lormelor.fanpage.ui.widget.row.meteo;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.CurrentMeteo;
import com.lormelor.fanpage.ui.MeteoFragment;
import com.lormelor.fanpage.ui.ObservableScrollView;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MeteoDaysRow extends AbstractRow {
    Context mContext;
    String mDate;
    ArrayList<CurrentMeteo> mForecast;
    MeteoFragment mParent;
    Activity mActivity;

    public MeteoDaysRow(Context ctx, String date, ArrayList<CurrentMeteo> forecast, MeteoFragment parent, Activity activity) {
        mContext = ctx;
        mDate = date;
        mForecast = forecast;
        mParent = parent;
        mActivity = activity;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean invalidate) {
        // The tag id depends only on the selected date, so a view already built for that date is
        // returned as is and the strip is not rebuilt.
        String title = "days"+mDate;

        if (convertView != null && convertView.getTag() instanceof Tag) {
            if (((Tag) convertView.getTag()).getId().equals(title)) {
                return convertView;
            }
        } else {
            convertView = inflater.inflate(R.layout.listitem_meteo_days, parent, false);
        }

        final ImageButton left = (ImageButton) convertView.findViewById(R.id.prev);
        final ImageButton right = (ImageButton) convertView.findViewById(R.id.right);
        final ObservableScrollView list = (ObservableScrollView) convertView.findViewById(R.id.list);

        list.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The arrows toggle only when their state changes, measured in pixels: the left
                // arrow shows once the strip has scrolled 100 px or more.
                if (x < 100 && left.getVisibility() == View.VISIBLE) {
                    left.setVisibility(View.GONE);
                } else if (x >= 100 && left.getVisibility() == View.GONE) {
                    left.setVisibility(View.VISIBLE);
                }

                // The right limit is content width minus viewport width minus 100, so a 1000 px
                // strip in a 400 px viewport hides the right arrow past x = 500. getChildAt(0)
                // needs the scroll view to hold its content child.
                int rightMax = list.getChildAt(0).getMeasuredWidth() - list.getMeasuredWidth() - 100;
                if (x > rightMax &&
                        right.getVisibility() == View.VISIBLE) {
                    right.setVisibility(View.GONE);
                } else if (x <= rightMax &&
                        right.getVisibility() == View.GONE) {
                    right.setVisibility(View.VISIBLE);
                }
            }
        });

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.arrowScroll(View.FOCUS_LEFT);
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.arrowScroll(View.FOCUS_RIGHT);
            }
        });

        // Forecast dates are read as day/month/year strings and turned into Date objects for each
        // day item.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        ViewGroup container = (ViewGroup) convertView.findViewById(R.id.listContainer);


        // Clearing the container first keeps a rebuilt strip from piling up the day items of an
        // earlier date.
        container.removeAllViews();

        for(int i=0; i<mForecast.size(); i++) {
            CurrentMeteo data = mForecast.get(i);
            String date = data.date;
            String icon = data.icon;
            // Selection needs an exact string match between this row's date and the forecast
            // entry's date.
            boolean isSelected = mDate.equals(date);

            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.listitem_meteo_day, null);
            MeteoDayRow item = (MeteoDayRow) layout.findViewById(R.id.day);
            try {
                // A date that fails to parse is skipped silently. That item then gets no
                // background colour and no date text, and its getDate returns null.
                item.setDate(sdf.parse(date), isSelected);
            } catch (Exception ex) {}

            // These labels overwrite any WEEKEND label. Because they make the label visible, the
            // setIcon call that follows fetches no icon for the first two days.
            if(i == 0) {
                item.setLabel("OGGI");
            } else if(i == 1) {
                item.setLabel("DOMANI");
            }
            item.setIcon(icon);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // findViewById on the tapped item matches the item itself, since it carries
                    // the id day.
                    MeteoDayRow item = (MeteoDayRow) view.findViewById(R.id.day);
                    mParent.refreshData(item.getDate());
                }
            });
            container.addView(layout);

            // The scroll offset is 102 dp per position minus 100 dp, so at density 1 the fourth
            // day (i = 3) scrolls to 306 - 100 = 206 px.
            if(isSelected) {
                list.scrollTo((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102, mContext.getResources().getDisplayMetrics()) *
                        i - (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, mContext.getResources().getDisplayMetrics()), 0);
            }
        }

        // The tag is set last, after the strip is fully built.
        convertView.setTag(new Tag(title));
        return convertView;

    }

    @Override
    public void onTapped() {
    }

    private class Tag {
        private String id;

        public Tag(String i) {
            id = i;
        }

        public String getId() {
            return id;
        }
    }
}
