package io.realm;

/**
 * Stand-in for Realm's RealmObject: base of the model classes. A stored (managed) object is the
 * instance the store holds and returns from queries, so changes made to it are the stored values.
 */
public abstract class RealmObject {

    /** Removes this stored object; only inside a write transaction. */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
