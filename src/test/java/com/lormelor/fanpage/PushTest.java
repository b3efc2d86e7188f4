package com.lormelor.fanpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.ui.MainActivity;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.net.URL;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push: registration, and a message becoming a notification that opens its article. */
public class PushTest extends AppTest {

    /** Hands the intent to GCMIntentService as the push stand-in does, to the end of its work on the service's worker thread. */
    private static void deliver(Intent intent) throws Exception {
        startService(GCMIntentService.class, intent);
    }

    private static Intent push(String title, String url) {
        return new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("title", title).putExtra("url", url);
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void pushShowsANotificationThatOpensItsArticle() throws Exception {
        deliver(push("Spaghetti alla carbonara", "http://www.newsportal.example/ricette/primi/spaghetti-alla-carbonara/")
                .putExtra("id", "c1").putExtra("contentType", "article").putExtra("postDate", "2024-05-10T08:30:00+0200")
                .putExtra("image_url", "http://img.newsportal.example/ricette/carbonara.jpg")
                .putExtra("field", "{\"id\":\"ricette\",\"label\":\"Ricette\"}"));
        Notification n = shadowOf(notifications()).getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Spaghetti alla carbonara", shadowOf(n).getContentText());
        // posted into a channel the app has made, as Android 8 and later require
        assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
        assertEquals(1, Realm.getDefaultInstance().where(com.lormelor.fanpage.persistence.model.Notification.class)
                .equalTo("id", "c1").count());

        MainActivity main = openMain(shadowOf(n.contentIntent).getSavedIntent());
        // the article as the server has it (the recipe's difficulty is not in the push)
        assertTrue(waitFor(() -> shows(main, "Spaghetti alla carbonara") && shows(main, "facile")));
        assertEquals("Ricette", main.getTitle().toString());
    }

    /** A push with no picture still shows its title as the notification's text. */
    @Test
    public void pushWithoutAPictureShowsItsTitle() throws Exception {
        deliver(push("Torta di mele", "http://www.newsportal.example/ricette/dolci/torta-di-mele/").putExtra("id", "c2"));
        assertEquals("Torta di mele", shadowOf(shadowOf(notifications()).getNotification(GCMIntentService.NOTIFICATION_ID)).getContentText());
    }

    /** A forecast push gets its own slot, titled with the locality, and is not stored. */
    @Test
    public void forecastPushShowsTheWeatherAndIsNotStored() throws Exception {
        deliver(push("Meteo Milano", "http://www.newsportal.example/meteo/milano/").putExtra("id", "meteo-push")
                .putExtra("forecast", "true").putExtra("description", "Temporale nel pomeriggio"));
        assertTrue(waitFor(() -> shadowOf(notifications()).getNotification(GCMIntentService.NOTIFICATION_ID_PRIORITY) != null));
        assertEquals("Meteo Milano", shadowOf(shadowOf(notifications()).getNotification(GCMIntentService.NOTIFICATION_ID_PRIORITY)).getContentTitle());
        assertEquals(0, Realm.getDefaultInstance().where(com.lormelor.fanpage.persistence.model.Notification.class)
                .equalTo("id", "meteo-push").count());
    }

    /** The push id is bound to the session on registration; unregistering revokes the session. */
    @Test
    public void registrationBindsThePushIdAndUnregistrationRevokes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        deliver(shadowOf(app).getNextStartedService());
        assertTrue(waitFor(() -> GCMRegistrar.isRegisteredOnServer(app)));

        String token = FanpageAuthApi.getInstance(app).getAccessToken();
        assertEquals(200, grant(token));
        GCMRegistrar.unregister(app);
        deliver(shadowOf(app).getNextStartedService());
        assertTrue(waitFor(() -> grant(token) == 403));
    }

    private static int grant(String token) {
        try {
            return ((HttpURLConnection) new URL("http://localhost:" + LocalServer.start().port
                    + "/rest/0.5/test/grant?access_token=" + token).openConnection()).getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
