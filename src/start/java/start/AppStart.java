/*
 * Boots the app inside Robolectric and drives it in 50 ms steps. Each step advances the main
 * looper, moves to any activity the current one started, taps the next scripted label once it is
 * visible and clickable, and compares the visible texts with the step before. The loop ends after
 * 1200 steps, or when 60 steps in a row show unchanged texts after the last tap; the final window
 * is then drawn into a bitmap and written as PNG. launch, screen, find and texts resolve
 * activities and walk the view tree for it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a new user does (`mvn -B test -Pstart`): the local server stand-in, then the
 * launcher activity of the manifest; it taps what the user taps to go on, follows the activities
 * started, lets the screen reached settle, saves it as target/start/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    /** In this order, each when it shows: the welcome step, anonymous access, "not now" to the login offer. */
    static final String[] TAPS = {"Procedi", "Continua senza accedere", "Non ora"};

    @Test
    public void start() throws Exception {
        LocalServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is limited to this package, so only the app's own launcher activity
        // can match.
        ActivityController<? extends Activity> controller = launch(app,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        // tap indexes TAPS, and stable counts consecutive steps whose texts did not change.
        int tap = 0, stable = 0;
        String shown = "";
        // 50 ms steps, at most a minute; done when the texts have not changed for 3 s after the last tap
        for (int step = 0; step < 1200 && stable < 60; step++) {
            // The real sleep gives background threads time, while idleFor advances the paused main
            // looper's clock by the same 50 ms and runs what falls due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed only once.
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null) {
                // Pausing the old activity, launching the next and then stopping the old one
                // follows the order Android uses when one activity replaces another. The old one
                // is destroyed only if it is finishing.
                ActivityController<? extends Activity> previous = controller.pause();
                controller = launch(app, next);
                previous.stop();
                if (previous.get().isFinishing())
                    previous.destroy();
            }
            View root = screen(controller.get());
            // Labels are looked for strictly in order; a later one is never searched for until the
            // earlier one has been tapped.
            View target = tap < TAPS.length ? find(root, TAPS[tap]) : null;
            if (target != null) {
                System.out.println("[start] " + controller.get().getClass().getSimpleName() + ": tocco \"" + TAPS[tap++] + "\"");
                target.performClick();
            }
            String texts = String.join("\n", texts(root, new ArrayList<>()));
            // Stability counts only once all taps are done, so waiting at an unfinished step never
            // ends the loop; 60 steps of 50 ms make the 3 seconds.
            stable = texts.equals(shown) && tap == TAPS.length ? stable + 1 : 0;
            shown = texts;
        }
        // The activity's decor view is drawn here, even if a dialog was in front during the loop.
        View root = controller.get().getWindow().getDecorView();
        File png = new File("target/start/start.png");
        png.getParentFile().mkdirs();
        // createBitmap throws when the view has zero width or height, for example if it was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] schermata: " + controller.get().getClass().getName() + ", " + png.getAbsolutePath());
        System.out.println("[start] testi mostrati:\n" + shown);
    }

    /** As Android does: the activity the package manager resolves the intent to, built with it. */
    static ActivityController<? extends Activity> launch(Context app, Intent intent) throws Exception {
        // When no activity matches, resolveActivity gives null and the next line throws
        // NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        System.out.println("[start] avvio " + type.getName());
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The window in front: a dialog that shows, else the activity's. */
    static View screen(Activity activity) {
        // Only the most recent dialog is checked; if it is dismissed, the activity's window is
        // used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    static boolean visible(View v) {
        // isShown requires the view and all its ancestors to be visible, and getGlobalVisibleRect
        // also needs part of it on screen, so clipped views count as hidden.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    static View find(View v, String text) {
        // contentEquals compares the whole text, so a label with extra characters or different
        // case does not match; the search is depth-first, and the first match in child order wins.
        if (v instanceof TextView && visible(v) && v.isClickable() && text.contentEquals(((TextView) v).getText()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    static List<String> texts(View v, List<String> out) {
        // Texts are trimmed and blank ones skipped, in depth-first order, so the joined string
        // compares consistently from one step to the next.
        if (v instanceof TextView && visible(v) && ((TextView) v).getText().toString().trim().length() > 0)
            out.add(((TextView) v).getText().toString().trim());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
