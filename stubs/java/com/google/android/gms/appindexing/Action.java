package com.google.android.gms.appindexing;

/** Stand-in for Google App Indexing: a user action on a Thing (schema.org names). */
public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    public static final class Builder {
        public Builder(String actionType) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String status) {
            return this;
        }

        /**
         * Builds an empty Action; the type, object and status are dropped.
         */
        public Action build() {
            return new Action();
        }
    }
}
