/*
 * A menu row that shows the current weather, or a prompt to set it up when none is given. getView
 * derives a display name and an icon URL from the CurrentMeteo, skips all rebinding when a
 * recycled view was last bound to the same name, and otherwise loads the icon with Picasso and
 * restyles the row. Tapping posts LoadMeteoEvent when weather is present and
 * LoadMeteoSettingsEvent otherwise.
 */
package com.lormelor.fanpage.ui.widget.row.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.CurrentMeteo;
import com.lormelor.fanpage.ui.event.LoadMeteoEvent;
import com.lormelor.fanpage.ui.event.LoadMeteoSettingsEvent;
import com.lormelor.fanpage.ui.widget.row.AbstractRow;
import com.lormelor.fanpage.util.FontsUtils;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

public class MeteoRow extends AbstractRow {
  Context mContext;
  CurrentMeteo mCurrentMeteo;

  public MeteoRow(Context mContext, CurrentMeteo currentMeteo) {
    this.mContext = mContext;
    this.mCurrentMeteo = currentMeteo;
  }

  @Override
  public View getView(LayoutInflater inflater, View convertView, ViewGroup parent,
      boolean isSelected) {
    // meteoIcon stays null when there is no weather, which selects the placeholder branch below.
    String meteoName, meteoIcon = null;
    if (mCurrentMeteo != null) {
      meteoName = mCurrentMeteo.name;
      String imageUrl =
          "http://weather-assets.example/meteo-icon/" + mCurrentMeteo.icon + ".svg";
      meteoIcon = imageUrl;
    } else {
      meteoName = "Personalizza...";
    }

    // The Tag holds the name the view was last bound to: if it is still "Roma", the view returns
    // as is without reloading the icon, while a different name falls through and rebinds this same
    // view.
    if (convertView != null && convertView.getTag() instanceof Tag) {
      // The id can be null only if the name was null, so the comparison must accept null.
      if (TextUtils.equals(((Tag) convertView.getTag()).getId(), meteoName)) {
        return convertView;
      }
    } else {
      convertView = inflater.inflate(R.layout.listitem_menu_subtopic, parent, false);
      FontsUtils.setFont(mContext, "HelveticaNeue-Bd.ttf", convertView.findViewById(R.id.title));
    }

    if (!TextUtils.isEmpty(meteoIcon)) {
      Picasso.with(mContext)
          .load(meteoIcon)
          .placeholder(R.drawable.ph_category)
          .into((ImageView) convertView.findViewById(R.id.thumb));
    } else {
      ((ImageView) convertView.findViewById(R.id.thumb)).setImageResource(R.drawable.ph_category);
    }
    // The name can be null when the weather object has no name; the title then keeps its previous
    // text.
    if (meteoName != null) {
      ((TextView) convertView.findViewById(R.id.title)).setText(meteoName.toUpperCase());
    }
    convertView.findViewById(R.id.background)
        .setBackgroundColor(Color.argb(255, 24, 59, 77));
    ((ImageView) convertView.findViewById(R.id.thumb)).setAdjustViewBounds(true);
    ((ImageView) convertView.findViewById(R.id.thumb)).setBackgroundColor(
        Color.argb(255, 29, 79, 104));
    ((ImageView) convertView.findViewById(R.id.thumb)).setPadding(0, 0, 2, 0);

    // Stored as is rather than uppercased, so the comparison above matches against the raw name.
    convertView.setTag(new Tag(meteoName));

    return convertView;
  }

  @Override
  public void onTapped() {
    if(mCurrentMeteo != null) {
      EventBus.getDefault().post(new LoadMeteoEvent());
    }
    else{
      EventBus.getDefault().post(new LoadMeteoSettingsEvent());
    }
  }

  private class Tag {
    private String id;

    public Tag(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
