/*
 * UI tests for videos, galleries and links. They look at the whole fragment screen through page()
 * rather than the visible pager page, because players and related lists are child fragments.
 * listed() asks a ListView's adapter to build each row, so rows off screen count too.
 * relatedAfterResume pauses and resumes the app and waits until the related-list fragment is a new
 * instance before returning its container. Started activities and video URIs are read through
 * Robolectric shadows, and articles are opened through ArticleTest.openArticle.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.util.UIUtils;
import com.lormelor.youmedia.player.PlayerVideoView;
import com.lormelor.youmedia.player.YouMediaPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Videos and galleries from an article's rows and the home feed, and links that open the app. */
@Config(qualifiers = "h2000dp")
public class MediaTest extends AppTest {

    /** The whole screen of the content canvas, child screens (player, related list) included. */
    static View page(MainActivity main) {
        // Before any screen is loaded there is no fragment, and page returns null.
        Fragment f = screen(main);
        return f == null ? null : f.getView();
    }

    /** Whether a row of the lists under v, as its adapter builds it, shows this text. */
    static boolean listed(View v, String text) {
        ListView list = view(v, ListView.class);
        // A missing ListView gives false; each row is built with a null convertView, so no
        // recycled view is reused.
        for (int i = 0; list != null && i < list.getCount(); i++)
            if (has(list.getAdapter().getView(i, null, list), text))
                return true;
        return false;
    }

    /** Leaves the app and comes back to it, then waits for the list in the container to be built again. */
    static View relatedAfterResume(MainActivity main, int container) throws InterruptedException {
        // The fragment in the container before pausing; the wait below needs a different instance,
        // which shows the list was rebuilt.
        Fragment before = screen(main).getChildFragmentManager().findFragmentById(container);
        pauseAndResume();
        assertTrue(waitFor(() -> screen(main).getChildFragmentManager().findFragmentById(container) != before));
        return page(main).findViewById(container);
    }

    @Test
    public void videoOfAnArticleOpensThePlayerWithItsAuthorAndRelatedVideos() throws Exception {
        MainActivity main = ArticleTest.openArticle("Spaghetti alla carbonara");
        assertTrue(waitFor(() -> find(page(main), "Pasta al pomodoro fresco") != null));
        // Tapping the related video's row opens the player screen with its related list.
        tap(find(page(main), "Pasta al pomodoro fresco"));

        assertTrue(waitFor(() -> page(main).findViewById(R.id.ymv_related) != null && listed(page(main), "Cucina Facile")
                && listed(page(main), "Tiramisù in cinque minuti")));
        assertTrue(listed(page(main), "Il sugo di pomodoro fresco in dieci minuti."));
        // no pre-roll here: the player goes on to the stream chosen for the display
        assertTrue(waitFor(() -> shadowOf(view(page(main), PlayerVideoView.class)).getVideoURIString() != null));
        assertEquals("http://localhost:18089/video/media/v1-240.mp4", shadowOf(view(page(main), PlayerVideoView.class)).getVideoURIString());
        // back in the app, the related videos are listed once
        assertEquals(1, ((ViewGroup) relatedAfterResume(main, R.id.ymv_related)).getChildCount());
    }

    @Test
    public void recipeVideoWithoutRelatedVideosShowsItsPlayer() throws Exception {
        MainActivity main = openMain(new Intent());
        // as a recipe row opens it
        UIUtils.loadFragment(main.getSupportFragmentManager(), VideoRecipeFragment.newInstance("https://video.brand-one.example/video/v4"));
        assertTrue(waitFor(() -> screen(main) instanceof VideoRecipeFragment && view(page(main), YouMediaPlayerView.class) != null
                && view(page(main), YouMediaPlayerView.class).isShown() && find(page(main), "I gol della settimana") != null));
    }

    @Test
    public void inlinePlayerOfAnArticleKeepsItsPlayerWhenItsRowIsBoundAgain() throws Exception {
        // on Wi-Fi with autoplay the article's video plays in its row
        onWifi();
        // Autoplay only on Wi-Fi is turned on, so together with onWifi the article's video plays
        // in its row.
        FanpageAuthApi.getInstance(RuntimeEnvironment.getApplication()).setVideoWifiAutoplay(true);
        MainActivity main = ArticleTest.openArticle("Spaghetti alla carbonara");
        assertTrue(waitFor(() -> find(page(main), "Pasta al pomodoro fresco") != null));
        View row = find(page(main), "Pasta al pomodoro fresco");
        // Climbs to the direct child of the ListView, because indexOfChild and getChildAt work
        // only on direct children.
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int at = list.indexOfChild(row);
        View player = row.findViewById(R.id.playerView);
        // the list binds its rows again: the row keeps its view and its player
        list.invalidateViews();
        assertTrue(waitFor(() -> !list.isLayoutRequested()));
        // Same position, same player view: the rebound row kept its player instead of building a
        // new one.
        assertSame(player, list.getChildAt(at).findViewById(R.id.playerView));
    }

