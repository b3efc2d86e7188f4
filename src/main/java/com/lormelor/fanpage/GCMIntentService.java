/*
 * Receives GCM callbacks, passing registration changes to the app's server helpers and turning
 * incoming push extras into system notifications. onMessage hands any "uchallenge" extra to the
 * auth API, then calls generateNotification when both "title" and "url" extras are present.
 * generateNotification builds a Content extra for MainActivity, has persistNotification record
 * non-forecast pushes and refresh the launcher badge, and picks a notification id. From there it
 * takes one of two paths. Forecast pushes are posted from the weather request's callbacks once its
 * icon has loaded or failed, and all other pushes download their image inline and are posted
 * straight away. Vibration and sound come from the default shared preferences, read through the
 * static getters.
 */
package com.lormelor.fanpage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.Content;
import com.lormelor.fanpage.api.model.Image;
import com.lormelor.fanpage.api.model.LocalMeteo;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.persistence.dao.GenericDAO;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.util.GCMServerUtilities;
import com.lormelor.fanpage.util.UIUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.realm.Realm;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Regular pushes share this id, so each one replaces the previous regular notification instead
     * of stacking.
     */
    public static final int NOTIFICATION_ID = 2371;
    /**
     * Forecast pushes share this id, so a new forecast replaces the one already shown.
     */
    public static final int NOTIFICATION_ID_PRIORITY = 2372;
    /**
     * Android 8 and later post a notification only into a channel: the one of the pushes.
     */
    private static final String NOTIFICATION_CHANNEL = "push";

    private static final String TAG = "GCMIntentService";

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super(SENDER_ID);
        Log.d(TAG, "Istanziato GCMIntentService con SENDER_ID: " + SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(final Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, "Registrato al server GCM");
        GCMServerUtilities.register(context, registrationId);
    }

    /**
     * Method called on device un registred
     */
    @Override
    protected void onUnregistered(final Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        CommonUtilities.displayMessage(context, "Deregistrato dal server GCM");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            GCMServerUtilities.unregister(context, registrationId, null);
        } else {
            // This callback results from the call to unregister made on
            // ServerUtilities when the registration to the server failed.
            Log.i(TAG, "Ignoring unregister callback");
        }
    }

    /**
     * Method called on Receiving a new message
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // The challenge check and the notification check are independent, so one intent can both
        // answer a challenge and post a notification.
        if (intent!=null && intent.hasExtra("uchallenge")) {
            Log.i(TAG, "[ddddddd] challenge received: " + intent.getStringExtra("uchallenge"));
            FanpageAuthApi fanpageAuthApi = FanpageAuthApi.getInstance(context);
            fanpageAuthApi.receivedChallenge(intent.getStringExtra("uchallenge"));
        }

        if (intent != null && intent.hasExtra("title") && intent.hasExtra("url")) {
            generateNotification(context, intent);
        }
    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    /**
     * Method called on Recoverable Error
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Create a notification to inform the user that server has sent a message.
     */
    private void generateNotification(Context context, Intent intent) {

        Log.d(TAG,"notification received: "+intent.getStringExtra("id")+" - "+intent.getStringExtra("title"));
        Log.d(TAG,"notification received: "+intent.getStringExtra("postDate"));

        // Any exception thrown before a notify call ends in the catch at the bottom and is only
        // logged, so that push shows nothing.
        try {
            String id = intent.getStringExtra("id");
            String contentType = intent.getStringExtra("contentType");
            String title = intent.getStringExtra("title");
            String forecast = intent.getStringExtra("forecast");
            String description = intent.getStringExtra("description");
            String imageUrl = intent.getStringExtra("image_url");
            String link = intent.getStringExtra("url");
            String postDate = intent.getStringExtra("postDate");
            String field = intent.getStringExtra("field");
            String author = intent.getStringExtra("author");

            // An empty author lets the equalsIgnoreCase checks below run without a null receiver.
            if (author==null) {
                author = "";
            }

            long when = System.currentTimeMillis();

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // The Content extra is built only when the push carries an id; without one,
            // MainActivity gets just the data URI and the extras set below.
            if (id != null) {
                Content c = new Content();
                c.id = id;
                c.url = link;
                c.title = title;
                c.description = description;
                Image img = new Image();
                img.url = imageUrl;
                c.image = img;
                c.postDate = postDate;

                // A push is stored only when forecast is absent or exactly "false"; a value like
                // "yes" is not stored, and it still takes the regular path, since that path also
                // needs exactly "true".
                if (forecast==null || forecast.equals("false")) {
                    persistNotification(context, id, link);
                }

                // The field extra is JSON for a Topic, and unknown properties are ignored. If
                // parsing fails, c.field stays unset and the notification still goes ahead.
                if (field!=null) {
                    Log.d(TAG,"author " + author);
                    Log.d(TAG, field);
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        Topic t = mapper.readValue(field, Topic.class);
                        c.field = t;
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                notificationIntent.putExtra("com.lormelor.fanpage.EXTRA_ARTICLE_CONTENT", c);
            }

            notificationIntent.setData(Uri.parse(link));
            notificationIntent.putExtra("content_type", contentType);

            notificationIntent.putExtra("referrer", "push_notification");

            // With SINGLE_TOP, a MainActivity already on top receives this intent through
            // onNewIntent instead of being started again.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // unique action so each notification keeps its own PendingIntent
            notificationIntent.setAction(Long.toString(System.currentTimeMillis()));

            // The id also serves as the PendingIntent request code. Forecasts get 2372 and regular
            // pushes 2371. Cooking links and the two cooking authors get the current epoch seconds
            // modulo Integer.MAX_VALUE: 1,700,000,000,123 ms gives 1,700,000,000, which is below
            // 2,147,483,647 and so is kept as is. Each such push therefore gets its own slot
            // unless two arrive within the same second.
            int id_notification;
            // WEATHER
            if (forecast!=null && forecast.equals("true")) {
                id_notification = NOTIFICATION_ID_PRIORITY;
            } else {
                if (UIUtils.isCucinaLink(link) || author.equalsIgnoreCase("cose buone") || author.equalsIgnoreCase("cookist")) {
                    id_notification = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
                } else {
                    id_notification = NOTIFICATION_ID;
                }
            }

            /*
                Pending intent to open activity
             */
            PendingIntent i = PendingIntent.getActivity(context, id_notification, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            /*
                Notification builder
             */
            NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(
                    NOTIFICATION_CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.app_name)).build());
            // The channel is created before every build; Android keeps an existing channel's user
            // settings, so repeating the call does not reset them.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);

            // Forecasts show their own title here, while other pushes start with the app name;
            // cooking pushes replace it further down.
            CharSequence contentTitle;
            if (forecast!=null && forecast.equals("true")) {
                contentTitle = title;
            } else {
                contentTitle = context.getText(R.string.app_name);
            }
            // setOnlyAlertOnce stops a repost under the same id from alerting again while the
            // earlier notification is still showing.
            mBuilder.setContentTitle(contentTitle)
                .setWhen(when)
                .setSmallIcon(R.drawable.ic_stat_push)
                .setContentIntent(i)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

            // The pattern means no delay, then 200 ms of vibration.
            if (GCMIntentService.getNotificationVibrate(context)) {
                mBuilder.setVibrate(new long[]{0, 200});
            }

            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On this path nothing is posted here: notify is called only inside the weather
            // callbacks, each of which builds from the shared mBuilder under callbackId.
            if (forecast!=null && forecast.equals("true")) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(description);
                mBuilder.setStyle(bigTextStyle);

                final int callbackId = id_notification;

                /*
                    Notifies on failure, or once the weather icon has been loaded.
                 */
                final FanpageApiController mFanpageApiController = FanpageApiController.getInstance();
                mFanpageApiController.getMeteo(new FanpageApiController.APICallback() {
                    @Override
                    public void onSuccess(FanpageApiController.ApiResponse response) {
                        try {
                            // A payload that fails to parse lands in the catch and goes through
                            // onFailure, so the forecast is posted without an icon.
                            LocalMeteo localMeteo = mFanpageApiController.getMapper().readValue(response.getPayload(), LocalMeteo.class);

                            if (localMeteo.data!=null && localMeteo.data.current!=null && localMeteo.data.current.icon!=null) {
                                // The current-conditions icon name picks an SVG, which
                                // UIUtils.loadSvg delivers to this Picasso Target.
                                UIUtils.loadSvg("http://meteo-icons.example/meteo-icon/" + localMeteo.data.current.icon + ".svg", new com.squareup.picasso.Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // The large icon must be set on the shared builder before
                                        // build(), or the posted notification would lack it.
                                        mBuilder.setLargeIcon(bitmap);
                                        mNotificationManager.notify(callbackId, mBuilder.build());
                                        onComplete();
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                        // Posted without the icon, as when there is none.
                                        mNotificationManager.notify(callbackId, mBuilder.build());
                                        onComplete();
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                            } else {
                                // Missing weather data goes through onFailure so that the forecast
                                // still gets posted, just without a large icon.
                                onFailure(new Exception());
                                onComplete();
                            }
                        } catch (Exception ex) {
                            onFailure(ex);
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        mNotificationManager.notify(callbackId, mBuilder.build());
                    }

                    @Override
                    public void onInsufficientPrivileges(int responseCode) {
                        mNotificationManager.notify(callbackId, mBuilder.build());
                    }

                    @Override
                    public void onComplete() {

                    }
                }, title, link, null, false);

            } else {
                // Regular pushes fetch their image on the calling thread, so posting waits for the
                // download to finish or fail.
                Bitmap bmp = null;

                if (imageUrl != null) {
                    URL url = null;
                    try {
                        // Articles ask UIUtils.getThumbUrl for a 200x133 thumbnail, while other
                        // types use the raw image URL. A malformed URL leaves url null, and the
                        // push is posted without a picture.
                        if (contentType != null && contentType.equals("article")) {
                            url = new URL(UIUtils.getThumbUrl(imageUrl, "200x133"));
                        } else {
                            url = new URL(imageUrl);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    if (url != null) {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            InputStream input = connection.getInputStream();
                            // decodeStream returns null for data it cannot decode, which sends the
                            // cooking branch below to its picture-less style.
                            bmp = BitmapFactory.decodeStream(input);

                            mBuilder.setLargeIcon(bmp);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // This test matches the one that chose a per-second id. Because that id is also
                // the request code for the Save and Share PendingIntents, each cooking push keeps
                // its own actions.
                if (UIUtils.isCucinaLink(link) || author.equalsIgnoreCase("cose buone") || author.equalsIgnoreCase("cookist")) {
                    Intent saveIntent = new Intent(this, NotificationActionIntentService.class);
                    saveIntent.setAction(NotificationActionIntentService.ACTION_SAVE);
                    // fillIn merges the push's extras, including "id" and "contentType", which
                    // NotificationActionIntentService reads to save the item.
                    saveIntent.fillIn(intent, Intent.FILL_IN_DATA);

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    Uri contentUri = Uri.parse(link);
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, contentUri.toString());


                    // Cooking pushes replace the app-name title with the push title and use the
                    // description as their body text.
                    mBuilder.setContentText(description);
                    mBuilder.setContentTitle(title);

                    // Both styles show the launcher icon when expanded; only the first adds the
                    // downloaded picture.
                    if (bmp != null) {
                        mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp)
                            .bigLargeIcon(
                                    BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher))
                                .setBigContentTitle(title)
                                .setSummaryText(description)
                    );
                    } else {
                        mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigLargeIcon(
                                    BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher))
                                .setBigContentTitle(title)
                                .setSummaryText(description)
                    );
                    }

                    mBuilder.addAction(R.drawable.favorite, getString(R.string.save),
                            PendingIntent.getService(this, id_notification, saveIntent, 0));
                    mBuilder.addAction(R.drawable.share, getString(R.string.share),
                            PendingIntent.getActivity(this, id_notification, Intent.createChooser(shareIntent, getString(R.string.share)), 0));
                } else {
                    // Other regular pushes show the title as body text, and expanding the
                    // notification shows the full title.
                    mBuilder.setContentText(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(title));
                }

                final Notification notification = mBuilder.build();

                // The sound is assigned on the built Notification object, not through the builder.
                if (GCMIntentService.getNotificationSoundEnabled(context)) {
                    Log.d(TAG, "" + GCMIntentService.getNotificationSound(context));
                    notification.sound = GCMIntentService.getNotificationSound(context);
                }

                mNotificationManager.notify(id_notification, notification);
            }


        } catch (Exception ex) {
            Log.d(TAG, "[ddddddd] ex: " + ex.getMessage());
        }

    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Vibration stays off until the user enables it.
     */
    public static boolean getNotificationVibrate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("home_notification_vibrate", false);
    }

    /**
     * Falls back to the system default notification sound when no sound has been chosen.
     */
    public static Uri getNotificationSound(Context context) {
        return Uri.parse(PreferenceManager.getDefaultSharedPreferences(context).getString("home_notification_sound",
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
    }

    /**
     * Defaults to false, so the custom sound is applied only after the user turns it on.
     */
    public static boolean getNotificationSoundEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("home_notification_sound_enabled", false);
    }

    /**
     * Stores a row per push id and sets the launcher badge to the total row count. An id already
     * stored adds nothing: with 3 rows, a new id makes the badge 4, and the same id arriving again
     * leaves it at 4. The Realm opened here is closed at the end.
     */
    protected void persistNotification(Context context, String id, String url) {
        int count;

        Realm mRealm = Realm.getDefaultInstance();

        GenericDAO<com.lormelor.fanpage.persistence.model.Notification> mNotificationGenericDAO = new GenericDAO<>();

        com.lormelor.fanpage.persistence.model.Notification notification = mNotificationGenericDAO.findByPrimaryKey(com.lormelor.fanpage.persistence.model.Notification.class, id, mRealm);
        if (notification == null) {
            notification = new com.lormelor.fanpage.persistence.model.Notification();
            notification.setId(id);
            notification.setUrl(url);
            mNotificationGenericDAO.save(notification, mRealm);
        }

        count = (int) mRealm.where(com.lormelor.fanpage.persistence.model.Notification.class).count();

        ShortcutBadger.applyCount(context, count);

        mRealm.close();
    }
}
