/*
 * Signs in, follows an author and delivers a push through the push intent service. This creates a
 * stored notification, a shown one and the menu badge before the main screen opens. Tapping the
 * menu's notifications row must then show the recommended list, empty both the Realm store and the
 * notification shade, and hide the badge.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gcm.GCMBaseIntentService;
import com.lormelor.fanpage.GCMIntentService;
import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.model.Metadata;
import com.lormelor.fanpage.persistence.model.Notification;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The menu's notifications row: the contents recommended from what the user follows, and the stored notifications cleared. */
public class RecommendedTest extends AppTest {

    @Test
    public void notificationsRowShowsTheRecommendedContentsAndClearsTheNotifications() throws Exception {
        signIn("recommended-token");
        Metadata author = new Metadata();
        author.origin = "author";
        author.id = "aut-2";
        FanpageApiController.getInstance().follow(author, false, true);
        Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("id", "c6").putExtra("title", "Il cioccolato fondente fa bene?")
                .putExtra("url", "http://www.newsportal.example/salute/cioccolato-fondente-fa-bene/");
        // Robolectric's handleIntent runs the service's work on this thread, so the notification
        // is posted before the next line counts it.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        NotificationManager shade = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is shown for the one push.
        assertEquals(1, shadowOf(shade).size());

        MainActivity main = openMain(new Intent());
        // the menu's notifications row, with its badge, is there once the menu shows
        assertTrue(waitFor(() -> main.findViewById(R.id.notification) != null && main.findViewById(R.id.notification).getVisibility() == View.VISIBLE));
        // Kept as a reference so its visibility can still be checked after the row is tapped.
        View badge = main.findViewById(R.id.notification);
        tapMenu(main, "Notifiche");
        assertTrue(waitFor(() -> shows(main, main.getString(R.string.recommend_title))));
        assertTrue(shows(main, "Il cioccolato fondente fa bene?"));
        // The home item must be absent, so the page shown is the recommendations and not the feed.
        assertFalse(shows(main, "Spaghetti alla carbonara"));

        // Opening the row cleared the stored notifications as well as those in the shade.
        assertEquals(0, Realm.getDefaultInstance().where(Notification.class).count());
        assertEquals(0, shadowOf(shade).size());
        // Waited for rather than checked at once, since the badge need not hide in the same step
        // as the tap.
        assertTrue(waitFor(() -> badge.getVisibility() == View.GONE));
    }
}
