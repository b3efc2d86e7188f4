/*
 * Drives the main screen's side menu and home tabs through Robolectric and checks what ends up on
 * the content canvas. The helpers build on each other. home opens the main screen and waits for
 * the home feed. openMenu taps the action bar button and waits on menuOpen. visiblePage picks the
 * page the user would see, so text lookups do not match pages that are attached but not shown.
 * Each test starts from home, so later waits can check that the home item "Spaghetti alla
 * carbonara" has gone.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.ui.event.LoadHomeEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;

/** The side menu's areas and sub-areas, the home tabs, and a home page that fails to load. */
public class MenuAndHomeTest extends AppTest {

    /** What the user sees on the content canvas: the current page when the screen is a pager (home tabs, articles). */
    static View visiblePage(MainActivity main) {
        Fragment f = screen(main);
        if (f == null)
            return null;
        // Child fragments can be attached while not shown, so only one flagged visible to the user
        // and already holding a view is taken; with none, the screen's own view is returned.
        for (Fragment page : f.getChildFragmentManager().getFragments())
            if (page.getUserVisibleHint() && page.getView() != null)
                return page.getView();
        return f.getView();
    }

    /** Whether the menu ends open; the drawer slides on draw, which Robolectric skips, so its scroll is stepped here. */
    static boolean menuOpen(MainActivity main, boolean open) throws InterruptedException {
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // The result of waitFor is ignored here; the drawer's real state is returned below, so the
        // caller's assert fails if the slide never finished.
        waitFor(() -> {
            drawer.computeScroll();
            // Both checks are needed because the drawer counts as visible as soon as it starts
            // sliding but as open only once fully out; when closing, not visible means fully
            // hidden.
            return drawer.isDrawerVisible(GravityCompat.START) == open && drawer.isDrawerOpen(GravityCompat.START) == open;
        });
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /** Taps the action bar's menu button. */
    static ListView openMenu(MainActivity main) throws InterruptedException {
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(menuOpen(main, true));
        // Looking up android.R.id.list inside canvas_menu keeps the search to the menu's own list.
        return main.findViewById(R.id.canvas_menu).findViewById(android.R.id.list);
    }

    static MainActivity home() throws InterruptedException {
        MainActivity main = openMain(new Intent());
        // Callers start once the newest home item is on the visible page, so the home feed is
        // loaded before any tap.
        assertTrue(waitFor(() -> find(visiblePage(main), "Spaghetti alla carbonara") != null));
        return main;
    }

    @Test
    public void menuAreaAndSubAreaOpenTheirHome() throws Exception {
        MainActivity main = home();
        ListView menu = openMenu(main);
        // the footer rows hold their texts: the copyright line and the version's title
        assertTrue(MediaTest.listed(menu, "© Fanpage - Alcuni diritti riservati") && MediaTest.listed(menu, "Versione"));
        View salute = find(menu, "SALUTE");
        // getPositionForView gives the adapter position, while getChildAt counts only rows on
        // screen: with position 5 and first visible position 2, the row is child 3.
        int position = menu.getPositionForView(salute);
        menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, 0);
        assertTrue(waitFor(() -> find(visiblePage(main), "Il cioccolato fondente fa bene?") != null));
        assertEquals("Salute", main.getTitle().toString());
        // Tapping an area also shuts the drawer, which menuOpen steps until it is fully closed.
        assertFalse(menuOpen(main, false));

        // a sub-area: expand its area's row, then tap it
        menu = openMenu(main);
        View ricette = menu.getChildAt(menu.getPositionForView(find(menu, "RICETTE")) - menu.getFirstVisiblePosition());
        // The row's action_menu button expands the sub-areas inside the area's own row, which is
        // why "Dolci" is then searched within ricette.
        ricette.findViewById(R.id.action_menu).performClick();
        ((View) find(ricette, "Dolci").getParent()).performClick();
        // Also waiting for the home item to vanish keeps a home page that has not been replaced
        // yet from passing.
        assertTrue(waitFor(() -> find(visiblePage(main), "Tiramisù al caffè") != null && find(visiblePage(main), "Spaghetti alla carbonara") == null));
        assertEquals("Dolci", main.getTitle().toString());
    }

    @Test
    public void tabShowsItsAreaAndAnUnknownSubAreaShowsTheErrorWithRetry() throws Exception {
        MainActivity main = home();
        // The tab is searched in the whole window, since the tab labels are not part of the
        // visible page.
        find(main.getWindow().getDecorView(), "VIDEO").performClick();
        assertTrue(waitFor(() -> find(visiblePage(main), "Come fare la pasta fresca") != null && find(visiblePage(main), "Spaghetti alla carbonara") == null));
        assertEquals("Video", main.getTitle().toString());

        // a sub-area the server no longer knows (a menu read before it went): 404, the error screen and its retry
        Topic ricette = new Topic(), gone = new Topic();
        ricette.id = "ricette";
        gone.id = gone.label = "sezione-rimossa";
        // Posting the event on the default bus loads ricette with the gone sub-area directly, with
        // no menu row for it.
        EventBus.getDefault().post(new LoadHomeEvent(ricette, gone, true, false, false));
        assertTrue(waitFor(() -> find(visiblePage(main), "Ops!") != null));
        View retry = visiblePage(main).findViewById(R.id.button_refresh);
        assertTrue(retry.isShown());
        retry.performClick();
        // Checked without waiting: the retry shows the loading text at once, before the request
        // answers.
        assertTrue(find(visiblePage(main), "Attendere prego") != null);
        // The sub-area is still unknown, so the retry ends on the same error screen.
        assertTrue(waitFor(() -> find(visiblePage(main), "Ops!") != null));
    }
}
