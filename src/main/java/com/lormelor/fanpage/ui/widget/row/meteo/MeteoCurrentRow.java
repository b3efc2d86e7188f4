/*
 * Renders the current-weather row from one CurrentMeteo: an icon fetched as SVG, a description,
 * the rounded temperature, humidity and a wind line. getView inflates or recycles the
 * listitem_meteo_current view, starts the icon download, fills the texts and then tags the view
 * with the city name and date. The icon arrives through a Picasso Target and is applied on the
 * main thread. A null CurrentMeteo yields a null view.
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
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MeteoCurrentRow extends AbstractRow {
    Context mContext;
    CurrentMeteo mCurrentMeteo;

    public MeteoCurrentRow(Context ctx, CurrentMeteo meteo) {
        mContext = ctx;
        mCurrentMeteo = meteo;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean invalidate) {
        // The invalidate flag is not read; mCur and mCurrentMeteo refer to the same object.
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
                convertView = inflater.inflate(R.layout.listitem_meteo_current, parent, false);
            }
            finalConvertView = convertView;

            // This is always true because imgUrl is built by concatenation, so every call that
            // gets past the reuse check starts a download.
            if (!TextUtils.isEmpty(imgUrl)) {
                UIUtils.loadSvg(imgUrl, new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // The bitmap is posted to the main looper so the ImageView is touched only
                        // on the UI thread, whatever thread loadSvg calls back on.
                        Handler handler = new Handler(mContext.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) finalConvertView.findViewById(R.id.thumb)).setImageBitmap(bitmap);
                            }
                        });
                    }

                    // A failed or pending load leaves the thumb showing whatever image it already
                    // held.
                    @Override
                    public void onBitmapFailed(Drawable drawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                });
            }

            // Texts are filled only when the city name is present; otherwise the view keeps its
            // earlier or layout-default texts. In the wind line, a speed of 5 m/s prints as
            // 18.00km/h and a bearing of 180 as 180.00°.
            if (title != null) {
                // Only the temperature field gets the Helvetica font. tempMax is rounded by %.0f,
                // so 21.6 shows as 22°, and a humidity of 65 shows UMIDITÀ with 65% on a second
                // line.
                FontsUtils.setFont(mContext, "Helvetica.ttf", convertView.findViewById(R.id.temp));
                ((TextView) convertView.findViewById(R.id.title)).setText(mCurrentMeteo.description);
                ((TextView) convertView.findViewById(R.id.temp)).setText(String.format("%.0f", mCurrentMeteo.tempMax) + "°");
                ((TextView) convertView.findViewById(R.id.humidity)).setText("UMIDITÀ\n" + String.valueOf(mCurrentMeteo.humidity) + "%");
                // wind speed is converted from m/s to km/h
                ((TextView) convertView.findViewById(R.id.wind)).setText("VENTO\n" +
                        String.format("%.2f", mCurrentMeteo.windSpeed * 3.6) + "km/h "
                        + mCurrentMeteo.windName + " - " + mCurrentMeteo.windDirection + " "
                        + String.format("%.2f", mCurrentMeteo.windDeg) + "°");
            }

            ((ImageView) convertView.findViewById(R.id.thumb)).setAdjustViewBounds(true);
            ((ImageView) convertView.findViewById(R.id.thumb)).setPadding(0, 0, 2, 0);
            // Alpha 100 of 255 draws the divider as white at about 39% opacity over the row
            // background.
            convertView.findViewById(R.id.divider).setBackgroundColor(Color.argb(100, 255, 255, 255));

            // The tag id joins the name and the date with an underscore, so name X and date D give
            // X_D.
            convertView.setTag(new Tag(title+"_"+mCurrentMeteo.date));
            return convertView;
        } else {
            return null;
        }
    }

    @Override
    public void onTapped() {
    }

    /**
     * Holder stored as the view tag; its id is compared by value with equals to decide whether a
     * recycled view can be returned unchanged.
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
