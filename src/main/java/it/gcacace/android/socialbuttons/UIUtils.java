/*
 * Shortens a count: values under 1000 stay whole, and larger ones become thousands followed by a
 * string resource suffix.
 */
package it.gcacace.android.socialbuttons;

import android.content.Context;

import java.text.DecimalFormat;

public class UIUtils {
    public static String numberToShortenedString(Context context, Long number) {

        if (number < 1000) {
            return number + "";
        }
        // 12345 gives 12, while 1500 gives 1.5, so one decimal is kept only below 10000.
        String format = number > 9999 ? "###,###" : "###,###.#";
        DecimalFormat decimalFormat = new DecimalFormat(format);
        return decimalFormat.format(number.longValue() / 1000d) + context.getResources().getString(R.string.fb_like_thousands);
    }
}
