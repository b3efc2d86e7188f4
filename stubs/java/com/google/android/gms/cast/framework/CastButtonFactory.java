package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/** Stand-in for the Google Cast SDK: the cast button stays hidden, as no cast device is ever found. */
public final class CastButtonFactory {
    /**
     * The library instead gives the item a media route action provider.
     */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        item.setVisible(false);
        return item;
    }
}
