/*
 * Stand-in for Realm's RealmQuery (see Realm.java): filters, sorts and limits the objects of one
 * class by their public fields.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private final List<E> items;
    private long limit = Long.MAX_VALUE;

    RealmQuery(List<E> items) {
        this.items = items;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        List<E> kept = new ArrayList<>();
        for (E item : items) {
            if (Objects.equals(value(item, fieldName), value)) {
                kept.add(item);
            }
        }
        items.retainAll(kept);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Collections.sort(items, (a, b) -> {
            int order = ((Comparable) value(a, fieldName)).compareTo(value(b, fieldName));
            return sortOrder == Sort.DESCENDING ? -order : order;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    public long count() {
        return Math.min(items.size(), limit);
    }

    /**
     * The results here are a fixed list taken when this is called, unlike Realm, whose results are
     * live and update as the stored objects change.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(items.subList(0, (int) count()));
    }

    static Object value(Object item, String fieldName) {
        try {
            return item.getClass().getField(fieldName).get(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }
}
