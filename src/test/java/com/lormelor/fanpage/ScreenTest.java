package com.lormelor.fanpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormelor.fanpage.adv.AdvertisingManager;
import com.lormelor.fanpage.ui.MainActivity;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.Before;

/** Steps the device jobs' tests share: a clean start of the bus and animators, taps on rows and views. */
public abstract class ScreenTest extends AppTest {

    /**
     * The screens of earlier tests are never stopped and would answer this test's events too: a bus
     * of its own; the ad manager keeps the application (and preferences) of the test that made it:
     * one of this test's. Animators an earlier test left running (on its clock) stall the ones
     * started here.
     */
    @Before
    public void freshProcessState() throws Exception {
        clear(EventBus.class, "defaultInstance");
        clear(AdvertisingManager.class, "mInstance");
        ValueAnimator.clearAllAnimations();
    }

    private static void clear(Class<?> owner, String singleton) throws Exception {
        Field f = owner.getDeclaredField(singleton);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Clicks the view showing this text, as its row or button is wired (the nearest clickable parent). */
    static void tap(MainActivity main, String text) {
        View v = find(main.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Taps the first row, in the lists under root, whose view (as its adapter builds it) shows this
     * text: through the row's own click listener, else the list's item click, as the app wires it.
     */
    static boolean tapRow(View root, String text) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getCount(); i++) {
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

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (has(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }
}
