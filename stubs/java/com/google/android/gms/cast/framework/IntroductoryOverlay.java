package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.MenuItem;

/** Stand-in for the Google Cast SDK: the overlay that points at the cast button; it shows nothing (the button is never visible here). */
public class IntroductoryOverlay {
    public void show() {
    }

    public void remove() {
    }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static class Builder {
        public Builder(Activity activity, MenuItem menuItem) {
        }

        public Builder setTitleText(String title) {
            return this;
        }

        public Builder setSingleTime() {
            return this;
        }

        /**
         * The listener is dropped here, so it is never called; the library calls it when the
         * overlay is dismissed.
         */
        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay();
        }
    }
}
