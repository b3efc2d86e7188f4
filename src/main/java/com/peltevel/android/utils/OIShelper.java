/*
 * Stateless static helpers for the ad configuration: a timecode parser and an array concatenation.
 */
package com.peltevel.android.utils;

/**
 * Small helpers for the ad configuration.
 */
public final class OIShelper {

    private OIShelper() {
    }

    /**
     * "HH:MM:SS" (also "MM:SS", "SS", with optional ".mmm" fractions, which are dropped) to seconds.
     */
    public static int HHMMSStoSec(String timecode) {
        int sec = 0;
        // Each field multiplies the running total by 60 before adding itself. For example,
        // "01:02:03.5" gives (1 * 60 + 2) * 60 + 3 = 3723. A non-numeric field throws
        // NumberFormatException.
        for (String part : timecode.trim().split(":")) {
            sec = sec * 60 + (int) Double.parseDouble(part);
        }
        return sec;
    }

    /**
     * The items of a followed by those of b, in a new array.
     */
    public static String[] mergeArrays(String[] a, String[] b) {
        // Either array being null throws NullPointerException; empty arrays give the other array's
        // items.
        String[] merged = new String[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }
}
