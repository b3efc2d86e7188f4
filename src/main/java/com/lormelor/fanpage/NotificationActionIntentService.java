/*
 * Handles the Save action of cooking push notifications. It reads the "id" and "contentType"
 * extras copied from the push, asks FanpageApiController to save the item as a favorite, and on
 * success posts a FavoriteEvent on the EventBus and shows a toast. A failure shows an error toast
 * instead.
 */
package com.lormelor.fanpage;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.ui.event.FavoriteEvent;

import de.greenrobot.event.EventBus;

public class NotificationActionIntentService extends IntentService {
    public static final String ACTION_SHARE = "com.lormelor.fanpage.notification.action.ACTION_SHARE";
    public static final String ACTION_SAVE = "com.lormelor.fanpage.notification.action.ACTION_SAVE";

    private static final String LOG_TAG = "NotificationAction";


    public NotificationActionIntentService() {
        super("NotificationActionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(LOG_TAG, "onHandleIntent");

        String id = intent.getStringExtra("id");
        final String contentType = intent.getStringExtra("contentType");
        final Context context = getApplicationContext();

        FanpageApiController.APICallback callback = new FanpageApiController.APICallback() {
            @Override
            public void onSuccess(final FanpageApiController.ApiResponse rawResponse) {
                FavoriteEvent event = new FavoriteEvent();
                event.rawResponse = rawResponse;
                // The type comes from the first letter: "article" maps to ARTICLE, "video" to
                // VIDEO, and anything else, such as "gallery", to GALLERY.
                event.favoriteType = contentType.startsWith("a")? FavoriteEvent.FavoriteType.ARTICLE: contentType.startsWith("v")? FavoriteEvent.FavoriteType.VIDEO: FavoriteEvent.FavoriteType.GALLERY;

                EventBus.getDefault().post(event);
                Toast.makeText(context, R.string.saved_article_msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Exception ex) {
                Toast.makeText(context, R.string.article_save_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInsufficientPrivileges(int responseCode) {

            }

            @Override
            public void onComplete() {

            }
        };

        FanpageApiController.getInstance().saveDeleteFavorite(callback, id, true);
    }
}
