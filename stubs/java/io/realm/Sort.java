package io.realm;

/** Stand-in for Realm's Sort: the direction of RealmResults.sort. */
public enum Sort {
    ASCENDING, DESCENDING
}
