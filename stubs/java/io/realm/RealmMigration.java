package io.realm;

/** Stand-in for Realm's RealmMigration: brings an older stored schema up to the current version. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
