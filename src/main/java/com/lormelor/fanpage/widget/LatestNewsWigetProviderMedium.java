/*
 * Provider of the medium latest-news widget. On each update, it gives every widget id the layout
 * named by its initialLayout, with the logo opening MainActivity and the refresh button starting
 * LatestNewsWidgetService. It then starts that service once to load an article. The other
 * overrides only pass through to the superclass.
 */
package com.lormelor.fanpage.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.ui.MainActivity;

public class LatestNewsWigetProviderMedium extends AppWidgetProvider {
	
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			try {
				// getAppWidgetInfo gives null for an id that is not bound; the exception that
				// follows is caught per id, so the other widgets are still set up.
				int layout = appWidgetManager.getAppWidgetInfo(appWidgetIds[i]).initialLayout;
				RemoteViews views = new RemoteViews(context.getPackageName(), layout);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, new Intent(context, MainActivity.class), 0);
				PendingIntent servicePendingIntent = PendingIntent.getService(
						context, 0, new Intent(context,
								LatestNewsWidgetService.class), 0);
				views.setOnClickPendingIntent(R.id.button_logo, pendingIntent);
				views.setOnClickPendingIntent(R.id.button_refresh, servicePendingIntent);
				appWidgetManager.updateAppWidget(appWidgetIds[i], views);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Started once per broadcast, even for an empty id array, because the service updates all
		// instances through the provider's ComponentName.
		Intent intent = new Intent(context, LatestNewsWidgetService.class);
		context.startService(intent);
	}

}
