/*
 * Base for list rows: subclasses supply the view and the tap handling, while this class gives a
 * two-argument getView that never animates, tappable by default, a no-op clean hook and a shared
 * entry animation.
 */
package com.lormelor.fanpage.ui.widget.row;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Abstract row class that should be extended by any row that
 * is added to the list.
 */
public abstract class AbstractRow {
    public abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent, boolean animate);
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        return getView(inflater, convertView, parent, false);
    }
    public boolean isTappable() {
        return true;
    }
    public abstract void onTapped();
    public Animation getRowAnimation() {
        // Fades in over 100 ms while sliding up from half the row's own height to its place over
        // 500 ms; the true flag makes both share one interpolator.
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(100);
        as.addAnimation(a);
        TranslateAnimation t = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        t.setDuration(500);
        as.addAnimation(t);
        return as;
    }
    public void cleanView() {}
}
