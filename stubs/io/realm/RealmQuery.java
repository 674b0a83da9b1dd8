// Stand-in for io.realm.RealmQuery of the Realm Android library, which can't load on a JVM: runs
// the query over the objects of the in-memory store (see Realm), reading fields by name (a path
// with dots goes through linked objects). Numbers compare by value whatever their type;
// conditions are all ANDed; null sorts first.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Realm.Store store;
    private final Class<E> type;
    private final List<Field[]> paths = new ArrayList<>();
    private final List<Predicate<Object>> tests = new ArrayList<>();
    private final List<Field[]> sortPaths = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private long limit = -1;

    RealmQuery(Realm.Store store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    private RealmQuery<E> test(String fieldName, Predicate<Object> test) {
        paths.add(Realm.path(type, fieldName));
        tests.add(test);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return test(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return test(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, Object value) {
        return test(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Object value) {
        return test(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Object value) {
        return test(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Object value) {
        return test(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    /** Both ends included. */
    public RealmQuery<E> between(String fieldName, Object from, Object to) {
        return test(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        return test(fieldName, v -> {
            for (Object value : values) {
                if (same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortPaths.add(Realm.path(type, fieldName));
        sortOrders.add(sortOrder);
        return this;
    }

    /**
     * A limit of 0 gives no rows and a negative one sets no limit at all, while Realm throws
     * IllegalArgumentException for any limit below 1.
     */
    public RealmQuery<E> limit(long limit) {
        this.limit = limit;
        return this;
    }

    /**
     * These results are a copy taken when this runs, while Realm's results are live and follow
     * later writes.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, type, run());
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    /** The largest value of the field among the matches, or null if there are none. */
    public Number max(String fieldName) {
        Field[] path = Realm.path(type, fieldName);
        Object max = null;
        for (E row : run()) {
            Object value = Realm.read(row, path);
            if (value != null && (max == null || compare(value, max) > 0)) {
                max = value;
            }
        }
        return (Number) max;
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        List<E> rows = new ArrayList<>();
        for (Object row : store.snapshot(type)) {
            boolean match = true;
            for (int i = 0; i < tests.size() && match; i++) {
                match = tests.get(i).test(Realm.read(row, paths.get(i)));
            }
            if (match) {
                rows.add((E) row);
            }
        }
        sort(rows, sortPaths, sortOrders);
        if (limit >= 0 && rows.size() > limit) {
            rows = new ArrayList<>(rows.subList(0, (int) limit));
        }
        return rows;
    }

    /** Stable sort by the fields in turn. */
    static <T> void sort(List<T> rows, List<Field[]> paths, List<Sort> orders) {
        if (paths.isEmpty()) {
            return;
        }
        rows.sort((a, b) -> {
            for (int i = 0; i < paths.size(); i++) {
                Object va = Realm.read(a, paths.get(i));
                Object vb = Realm.read(b, paths.get(i));
                int order = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : compare(va, vb);
                if (order != 0) {
                    return orders.get(i) == Sort.DESCENDING ? -order : order;
                }
            }
            return 0;
        });
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (integral(a) && integral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : a.equals(b);
    }

    private static boolean integral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
