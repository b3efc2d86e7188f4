package io.realm;

/**
 * Stand-in for Realm's RealmConfiguration. The store lives in memory for the process's life, so it
 * is always at the current schema version: the version and migration given here have nothing to act
 * on and are not kept.
 */
public class RealmConfiguration {

    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
