package io.realm;

/**
 * Stand-in for Realm's DynamicRealm, the schema-level view a RealmMigration works on. The in-memory
 * store never holds data of an older schema version, so no migration runs and none is created.
 */
public abstract class DynamicRealm {
    public abstract RealmSchema getSchema();
}
