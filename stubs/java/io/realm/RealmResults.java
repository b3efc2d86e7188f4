package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Realm's RealmResults: a live list of a query's stored objects; it reflects every
 * change made since. Iterating walks the objects as they were when it started.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final RealmQuery<E> query;
    private final Comparator<E> order;
    private List<E> rows;
    private long version = -1;

    RealmResults(RealmQuery<E> query, Comparator<E> order) {
        this.query = query;
        this.order = order;
    }

    private List<E> rows() {
        synchronized (Realm.class) {
            if (version != Realm.version) {
                rows = query.run();
                if (order != null) rows.sort(order);
                version = Realm.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    /** New results in the order of the field (nulls first when ascending); these stay as they are. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        final Field field = Realm.field(query.clazz, fieldName);
        Comparator<E> c = Comparator.comparing(e -> (Comparable) Realm.read(field, e),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        return new RealmResults<>(query, sortOrder == Sort.DESCENDING ? c.reversed() : c);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.watch(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.unwatch(w -> w.results == this && w.listener == listener);
    }
}
