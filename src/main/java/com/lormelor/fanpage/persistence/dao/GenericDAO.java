/*
 * Realm data access with two kinds of call: save and delete each wrap their work in a Realm
 * transaction, while list, findByPrimaryKey and clear act on every stored object of a given class.
 * Every method works on the Realm the caller passes in and never closes it, so the caller owns
 * that instance's lifetime.
 */
package com.lormelor.fanpage.persistence.dao;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

public class GenericDAO<T extends RealmObject> {

    /**
     * The method-level T shadows the class T, so any RealmObject type can be saved here. The
     * transaction body stores the managed copy in gt.result, and executeTransaction runs that body
     * before returning, so the read afterwards sees it.
     */
    public <T extends RealmObject> T save(final T object, Realm realm) {
        GenericTransaction<T> gt = new GenericTransaction<T>() {
            @Override
            public void execute(Realm realm) {
                result = realm.copyToRealmOrUpdate(object);
            }
        };
        realm.executeTransaction(gt);
        return gt.result;
    }

    public <T extends RealmObject> void delete(final T object, Realm realm) {
        realm.executeTransaction(new GenericTransaction<T>() {
            @Override
            public void execute(Realm realm) {
                object.deleteFromRealm();
            }
        });
    }

    /**
     * With a null order the results keep the query's own order.
     */
    public RealmResults<T> list(Class<T> clazz, Order order, Realm realm) {
        RealmResults<T> realmResults = realm.where(clazz).findAll();
        if (order != null) {
            // sort returns a new sorted results object, so it is assigned back here.
            realmResults = realmResults.sort(order.field, order.sort);
        }
        return realmResults;
    }

    public RealmResults<T> list(Class<T> clazz, Realm realm) {
        return list(clazz, null, realm);
    }

    /**
     * Scans the schema fields for the first one flagged as primary key and matches primaryKey
     * against it. The class with no primary key returns null. The schema entry is looked up by
     * clazz's simple name.
     */
    public <T extends RealmObject> T findByPrimaryKey(Class<T> clazz, String primaryKey, Realm realm) {
        RealmSchema schema = realm.getSchema();
        RealmObjectSchema objectSchema = schema.get(clazz.getSimpleName());
        String pk = null;
        for (String s : objectSchema.getFieldNames()) {
            boolean isPk = objectSchema.isPrimaryKey(s);
            if (isPk) {
                pk = s;
                break;
            }
        }
        if (pk == null) return null;
        return realm.where(clazz)
                .equalTo(pk, primaryKey)
                .findFirst();
    }

    /**
     * Deletes every stored object of clazz in a single transaction.
     */
    public void clear(Class<T> clazz, Realm realm) {
        realm.beginTransaction();
        realm.delete(clazz);
        realm.commitTransaction();
    }
}
