/*
 * Shows a followed locality with a button that makes it the weather location. When the stored
 * location already matches this topic's full name, the button is disabled. Otherwise, tapping it
 * stores the name and URL, runs the inherited tap navigation and broadcasts an update to the
 * weather widget provider. getLabel and getURL expose the topic's name and URL, or null when there
 * is no topic.
 */
package com.lormelor.fanpage.ui.widget.row.account;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.FontsUtils;
import com.lormelor.fanpage.widget.MeteoWidgetProvider;

import java.util.ArrayList;

public class FollowedLocalityRow extends FollowedTopicRow {

    public FollowedLocalityRow(FanpageApiController api, Topic topic, String type, ArrayList<Topic> channels, Context context) {
        super(api, topic, type, channels, context);
    }

    @Override
    public View getView(final LayoutInflater inflater, View view, final ViewGroup parent, boolean animate) {
        // Inflates a new view on every call and ignores the recycled one, so nothing from an
        // earlier binding can carry over into this row.
        view = inflater.inflate(R.layout.listitem_account_followed_locality, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText((mTopic.fullName != null) ? mTopic.fullName : mTopic.label);
        FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", (TextView) view.findViewById(R.id.title));

        String meteoLocation = CommonUtilities.getMeteoLocation(mContext);
        Button selectButton = (Button) view.findViewById(R.id.select);

        // Matching is by full name only, so a topic whose fullName is null never matches, even
        // though its title falls back to the label.
        if (meteoLocation != null && meteoLocation.equals(mTopic.fullName)) {
            selectButton.setText("Selezionato");
            selectButton.setEnabled(false);
        }
        else {
            selectButton.setText("Seleziona");
            selectButton.setEnabled(true);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.setMeteo(mContext, mTopic.fullName, mTopic.url);
                    // The inherited onTapped picks its destination from the content origin given
                    // at construction; for example, "meteo" opens the weather screen for this
                    // topic's URL.
                    FollowedLocalityRow.this.onTapped();

                    // Ask the meteo widget to refresh with the newly selected location
                    Intent launchIntent = new Intent(mContext, MeteoWidgetProvider.class);
                    launchIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    int[] ids = {R.xml.widget_meteo}; /* Random value! */
                    launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    mContext.sendBroadcast(launchIntent);
                }
            });
        }
        return view;
    }

    public String getLabel() {
        if (mTopic == null) {
            return null;
        }
        return mTopic.fullName;
    }

    public String getURL() {
        if (mTopic == null) {
            return null;
        }
        return mTopic.url;
    }
}
