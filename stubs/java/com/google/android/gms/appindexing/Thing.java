package com.google.android.gms.appindexing;

import android.net.Uri;

/** Stand-in for Google App Indexing: the indexed item of an Action. */
public final class Thing {
    /**
     * Every setter here ignores its argument, so the built Thing holds nothing.
     */
    public static final class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
