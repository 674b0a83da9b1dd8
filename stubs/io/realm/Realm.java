// Stand-in for io.realm.Realm of the Realm Android library, which can't load on a JVM: an in-memory
// store per configuration name, shared by the whole process (every instance opened on a
// configuration sees the same objects; nothing is written to disk, encryption keys are ignored).
// Managed objects are the stored instances; copyToRealm* store copies, copyFromRealm returns
// detached copies. One write transaction at a time per store; if the transaction throws, the
// objects it added or deleted are taken back (field changes on managed objects are not).
// Deleting an object leaves links and lists that point at it as they are.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances are never tied to a thread here: no method checks which thread calls it, unlike Realm,
 * which throws IllegalStateException when an instance is used off the thread that opened it.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Model classes seen so far, by simple name (see RealmSchema). */
    static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<>();
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final Store store;
    private boolean closed;
    private boolean writing;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            store = STORES.computeIfAbsent(configuration.name, name -> new Store());
        }
    }

    /**
     * The context is not read here, unlike Realm, which uses it to find the app's files directory
     * for its default configuration.
     */
    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Every call makes a new instance, unlike Realm, which hands back one cached,
     * reference-counted instance per thread and configuration, so each close here ends only that
     * one instance.
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return new Realm(configuration);
    }

    public RealmSchema getSchema() {
        return new RealmSchema();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        CLASSES.put(type.getSimpleName(), type);
        return new RealmQuery<>(store, type);
    }

    /** True while this thread holds the store's write transaction (instances on a thread share it). */
    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    /**
     * A null transaction fails here with NullPointerException from the execute call, after a
     * rollback of the empty journal, unlike Realm, which throws IllegalArgumentException before a
     * transaction starts.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.writeLock.lock();
        writing = true;
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            store.rollback();
            throw e;
        } finally {
            endTransaction();
        }
    }

    /** Runs the transaction on a worker thread with its own instance, as Realm does. */
    public void executeTransactionAsync(Transaction transaction) {
        RealmConfiguration configuration = this.configuration;
        ASYNC.execute(() -> {
            try (Realm realm = new Realm(configuration)) {
                realm.executeTransaction(transaction);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        store.checkWrite();
        return (E) store.copyIn(object, false, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        store.checkWrite();
        return (E) store.copyIn(object, true, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        return (E) store.copyOut(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add((E) store.copyOut(object, done));
        }
        return copies;
    }

    /** Adds a new object of the type with the given primary key and its other fields at their defaults. */
    public <E extends RealmModel> E createObject(Class<E> type, Object primaryKeyValue) {
        store.checkWrite();
        Field key = primaryKey(type);
        if (key == null) {
            throw new IllegalArgumentException(type.getSimpleName() + " has no @PrimaryKey field");
        }
        if (store.find(type, key, primaryKeyValue) != null) {
            throw new RealmPrimaryKeyConstraintException(
                    "Primary key value already exists: " + primaryKeyValue + " in " + type.getSimpleName());
        }
        E object = newInstance(type);
        set(key, object, primaryKeyValue);
        store.adopt(object);
        return object;
    }

    @Override
    public void close() {
        if (writing) {
            store.rollback();
            endTransaction();
        }
        closed = true;
    }

    private void endTransaction() {
        writing = false;
        store.endJournal();
        store.writeLock.unlock();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    // ---- reflection on model classes ----

    /** The persisted fields of a model class: its own and its superclasses', static and transient ones left out. */
    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /** Resolves a field name, or a path through linked objects such as "sensor.serialNumber". */
    static Field[] path(Class<?> type, String path) {
        String[] names = path.split("\\.");
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            for (Field field : fields(type)) {
                if (field.getName().equals(names[i])) {
                    fields[i] = field;
                }
            }
            if (fields[i] == null) {
                throw new IllegalArgumentException("Invalid field name: '" + names[i] + "' in " + type.getSimpleName());
            }
            type = fields[i].getType();
        }
        return fields;
    }

    static Object read(Object object, Field[] path) {
        for (Field field : path) {
            if (object == null) {
                return null;
            }
            object = get(field, object);
        }
        return object;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        }
    }

    /** The objects of one configuration, its write lock, and the journal of the open transaction. */
    static final class Store {
        private final Map<Class<?>, List<Object>> tables = new HashMap<>();
        private final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<>());
        private final List<Object> added = new ArrayList<>();
        private final List<Object> removed = new ArrayList<>();
        final ReentrantLock writeLock = new ReentrantLock();

        void checkWrite() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
        }

        synchronized List<Object> snapshot(Class<?> type) {
            List<Object> table = tables.get(type);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }

        synchronized boolean isManaged(Object object) {
            return managed.contains(object);
        }

        synchronized void add(Object object) {
            tables.computeIfAbsent(object.getClass(), t -> new ArrayList<>()).add(object);
            managed.add(object);
            added.add(object);
        }

        synchronized void delete(Collection<?> objects) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object object : objects) {
                if (managed.remove(object)) {
                    gone.add(object);
                    if (object instanceof RealmObject) {
                        ((RealmObject) object).deleted = true;
                    }
                }
            }
            for (List<Object> table : tables.values()) {
                table.removeIf(gone::contains);
            }
            removed.addAll(gone);
        }

        synchronized void rollback() {
            Set<Object> undo = Collections.newSetFromMap(new IdentityHashMap<>());
            undo.addAll(added);
            managed.removeAll(undo);
            for (List<Object> table : tables.values()) {
                table.removeIf(undo::contains);
            }
            for (Object object : removed) {
                tables.computeIfAbsent(object.getClass(), t -> new ArrayList<>()).add(object);
                managed.add(object);
                if (object instanceof RealmObject) {
                    ((RealmObject) object).deleted = false;
                }
            }
            endJournal();
        }

        synchronized void endJournal() {
            added.clear();
            removed.clear();
        }

        Object find(Class<?> type, Field key, Object value) {
            for (Object object : snapshot(type)) {
                if (RealmQuery.same(get(key, object), value)) {
                    return object;
                }
            }
            return null;
        }

        /** Stores a copy of an unmanaged object and of the objects it links to; returns the managed object. */
        Object copyIn(Object source, boolean update, Map<Object, Object> done) {
            if (source == null || isManaged(source)) {
                return source;
            }
            Object copy = done.get(source);
            if (copy != null) {
                return copy;
            }
            Class<?> type = source.getClass();
            CLASSES.put(type.getSimpleName(), type);
            Field key = primaryKey(type);
            Object existing = key == null ? null : find(type, key, get(key, source));
            if (existing != null && !update) {
                throw new RealmPrimaryKeyConstraintException(
                        "Primary key value already exists: " + get(key, source) + " in " + type.getSimpleName());
            }
            copy = existing != null ? existing : newInstance(type);
            done.put(source, copy);
            for (Field field : fields(type)) {
                set(field, copy, copyValue(get(field, source), true, update, done));
            }
            if (existing == null) {
                add(copy);
            }
            return copy;
        }

        /** Stores this new object itself, with copies of the unmanaged objects it links to. */
        void adopt(Object object) {
            Map<Object, Object> done = new IdentityHashMap<>();
            done.put(object, object);
            CLASSES.put(object.getClass().getSimpleName(), object.getClass());
            for (Field field : fields(object.getClass())) {
                set(field, object, copyValue(get(field, object), true, false, done));
            }
            add(object);
        }

        /** A detached copy of a stored object and of the objects it links to. */
        Object copyOut(Object source, Map<Object, Object> done) {
            if (source == null) {
                return null;
            }
            Object copy = done.get(source);
            if (copy != null) {
                return copy;
            }
            copy = newInstance(source.getClass());
            done.put(source, copy);
            for (Field field : fields(source.getClass())) {
                set(field, copy, copyValue(get(field, source), false, false, done));
            }
            return copy;
        }

        private Object copyValue(Object value, boolean in, boolean update, Map<Object, Object> done) {
            if (value instanceof RealmModel) {
                return in ? copyIn(value, update, done) : copyOut(value, done);
            }
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(copyValue(item, in, update, done));
                }
                list.store = in ? this : null;
                return list;
            }
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            if (value instanceof byte[]) {
                return ((byte[]) value).clone();
            }
            return value;
        }
    }
}
