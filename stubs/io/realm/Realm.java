/*
 * Stand-in for Realm (io.realm), whose engine is a native library built only for Android ABIs and
 * cannot run on the JVM. An in-memory store for the process, with only the members the app calls:
 * objects are kept by class and primary key and queried by their public fields.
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
    private static final Map<Class<?>, Map<Object, Object>> STORE = new HashMap<>();
    private boolean closed;

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        List<E> all = new ArrayList<>();
        for (Object object : table(clazz).values()) {
            all.add(clazz.cast(object));
        }
        return new RealmQuery<>(all);
    }

    public void insert(RealmObject object) {
        Object key = primaryKey(object);
        if (table(object.getClass()).containsKey(key)) {
            throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        table(object.getClass()).put(key, object);
    }

    public void insertOrUpdate(RealmObject object) {
        table(object.getClass()).put(primaryKey(object), object);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    private static Map<Object, Object> table(Class<?> clazz) {
        synchronized (STORE) {
            Map<Object, Object> table = STORE.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                STORE.put(clazz, table);
            }
            return table;
        }
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.value(object, field.getName());
            }
        }
        return object;
    }
}
