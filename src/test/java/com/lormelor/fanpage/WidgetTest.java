/*
 * Checks the home-screen widgets by driving them as the system would. A widget is bound with id 7,
 * the update broadcast goes to its provider, and the service that provider starts is run until its
 * worker thread ends. The shadow makes provider-addressed updates land on the bound widget, so the
 * views under id 7 can be read and their PendingIntents clicked. Each click's started activity is
 * then taken off the queue and checked.
 */
package com.lormelor.fanpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.widget.LatestNewsWidgetService;
import com.lormelor.fanpage.widget.LatestNewsWigetProviderMedium;
import com.lormelor.fanpage.widget.MeteoWidgetProvider;
import com.lormelor.fanpage.widget.MeteoWidgetService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets, updated as the system does, filled from the local server. */
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest extends AppTest {

    /** As the system does: an update addressed to a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * Replaces the provider overload so it forwards to the id-array one with every id bound to
         * that provider, so getViewFor(7) returns views a service sends by ComponentName.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** Binds a widget of the provider, sends it the update broadcast and runs the service it starts, to the end of its work. */
    private static void update(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends IntentService> service) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.initialLayout = layout;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Id 7 is fixed: there is one widget per test, and widget() reads back through the same
        // id.
        widgets.addBoundWidget(7, info);
        // The ids extra carries the bound widget, the array the provider's onUpdate receives.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        // 100 ms lets the broadcast reach the providers, which start their services.
        run(100);
        // the other provider, whose filter has the same action, gets the broadcast too
        Intent started;
        // Started services are skipped until one of the wanted class; with none left,
        // getNextStartedService gives null and the loop ends in a NullPointerException.
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(service.getName()));
        startService(service, started);
    }

    private static View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(7).findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) widget(id)).getText().toString();
    }

    /** Taps the widget's view: the activity its PendingIntent starts, or null. */
    private static Intent tapWidget(int id) {
        widget(id).performClick();
        // getNextStartedActivity takes the intent off the queue, so each tap reads only what its
        // own click started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void latestNewsWidgetShowsAnArticleOfTheServer() throws Exception {
        update(LatestNewsWigetProviderMedium.class, R.layout.widget_latestnews_medium, LatestNewsWidgetService.class);
        List<String> titles = new ArrayList<>();
        // The server's content list is read from its data file, under the localserver.root
        // property or else the working directory, so the test needs no fixed title.
        for (JsonNode c : new ObjectMapper().readTree(new File(System.getProperty("localserver.root", "."), "stubs/server/data/rest/contents.json")))
            titles.add(c.get("title").asText());
        // Any of the server's titles passes, since which article the widget shows isn't fixed.
        assertTrue(titles.contains(text(R.id.title)));
        assertEquals(View.VISIBLE, widget(R.id.button_refresh).getVisibility());

        // each view's PendingIntent of the update is live and opens what it was built for
        Intent logo = tapWidget(R.id.button_logo);
        assertEquals(MainActivity.class.getName(), logo.getComponent().getClassName());
        // The logo opens the main screen plain, while the widget body carries the article to open.
        assertFalse(logo.hasExtra("com.lormelor.fanpage.EXTRA_ARTICLE_CONTENT"));
        assertTrue(tapWidget(R.id.canvas_widget).hasExtra("com.lormelor.fanpage.EXTRA_ARTICLE_CONTENT"));
    }

    @Test
    public void meteoWidgetShowsTheSavedLocality() throws Exception {
        CommonUtilities.setMeteo(RuntimeEnvironment.getApplication(), "Milano", null);
        update(MeteoWidgetProvider.class, R.layout.widget_meteo, MeteoWidgetService.class);
        assertTrue(waitFor(() -> "Milano".equals(text(R.id.city))));
        assertEquals("Nuvoloso", text(R.id.desc));
        assertEquals("18°", text(R.id.temp));
        // The placeholder hides once a locality is saved; the next test checks the opposite.
        assertEquals(View.GONE, widget(R.id.meteo_placeholder).getVisibility());

        // each view's PendingIntent of the update is live and opens what it was built for
        Intent logo = tapWidget(R.id.button_logo);
        assertEquals(MainActivity.class.getName(), logo.getComponent().getClassName());
        assertFalse(logo.hasExtra("com.lormelor.fanpage.EXTRA_ACCOUNT_METEO"));
        assertEquals("true", tapWidget(R.id.button_settings).getStringExtra("com.lormelor.fanpage.EXTRA_ACCOUNT_METEO"));
        // The weather area opens the locality's page as the intent data.
        assertEquals("http://www.newsportal.example/meteo/milano/", tapWidget(R.id.meteo_canvas).getDataString());
    }

    /** No locality yet: the widget asks for one and opens the account page, whose weather row leads to the localities. */
    @Test
    public void meteoWidgetWithoutLocalityLeadsToTheLocalities() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        update(MeteoWidgetProvider.class, R.layout.widget_meteo, MeteoWidgetService.class);
        assertEquals(View.VISIBLE, widget(R.id.meteo_placeholder).getVisibility());
        // Taken without a tap: the update itself left this activity start queued, and it is opened
        // as the main screen.
        Intent opened = shadowOf(app).getNextStartedActivity();
        MainActivity main = openMain(opened);
        // The row is tapped inside waitFor because the account page fills after opening.
        assertTrue(waitFor(() -> tapRow(main.findViewById(R.id.canvas_content), "Impostazioni meteo")));
        assertTrue(waitFor(() -> shows(main, "Roma") && shows(main, "Milano")));
    }
}
