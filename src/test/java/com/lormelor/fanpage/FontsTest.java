/*
 * Checks that FontsUtils.setFont reaches a TextView nested inside a layout and gives it the named
 * asset font.
 */
package com.lormelor.fanpage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelor.fanpage.util.FontsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontsTest {

	@Test
	public void assetFontIsAppliedToTextViewsInATree() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout root = new LinearLayout(context);
		TextView title = new TextView(context);
		root.addView(title);

		FontsUtils.setFont(context, "HelveticaNeue-Bd.ttf", root);

		assertNotNull(title.getTypeface());
		// assertSame: the typeface set must be the very object getTypeface returns for that name,
		// not just an equal font.
		assertSame(FontsUtils.getTypeface(context, "HelveticaNeue-Bd.ttf"), title.getTypeface());
	}
}
