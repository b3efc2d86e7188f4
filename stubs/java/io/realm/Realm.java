package io.realm;

import android.content.Context;
import android.os.Handler;

import com.lormelor.fanpage.persistence.model.HomeSuggestion;
import com.lormelor.fanpage.persistence.model.Notification;
import com.lormelor.fanpage.persistence.model.TopicAction;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

/**
 * Stand-in for Realm Java, whose native library cannot load on a JVM: one store in memory for the
 * process's life, shared by every instance. Objects are kept per model class in insertion order and
 * their fields are read by reflection. One write transaction at a time (across threads); results'
 * change listeners are told, on the thread that added them, after a commit that changed their class.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** The app's model classes, as Realm's annotation processor would list them for the schema. */
    private static final RealmSchema SCHEMA = new RealmSchema(TopicAction.class, HomeSuggestion.class, Notification.class);
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    private static final Set<Class<?>> CHANGED = new HashSet<>();
    private static final List<Watch> WATCHES = new ArrayList<>();
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static RealmConfiguration defaultConfiguration;
    /** Goes up on every change; results recompute when it moved. */
    static long version;

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before Realm.getDefaultInstance()");
        }
        // A new instance per call, usable on any thread; the library hands out a cached instance
        // per thread and throws when it is used from another.
        return new Realm();
    }

    private Realm() {
    }

    public RealmSchema getSchema() {
        return SCHEMA;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Nesting succeeds here, as the lock is reentrant; the library throws IllegalStateException
     * when the thread is already in a write transaction.
     */
    public void beginTransaction() {
        WRITE.lock();
    }

    /**
     * Outside a transaction, unlock throws IllegalMonitorStateException here; the library throws
     * IllegalStateException.
     */
    public void commitTransaction() {
        synchronized (Realm.class) {
            for (Watch w : WATCHES) {
                if (CHANGED.contains(w.results.query.clazz)) w.handler.post(w);
            }
            CHANGED.clear();
        }
        WRITE.unlock();
    }

    /** Runs the transaction on this thread and commits; changes made before an exception are kept. */
    public void executeTransaction(Transaction transaction) {
        // On an exception the library cancels the transaction, undoing its changes, before
        // rethrowing.
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /** Stores a copy of an unmanaged object, or copies its fields into the stored one with the same primary key. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A class with no @PrimaryKey field gets a new stored copy on every call here; the library
        // throws IllegalArgumentException.
        Class<?> c = object.getClass();
        synchronized (Realm.class) {
            List<RealmObject> table = changing(c);
            E stored = null;
            for (Field f : fields(c)) {
                if (!f.isAnnotationPresent(PrimaryKey.class)) continue;
                for (RealmObject o : table) {
                    if (Objects.equals(read(f, o), read(f, object))) stored = (E) o;
                }
            }
            if (stored == null) {
                try {
                    stored = (E) c.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                table.add(stored);
            }
            if (stored != object) {
                for (Field f : fields(c)) write(f, stored, read(f, object));
            }
            return stored;
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (Realm.class) {
            changing(clazz).clear();
        }
    }

    /** Stops this instance's results telling the listener. */
    public void removeChangeListener(RealmChangeListener listener) {
        // In the library this removes a listener added to the Realm itself, not those on its
        // results.
        unwatch(w -> w.results.query.realm == this && w.listener == listener);
    }

    /** Results of a closed instance tell their listeners no more. */
    public void close() {
        // Other calls on this instance still work after close here; the library throws on a closed
        // Realm.
        unwatch(w -> w.results.query.realm == this);
    }

    static synchronized void remove(RealmObject object) {
        if (!changing(object.getClass()).removeIf(o -> o == object)) {
            throw new IllegalStateException("The object is not stored in Realm");
        }
    }

    /** The stored objects of a class, for a change inside the write transaction. */
    private static List<RealmObject> changing(Class<?> clazz) {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Realm data can only be changed inside a write transaction");
        }
        CHANGED.add(clazz);
        version++;
        return table(clazz);
    }

    static List<RealmObject> table(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, k -> new ArrayList<>());
    }

    static synchronized void watch(RealmResults<?> results, RealmChangeListener<?> listener) {
        WATCHES.add(new Watch(results, listener));
    }

    static synchronized void unwatch(Predicate<Watch> which) {
        WATCHES.removeIf(which);
    }

    /** Tells the listeners of the results that are watched now, each on its own thread. */
    static synchronized void notifyWatches(RealmResults<?> results) {
        for (Watch w : WATCHES) {
            if (w.results == results) w.handler.post(w);
        }
    }

    /** The persisted fields of a model class, from the class up to RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A listener on results, with the handler of the thread that added it. */
    static final class Watch implements Runnable {
        final RealmResults<?> results;
        final RealmChangeListener listener;
        final Handler handler = new Handler();

        Watch(RealmResults<?> results, RealmChangeListener<?> listener) {
            this.results = results;
            this.listener = listener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            boolean watched;
            synchronized (Realm.class) {
                watched = WATCHES.contains(this);
            }
            if (watched) listener.onChange(results);
        }
    }
}
