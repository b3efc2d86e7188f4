/*
 * Tests LoginActivity's launcher flow. The first test walks from the topic-choice step to the
 * Facebook button, then checks the session role, the next screen and the push registration. The
 * second test checks that recreating the activity keeps the login step instead of going back to
 * topic choice. The run(500) pauses give each wizard step time to change before its buttons are
 * looked up.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new user signs in with Facebook in the launcher's wizard: the server's exchange makes the session a user's; the wizard keeps its step. */
public class LoginTest extends AppTest {

    @Test
    public void facebookLoginStartsTheAppAsAUser() throws Exception {
        Activity login = launch();
        // topicChoiseButton moves the wizard to its login step, where button_login_facebook is
        // found.
        login.findViewById(R.id.topicChoiseButton).performClick();
        run(500);
        login.findViewById(R.id.button_login_facebook).performClick();

        // After the exchange the activity finishes and starts MainActivity.
        assertTrue(waitFor(login::isFinishing));
        assertTrue(FanpageAuthApi.getInstance(login).hasEnoughAuthRole(FanpageAuthApi.ROLE_USER));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // the push id is then bound to the user's session
        assertTrue(waitFor(() -> GCMRegistrar.isRegisteredOnServer(login)));
    }

    @Test
    public void wizardKeepsItsStepWhenTheScreenIsRecreated() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Built from the package's launch intent, the way the launcher starts it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        run(500);
        login.get().findViewById(R.id.topicChoiseButton).performClick();
        run(500);
        // turning the device: the login step stays
        login.recreate();
        run(500);
        // After recreate the login button exists and the topic-choice button does not, so the step
        // was restored.
        assertNotNull(login.get().findViewById(R.id.button_login_facebook));
        assertNull(login.get().findViewById(R.id.topicChoiseButton));
    }
}
