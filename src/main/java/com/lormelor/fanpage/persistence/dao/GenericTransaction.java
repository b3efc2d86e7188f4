/*
 * Realm transaction with a result field that carries output back to the caller.
 */
package com.lormelor.fanpage.persistence.dao;

import io.realm.Realm;
import io.realm.RealmObject;

public abstract class GenericTransaction<T extends RealmObject> implements Realm.Transaction {
    public T result;
}
