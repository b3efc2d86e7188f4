/*
 * Gives the Robolectric tests one harness. Before each test the local server is started, shared
 * singletons are dropped, the local store is emptied and animators are cleared; after it the last
 * main screen is paused and stopped. Time moves only through run, which pairs real sleeps for the
 * server's threads with idling the main looper, and waitFor polls a condition over that for up to
 * ten seconds, so every wait in the subclasses goes through it. The view helpers search a tree
 * depth-first in child order: find and tap work on what is shown, has and tapRow on rows an
 * adapter builds.
 */
package com.lormelor.fanpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.api.FanpageAuthApi;
import com.lormelor.fanpage.persistence.model.HomeSuggestion;
import com.lormelor.fanpage.persistence.model.Notification;
import com.lormelor.fanpage.persistence.model.TopicAction;
import com.lormelor.fanpage.ui.LoginActivity;
import com.lormelor.fanpage.ui.MainActivity;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Base of the tests that run the app against the local server: opening its screens, waiting on the main looper, finding and tapping what shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The screens of earlier tests may still answer the bus: a bus of this test's own; the ad manager and
     * the session keep the application (and preferences) of the test that made them, the session also the
     * requests that wait for its token: ones of this test's. The local store is emptied, as on a new
     * install. Animators an earlier test left running (on its clock) stall the ones started here.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        clear(EventBus.class, "defaultInstance");
        clear(AdvertisingManager.class, "mInstance");
        clear(FanpageAuthApi.class, "sInstance");
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.delete(TopicAction.class);
            realm.delete(HomeSuggestion.class);
            realm.delete(Notification.class);
        });
        ValueAnimator.clearAllAnimations();
    }

    /**
     * Sets a private static field to null through reflection, so the class no longer holds the
     * instance an earlier test made; a misspelt field name stops setup with NoSuchFieldException.
     */
    private static void clear(Class<?> owner, String singleton) throws Exception {
        Field f = owner.getDeclaredField(singleton);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens the app from the launcher, as its icon does, and lets the first step show. */
    protected static Activity launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent gives the activity the same intent the launcher
        // would, and setup takes it through create, start, resume and visible.
        Activity login = Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
                .setup().get();
        // Half a second of looper and network time lets the first step show before callers look
        // for its views.
        run(500);
        return login;
    }

    /**
     * Only the latest screen is held: a second openMain in one test replaces it, and only that one
     * is stopped afterwards.
     */
    private static ActivityController<MainActivity> opened;

    /**
     * The main screen as the launcher's wizard, a widget or a push opens it, with this intent; remembered
     * to be stopped after the test: a screen left running would keep taking the bus events of later tests.
     * Returns once the start has put its first screen in the canvas: one opened before would be covered by it.
     */
    protected static MainActivity openMain(Intent intent) throws InterruptedException {
        MainActivity main = (opened = Robolectric.buildActivity(MainActivity.class, intent).setup()).get();
        assertTrue(waitFor(() -> screen(main) != null));
        return main;
    }

    /**
     * Stops the screen opened last, as leaving the app does (it and its fragments leave the bus), and drops
     * the animations left running: off a device the swipe tutorial's endless loop (TutorialsManager) keeps
     * going on screens no longer shown, and two such loops keep Robolectric's looper busy for ever.
     */
    @After
    public void stopMain() {
        if (opened != null) {
            // Pause comes before stop, the platform's order; clearing the field keeps a later test
            // that opens no screen from stopping this one again.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(opened.get());
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(opened.get());
            opened = null;
        }
        ValueAnimator.clearAllAnimations();
    }

    /** Leaves the main screen opened last and comes back to it, as switching apps does: it pauses and resumes. */
    protected static void pauseAndResume() {
        // Needs a screen opened by openMain in this same test, since stopMain clears opened after
        // each test.
        opened.pause().resume();
    }

    /** Signs in through the app's exchange of a Facebook token; each token is a user of its own on the server. */
    protected static FanpageAuthApi signIn(String facebookToken) throws InterruptedException {
        FanpageAuthApi auth = FanpageAuthApi.getInstance(RuntimeEnvironment.getApplication());
        auth.tryAuthenticateUser(facebookToken, null);
        // Authentication completes asynchronously, so the wait polls the granted role; the test
        // fails if the role isn't reached within ten seconds.
        assertTrue(waitFor(() -> auth.hasEnoughAuthRole(FanpageAuthApi.ROLE_USER)));
        return auth;
    }

    /**
     * Hands the intent to the service as the system does (onHandleIntent runs on the service's worker thread)
     * and returns once that work has ended: the worker is told to stop after it, and seeing its thread end
     * orders all it wrote before what the test reads. The main looper and the network run meanwhile, for
     * the requests the work waits on.
     */
    protected static void startService(Class<? extends IntentService> service, Intent intent) throws Exception {
        IntentService started = Robolectric.buildIntentService(service, intent).create().get();
        // onStartCommand queues the intent as a message on the service's own looper, where the
        // worker thread runs onHandleIntent.
        started.onStartCommand(intent, 0, 1);
        // IntentService keeps that looper in a private field, read here by reflection.
        Field looper = IntentService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        Looper worker = (Looper) looper.get(started);
        // quitSafely lets the message already queued, this intent, run first, so the thread ends
        // only after onHandleIntent has returned.
        worker.quitSafely();
        assertTrue(waitFor(() -> !worker.getThread().isAlive()));
    }

    protected static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one for code that asks the connectivity
        // manager which network it is on.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The screen in the main canvas. */
    protected static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.canvas_content);
    }

    /** Lets the main looper and the network run for about ms milliseconds. */
    public static void run(long ms) throws InterruptedException {
        // Each step sleeps 50 ms of real time, so the server and network threads can answer, then
        // runs the main-looper tasks due within 50 ms of simulated time. ms is rounded up to whole
        // steps: run(120) takes three steps, 150 ms in all, and 0 or less does nothing.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs until the condition holds, at most ten seconds; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of run(50) make the ten seconds. A condition already true returns at once
        // without running the looper, and the last check catches one that became true in the final
        // round.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            run(50);
        return condition.getAsBoolean();
    }

    /** A shown TextView (or subclass) under v with exactly this text, or null. */
    public static TextView find(View v, String text) {
        // contentEquals compares characters only, so styled text matches too; a hidden view is
        // skipped, but the search still goes into its children.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Whether v or a view under it, shown or not (a list row as its adapter builds it), has exactly this text. */
    public static boolean has(View v, String text) {
        // Unlike find, there is no isShown check: a row built by an adapter and never attached is
        // never shown.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (has(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The first view of this type under v, or null. */
    public static <T extends View> T view(View v, Class<T> type) {
        // v itself is checked first, so a match at the root wins over any view below it.
        if (type.isInstance(v))
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = view(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Taps v as the user would: the nearest clickable view, else the list row holding it. */
    public static void tap(View v) {
        // Walks up the parents, and a clickable view is preferred to the list click because it is
        // checked first at each level. A null v, as find gives with no match, skips the loop and
        // ends in nothing to tap.
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable()) {
                at.performClick();
                return;
            }
            if (at.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) at.getParent();
                int p = list.getPositionForView(at);
                list.performItemClick(at, p, list.getItemIdAtPosition(p));
                return;
            }
        }
        throw new AssertionError("nothing to tap");
    }

    /** Taps the shown view with this text on the activity's screen. */
    public static void tap(Activity activity, String text) {
        tap(find(activity.getWindow().getDecorView(), text));
    }

    /**
     * Taps the first row, in the lists under root, whose view (as its adapter builds it) shows this
     * text: through the row's own click listener, else the list's item click, as the app wires it.
     */
    public static boolean tapRow(View root, String text) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getCount(); i++) {
                // Each row is built fresh with no convertView, so rows off screen are reached too.
                // The first matching row returns its click result for this list, even false, and
                // the caller's search then goes on in sibling views.
                View row = list.getAdapter().getView(i, null, list);
                if (has(row, text))
                    return row.hasOnClickListeners() ? row.performClick() : list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (tapRow(((ViewGroup) root).getChildAt(i), text))
                return true;
        return false;
    }

    /** Opens the side menu and taps its row with this text. */
    protected static void tapMenu(MainActivity main, String row) throws InterruptedException {
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
        assertTrue(waitFor(() -> find(main.findViewById(R.id.canvas_menu), row) != null));
        tap(find(main.findViewById(R.id.canvas_menu), row));
        // 300 ms lets the tapped row's screen change run before the caller looks at it.
        run(300);
    }
}
