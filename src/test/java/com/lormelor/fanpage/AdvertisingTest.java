/*
 * Checks two ad behaviours against the local server, reading the ad manager's log lines and the
 * views a banner row builds. The cap test launches through login twice around an article whose
 * video plays its ad. It then compares how often a configuration was applied with how often an
 * interstitial was requested. The banner test finds the article list holding a banner row and
 * watches its ad view go.
 */
package com.lormelor.fanpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.widget.row.article.BannerRow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Ads: the interstitial's frequency cap from the config bucket, and a banner row with no fill. */
public class AdvertisingTest extends AppTest {

    /** How often the ad manager logged this step: "contentStart" (a configuration applied), "load ad" (an interstitial asked for). */
    private static long logged(String step) {
        // Counts every matching log line of the test by suffix, so a step logged once per launch
        // reads 2 after two launches.
        return ShadowLog.getLogsForTag("AdvertisingManager").stream().filter(l -> l.msg.endsWith(step)).count();
    }

    /** A returning user opens the app from the launcher: the login step loads the ad configuration. */
    private static MainActivity returnToTheApp() throws Exception {
        Activity login = launch();
        View bypass = login.findViewById(R.id.text_bypass_login);
        if (bypass.isShown())
            bypass.performClick();
        assertTrue(waitFor(() -> login.isFinishing()));
        // getNextStartedActivity takes the intent off the queue, so this picks the main screen
        // this login started.
        return openMain(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void interstitialIsAskedForOutsideTheFrequencyCap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FanpageAuthApi.getInstance(app).setWizardDisplayed();
        MainActivity main = returnToTheApp();
        // no ad seen yet: the configuration's first content start asks for one
        assertTrue(waitFor(() -> logged("load ad") == 1));
        // a video of an article plays with its ad: the cap (cap_interval of the server's configuration) starts
        assertTrue(waitFor(() -> shows(main, "Spaghetti alla carbonara")));
        tap(main, "Spaghetti alla carbonara");
        assertTrue(waitFor(() -> tapRow(main.findViewById(R.id.canvas_content), "Pasta al pomodoro fresco")));

        // The second launch applies the configuration again but falls inside the cap, so
        // contentStart reaches 2 while load ad stays at 1.
        returnToTheApp();
        assertTrue(waitFor(() -> logged("contentStart") == 2));
        assertEquals(1, logged("load ad"));
    }

    /** The article's banner row asks for an ad and, with no fill, gives up its ad view. */
    @Test
    public void bannerRowWithoutFillCollapses() throws Exception {
        MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(waitFor(() -> shows(main, "Spaghetti alla carbonara")));
        tap(main, "Spaghetti alla carbonara");
        ListView[] article = new ListView[1];
        // A one-slot array carries the found list out of the lambda, which can capture only
        // effectively final locals.
        assertTrue(waitFor(() -> (article[0] = listWithBanner(main.findViewById(R.id.canvas_content))) != null));
        ListAdapter rows = article[0].getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof BannerRow) {
                ViewGroup banner = (ViewGroup) rows.getView(i, null, article[0]);
                assertEquals(1, banner.getChildCount());
                // The one child is the ad view; 100 ms lets the request end with no fill and the
                // row remove it.
                run(100);
                assertEquals(0, banner.getChildCount());
            }
        }
    }

    private static ListView listWithBanner(View v) {
        // Depth-first: a ListView is returned once any adapter item is a BannerRow; otherwise
        // every ViewGroup's children are searched in order.
        for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++)
            if (((ListView) v).getAdapter().getItem(i) instanceof BannerRow)
                return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listWithBanner(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
