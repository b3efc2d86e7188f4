/*
 * Custom LinearLayout for one day in a horizontal forecast strip. setDate colours it by weekday
 * and sizes it by selection, setLabel replaces the icon with a text label, and setIcon loads the
 * weather icon only when no label is showing. Because setIcon checks the label's visibility, any
 * label must be set before the icon for the icon to be suppressed. setSelected reads mDate, so
 * setDate must run first.
 */
package com.lormelor.fanpage.ui.widget.row.meteo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MeteoDayRow extends LinearLayout {
    Context mContext;
    Date mDate;

    public MeteoDayRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setIcon(String icon) {
        // A visible label means the day already shows text such as WEEKEND, so no icon is fetched
        // and the icon stays hidden as setLabel left it.
        if (((TextView) findViewById(R.id.day_label)).getVisibility() != VISIBLE) {
            String url = "http://meteo-assets.example/meteo-icon/" + icon + ".svg";
            final ImageView dayIcon = (ImageView) findViewById(R.id.day_icon);

            dayIcon.setVisibility(View.VISIBLE);
            UIUtils.loadSvg(url, new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    // Posting to the main looper keeps setImageBitmap on the UI thread. Failed and
                    // pending loads are ignored and leave the icon unchanged.
                    Handler handler = new Handler(mContext.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dayIcon.setImageBitmap(bitmap);
                        }
                    });
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }
            });
        }
    }

    public void setDate(Date date) {
        setDate(date, false);
    }

    public void setDate(Date date, boolean isSelected) {
        mDate = date;
        Calendar now = Calendar.getInstance();
        now.setTime(mDate);
        int weekDay = now.get(Calendar.DAY_OF_WEEK);
        // findViewById also matches the view itself, so when this row carries the id day, as in
        // the days strip, this lookup returns the row itself.
        LinearLayout day = (LinearLayout) findViewById(R.id.day);

        // Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7. Sunday gets the WEEKEND label
        // and the lightest blue, and Saturday gets a mid blue.
        if (weekDay == Calendar.SUNDAY) {
            setLabel("WEEKEND");
            day.setBackgroundColor(Color.argb(255, 79, 195, 254));
        } else if (weekDay == Calendar.SATURDAY) {
            day.setBackgroundColor(Color.argb(255, 55, 137, 178));
        } else {
            // Weekdays alternate by parity: Monday 2, Wednesday 4 and Friday 6 get the first
            // shade, while Tuesday 3 and Thursday 5 get the darker second one.
            if (weekDay % 2 == 0) {
                day.setBackgroundColor(Color.argb(255, 32, 79, 102));
            } else {
                day.setBackgroundColor(Color.argb(255, 24, 59, 77));
            }
        }

        setSelected(isSelected);
    }

    public void setLabel(String label) {
        ((ImageView) findViewById(R.id.day_icon)).setVisibility(View.GONE);
        TextView textView = ((TextView) findViewById(R.id.day_label));
        textView.setText(label);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // EEEE prints the full weekday name and EEE the short one, in the default locale, so a
        // selected day reads like Saturday 10 and others like Sat 10.
        String format = isSelected ? "EEEE dd" : "EEE dd";
        ((TextView) findViewById(R.id.day_date)).setText(new SimpleDateFormat(format).format(mDate));
        // The cast assumes the parent is a LinearLayout. The params are changed in place and take
        // effect when the parent next lays out.
        LayoutParams params = (LayoutParams) getLayoutParams();

        // A selected day is 150 by 104 dp with no top margin. An unselected day is 100 by 100 dp
        // with a 4 dp top margin, so both end at 104 dp and their bottoms line up; at density 2,
        // 150 dp becomes 300 px.
        if (isSelected) {
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
            params.topMargin = 0;
        } else {
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            params.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        }
    }

    /**
     * Returns null until setDate has run.
     */
    public Date getDate() {
        return mDate;
    }
}
