/*
 * Walks a new user from the launcher through the welcome button, the skip-login link and its
 * dialog. It then opens the main screen with the intent the login screen started and checks the
 * home feed, tabs and title.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A new user: launcher, welcome step, anonymous access, then the home feed of the local server. */
public class StartTest extends AppTest {

    @Test
    public void newUserReachesTheHomeFeedWithoutLoggingIn() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.topicChoiseButton).performClick();
        // Each tap is followed by run(500) so the next view or dialog is in place before it is
        // used.
        run(500);
        login.findViewById(R.id.text_bypass_login).performClick();
        run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(500);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself, so back does not return to it.
        assertTrue(login.isFinishing());
        MainActivity main = openMain(next);
        // Its result is not asserted; the next lines check the same text.
        waitFor(() -> shows(main, "Spaghetti alla carbonara"));
        // the menu's areas as tabs, the home area first with its newest content
        assertTrue(shows(main, "RICETTE"));
        assertTrue(shows(main, "Spaghetti alla carbonara"));
        assertEquals("Home", main.getTitle().toString());
    }
}
