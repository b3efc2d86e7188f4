package com.google.android.gms.common.images;

import android.net.Uri;

/** Stand-in for Google Play services: an image by url (cast metadata; no receiver ever shows it). */
public final class WebImage {
    /**
     * The url is dropped here; the library keeps it for getUrl.
     */
    public WebImage(Uri url) {
    }
}
