/*
 * Drives the weather flow through the main screen against the local server. It then checks the
 * saved locality, the widget update broadcast and the forecast screen the flow ends on.
 */
package com.lormelor.fanpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.EditText;

import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.ui.MeteoFragment;
import com.lormelor.fanpage.util.CommonUtilities;
import com.lormelor.fanpage.widget.MeteoWidgetProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The weather: from the menu's weather row to the localities, a filtered pick, then its forecast. */
public class MeteoTest extends AppTest {

    @Test
    public void pickALocalityAndSeeItsWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = openMain(new Intent(app, MainActivity.class));
        // no locality yet: the menu's weather row asks to choose one
        assertTrue(waitFor(() -> tapRow(main.findViewById(R.id.canvas_menu), "PERSONALIZZA...")));
        assertTrue(waitFor(() -> shows(main, "Roma") && shows(main, "Milano")));

        ((EditText) main.findViewById(R.id.filterText)).setText("Nap");
        assertTrue(waitFor(() -> shows(main, "Napoli")));
        assertFalse(shows(main, "Roma"));
        // Asserted once, without waiting: the filtered list already shows Napoli.
        assertTrue(tapRow(main.findViewById(R.id.canvas_content), "Napoli"));

        assertEquals("Napoli", CommonUtilities.getMeteoLocation(app));
        // The last broadcast is taken, so the check is on the update sent by this pick rather than
        // an earlier one.
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(MeteoWidgetProvider.class.getName(), update.getComponent().getClassName());
        assertTrue(waitFor(() -> shows(main, "Meteo Napoli")));
        // The canvas must hold the forecast screen itself, not only its title text.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.canvas_content) instanceof MeteoFragment);
        assertTrue(shows(main, "Sereno"));
        assertTrue(shows(main, "26°"));
    }
}
