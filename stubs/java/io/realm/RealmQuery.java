package io.realm;

import android.os.Handler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Stand-in for Realm's RealmQuery: the stored objects of a class whose fields equal given values. */
public class RealmQuery<E extends RealmObject> {
    final Realm realm;
    final Class<E> clazz;
    private final Map<Field, Object> equal = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        equal.put(Realm.field(clazz, fieldName), value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null);
    }

    /** The results are ready at once; their listeners are told on the next turn of this thread's looper, as when an async query completes. */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = findAll();
        new Handler().post(() -> Realm.notifyWatches(results));
        return results;
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run().size();
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.class) {
            next:
            for (RealmObject o : Realm.table(clazz)) {
                for (Map.Entry<Field, Object> e : equal.entrySet()) {
                    if (!Objects.equals(Realm.read(e.getKey(), o), e.getValue())) continue next;
                }
                found.add((E) o);
            }
        }
        return found;
    }
}
