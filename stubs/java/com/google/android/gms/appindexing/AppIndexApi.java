package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google App Indexing: accepts start/end of a user action and records nothing. */
public class AppIndexApi {
    /**
     * Returns nothing in this stub; the library's start gives a PendingResult.
     */
    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
