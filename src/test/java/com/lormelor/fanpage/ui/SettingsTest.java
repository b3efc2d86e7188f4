/*
 * Signs in, opens the settings page from the action bar and flips both switches. It then reopens
 * the page to see the push switch as kept, and finally logs out. openSettings serves both
 * openings: it taps the action bar item and returns the push switch once that exists.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.lormelor.fanpage.GCMIntentService;
import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;

import org.junit.Test;

/** The settings page (me/panel) from the action bar: the push switch saved on the server (me/settings), the sound in the preferences the push reads, logout. */
public class SettingsTest extends AppTest {

    @Test
    public void settingsAreSavedAndLogoutReturnsToTheLauncherAsAGuest() throws Exception {
        FanpageAuthApi auth = signIn("settings-token");
        MainActivity main = openMain(new Intent());
        // A fresh sign-in starts with push turned on.
        assertTrue(openSettings(main).isChecked());

        tap(main.findViewById(R.id.toggle_sound));
        // The sound setting is read back from where the push service reads it, not from the
        // switch.
        assertTrue(GCMIntentService.getNotificationSoundEnabled(main));
        tap(main.findViewById(R.id.toggle_notification));
        // run(500) gives the change time to be saved before the page is left.
        run(500);
        main.onBackPressed();
        // opened again, the page shows the push level the server keeps
        assertFalse(openSettings(main).isChecked());

        ListView page = view(main.findViewById(R.id.canvas_content), ListView.class);
        // The list builds no rows past the screen, so scrolling by one screen height brings the
        // logout row into being before it is tapped.
        page.scrollListBy(page.getHeight());
        assertTrue(waitFor(() -> shows(main, "Esci")));
        tap(main, "Esci");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory(Intent.CATEGORY_LAUNCHER));
        // After logout the stored sign-in no longer meets even the guest role.
        assertFalse(auth.hasEnoughAuthRole(FanpageAuthApi.ROLE_GUEST));
    }

    /** Opens the page from the action bar's "Impostazioni"; returns its push switch once the panel shows. */
    static CompoundButton openSettings(MainActivity main) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.button_settings);
        assertTrue(waitFor(() -> main.findViewById(R.id.toggle_notification) != null));
        return main.findViewById(R.id.toggle_notification);
    }
}
