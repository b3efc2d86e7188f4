package com.lormelor.fanpage.ui;

import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lormelor.fanpage.AppTest;
import com.lormelor.fanpage.R;
import com.lormelor.fanpage.api.FanpageAuthApi;

import org.robolectric.RuntimeEnvironment;

/** Steps the account jobs' tests share: a user of the test's own, taps on views and menu rows. */
abstract class JobTest extends AppTest {

    /** Signs in through the app's exchange of a Facebook token; each token is a user of its own on the server. */
    static FanpageAuthApi signIn(String facebookToken) throws InterruptedException {
        FanpageAuthApi auth = FanpageAuthApi.getInstance(RuntimeEnvironment.getApplication());
        auth.tryAuthenticateUser(facebookToken, null);
        assertTrue(waitFor(() -> auth.hasEnoughAuthRole(2)));
        return auth;
    }

    /** Taps v as the user would: the nearest clickable view, else the list row holding it. */
    static void tap(View v) {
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

    /** Opens the side menu and taps its row with this text. */
    static void tapMenu(MainActivity main, String row) throws InterruptedException {
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
        assertTrue(waitFor(() -> find(main.findViewById(R.id.canvas_menu), row) != null));
        tap(find(main.findViewById(R.id.canvas_menu), row));
        run(300);
    }

    /** The screen in the main canvas. */
    static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.canvas_content);
    }

    /** The first view of this type under v, or null. */
    static <T extends View> T view(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = view(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
