/*
 * Renders one hourly forecast row from a CurrentMeteo: an SVG weather icon, the hour, a
 * description, and the maximum and minimum temperatures over a background that alternates with the
 * row index. getView inflates or recycles the listitem_meteo_hourly view, clears and reloads the
 * icon, fills the texts and tags the view with a fresh Tag object. That same Tag object lets the
 * asynchronous icon callback tell whether the view still shows this row. A null CurrentMeteo
 * yields a null view.
 */
package com.lormelor.fanpage.ui.widget.row.meteo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.CurrentMeteo;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Date;

public class MeteoRow extends AbstractRow {
    Context mContext;
    CurrentMeteo mCurrentMeteo;
    /**
     * Position of the row in its list, used only to pick the alternating background colour.
     */
    int mIndex;

    public MeteoRow(Context ctx, CurrentMeteo meteo, int i) {
        mContext = ctx;
        mCurrentMeteo = meteo;
        mIndex = i;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean invalidate) {
        CurrentMeteo mCur = mCurrentMeteo;
        final View finalConvertView;

        if (mCur != null) {
            String title = mCur.name;
            String imgUrl = "http://meteo-assets.example/meteo-icon/" + mCurrentMeteo.icon + ".svg";

            if (convertView != null && convertView.getTag() instanceof Tag) {
                if (((Tag) convertView.getTag()).getId().equals(title)) {
                    return convertView;
                }
            } else {
                convertView = inflater.inflate(R.layout.listitem_meteo_hourly, parent, false);
            }
            finalConvertView = convertView;

            // The URL is built by concatenation and is never empty, so the placeholder branch does
            // not run.
            // The tag set below; a late icon is shown only while the view still holds it.
            final Tag rowTag = new Tag(title+mCurrentMeteo.date);
            ((ImageView) convertView.findViewById(R.id.thumb)).setImageDrawable(null);
            // Clearing the thumb just above keeps a recycled view from showing the previous row's
            // icon while the new one loads.
            if (!TextUtils.isEmpty(imgUrl)) {
                UIUtils.loadSvg(imgUrl, new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // Posting to the main looper keeps UI work on the UI thread. The check
                        // inside compares Tag objects by identity, so a view re-tagged by a later
                        // getView call ignores this bitmap, even when the new tag has an equal id.
                        Handler handler = new Handler(mContext.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (finalConvertView.getTag() == rowTag) {
                                    ((ImageView) finalConvertView.findViewById(R.id.thumb)).setImageBitmap(bitmap);
                                }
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
            } else {
                ((ImageView) convertView.findViewById(R.id.thumb)).setImageResource(R.drawable.ph_category);
            }

            // dt is passed to Date as milliseconds since the epoch, and the result of
            // UIUtils.dateToTime becomes the hour text. Temperatures are rounded by %.0f, so 18.4
            // shows as 18°.
            if (title != null) {
                ((TextView) convertView.findViewById(R.id.hour)).setText(UIUtils.dateToTime(new Date(mCurrentMeteo.dt)));
                ((TextView) convertView.findViewById(R.id.title)).setText(mCurrentMeteo.description);
                ((TextView) convertView.findViewById(R.id.temp_max)).setText(String.format("%.0f", mCurrentMeteo.tempMax) + "°");
                ((TextView) convertView.findViewById(R.id.temp_min)).setText(String.format("%.0f", mCurrentMeteo.tempMin) + "°");
            }

            // alternate row background colors
            View bg = convertView.findViewById(R.id.background);
            int red = 54;
            int green = 96;
            int blue = 117;
            // Even indices get the darker 32,79,102 and odd ones get 54,96,117, so rows 0, 1 and 2
            // run dark, light, dark.
            if (mIndex % 2 == 0) {
                red = 32;
                green = 79;
                blue = 102;
            }
            bg.setBackgroundColor(Color.argb(255, red, green, blue));
            ((ImageView) convertView.findViewById(R.id.thumb)).setAdjustViewBounds(true);
            ((ImageView) convertView.findViewById(R.id.thumb)).setPadding(0, 0, 2, 0);

            // The icon callback compares against this same object, so the icon requested in this
            // call is accepted until the view is tagged again.
            convertView.setTag(rowTag);
            return convertView;
        } else {
            return null;
        }

    }

    @Override
    public void onTapped() {
    }

    /**
     * Tag wraps the id string. Reuse checks compare ids with equals, whereas the icon callback
     * compares Tag instances by identity.
     */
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
