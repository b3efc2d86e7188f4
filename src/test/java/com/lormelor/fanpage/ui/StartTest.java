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
import com.lormelor.fanpage.api.FanpageAuthApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A new user: launcher, welcome step, anonymous access, then the home feed of the local server, also when it comes while the app is left. */
public class StartTest extends AppTest {

    @Test
    public void newUserReachesTheHomeFeedWithoutLoggingIn() throws Exception {
        Activity login = launch();
        login.findViewById(R.id.topicChoiseButton).performClick();
        run(500);
        login.findViewById(R.id.text_bypass_login).performClick();
        run(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(500);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        MainActivity main = openMain(next);
        waitFor(() -> shows(main, "Spaghetti alla carbonara"));
        // the menu's areas as tabs, the home area first with its newest content
        assertTrue(shows(main, "RICETTE"));
        assertTrue(shows(main, "Spaghetti alla carbonara"));
        assertEquals("Home", main.getTitle().toString());
    }

    /** Left before the menu has answered, the main screen shows the home that answer brings on return. */
    @Test
    public void homeThatArrivesWhileTheAppIsLeftShowsOnReturn() throws Exception {
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start().resume();
        left.pause().stop();
        assertTrue(waitFor(() -> FanpageAuthApi.getInstance(left.get()).getHomeTopic() != null));
        left.start().resume();
        assertTrue(waitFor(() -> screen(left.get()) != null));
        left.pause().stop();
    }

    /** Recreated (turned) before the menu has answered, the main screen still gets its home. */
    @Test
    public void homeComesToTheScreenRecreatedBeforeIt() throws Exception {
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class, new Intent()).create().start().resume();
        turned.recreate();
        assertTrue(waitFor(() -> screen(turned.get()) != null));
        turned.pause().stop();
    }
}
