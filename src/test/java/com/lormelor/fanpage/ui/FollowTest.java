/*
 * Checks following from three entry points and confirms each result by asking the server. A
 * signed-in user taps the follow button on a topic page opened from a link. A user past the wizard
 * picks a topic in the recommended screen's grid; this only starts SynchFollowService, and the
 * server changes once the test runs it. A guest's follow tap raises a login dialog that leads to
 * LoginActivity, where the Facebook login raises the role and registers for push. followed() calls
 * the check API itself and waits for its callback, so the assertions rest on server state, not on
 * labels alone.
 */
package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gcm.GCMRegistrar;
import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageApiController;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.api.model.Follow;
import com.lormelor.fanpage.api.model.Topic;
import com.lormelor.fanpage.synch.SynchFollowService;
import com.lormelor.fanpage.ui.widget.FollowButton;
import com.lormelor.fanpage.ui.widget.FollowMeteoButton;
import com.lormelor.fanpage.ui.widget.MiniFollowButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Following topics: the topic page's follow button, the topic grid's queue sent by SynchFollowService, a guest asked to log in. */
public class FollowTest extends AppTest {

    /**
     * The topic link used both to open its page and to ask the server about it.
     */
    static final String SECONDI = "http://www.newsportal.example/ricette/secondi/";

    @Test
    public void userFollowsATopicFromItsPage() throws Exception {
        signIn("follow-page-token");
        MainActivity main = openMain(new Intent(Intent.ACTION_VIEW, Uri.parse(SECONDI)));
        assertTrue(waitFor(() -> shows(main, "+ SEGUI")));
        // Confirms the server starts with the topic unfollowed, so the later check proves the tap.
        assertFalse(followed(SECONDI));

        tap(main, "+ SEGUI");
        assertTrue(waitFor(() -> shows(main, "SEGUITO")));
        assertTrue(followed(SECONDI));
    }

    @Test
    public void topicsChosenInTheGridAreSentBySynchFollowService() throws Exception {
        String dolci = "http://www.newsportal.example/ricette/dolci/";
        // a user past the launcher's wizard (the grid's choices are sent only then)
        signIn("follow-grid-token").setWizardDisplayed();
        MainActivity main = openMain(new Intent());
        // nothing followed yet: the recommended screen offers the topics to choose
        tapMenu(main, "Notifiche");
        assertTrue(waitFor(() -> shows(main, "Nessun contenuto consigliato per te")));
        tap(main, "Scegli");
        assertTrue(waitFor(() -> shows(main, "DOLCI")));
        tap(main, "DOLCI");
        // Leaving the grid starts the sync; run lets that start happen.
        main.onBackPressed();
        run(300);

        // Robolectric only records the started service without running it, so the server still
        // reports the topic unfollowed until handleIntent.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SynchFollowService.class.getName(), sync.getComponent().getClassName());
        assertFalse(followed(dolci));
        Robolectric.buildIntentService(SynchFollowService.class, sync).handleIntent();
        assertTrue(followed(dolci));
    }

    @Test
    public void guestFollowAsksToLogInWithFacebook() throws Exception {
        // a guest past the launcher's wizard
        FanpageAuthApi auth = FanpageAuthApi.getInstance(RuntimeEnvironment.getApplication());
        auth.setWizardDisplayed();
        MainActivity main = openMain(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsportal.example/ricette/primi/")));
        assertTrue(waitFor(() -> shows(main, "+ SEGUI")));

        tap(main, "+ SEGUI");
        // the dialog that asks to log in, once it shows its text
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.must_login)) != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button leads to the same start-and-finish as MainActivity's
        // AuthenticationRequired handler.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // the login screen offers Facebook, whose login makes the guest a user
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Gives the login screen time to settle before the tap.
        run(1000);
        tap(login, "Accedi con Facebook");
        assertTrue(waitFor(() -> auth.hasEnoughAuthRole(FanpageAuthApi.ROLE_USER)));
        assertTrue(waitFor(login::isFinishing));
        // After the login, the device is also registered on the server for push.
        assertTrue(waitFor(() -> GCMRegistrar.isRegisteredOnServer(login)));
    }

    /** The mini and the weather follow buttons hold one pair of labels: a followed one shows no "+ SEGUI". */
    @Test
    public void otherFollowButtonsShowOnlyTheLabelOfTheirState() {
        for (FollowButton button : new FollowButton[] {new MiniFollowButton(RuntimeEnvironment.getApplication()),
                new FollowMeteoButton(RuntimeEnvironment.getApplication())}) {
            // true puts each button in its followed state. Every child is then cast to TextView,
            // and no visible one may read "+ SEGUI".
            button.changeState(true);
            for (int i = 0; i < button.getChildCount(); i++)
                assertFalse(button.getChildAt(i).getVisibility() == View.VISIBLE
                        && "+ SEGUI".contentEquals(((TextView) button.getChildAt(i)).getText()));
        }
    }

    /** Whether the server says the signed-in user follows the topic at url (me/followed/topics/check_urls). */
    static boolean followed(String url) throws Exception {
        // Only the url is set, as the check asks by url.
        Topic topic = new Topic();
        topic.url = url;
        List<Follow> answer = new ArrayList<>();
        FanpageApiController.getInstance().getCheckFollow(new FanpageApiController.APICallback() {
            @Override
            public void onSuccess(FanpageApiController.ApiResponse response) {
                try {
                    answer.addAll(FanpageApiController.parseFollowListResponse(response));
                } catch (Exception e) {
                    // A reply that fails to parse fails the test from inside the callback.
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onInsufficientPrivileges(int code) {
            }
        }, "test", Collections.singletonList(topic));
        // A failed call leaves the list empty, so the wait returns false and the assertion fails.
        assertTrue(waitFor(() -> !answer.isEmpty()));
        // The first entry answers for the only topic asked.
        return answer.get(0).followed;
    }
}
