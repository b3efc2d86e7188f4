/*
 * Opens articles and follows a locality on the main screen. It checks that each tutorial overlay
 * appears and is dismissed by its button, and that the swipe overlay does not come back.
 */
package com.lormelor.fanpage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lormelor.fanpage.ui.MainActivity;
import com.lormelor.fanpage.util.CommonUtilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The overlays that explain swiping between articles and following. */
public class TutorialTest extends AppTest {

    @Test
    public void swipeTutorialShowsUntilDismissed() throws Exception {
        MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(waitFor(() -> shows(main, "Spaghetti alla carbonara")));
        tap(main, "Spaghetti alla carbonara");
        // The overlay is looked up by id; it is null until the article screen adds it.
        assertTrue(waitFor(() -> main.findViewById(R.id.canvas_tutorial_sfren) != null));

        main.findViewById(R.id.button_okcapito).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.canvas_tutorial_sfren) == null));
        // Back leaves the article for the list, where the same article is opened again.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(waitFor(() -> shows(main, "Spaghetti alla carbonara")));
        tap(main, "Spaghetti alla carbonara");
        // A fixed second, not waitFor: the check is that the overlay never appears, which a wait
        // for absence would pass at once.
        run(1000);
        assertNull(main.findViewById(R.id.canvas_tutorial_sfren));
    }

    @Test
    public void firstFollowShowsItsTutorial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a user who follows nothing yet
        signIn("tutorial-user-token");
        // A saved locality puts a ROMA row in the menu, and tapping it opens that locality's
        // weather.
        CommonUtilities.setMeteo(app, "Roma", null);
        MainActivity main = openMain(new Intent(app, MainActivity.class));
        assertTrue(waitFor(() -> tapRow(main.findViewById(R.id.canvas_menu), "ROMA")));
        // the weather asks whether to follow its locality
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        System.gc(); // as a device may collect meanwhile: the follow button keeps its listener
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.canvas_tutorial_firstfollow) != null));
        // The same button id dismisses this overlay as the swipe one.
        main.findViewById(R.id.button_okcapito).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.canvas_tutorial_firstfollow) == null));
    }
}
