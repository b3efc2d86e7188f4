package com.lormelor.fanpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.ui.LoginActivity;
import com.lormelor.fanpage.ui.MainActivity;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base of the tests that run the app against the local server: waiting on the main looper and finding what shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The screens of earlier tests may still answer the bus: a bus of this test's own; the ad manager
     * keeps the application (and preferences) of the test that made it: one of this test's. Animators an
     * earlier test left running (on its clock) stall the ones started here.
     */
    @Before
    public void startServer() throws Exception {
        LocalServer.start();
        clear(EventBus.class, "defaultInstance");
        clear(AdvertisingManager.class, "mInstance");
        ValueAnimator.clearAllAnimations();
    }

    private static void clear(Class<?> owner, String singleton) throws Exception {
        Field f = owner.getDeclaredField(singleton);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Opens the app from the launcher, as its icon does, and lets the first step show. */
    protected static Activity launch() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Activity login = Robolectric.buildActivity(LoginActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
                .setup().get();
        run(500);
        return login;
    }

    /** The main screen as the launcher's wizard, a widget or a push opens it, with this intent. */
    protected static MainActivity openMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Lets the main looper and the network run for about ms milliseconds. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs until the condition holds, at most ten seconds; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            run(50);
        return condition.getAsBoolean();
    }

    /** A shown TextView (or subclass) under v with exactly this text, or null. */
    public static TextView find(View v, String text) {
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
}
