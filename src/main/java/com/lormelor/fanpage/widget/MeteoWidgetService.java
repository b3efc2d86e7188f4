/*
 * Refreshes the weather widget. onHandleIntent shows the spinner, reads the configured location
 * and weather URL, and asks FanpageApiController for the forecast. The callback parses the payload
 * with the controller's mapper into a LocalMeteo and passes it to updateViews; on failure it puts
 * the refresh button back. updateViews rebuilds the whole layout, either filled with current
 * values and up to four hourly slots or reduced to a placeholder that opens the weather settings.
 * Icons follow afterwards: iconsToLoad holds the pending ones, and every download callback calls
 * loadNextIcon to start the next.
 */
package com.lormelor.fanpage.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.CurrentMeteo;
import com.lormelor.fanpage.api.model.LocalMeteo;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class MeteoWidgetService extends IntentService {
	
	/**
	 * Queue of icons still to fetch, shared by updateViews and the download callbacks; it is null
	 * until the first refresh that has data.
	 */
	ArrayList<Icon> iconsToLoad;

	public MeteoWidgetService() {
		super("MeteoWidgetService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Emptied at the start of a run, so a callback chain left over from an earlier refresh
		// finds nothing more to load.
		if (iconsToLoad != null){
			iconsToLoad.clear();
		}
		final FanpageApiController mFanpageApiController = FanpageApiController
				.getInstance();

		final RemoteViews viewsMedium = new RemoteViews(this.getPackageName(),
				R.layout.widget_meteo);
		final ComponentName widgetMedium = new ComponentName(this,
				MeteoWidgetProvider.class);
		final AppWidgetManager manager = AppWidgetManager.getInstance(this);

		// Spinner on, refresh button off and data canvas visible, sent as a partial update;
		// onFailure below reuses this same views object.
		viewsMedium.setViewVisibility(R.id.progress_refresh, View.VISIBLE);
		viewsMedium.setViewVisibility(R.id.button_refresh, View.GONE);
		viewsMedium.setViewVisibility(R.id.meteo_canvas, View.VISIBLE);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widgetMedium), viewsMedium);

		String location = CommonUtilities
				.getMeteoLocation(this);
		String meteoUrl = CommonUtilities.getMeteoURL(this);
		if (location != null) {
			mFanpageApiController.getMeteo(new FanpageApiController.APICallback() {

				@Override
				public void onSuccess(FanpageApiController.ApiResponse response) {
					try {
						// A parse error is sent down the failure path, so the spinner does not
						// stay up.
						LocalMeteo localMeteo = mFanpageApiController
								.getMapper().readValue(response.getPayload(),
										LocalMeteo.class);
						updateViews(localMeteo);
					} catch (IOException e) {
						onFailure(e);
					}

				}

				@Override
				public void onInsufficientPrivileges(
						int insufficientPrivilege) {
					// onFailure never reads its argument, so null is enough to restore the refresh
					// button.
					onFailure(null);
				}

				@Override
				public void onFailure(Exception e) {

					// Actions added later to the reused views win when they are applied, so these
					// undo the spinner state set at the start.
					viewsMedium.setViewVisibility(R.id.progress_refresh,
							View.GONE);
					viewsMedium.setViewVisibility(R.id.button_refresh,
							View.VISIBLE);
					manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widgetMedium), viewsMedium);

				}

				@Override
				public void onComplete() {
				}
			}, location, meteoUrl, null, false);
		} else {
			// no location configured yet: show the placeholder and open the meteo settings
			updateViews(null);
			Intent activityIntent = new Intent(this, MainActivity.class);
			// A service has no task of its own, so starting an activity from here needs
			// FLAG_ACTIVITY_NEW_TASK.
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activityIntent
					.setAction(Long.toString(System.currentTimeMillis()));
			activityIntent.putExtra(
					"com.lormelor.fanpage.EXTRA_ACCOUNT_METEO",
					"true");
			startActivity(activityIntent);
		}

	}

	/**
	 * Builds the full widget from a LocalMeteo; a null object or null data selects the placeholder
	 * layout. It is called from the API callback and also directly with null when no location is
	 * set.
	 */
	void updateViews(LocalMeteo localMeteo) {
		if (iconsToLoad != null){
			iconsToLoad.clear();
		}
		RemoteViews views = new RemoteViews(this.getPackageName(),
				R.layout.widget_meteo);
		ComponentName widget = new ComponentName(this,
				MeteoWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);

		if (localMeteo != null && localMeteo.data != null) {
			String url = localMeteo.data.href;

			PendingIntent articlePendingIntent = null;
			// The card only gets a click target when the forecast carries a non-empty link, which
			// becomes the intent's data.
			if (url != null && !url.equals("")) {
				Intent articleIntent = new Intent(this, MainActivity.class);
				articleIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				articleIntent
						.setAction(Long.toString(System.currentTimeMillis()));
				articleIntent.putExtra("referrer", "widget-meteo");
				articleIntent.setData(Uri.parse(url));
				articlePendingIntent = PendingIntent.getActivity(this, 0,
						articleIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			Intent serviceIntent = new Intent(this, MeteoWidgetService.class);
			// Unique actions stop these PendingIntents from matching older ones, and a request code
			// of its own stops each from matching and replacing another made in the same millisecond.
			serviceIntent.setAction(Long.toString(System.currentTimeMillis()));
			PendingIntent servicePendingIntent = PendingIntent.getService(this,
					1, serviceIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent activityIntent = new Intent(this, MainActivity.class);
			activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityIntent
					.setAction(Long.toString(System.currentTimeMillis()));
			PendingIntent activityPendingIntent = PendingIntent.getActivity(
					this, 2, activityIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

			Intent activityMeteoAccountIntent = new Intent(this,
					MainActivity.class);
			activityMeteoAccountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityMeteoAccountIntent.setAction(Long.toString(System
					.currentTimeMillis()));
			activityMeteoAccountIntent.putExtra(
					"com.lormelor.fanpage.EXTRA_ACCOUNT_METEO",
					"true");
			PendingIntent activityMeteoAccountPendingIntent = PendingIntent
					.getActivity(this, 3, activityMeteoAccountIntent,
							Intent.FLAG_ACTIVITY_NEW_TASK);

			views.setViewVisibility(R.id.progress_refresh, View.GONE);
			views.setViewVisibility(R.id.button_refresh, View.VISIBLE);

			if (articlePendingIntent != null) {
				views.setOnClickPendingIntent(R.id.meteo_canvas,
						articlePendingIntent);
			}

			views.setOnClickPendingIntent(R.id.button_refresh,
					servicePendingIntent);
			views.setOnClickPendingIntent(R.id.button_logo,
					activityPendingIntent);
			views.setOnClickPendingIntent(R.id.button_settings,
					activityMeteoAccountPendingIntent);

			views.setTextViewText(R.id.city, localMeteo.data.current.name);
			// Shows the local time of this refresh, followed by the date string that came with the
			// forecast.
			views.setTextViewText(R.id.date, UIUtils.dateToTime(new Date())
					+ " - " + localMeteo.data.current.date);
			// %.0f rounds to whole degrees, e.g. 21.6 is shown as 22°.
			views.setTextViewText(R.id.temp,
					String.format("%.0f", localMeteo.data.current.temp) + "\u00b0");
			views.setTextViewText(R.id.desc, localMeteo.data.current.description);
			views.setTextViewText(R.id.humidity,
					String.valueOf(localMeteo.data.current.humidity) + "%");
			// wind speed is converted from m/s to km/h
			views.setTextViewText(R.id.wind,
					String.format("%.2f", localMeteo.data.current.windSpeed * 3.6)
							+ "km/h");
			ArrayList<CurrentMeteo> hourly = localMeteo.data.hourly;
			// Up to four hourly slots are filled, one per entry; with two entries only slots 1 and
			// 2 are set, and slots 3 and 4 keep what the layout defines.
			if (hourly.size() > 0) {
				views.setTextViewText(R.id.temp1,
						String.format("%.0f", hourly.get(0).temp) + "\u00b0");
				// dt goes to Date(long), which reads it as milliseconds since the epoch.
				views.setTextViewText(R.id.date1,
						UIUtils.dateToTime(new Date(hourly.get(0).dt)));
			}
			if (hourly.size() > 1) {
				views.setTextViewText(R.id.temp2,
						String.format("%.0f", hourly.get(1).temp) + "\u00b0");
				views.setTextViewText(R.id.date2,
						UIUtils.dateToTime(new Date(hourly.get(1).dt)));
			}
			if (hourly.size() > 2) {
				views.setTextViewText(R.id.temp3,
						String.format("%.0f", hourly.get(2).temp) + "\u00b0");
				views.setTextViewText(R.id.date3,
						UIUtils.dateToTime(new Date(hourly.get(2).dt)));
			}
			if (hourly.size() > 3) {
				views.setTextViewText(R.id.temp4,
						String.format("%.0f", hourly.get(3).temp) + "\u00b0");
				views.setTextViewText(R.id.date4,
						UIUtils.dateToTime(new Date(hourly.get(3).dt)));
			}

			// Restores the views the placeholder branch hides, since every full update starts
			// again from the plain layout.
			views.setViewVisibility(R.id.meteo_placeholder, View.GONE);
			views.setViewVisibility(R.id.divider, View.VISIBLE);
			views.setViewVisibility(R.id.humidityIcon, View.VISIBLE);
			views.setViewVisibility(R.id.windIcon, View.VISIBLE);
			
			// icons are loaded one after another, each load triggering the next
			iconsToLoad = new ArrayList<Icon>();
			// The current-conditions icon goes first, then one per filled hourly slot, in the same
			// order as the slots.
			iconsToLoad.add(new Icon(localMeteo.data.current.icon, R.id.icon));
			if (hourly.size() > 0){
				iconsToLoad.add(new Icon(hourly.get(0).icon, R.id.icon1));
			}
			if (hourly.size() > 1){
				iconsToLoad.add(new Icon(hourly.get(1).icon, R.id.icon2));
			}
			if (hourly.size() > 2){
				iconsToLoad.add(new Icon(hourly.get(2).icon, R.id.icon3));
			}
			if (hourly.size() > 3){
				iconsToLoad.add(new Icon(hourly.get(3).icon, R.id.icon4));
			}
			
			loadNextIcon();
		} else {
			// With no data, everything but the placeholder is hidden, including both refresh
			// controls, and tapping the placeholder opens MainActivity with the weather-settings
			// extra.
			views.setViewVisibility(R.id.meteo_canvas, View.GONE);
			views.setViewVisibility(R.id.progress_refresh, View.GONE);
			views.setViewVisibility(R.id.button_refresh, View.GONE);
			views.setViewVisibility(R.id.divider, View.GONE);
			views.setViewVisibility(R.id.humidityIcon, View.GONE);
			views.setViewVisibility(R.id.windIcon, View.GONE);

			views.setViewVisibility(R.id.meteo_placeholder, View.VISIBLE);
			Intent activityMeteoAccountIntent = new Intent(this,
					MainActivity.class);
			activityMeteoAccountIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activityMeteoAccountIntent.setAction(Long.toString(System
					.currentTimeMillis()));
			activityMeteoAccountIntent.putExtra(
					"com.lormelor.fanpage.EXTRA_ACCOUNT_METEO",
					"true");
			PendingIntent activityMeteoAccountPendingIntent = PendingIntent
					.getActivity(this, 0, activityMeteoAccountIntent,
							Intent.FLAG_ACTIVITY_NEW_TASK);
			views.setOnClickPendingIntent(R.id.meteo_placeholder,
					activityMeteoAccountPendingIntent);
		}

		// Full update for every instance of MeteoWidgetProvider, replacing the spinner state set
		// at the start of the run.
		manager.updateAppWidget(widget, views);
	}
	
	/**
	 * Takes the head of the queue and starts its download; an empty queue ends the chain. Both the
	 * loaded and the failed callbacks come back here.
	 */
	void loadNextIcon(){
		if (!iconsToLoad.isEmpty()){
			Icon icon = iconsToLoad.remove(0);
			if (icon != null){
				loadIcon(icon);
			}
		}
	}
	
	/**
	 * Pairs an icon name from the forecast with the id of the image view it is drawn into.
	 */
	public class Icon {
		String name;
		int id;
		
		public Icon(String name, int id) {
			this.name = name;
			this.id = id;
		}
	}
	
	/**
	 * Fetches the SVG named by the icon; once it arrives, it is drawn into its view and made
	 * visible before the next icon is started.
	 */
	private void loadIcon(Icon iconObj){
		String icon = iconObj.name;
		final int destId = iconObj.id;
		if (icon != null && !icon.equals("")) {
			// A fresh RemoteViews holding only this icon; partiallyUpdateAppWidget merges it into what is
			// shown and leaves the other views as they are.
			final RemoteViews viewsMedium = new RemoteViews(this.getPackageName(),
					R.layout.widget_meteo);
			final ComponentName widgetMedium = new ComponentName(this,
					MeteoWidgetProvider.class);
			final AppWidgetManager manager = AppWidgetManager.getInstance(this);
			
			UIUtils.loadSvg("http://weather-assets.example/meteo-icon/" + icon + ".svg",new Target() {
				@Override
				public void onPrepareLoad(Drawable drawable) {
				}
	
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
					Log.d("MeteoWidget", "[SVG] Loaded: " + bitmap);
					viewsMedium.setBitmap(destId, "setImageBitmap",
							bitmap);
					viewsMedium.setViewVisibility(destId, View.VISIBLE);
					manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widgetMedium), viewsMedium);
					loadNextIcon();
				}
	
				@Override
				public void onBitmapFailed(Drawable drawable) {
					Log.d("MeteoWidget", "[SVG] Failed");
					loadNextIcon();
				}
			});
		}
	}

}
