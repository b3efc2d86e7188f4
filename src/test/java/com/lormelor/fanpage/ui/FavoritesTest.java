/*
 * Drives MainActivity and the push services against the local server, checking saves through the
 * labels, toasts and favorites list they produce. The first test opens an article from a link and
 * saves it from the action bar. It then runs a push save action for the same content and opens the
 * favorites list from the drawer, where the article reopens, is unsaved and disappears after going
 * back. The second test builds a notification from a push, runs its save action's intent through
 * NotificationActionIntentService, and then finds the content in the favorites list.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;
import com.lormelor.fanpage.GCMIntentService;
import com.lormelor.fanpage.NotificationActionIntentService;
import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Saving an article (from its screen or a push's save action) puts it in the favorites list of the menu (me/saved); unsaving takes it out. */
// a tall screen: the article's text shows without scrolling
@Config(qualifiers = "h2000dp")
public class FavoritesTest extends AppTest {

    @Test
    public void savedArticleIsListedInFavoritesUntilUnsaved() throws Exception {
        String title = "Arrosto di vitello al forno";
        // its text comes with the server's answer, which also tells whether it is saved: the save action waits for it
        String text = "Legate la carne e rosolatela su tutti i lati.\n\n";
        // A signed-in user, since the save action acts on the account's list.
        signIn("favorites-token");
        MainActivity main = openMain(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsportal.example/ricette/secondi/arrosto-al-forno/")));
        assertTrue(waitFor(() -> shows(main, "Salva") && shows(main, text)));
        tap(main, "Salva");
        assertTrue(waitFor(() -> shows(main, "Rimuovi dai salvati")));
        // The action bar save confirms with the saved_article_msg toast.
        assertEquals(main.getString(R.string.saved_article_msg), ShadowToast.getTextOfLatestToast());
        // a push's save action for the article already saved leaves it shown as saved
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildIntentService(NotificationActionIntentService.class, new Intent().putExtra("id", "c9").putExtra("contentType", "article")).handleIntent();
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
        // Lets pending work settle, so the check below catches a label that would flip late.
        run(300);
        assertTrue(shows(main, "Rimuovi dai salvati"));

        // Opens the favorites list through the drawer item labelled saved_article_title.
        tapMenu(main, main.getString(R.string.saved_article_title));
        assertTrue(waitFor(() -> screen(main) instanceof FavoriteContentsFragment && shows(main, title)));

        // the saved article opens from the list, and is unsaved there
        tap(main, title);
        assertTrue(waitFor(() -> shows(main, "Rimuovi dai salvati") && shows(main, text)));
        tap(main, "Rimuovi dai salvati");
        assertTrue(waitFor(() -> shows(main, "Salva")));
        // Going back returns to the list, which no longer holds the unsaved article.
        main.onBackPressed();
        assertTrue(waitFor(() -> shows(main, "Nessun articolo salvato")));
        assertFalse(shows(main, title));
    }

    @Test
    public void pushSaveActionSavesTheContent() throws Exception {
        signIn("favorites-push-token");
        Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("id", "c1").putExtra("contentType", "article")
                .putExtra("title", "Spaghetti alla carbonara").putExtra("author", "Cookist")
                .putExtra("url", "http://www.newsportal.example/ricette/primi/spaghetti-alla-carbonara/")
                .putExtra("image_url", RuntimeEnvironment.getApplication().getString(R.string.s3_base_url) + "nessuna.jpg");
        // create before handleIntent sets the service up, and the notification is posted by the
        // time this returns.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action of the first notification posted is the save action.
        Notification.Action save = shadowOf(nm).getAllNotifications().get(0).actions[0];
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save), save.title.toString());

        // The intent saved in the action's PendingIntent is handed straight to the service, as a
        // tap on the action would deliver it.
        Robolectric.buildIntentService(NotificationActionIntentService.class, shadowOf(save.actionIntent).getSavedIntent()).handleIntent();
        assertTrue(waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.saved_article_msg).equals(ShadowToast.getTextOfLatestToast())));
        // An empty intent opens only the home, with nothing on top.
        MainActivity main = openMain(new Intent());
        tapMenu(main, main.getString(R.string.saved_article_title));
        assertTrue(waitFor(() -> screen(main) instanceof FavoriteContentsFragment && shows(main, "Spaghetti alla carbonara")));
    }
}