    @Test
    public void homeVideoRowTakesThePlayerOnWifiAndShowsWhenItsStreamFails() throws Exception {
        onWifi();
        MainActivity main = openMain(new Intent());
        assertTrue(waitFor(() -> find(page(main), "Come fare la pasta fresca") != null));
        // The row is the title's direct parent; its boxContainer is GONE because the player takes
        // the row on Wi-Fi.
        View row = (View) find(page(main), "Come fare la pasta fresca").getParent();
        assertEquals(View.GONE, row.findViewById(R.id.boxContainer).getVisibility());
        // the stand-in server has no video files: the player that the list started reports the error
        assertTrue(waitFor(() -> row.findViewById(R.id.canvas_error).isShown()));
    }

    @Test
    public void galleryOfAnArticleTurnsItsPhotosAndZooms() throws Exception {
        MainActivity main = ArticleTest.openArticle("Tiramisù al caffè");
        assertTrue(waitFor(() -> find(page(main), "Dieci torte di compleanno") != null));
        tap(find(page(main), "Dieci torte di compleanno"));

        // The counter reads "1 / 3" on the first of three photos, next to the related list.
        assertTrue(waitFor(() -> find(page(main), "1 / 3") != null && listed(page(main), "Idee per ogni età.")
                && listed(page(main), "Cucina Facile") && listed(page(main), "Le colazioni d'Italia")));
        // back in the app, the related list is there once
        assertEquals(1, ((ViewGroup) relatedAfterResume(main, R.id.ymg_related)).getChildCount());
        // next_image moves to the second photo, so the counter reads "2 / 3".
        page(main).findViewById(R.id.next_image).performClick();
        assertTrue(waitFor(() -> find(page(main), "2 / 3") != null));

        page(main).findViewById(R.id.zoom).performClick();
        Intent zoom = shadowOf(main).getNextStartedActivity();
        // Zoom starts ImageGalleryActivity, which opens on the same photo: index 1 of 3, the
        // second.
        assertEquals(ImageGalleryActivity.class.getName(), zoom.getComponent().getClassName());
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, zoom).setup().get();
        ViewPager photos = gallery.findViewById(R.id.pager_contents);
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals(1, photos.getCurrentItem());
    }

    @Test
    public void linkOpensItsArticleWhoseVideoFilePlaysInThePlayerScreen() throws Exception {
        MainActivity main = openMain(new Intent().setData(Uri.parse("http://www.newsportal.example/storie/natale-in-cucina/menu-della-vigilia/")));
        String paragraph = "Un menu completo da preparare con anticipo.\n\n";
        assertTrue(waitFor(() -> page(main) != null && find(page(main), paragraph) != null));
        assertTrue(screen(main) instanceof ArticleFragment);

        // the first row after the paragraph that takes a tap: the video file
        View row = find(page(main), paragraph);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        int next = list.indexOfChild(row) + 1;
        // Walks down from the paragraph's row to the first later child that has a click listener.
        // If none follows, getChildAt returns null and the call throws.
        while (!list.getChildAt(next).hasOnClickListeners())
            next++;
        list.getChildAt(next).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(YouMediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The tap starts YouMediaPlayerActivity, which is built from that intent so its video URI
        // can be read.
        YouMediaPlayerActivity player = Robolectric.buildActivity(YouMediaPlayerActivity.class, play).setup().get();
        assertTrue(waitFor(() -> shadowOf(view(player.getWindow().getDecorView(), PlayerVideoView.class)).getVideoURIString() != null));
        assertEquals("http://localhost:18089/video/media/v2-360.mp4", shadowOf(view(player.getWindow().getDecorView(), PlayerVideoView.class)).getVideoURIString());
    }

    @Test
    public void unknownLinkOpensThePageInTheWebArea() throws Exception {
        String unknown = "http://www.newsportal.example/chi-siamo/";
        MainActivity main = openMain(new Intent().setData(Uri.parse(unknown)));
        // A link the app has no screen for opens AreaFragment, whose WebView loads the URL
        // unchanged.
        assertTrue(waitFor(() -> screen(main) instanceof AreaFragment));
        assertEquals(unknown, shadowOf((WebView) page(main).findViewById(R.id.webView)).getLastLoadedUrl());
        // the loading canvas shows only when the page fails
        assertNull(find(page(main), "Attendere prego"));
    }
}
