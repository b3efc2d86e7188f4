package io.realm;

/** Stand-in for Realm's RealmChangeListener: told after a commit that changed the watched class. */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
