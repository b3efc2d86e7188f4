/*
 * Realm schema migration that moves the stored schema forward one version at a time. Version 0
 * gains the Notification class and version 1 gains HomeSuggestion. The increment after the first
 * step lets a version 0 database fall through into the version 1 step, so both classes get created
 * in one run.
 */
package com.lormelor.fanpage.persistence.migration;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class FPRealmMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        Log.d("Debug", " " + oldVersion + " " + newVersion);
        RealmSchema schema = realm.getSchema();

        // Steps exist only for versions 0 and 1. newVersion is logged but never compared.
        if (oldVersion == 0) {
            schema.create("Notification")
                    .addField("id", String.class, FieldAttribute.REQUIRED, FieldAttribute.PRIMARY_KEY)
                    .addField("url", String.class, FieldAttribute.REQUIRED);
            oldVersion++;
        }
        if (oldVersion == 1) {
            schema.create("HomeSuggestion")
                    .addField("id", String.class, FieldAttribute.REQUIRED, FieldAttribute.PRIMARY_KEY)
                    .addField("home", String.class, FieldAttribute.REQUIRED)
                    .addField("date", long.class)
                    .addField("state", int.class)
                    .addField("suggested", boolean.class);
        }
    }
}
