package com.lormelor.fanpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormelor.fanpage.ui.MainActivity;

/** Steps the device jobs' tests share: taps on rows and views. */
public abstract class ScreenTest extends AppTest {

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
}
