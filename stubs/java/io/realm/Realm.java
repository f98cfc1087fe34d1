/*
 * Stand-in for Realm's io.realm.Realm (the realm-android aar needs native code built for Android
 * only). One in-memory store per configuration name, kept for the life of the process: objects
 * by class, upserted by their @PrimaryKey field.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<String, Map<Class<?>, List<Object>>> sStores = new HashMap<>();

    private final Map<Class<?>, List<Object>> mStore;
    private boolean mClosed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Map<Class<?>, List<Object>> store) {
        mStore = store;
    }

    /**
     * Empty here, unlike Realm, which needs init before any instance is opened.
     */
    public static void init(Context context) {
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, List<Object>> store = sStores.get(configuration.getName());
        if (store == null) {
            store = new LinkedHashMap<>();
            sStores.put(configuration.getName(), store);
        }
        return new Realm(store);
    }

    /**
     * Changes made before a throw stay, unlike Realm, which cancels the write transaction.
     */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (mStore) {
            transaction.execute(this);
        }
    }

    /**
     * Works outside a transaction and appends objects without a primary key, where Realm throws;
     * the given object is stored, not a copy.
     */
    public <E extends RealmObject> void copyToRealmOrUpdate(Iterable<E> objects) {
        checkOpen();
        for (E object : objects) {
            List<Object> table = table(object.getClass());
            Object key = primaryKey(object);
            int index = -1;
            for (int i = 0; key != null && i < table.size(); i++) {
                if (key.equals(primaryKey(table.get(i)))) {
                    index = i;
                }
            }
            if (index >= 0) {
                table.set(index, object);
            } else {
                table.add(object);
            }
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        table(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        List<E> all = new ArrayList<>();
        for (Object object : table(clazz)) {
            all.add(clazz.cast(object));
        }
        return new RealmQuery<>(all);
    }

    public void close() {
        mClosed = true;
    }

    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> table = mStore.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            mStore.put(clazz, table);
        }
        return table;
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.value(object, field.getName());
            }
        }
        return null;
    }
}
