/*
 * Refreshes every instance of the medium latest-news widget with one randomly picked article. It
 * first swaps the refresh button for the spinner and asks FanpageApiController for the news list.
 * It then blocks the IntentService worker thread on a CountDownLatch until the callback has stored
 * an article or reported failure. With an article, it downloads the thumbnail synchronously
 * through Picasso and hands both to updateViews, which rebuilds the layout. On failure, only the
 * callback's partial update runs and the refresh button comes back.
 */
package com.lormelor.fanpage.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Contents;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.util.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class LatestNewsWidgetService extends IntentService {

	public LatestNewsWidgetService() {
		super("LatestNewsWidgetService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final FanpageApiController mFanpageApi = FanpageApiController.getInstance();
		// released by the API callback once a result (or failure) is available
		final CountDownLatch latch = new CountDownLatch(1);
		// Partial update that only switches the spinner on and the refresh button off while the
		// request runs; the rest of the widget keeps what it shows.
		final RemoteViews views = new RemoteViews(this.getPackageName(),
				R.layout.widget_latestnews_medium);
		views.setViewVisibility(R.id.progress_refresh, View.VISIBLE);
		views.setViewVisibility(R.id.button_refresh, View.GONE);

		ComponentName widget = new ComponentName(this,
				LatestNewsWigetProviderMedium.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), views);

		// One-element array so the anonymous callback can pass its result back to this method,
		// since captured locals must be effectively final; it stays null on any failure.
		final Content[] article = new Content[1];
		FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {

			@Override
			public void onSuccess(FanpageApiController.ApiResponse response) {
				try {
					Contents contents = mFanpageApi.parseContentsResponse(response);
					// Picks an index in 0..size-1, e.g. size 8 gives 0 to 7; an empty list makes
					// nextInt(0) throw IllegalArgumentException, which the catch routes to
					// onFailure.
					article[0] = contents.get(new Random().nextInt(contents.size()));
					latch.countDown();
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				RemoteViews views = new RemoteViews(getPackageName(),
						R.layout.widget_latestnews_medium);
				views.setViewVisibility(R.id.progress_refresh, View.GONE);
				views.setViewVisibility(R.id.button_refresh, View.VISIBLE);
				ComponentName widget = new ComponentName(
						LatestNewsWidgetService.this, LatestNewsWigetProviderMedium.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(LatestNewsWidgetService.this);
				manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(widget), views);
				// Counting down on this path too lets the waiting worker thread go on even when no
				// article arrives.
				latch.countDown();
			}

			@Override
			public void onComplete() {

			}

			@Override
			public void onInsufficientPrivileges(int insufficientPrivilege) {
				// Goes the failure way: the latch is released without a result, so article[0] stays
				// null, and the spinner gives way to the refresh button again.
				onFailure(new Exception("Insufficient privileges " + insufficientPrivilege));
			}

		};
		try {
			Log.d("LatestNewsWidget", "start");
			mFanpageApi.getNewsBoxesWidget(
					callback,false);
			// Blocks until the callback counts down, so article[0] is either set or left null
			// before it is read below.
			latch.await();
		} catch (Exception e) {
			e.printStackTrace();
			// If the request throws before any callback runs, the failure path still restores the
			// refresh button.
			callback.onFailure(e);
		}

		try {
			Log.d("LatestNewsWidget", "sto per chiamare l'immagine");
			if (article[0] != null) {
				String url = UIUtils
						.getThumbUrl(article[0].image.url, "300x225");
				// get() blocks until the image is downloaded and decoded, which Picasso allows
				// only off the main thread, as onHandleIntent is.
				Bitmap bitmap = Picasso.with(this.getBaseContext()).load(url)
						.get();
				updateViews(article[0], bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reached when the image step throws, for instance on an article without an image; the
			// article is then shown without a thumbnail.
			updateViews(article[0], null);
		}
		Log.d("LatestNewsWidget", "end");

	}

	/**
	 * Replaces the whole widget with the article: title, thumbnail when one was loaded, a
	 * background from the article's field or a grey fallback, and click targets for the card, the
	 * logo and the refresh button.
	 */
	private void updateViews(Content article, Bitmap bitmap) {
		Log.d("LatestNewsWidget", bitmap + "");
		Intent activityIntent = new Intent(this, MainActivity.class);
		activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A unique action per call keeps the PendingIntents from matching older ones (so the extras are
		// not reused from a previous article), and a request code of its own keeps them from each other.
		activityIntent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent activityPendingIntent = PendingIntent.getActivity(this,
				0, activityIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent serviceIntent = new Intent(this, LatestNewsWidgetService.class);
		serviceIntent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent servicePendingIntent = PendingIntent.getService(this, 1,
				serviceIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent articleIntent = new Intent(this, MainActivity.class);
		articleIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		articleIntent.setAction(Long.toString(System.currentTimeMillis()));
		articleIntent.putExtra("referrer", "widget");
		articleIntent.putExtra("com.lormelor.fanpage.EXTRA_ARTICLE_CONTENT", article);
		PendingIntent articlePendingIntent = PendingIntent.getActivity(this, 2,
				articleIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		RemoteViews views = new RemoteViews(getPackageName(),
				R.layout.widget_latestnews_medium);
		views.setTextViewText(R.id.title, article.title);
		if (bitmap != null) {
			views.setBitmap(R.id.thumb, "setImageBitmap", bitmap);
		}
		if (article.field != null) {
			views.setInt(R.id.canvas_widget_color, "setBackgroundColor",
					article.field.color);
		} else {
			views.setInt(R.id.canvas_widget_color, "setBackgroundColor",
					android.R.color.darker_gray);
		}
		views.setViewVisibility(R.id.progress_refresh, View.GONE);
		views.setViewVisibility(R.id.button_refresh, View.VISIBLE);
		views.setOnClickPendingIntent(R.id.canvas_widget, articlePendingIntent);
		views.setOnClickPendingIntent(R.id.button_logo, activityPendingIntent);
		views.setOnClickPendingIntent(R.id.button_refresh,
				servicePendingIntent);

		ComponentName widget = new ComponentName(this,
				LatestNewsWigetProviderMedium.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// A full update through the ComponentName replaces the layout of every instance of the
		// provider, which also drops the spinner set at the start.
		manager.updateAppWidget(widget, views);
	}

}
