/*
 * Walks R.layout's public fields by reflection and inflates each id under a started activity's
 * inflater, collecting failures into one assertion message.
 */
package com.lormelor.fanpage;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app and of the video library inflates with the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // an activity: the player's view wants one
        LayoutInflater inflater = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getLayoutInflater();
        // Failures are gathered, not thrown, so one run names every layout that breaks, one per
        // line in the message.
        List<String> failed = new ArrayList<>();
        // the video library's layouts are in the same resources (its R has the same ids)
        for (Field f : R.layout.class.getFields()) {
            try {
                // Each layout attaches to a fresh FrameLayout so its layout params resolve against
                // a parent; only RuntimeException is caught, so an Error ends the test.
                inflater.inflate(f.getInt(null), new FrameLayout(inflater.getContext()), true);
            } catch (RuntimeException e) {
                failed.add(f.getName() + ": " + e);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
