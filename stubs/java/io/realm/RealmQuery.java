/*
 * Stand-in for Realm's io.realm.RealmQuery over the in-memory store of the Realm stand-in.
 * A field name "list.field" matches when any element of the list field matches.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private final List<E> mObjects;

    private interface Condition {
        boolean matches(Object value);
    }

    RealmQuery(List<E> objects) {
        mObjects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return filter(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, final String value) {
        return filter(fieldName, new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue != null && value != null && fieldValue.toString().contains(value);
            }
        });
    }

    public RealmQuery<E> sort(final String fieldName, final Sort sortOrder) {
        Collections.sort(mObjects, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E first, E second) {
                Comparable a = (Comparable) value(first, fieldName);
                Comparable b = (Comparable) value(second, fieldName);
                int order = a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
                return sortOrder == Sort.DESCENDING ? -order : order;
            }
        });
        return this;
    }

    /**
     * The results are a copy taken now, unlike Realm's live results, which follow later changes to
     * the store.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(mObjects);
    }

    public E findFirst() {
        return mObjects.isEmpty() ? null : mObjects.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Condition condition) {
        List<E> kept = new ArrayList<>();
        for (E object : mObjects) {
            if (matches(object, fieldName, condition)) {
                kept.add(object);
            }
        }
        mObjects.clear();
        mObjects.addAll(kept);
        return this;
    }

    private static boolean matches(Object object, String fieldName, Condition condition) {
        int dot = fieldName.indexOf('.');
        if (dot < 0) {
            return condition.matches(value(object, fieldName));
        }
        Object linked = value(object, fieldName.substring(0, dot));
        if (linked instanceof Iterable) {
            for (Object element : (Iterable<?>) linked) {
                if (element != null && matches(element, fieldName.substring(dot + 1), condition)) {
                    return true;
                }
            }
            return false;
        }
        return linked != null && matches(linked, fieldName.substring(dot + 1), condition);
    }

    static Object value(Object object, String fieldName) {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + fieldName);
    }
}
