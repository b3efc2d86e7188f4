/*
 * Specialises the followed-topics summary row for weather locations. It lays out at most three
 * square tiles, each with the city name in upper case and a placeholder image. Once a weather
 * request for the topic's URL answers, the tile also shows the current temperature and an icon.
 * Each tile starts its own asynchronous request through the shared API controller, and the
 * callback fills in that tile's views directly. Tapping the row opens the locality weather screen
 * rather than the generic topic list.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.LocalMeteo;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.MeteoLocalityFragment;
import com.lormelor.fanpage.ui.widget.EllipsizingTextView;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;

public class FollowedLocationsRow extends FollowedTopicsRow {

    /**
     * Shared controller instance, used both to send the weather requests and to supply the mapper
     * that parses their payloads.
     */
    FanpageApiController mFanpageApiController = FanpageApiController.getInstance();

    public FollowedLocationsRow(Context context, String label, String type, ArrayList<Topic> topics, int quantityString, int zeroString) {
        super(context, label, type, topics, quantityString, zeroString);
    }

    @Override
    public void setupContainerView(LayoutInflater inflater, View view, ViewHolder holder) {

        int displayWidth = view.getResources().getDisplayMetrics().widthPixels;
        float padding = UIUtils.convertDpToPixel(50, view.getContext());
        // Three tiles share the width left after the padding. For example, a 1080 px display with
        // the padding converting to 150 px gives (1080 - 150) / 3 = 310 px per tile, used for both
        // width and height.
        int thumbWidth = (int) ((displayWidth - padding) / 3);

        holder.topicsContainer.setVisibility(mTopics.isEmpty() ? View.GONE : View.VISIBLE);

        int i = 0;

        for (Topic topic : mTopics) {

            View v = inflater.inflate(R.layout.listitem_account_followedlocations_thumb, null);

            final EllipsizingTextView title = (EllipsizingTextView) v.findViewById(R.id.title);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", title);

            final ImageView thumb = (ImageView) v.findViewById(R.id.thumb);
            final TextView temperature = (TextView) v.findViewById(R.id.temperature);
            FontsUtils.setFont(mContext, "Lato-Regular.ttf", temperature);
            title.setText(topic.cityName.toUpperCase());
            thumb.setImageResource(R.drawable.ph_category);


            FanpageApiController.APICallback apiCallback = new FanpageApiController.APICallback() {
                @Override
                public void onSuccess(FanpageApiController.ApiResponse response) {
                    try {
                        // A parse error throws IOException, which is caught below. A payload
                        // without data or current leaves the tile at its placeholder with no
                        // temperature.
                        LocalMeteo meteoParsed = mFanpageApiController.getMapper().readValue(response.getPayload(), LocalMeteo.class);

                        if (meteoParsed.data != null && meteoParsed.data.current != null) {
                            String iconMeteoUrl = "http://weather-assets.example/meteo-icon/" +
                                    meteoParsed.data.current.icon +
                                    ".svg";
                            // The cast to int truncates toward zero: 21.7 becomes "21°" and -3.8
                            // becomes "-3°".
                            temperature.setText((int) meteoParsed.data.current.temp + "°");

                            if (!TextUtils.isEmpty(iconMeteoUrl)) {
                                UIUtils.loadSvg(iconMeteoUrl, new Target() {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // Posting to the main looper keeps the ImageView update on
                                        // the UI thread, whichever thread delivers the bitmap.
                                        new Handler(mContext.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run () {
                                                thumb.setImageBitmap(bitmap);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }

                                });
                            } else {
                                onFailure(new Exception());
                                onComplete();
                            }
                        }
                    }
                    catch (IOException e) {
                        // onFailure is empty, so a parse failure leaves the tile with its
                        // placeholder and no temperature.
                        onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception error) {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onInsufficientPrivileges(int requirement) {
                }
            };
            // One request is sent per tile; the callback's final view references tie each response
            // to the tile built in this iteration.
            mFanpageApiController.getMeteo(apiCallback, null, topic.url, null, false);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
            // Only the first two tiles get a 5 dp right margin, so gaps appear only between tiles.
            if (i < 2) {
                lp.setMargins(0, 0, (int) UIUtils.convertDpToPixel(5, view.getContext()), 0);
            }
            v.setLayoutParams(lp);
            holder.topicsContainer.addView(v);
            i++;
            // Stops after the third tile, so later topics get neither a tile nor a weather
            // request.
            if (i == 3) break;
        }
    }

    @Override
    public void onTapped() {
        UIUtils.loadFragment(((FragmentActivity) mContext).getSupportFragmentManager(), MeteoLocalityFragment.newInstance());
    }

}
