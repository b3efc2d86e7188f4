/*
 * Loads typefaces from the app's "fonts/" asset folder through an in-memory cache, applies a
 * typeface or the stored text size to every TextView in a view tree, and keeps the user's font
 * size in the default shared preferences. Size changes are written with commit() and then
 * announced by a local broadcast carrying BROADCAST_ACTION_FONTCHANGED, so that listening screens
 * can call setFontSize(Context, View) on their roots again. Only increaseFontSize and
 * decreaseFontSize check the MIN/MAX bounds; setFontSize(float, Context) stores whatever it is
 * given.
 */
package com.lormelor.fanpage.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public class FontsUtils {

    public static final String PREF_FONTSIZE = "fontsize";
    public static final float FONT_SIZE_MIN = 12;
    public static final float FONT_SIZE_DELTA = 4;
    public static final float FONT_SIZE_DEFAULT = 17;
    public static final float FONT_SIZE_MAX = 32;

    public static final String FONT_HELVETICA = "Helvetica.ttf";
    public static final String FONT_LATO_REGULAR = "Lato-Regular.ttf";
    public static final String FONT_MERRIWEATHER_LIGHT_ITALIC = "Merriweather-LightItalic.ttf";
    public static final String FONT_HELVETICA_BD = "HelveticaNeue-Bd.ttf";
    public static final String FONT_HELVETICA_LIGHT = "Helvetica-Light.ttf";
    public static final String FONT_HELVETICA_REGULAR = "HelveticaNeue.ttf";
    public static final String FONT_HELVETICA_OBLIQUE = "HelveticaOblique.ttf";

    public static final String BROADCAST_ACTION_FONTCHANGED = "com.lormelor.fanpage.BROADCAST_ACTION_FONTCHANGED";
    /**
     * Keyed by asset file name and static, so a Typeface is created at most once per name and then
     * shared by every caller for the life of the process.
     */
    private static HashMap<String, Typeface> typeFaces = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String font) {
        Typeface tf = null;
        // On a first request the face is created from the asset and cached. If creation throws,
        // the exception propagates and nothing is stored, so the next call tries again.
        if(!typeFaces.containsKey(font)) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
            typeFaces.put(font, tf);
        }
        else {
            tf = typeFaces.get(font);
        }

        return tf;
    }

    public static void setFont(Context context,String font, View root) {
        Typeface tf = getTypeface(context, font);
        setFont(context,tf, root);
    }

    /**
     * ViewGroups are walked recursively and the typeface is applied only to TextView leaves, which
     * includes subclasses such as Button and EditText. Any other view is left unchanged.
     */
    private static void setFont(Context context,Typeface tf, View root) {
        if(root instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
                setFont(context,tf, ((ViewGroup)root).getChildAt(i));
            }
        } else if(root instanceof TextView) {
            TextView tv = (TextView) root;
            tv.setTypeface(tf);
        }
    }

    /**
     * Uses the same tree walk as setFont. The preference is read again for each TextView, and
     * setTextSize(float) interprets the stored value as scaled pixels (sp).
     */
    public static void setFontSize(Context context, View root) {
        if(root instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
                setFontSize(context,((ViewGroup)root).getChildAt(i));
            }
        } else if(root instanceof TextView) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            float actualSizePx = prefs.getFloat(PREF_FONTSIZE,FONT_SIZE_DEFAULT);
            TextView tv = (TextView) root;
            tv.setTextSize(actualSizePx);
        }
    }

    public static float getFontSize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(PREF_FONTSIZE,FONT_SIZE_DEFAULT);
    }

    /**
     * Stores the size with no range check. The write is synchronous, so receivers of the broadcast
     * read the new value.
     */
    public static void setFontSize(float size,Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putFloat(PREF_FONTSIZE, size).commit();

        Intent intent = new Intent();
        intent.setAction(FontsUtils.BROADCAST_ACTION_FONTCHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void increaseFontSize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        float actualSizePx = prefs.getFloat(PREF_FONTSIZE,FONT_SIZE_DEFAULT);
        actualSizePx += FONT_SIZE_DELTA;
        // Starting from the default, 17 becomes 21, 25 and then 29. The next step would give 33,
        // which is above 32 and is not saved, so 29 is the largest size reachable from 17.
        if(actualSizePx <= FONT_SIZE_MAX) {
            prefs.edit().putFloat(PREF_FONTSIZE, actualSizePx).commit();
        }

        // The broadcast is sent even when the limit blocked the change, so listeners refresh with
        // the unchanged size.
        Intent intent = new Intent();
        intent.setAction(FontsUtils.BROADCAST_ACTION_FONTCHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void decreaseFontSize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        float actualSizePx = prefs.getFloat(PREF_FONTSIZE,FONT_SIZE_DEFAULT);
        actualSizePx -= FONT_SIZE_DELTA;
        // Starting from the default, 17 becomes 13. The next step would give 9, which is below 12
        // and is not saved, so 13 is the smallest size reachable from 17.
        if(actualSizePx >= FONT_SIZE_MIN) {
            prefs.edit().putFloat(PREF_FONTSIZE, actualSizePx).commit();
        }

        Intent intent = new Intent();
        intent.setAction(FontsUtils.BROADCAST_ACTION_FONTCHANGED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
